/*
 * Bundles Compose State holders for text messages: a visibility flag and the used and available
 * amounts.
 */
package com.almenix.mightycall.ui.account

import androidx.compose.runtime.State

class AccountTextMessages(
        val showTextMessages: State<Boolean>,
        val smsUsedAmount: State<Int>,
        val smsAvailableAmount: State<Int>
)
