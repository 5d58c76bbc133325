/*
 * Bundles Compose State holders for paid account details: two card visibility flags, a paid-till
 * title and nullable date, the prices, the plan name and the add-on list.
 */
package com.almenix.mightycall.ui.account

import androidx.compose.runtime.State

class AccountPaidInfo(
        val showPaidTillCard: State<Boolean>,
        val showTotalPriceCard: State<Boolean>,

        val paidTillTitle: State<Int>,
        val paidTillDate: State<String?>,
        val totalPrice: State<Double>,
        val planName: State<String>,
        val planPrice: State<Double>,
        val addons: State<ArrayList<AccountAddon>>
)
