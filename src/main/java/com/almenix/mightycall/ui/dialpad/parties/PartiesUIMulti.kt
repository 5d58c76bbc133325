/*
 * Renders three kinds of call party (a consult call, a main SIP line and a conference participant)
 * through the shared PartiesItem row. The consult and line variants each run a coroutine that
 * recomputes an elapsed-time label once per second from the model's timestamp and writes it into
 * remembered Compose state, which triggers recomposition. The participant variant shows no time
 * and derives its overlay icon from the hold flag and consult state passed in.
 */
package com.almenix.mightycall.ui.dialpad.parties

import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.res.stringResource
import com.almenix.mightycall.R
import com.almenix.mightycall.managers.state.ConsultState
import com.almenix.mightycall.sip.SIPConsult
import com.almenix.mightycall.sip.SIPLine
import com.almenix.mightycall.util.ext.isInternalNumber
import com.almenix.mightycall.util.ext.toDuration
import kotlinx.coroutines.delay
import java.util.ArrayList

@Composable
fun PartiesItemConsult(line: SIPConsult, hangup: PartiesHangup? = null) {
    val calling = stringResource(R.string.call_connecting)

    // Seeded with the same state mapping as the loop so the first frame has a label before the
    // effect runs; connected or held calls start at "00:00".
    var time by remember {
        mutableStateOf(when (line.consultState) {
            ConsultState.DEFAULT ->  null
            ConsultState.DIALING -> calling
            ConsultState.CONNECTED, ConsultState.HOLD -> "00:00"
        })
    }

    // Keyed on line, so passing a different object cancels this loop and starts a new one;
    // consultState is re-read on every tick.
    LaunchedEffect(line) {
        while (true) {
            time = when (line.consultState) {
                ConsultState.DEFAULT ->  null
                ConsultState.DIALING -> calling
                // Elapsed whole seconds: a timestamp 65 000 ms in the past gives 65, which
                // toDuration formats.
                ConsultState.CONNECTED, ConsultState.HOLD -> ((System.currentTimeMillis() - line.timestamp) / 1000).toDuration()
            }

            // The loop stops only when the effect's coroutine is cancelled, on leaving composition
            // or on a key change.
            delay(1000)
        }
    }

    PartiesItem(
        phone = line.phone,
        displayName = line.displayName,
        contactPhoto = line.contactPhoto,
        useIcon = if (line.phone.isInternalNumber()) R.drawable.icon_internal else R.drawable.icon_external,
        overlayIcon = line.overlayIcon,
        time = time,
        isValidated = false,
        parties = ArrayList(),
        hangup = hangup
    )
}

@Composable
fun PartiesItemLine(line: SIPLine, expandable: PartiesExpandable? = null) {
    var time by remember { mutableStateOf("00:00") }

    LaunchedEffect(line) {
        while (true) {
            time = ((System.currentTimeMillis() - line.timestamp) / 1000).toDuration()
            delay(1000)
        }
    }

    // A null expandable counts as zero, so the group icon appears only when it reports one or more
    // entries.
    PartiesItem(
        phone = line.fromPhone,
        displayName = line.displayName,
        contactPhoto = line.contactPhoto,
        useIcon = if ((expandable?.count ?: 0) > 0) R.drawable.icon_group
                  else if (line.fromPhone.isInternalNumber()) R.drawable.icon_internal
                  else R.drawable.icon_external,
        overlayIcon = line.overlayIcon,
        time = time,
        isValidated = line.isValidated,
        parties = line.parties,
        expandable = expandable
    )
}

@Composable
fun PartiesItemSecondary(line: Participant, consultState: ConsultState, holdState: Boolean) {
    PartiesItem(
        phone = line.phone,
        displayName = line.name,
        contactPhoto = line.avatar,
        useIcon = if (line.phone.isInternalNumber()) R.drawable.icon_internal else R.drawable.icon_external,
        overlayIcon = if (holdState) CallOverlayIcon.HOLD else when (consultState) {
            // Reached only when holdState is false; of the consult states, only HOLD yields the
            // hold icon.
            ConsultState.DEFAULT -> CallOverlayIcon.TALKING
            ConsultState.DIALING -> CallOverlayIcon.TALKING
            ConsultState.CONNECTED -> CallOverlayIcon.TALKING
            ConsultState.HOLD -> CallOverlayIcon.HOLD
        },
        time = null,
        isValidated = false,
        parties = ArrayList()
    )
}
