/*
 * Shows up to three usage counters for minutes, SMS and MMS, stacked in one column. Each counter
 * has a used amount and an available amount. All flags and amounts are read from Compose State
 * through property delegates, so a change to any of them recomposes the card. Each counter only
 * appears when its show flag is set. MMS also has an upper limit taken from the configuration.
 */
package com.almenix.mightycall.ui.account.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.almenix.mightycall.R
import com.almenix.mightycall.configuration.ConfigurationManager
import com.almenix.mightycall.ui.account.AccountMMS
import com.almenix.mightycall.ui.account.AccountMinutes
import com.almenix.mightycall.ui.account.AccountTextMessages
import com.almenix.mightycall.ui.compose.components.cards.CounterCard

@Composable
fun AccountInfoCard(minutes: AccountMinutes, textMessages: AccountTextMessages, mms: AccountMMS, modifier: Modifier) {
    // The delegated reads happen before the layout, so every value the column uses is read on each
    // composition, including values for counters that end up hidden.
    val showMinutes by minutes.showMinutes
    val showTextMessages by textMessages.showTextMessages
    val showMMS by mms.showMMS

    val minutesUsedAmount by minutes.minutesUsedAmount
    val minutesAvailableAmount by minutes.minutesAvailableAmount

    val smsUsedAmount by textMessages.smsUsedAmount
    val smsAvailableAmount by textMessages.smsAvailableAmount

    val mmsUsedAmount by mms.mmsUsedAmount
    val mmsAvailableAmount by mms.mmsAvailableAmount

    // The counters always keep the order minutes, SMS, MMS. A hidden counter is skipped entirely,
    // so the 24dp top padding of the next visible counter follows straight after the previous one.
    Column(modifier = modifier.fillMaxWidth()) {

        if (showMinutes)
            CounterCard(title = R.string.minutes, counter = R.string.minutes_upgrade_button,
                usedAmount = minutesUsedAmount, availableAmount = minutesAvailableAmount, modifier = Modifier.padding(top = 24.dp))

        if (showTextMessages)
            CounterCard(title = R.string.sms, counter = R.string.sms_upgrade_button,
                usedAmount = smsUsedAmount, availableAmount = smsAvailableAmount, modifier = Modifier.padding(top = 24.dp))

        // MMS needs showMMS and an available amount strictly below
        // ConfigurationManager.mmsMaxAmount. For example, with a limit of 500, an available amount
        // of 499 shows the counter, while 500 or more hides it even when showMMS is true.
        if (showMMS && mmsAvailableAmount < ConfigurationManager.mmsMaxAmount)
            CounterCard(title = R.string.mms, counter = R.string.mms_upgrade_button,
                usedAmount = mmsUsedAmount, availableAmount = mmsAvailableAmount, modifier = Modifier.padding(top = 24.dp))

    }

}
