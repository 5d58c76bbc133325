/*
 * Shows the call-waiting choices for a new incoming call while another call is in progress: answer
 * and hang up the other lines, reject or send to voicemail, and answer and hold the other lines.
 * Each button's click handler runs the matching SIP manager action, then closes the incoming-call
 * dialog through CallStateManager, then records an analytics event under the "UI" category and
 * "Phone" screen. The reject button's icon and its event name both follow the observed
 * voicemail-availability flag.
 */
package com.almenix.mightycall.ui.components.incomingcall

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.unit.dp
import com.almenix.mightycall.MightyCallApplication
import com.almenix.mightycall.R
import com.almenix.mightycall.managers.AnalyticsManager
import com.almenix.mightycall.managers.state.CallStateManager

@Composable
fun IncomingButtonsCallWaiting(
) {
    val sipManager = MightyCallApplication.getInstance().getSIPManager()
    val analyticsManager = AnalyticsManager.getInstance()
    val CATEGORY = "UI"
    val SCREEN = "Phone"

    Column(
        modifier = Modifier.fillMaxSize(1.0f),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {

        // observeAsState yields null until the LiveData delivers a value; null counts as false
        // below, so the reject icon shows and "Reject_Call" is recorded until true arrives.
        val voiceMailEnabled by CallStateManager.incomingCallVoicemailAvailable.observeAsState()

        AcceptRejectingButtonCallWaiting {
            sipManager.callWaitingAnswerAndHangupOtherLines()
            // The SIP action runs before the dialog is hidden, and analytics is recorded last, in
            // the same order in all three handlers.
            hide()
            analyticsManager.record("Accept_Reject_Call", CATEGORY, SCREEN)
        }

        RejectButtonCallWaiting(voiceMailEnabled?:false) {
            sipManager.callWaitingRejectNewLine()
            hide()

            // This reads the same state that chose the icon, so a tap on the voicemail icon
            // records "Send_Call_To_Voicemail" and a tap on the reject icon records "Reject_Call".
            if(voiceMailEnabled == true) {
                analyticsManager.record("Send_Call_To_Voicemail", CATEGORY, SCREEN)
            } else {
                analyticsManager.record("Reject_Call", CATEGORY, SCREEN)
            }
        }

        AcceptHoldingButtonCallWaiting {
            sipManager.callWaitingAnswerAndHoldOtherLines()
            hide()
            analyticsManager.record("Accept_Hold_Call", CATEGORY, SCREEN)
        }
    }
}

@Composable
private fun AcceptHoldingButtonCallWaiting(
    onClickIcon: () -> Unit
) {
    IconButton(
        onClick = { onClickIcon() },
        modifier = Modifier
            .semantics(mergeDescendants = false) {
                // The test tag lets UI tests find this button; mergeDescendants = false keeps
                // child semantics separate.
                testTag = "cw_button_accept_and_hold"
            },
        content = {}
    )
}

@Composable
private fun AcceptRejectingButtonCallWaiting(
    onClickIcon: () -> Unit
) {
    IconButton(
        onClick = { onClickIcon() },
        modifier = Modifier
            .semantics(mergeDescendants = false) {
                testTag = "cw_button_accept_and_reject"
            },
        content = {}
    )
}

@Composable
private fun RejectButtonCallWaiting(
    voiceMailEnabled: Boolean,
    onClickIcon: () -> Unit
) {
    IconButton(
        onClick = { onClickIcon() },
        modifier = Modifier
            .semantics(mergeDescendants = false) {
                // Padding comes after semantics in the chain and adds 16dp of space above the
                // reject button.
                testTag = "cw_button_reject"
            }
            .padding(top = 16.dp),
        content = {
            val painter =  if(voiceMailEnabled) {
                // send-to-voicemail icon
                painterResource(id = R.drawable.ic_call_waiting_voicemail)
            } else {
                // reject icon
                painterResource(id = R.drawable.ic_call_waiting_reject)
            }
            Icon(
                painter = painter,
                contentDescription = null,
                tint = Color.Unspecified
            )
        }
    )
}

private fun hide() {
    // Setting the flag to false closes the incoming-call dialog; all three button handlers call
    // this.
    CallStateManager.setIncomingCallDialog(false)
}
