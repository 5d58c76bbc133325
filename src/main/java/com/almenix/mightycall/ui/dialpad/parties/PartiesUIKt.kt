/*
 * Draws the dialpad's call-party list from the lines the SIP manager reports. PartiesUI collects
 * CallStateManager's SIP event and call state flows, so a change in either recomposes it and
 * re-reads the lines and hidden counts. One line gets a single primary view. Two or more go into
 * PartiesContainer, with an item composable chosen per line type. Secondary lines share one
 * show/hide flag that primary rows toggle, and consult rows share a hangup that drops the
 * consultant and then unholds.
 */
package com.almenix.mightycall.ui.dialpad.parties

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.almenix.mightycall.MightyCallApplication
import com.almenix.mightycall.managers.state.CallStateManager
import com.almenix.mightycall.ui.theme.MightyGray03
import com.almenix.mightycall.util.Log

@Composable
fun PartiesUI() {
    val tag = "PartiesUI"

    // Column as tall as its lines, so that the callers' SpaceBetween keeps the buttons below it
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        val stateManager = CallStateManager
        // Reading both delegated states in the Log call below subscribes this scope, so a new
        // value from either flow reruns the block and refetches lines; the values themselves are
        // only logged.
        val sipEvent by stateManager.sipEvent.collectAsState()
        val callState by stateManager.callState.collectAsState()
        Log.d(tag, "$sipEvent $callState")
        // If the application instance, SIP manager or UI lines are null, lines is empty and both
        // counts are 0, so the 0 branch draws nothing.
        val uiLines = MightyCallApplication.getInstance()?.getSIPManager()?.getUILines()
        val lines = uiLines?.getLines() ?: arrayListOf()
        val hiddenSecondary = uiLines?.getSecondaryCount() ?: 0
        val hiddenCallwaiting = uiLines?.getCallWaitingCount() ?: 0
        when (lines.size) {
            // 0 lines, so nothing to show
            0 -> {}
            // 1 line, so only primary without consult or secondary
            1 -> {
                // Only a primary line is drawn here; any other type alone is just logged, e.g. a
                // lone consult line leaves the column empty.
                when (val line = lines[0]) {
                    is PartiesLinePrimary -> {
                        // Single primary line
                        PartiesUISingle(line = line.line)
                    }
                    is PartiesLineConsult -> Log.d(tag, "Consult line can not be single: $line")
                    is PartiesLineSecondary -> Log.d(tag, "Secondary line can not be single: $line")
                    is PartiesLineCallwaiting -> Log.d(tag, "CallWaiting line can not be single: $line")
                    else -> Log.d(tag, "Unknown type of line: $line")
                }
            }
            // 2 or more lines
            else -> {
                PartiesContainer {
                    // Show and hide button shared between all secondary lines
                    var showSecondary by remember { mutableStateOf(true) }
                    // Primary rows carry this toggle, so the count of hidden secondary lines is
                    // shown and switched from them.
                    val expandable = PartiesExpandable(
                        expanded = showSecondary,
                        count = hiddenSecondary,
                        onClickExpandCollapse = { showSecondary = !showSecondary }
                    )
                    // Same for CW, but it has no expand/hide behaviour, so the action does nothing
                    val expandableCW = PartiesExpandable(
                        expanded = false,
                        count = hiddenCallwaiting,
                        onClickExpandCollapse = { /* No action */ }
                    )
                    var hangupEnable by remember { mutableStateOf(true) }
                    // The commands go out in this order: drop the consultant, then unhold; each
                    // call re-resolves the SIP manager and is skipped when it is null.
                    val hangup = PartiesHangup(enabled = hangupEnable) {
                        MightyCallApplication.getInstance()?.getSIPManager()?.sendDropConsultantCommand()
                        MightyCallApplication.getInstance()?.getSIPManager()?.sendUnHoldCommand()
                    }
                    for (line in lines) {
                        when (line) {
                            is PartiesLinePrimary -> {
                                PartiesItemLine(line = line.line, expandable = expandable)
                            }
                            is PartiesLineConsult -> {
                                PartiesItemConsult(line = line.line, hangup = hangup)
                            }
                            is PartiesLineSecondary -> {
                                // When collapsed the secondary row is not composed at all, so it
                                // leaves the layout instead of being hidden in place.
                                if (showSecondary) {
                                    PartiesItemSecondary(
                                        line = line.line,
                                        consultState = line.consultState,
                                        holdState = uiLines?.getHoldState() ?: false
                                    )
                                }
                            }
                            is PartiesLineCallwaiting -> {
                                // Divider separates call waiting lines from the rest
                                Divider(color = MightyGray03, thickness = 1.dp)
                                // Each call waiting line gets its own divider above it, so two
                                // call waiting lines give two dividers.
                                PartiesItemLine(line = line.line, expandable = expandableCW)
                            }
                            else -> Log.d(tag, "Unknown type of line: $line")
                        }
                    }
                }
            }
        }
    }
}

/**
 * Uses live app state, not sample data, so the preview shows lines only when getInstance() yields
 * an application whose SIP manager has some.
 */
@Preview(showBackground = true)
@Composable
fun PartiesUIPreview() {
    PartiesUI()
}
