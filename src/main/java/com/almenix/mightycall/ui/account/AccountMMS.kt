/*
 * Groups the MMS card's visibility flag and used and available counts as observable State.
 */
package com.almenix.mightycall.ui.account

import androidx.compose.runtime.State

class AccountMMS(
    val showMMS: State<Boolean>,
    val mmsUsedAmount: State<Int>,
    val mmsAvailableAmount: State<Int>
)
