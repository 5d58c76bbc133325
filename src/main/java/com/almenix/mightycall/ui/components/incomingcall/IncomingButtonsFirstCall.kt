/*
 * Shows the first incoming call's controls as a centered column with a reject button above an
 * accept button. Taps go to the application's SIP manager to hang up or answer, and each is logged
 * to analytics. The incoming-call dialog is closed through CallStateManager. Whether voicemail is
 * available decides only the reject icon and the analytics event name.
 */
package com.almenix.mightycall.ui.components.incomingcall

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.almenix.mightycall.MightyCallApplication
import com.almenix.mightycall.managers.AnalyticsManager
import com.almenix.mightycall.managers.state.CallStateManager
import com.almenix.mightycall.sip.SIPManager

@Composable
fun IncomingButtonsFirstCall() {

    val sipManager = MightyCallApplication.getInstance().sipManager
    val mixpanel = AnalyticsManager.getInstance()
    // Collect state from CallStateManager
    val voiceMailEnabled by CallStateManager.incomingCallVoicemailAvailable.observeAsState()

        Column(
        modifier = Modifier
            .fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Reject button, or send to voicemail when voicemail is available
        RejectButtonFirstCall(voiceMailEnabled == true){
            // The dialog is hidden before hanging up, so rejecting always closes it, whatever
            // hangUp does.
            hide()
            sipManager.hangUp()
            // Both branches make the same hangUp call; only the recorded event differs.
            if(voiceMailEnabled == true) {
                mixpanel.record("Send_Call_To_Voicemail", "UI", "Phone")
            }
            else {
                mixpanel.record("Reject_Call", "UI", "Phone")
            }
        }

        // Accept button
        AcceptButtonFirstCall {
            mixpanel.record("Accept_Call","UI","Phone")
            // A negative result from answerSessionCall leaves the dialog open, so the user can tap
            // accept or reject again. The accept event is recorded before this check, even when
            // answering fails.
            if (sipManager.answerSessionCall() >= 0) {
                hide()
            }
        }
    }
}

private fun hide() {
   CallStateManager.setIncomingCallDialog(false)
}

@Composable
private fun RejectButtonFirstCall(voiceMailEnabled: Boolean, onClickIcon: () -> Unit) {
    IconButton(
        onClick = { onClickIcon() },
        modifier = Modifier
            .semantics {
                // The test tags let UI tests find each button.
                testTag = "call_button_reject"
            }
            .padding(top = 16.dp)
    ) {
        // Color.Unspecified keeps the drawable's own colors instead of the IconButton tint.
        Icon(
            painter = if(voiceMailEnabled) {
                painterResource(id = com.almenix.mightycall.R.drawable.hang_up_calls)
            } else {
                painterResource(id = com.almenix.mightycall.R.drawable.reject_calls)
            },
            contentDescription = null,
            tint = Color.Unspecified
        )
    }
}

@Composable
private fun AcceptButtonFirstCall(onClickIcon: () -> Unit) {
    IconButton(
        onClick = { onClickIcon() },
        modifier = Modifier
            .semantics {
                testTag = "call_button_accept"
            }
            .padding(top = 16.dp)
    ) {
        Icon(
            painter = painterResource(id = com.almenix.mightycall.R.drawable.ic_phone_incoming_call_green),
            contentDescription = null,
            tint = Color.Unspecified
        )
    }
}
