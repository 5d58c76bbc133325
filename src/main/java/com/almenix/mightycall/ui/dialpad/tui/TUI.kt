/*
 * Lays out the in-call control panel as two rows of buttons, with a fading audio-output popup over
 * them. TUI collects CallStateManager.tuiState, so a change to that shared state recomposes the
 * rows and swaps which buttons appear. Most buttons forward their click to the nullable view
 * model, so with a null model the taps do nothing. The popup's visibility is local remembered
 * state: the audio-channels button toggles it, and any popup choice clears it. The keypad size
 * only changes the spacing.
 */
package com.almenix.mightycall.ui.dialpad.tui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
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
import com.almenix.mightycall.managers.state.CallStateManager
import com.almenix.mightycall.ui.dialpad.DialpadViewModel
import com.almenix.mightycall.ui.dialpad.keypad.KeypadSize
import androidx.appcompat.app.AppCompatActivity

@Composable
@Preview
fun TUIPreview() {
    // Null activity and view model let the preview render from the live CallStateManager state,
    // with every click doing nothing.
    TUI(null, null, KeypadSize.REGULAR)
}

@Composable
fun TUI(
    activity: AppCompatActivity?,
    viewModel: DialpadViewModel?,
    size: KeypadSize,
) {
    val tuiStates by CallStateManager.tuiState.collectAsState()
    // Kept only in this composable: remember holds it across recompositions, but it resets to
    // hidden if TUI leaves the composition.
    var isAudioPopupLayoutVisible by remember { mutableStateOf(false) }

    // Every size currently gives the same 8.dp above and below the column.
    val paddingTopBottom = when (size) {
        KeypadSize.REGULAR -> 8.dp
        KeypadSize.MEDIUM -> 8.dp
        KeypadSize.SMALL -> 8.dp
    }
    // Used as the gap between buttons, for example 20.dp between the three first-row buttons at
    // REGULAR size.
    val paddingHorizontal = when (size) {
        KeypadSize.REGULAR -> 20.dp
        KeypadSize.MEDIUM -> 12.dp
        KeypadSize.SMALL -> 8.dp
    }

    // The second row loses its spacing when the switch button takes the extra slot
    val spaceH = if (tuiStates.tuiButtons[TUIButtons.SWITCH]?.isVisible == true) 0.dp else paddingHorizontal

    Box(
        contentAlignment = Alignment.Center,
        modifier = Modifier
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            modifier = Modifier
                .padding(top = paddingTopBottom, bottom = paddingTopBottom)
        ) {
            Row(
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.spacedBy(paddingHorizontal)
            ) {
                TUIButton(
                    size = size,
                    type = TUIButtons.MUTE,
                    onClick = { viewModel?.tuiMute() },
                )
                // When the audio channel can be switched, this button takes the speaker button's
                // slot, and the speaker is then reached through the popup instead.
                if (tuiStates.isAudioChannelSwitchVisible) {
                    TUIButton(
                        size = size,
                        type = TUIButtons.AUDIO_CHANNELS,
                        onClick = {
                            isAudioPopupLayoutVisible = !isAudioPopupLayoutVisible
                        },
                    )
                } else {
                    TUIButton(
                        size = size,
                        type = TUIButtons.SPEAKER,
                        onClick = { viewModel?.tuiSpeaker() },
                    )
                }
                TUIButton(
                    size = size,
                    type = TUIButtons.HOLD,
                    onClick = { viewModel?.tuiHold() },
                )
            }
            Row(
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.spacedBy(spaceH)
            ) {
                // A missing CONFERENCE entry counts as hidden, so the slot falls back to the
                // add-call button.
                val conferenceVisible = tuiStates.tuiButtons[TUIButtons.CONFERENCE]?.isVisible == true
                if (conferenceVisible) {
                    TUIButton(
                        size = size,
                        type = TUIButtons.CONFERENCE,
                        onClick = { viewModel?.tuiConference() },
                    )
                } else {
                    TUIButton(
                        size = size,
                        type = TUIButtons.ADD_CALL,
                        onClick = { viewModel?.tuiAddCall(activity) },
                    )
                }
                TUIButton(
                    size = size,
                    type = TUIButtons.EXTENSION,
                    onClick = { viewModel?.setExtensionPad(true) },
                )
                TUIButton(
                    size = size,
                    type = TUIButtons.TRANSFER,
                    onClick = { viewModel?.tuiTransfer(activity) }
                )
                // This is the same check that sets spaceH, so the fourth button appears exactly
                // when the row spacing drops to 0.dp.
                if (tuiStates.tuiButtons[TUIButtons.SWITCH]?.isVisible == true) {
                    TUIButton(
                        size = size,
                        type = TUIButtons.SWITCH,
                        onClick = { viewModel?.switchLines() },
                    )
                }
            }
        }
        // Placed after the Column in the centered Box, so the popup draws on top of the button
        // rows.
        AnimatedVisibility(
            visible = isAudioPopupLayoutVisible,
            enter = fadeIn(),
            exit = fadeOut()
        ) {
            // The popup hides before the action runs; any button other than speaker or bluetooth
            // only closes it.
            TUIAudioPopup(size, onClick = { button ->
                isAudioPopupLayoutVisible = false
                when (button) {
                    TUIButtons.CHANNELS_SPEAKER -> viewModel?.tuiSpeaker()
                    TUIButtons.CHANNELS_BLUETOOTH -> viewModel?.tuiBluetooth()
                    else -> {}
                }
            })
        }
    }
}
