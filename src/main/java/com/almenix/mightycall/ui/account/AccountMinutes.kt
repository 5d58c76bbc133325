/*
 * Bundles Compose State holders for minutes: whether to show them, and the used and available
 * amounts.
 */
package com.almenix.mightycall.ui.account

import androidx.compose.runtime.State

class AccountMinutes(
        val showMinutes: State<Boolean>,
        val minutesUsedAmount: State<Int>,
        val minutesAvailableAmount: State<Int>
)
