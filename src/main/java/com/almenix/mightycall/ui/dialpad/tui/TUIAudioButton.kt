/*
 * Draws one round audio-channel button whose look and tap handling come from the shared TUI state
 * in CallStateManager. The composable collects that state and looks up the entry for its own
 * TUIButtons type. From that entry, the selected flag picks the fill colour and the enabled flag
 * picks the icon and decides whether a tap reaches onClick. Because the state is collected, a new
 * emission recomposes the button with the updated entry.
 */
package com.almenix.mightycall.ui.dialpad.tui

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.almenix.mightycall.R
import com.almenix.mightycall.managers.state.CallStateManager
import com.almenix.mightycall.managers.state.TUIButtonState
import com.almenix.mightycall.ui.dialpad.keypad.KeypadSize

@Composable
fun TUIAudioButton(
    size: KeypadSize,
    type: TUIButtons,
    onClick: () -> Unit
){
    // Side length of the square Surface, so the circle's diameter is 68, 58 or 48 dp for REGULAR,
    // MEDIUM or SMALL.
    val extendedButtonSize = when(size) {
        KeypadSize.REGULAR -> 68.dp
        KeypadSize.MEDIUM -> 58.dp
        KeypadSize.SMALL -> 48.dp
    }
    val tuiDial = CallStateManager.tuiState.collectAsState().value
    // A type with no entry in tuiButtons gets a default TUIButtonState, so the button still
    // renders instead of failing on a missing key.
    val buttonState = tuiDial.tuiButtons[type] ?: TUIButtonState()
    // Only the two channel types have icons; any other type yields null, and the circle is drawn
    // with no image.
    val normalImageId: Int? = when (type) {
        TUIButtons.CHANNELS_BLUETOOTH -> R.drawable.audio_bluetooth_normal
        TUIButtons.CHANNELS_SPEAKER -> R.drawable.audio_speaker_normal
        else  -> null
    }
    val disabledImageId: Int? = when (type) {
        TUIButtons.CHANNELS_BLUETOOTH -> R.drawable.audio_bluetooth_normal
        TUIButtons.CHANNELS_SPEAKER -> R.drawable.audio_speaker_disabled
        else  -> null
    }
    // A selected button gets the light fill, and any unselected one gets the gray fill.
    val backgroundColor = if (buttonState.isSelected)
        com.almenix.mightycall.ui.theme.mightySnow
    else
        com.almenix.mightycall.ui.theme.mightyGray01

    // The outer row is labelled with the type's string form, which gives accessibility services
    // and UI tests a per-button handle.
    Row(
        modifier = Modifier.semantics { contentDescription = type.toString() },
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Surface (
            modifier = Modifier
                .width(extendedButtonSize)
                .height(extendedButtonSize),
            shape = CircleShape,
            color = backgroundColor
        ) {
            // The clickable fills the whole circle, so the full area takes taps; the enabled check
            // inside drops taps while the button is disabled.
            Row(
                modifier = Modifier
                    .fillMaxSize()
                    .clickable{
                        if (buttonState.isEnabled) {
                            onClick.invoke()
                        }
                    },
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                val imageId = if (buttonState.isEnabled) normalImageId else disabledImageId
                imageId?.let {
                    Image(
                        painter = painterResource(it),
                        contentDescription = null
                    )
                }
            }
        }
    }
}

@Preview (showBackground = true, backgroundColor = 0x222429)
@Composable
fun TUIAudioButtonPreview() {
    // Shows the Bluetooth button at REGULAR size with a no-op click, rendered from whatever
    // CallStateManager state exists at preview time.
    TUIAudioButton(
        KeypadSize.REGULAR,
        TUIButtons.CHANNELS_BLUETOOTH) {}
}
