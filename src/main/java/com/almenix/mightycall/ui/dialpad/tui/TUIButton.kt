/*
 * Draws one in-call control button as a circular image with an optional one-line label underneath.
 * The enabled and selected flags come from the shared tuiState flow of CallStateManager. The
 * keypad size sets the circle diameter and the column's minimum width, and the button type picks
 * four drawable ids and a label string. On every recomposition the current flags choose one of
 * those four drawables, and a tap reaches onClick only while the button is enabled.
 */
package com.almenix.mightycall.ui.dialpad.tui

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.almenix.mightycall.R
import com.almenix.mightycall.managers.state.CallStateManager
import com.almenix.mightycall.managers.state.TUIButtonState
import com.almenix.mightycall.ui.dialpad.keypad.KeypadSize
import com.almenix.mightycall.ui.theme.mightyGray03
import com.almenix.mightycall.ui.theme.typographyMain

@Composable
fun TUIButton(
    size: KeypadSize,
    type: TUIButtons,
    onClick: () -> Unit
) {
    // collectAsState subscribes this composable to the flow, so any new tuiState value recomposes
    // every button. A type with no entry in the tuiButtons map falls back to a freshly built
    // TUIButtonState.
    val state: TUIButtonState = CallStateManager.tuiState.collectAsState().value.tuiButtons[type] ?: TUIButtonState()
    // MEDIUM and SMALL share a 48 dp circle and differ only in the minimum column width below.
    val circleDotSize = when (size) {
        KeypadSize.REGULAR -> 68.dp
        KeypadSize.MEDIUM -> 48.dp
        KeypadSize.SMALL -> 48.dp
    }

    // This is only a minimum, so a long label can make the column wider. For example, REGULAR
    // gives a column at least 92 dp wide around a 68 dp circle.
    val minimumSize = when (size) {
        KeypadSize.REGULAR -> 92.dp
        KeypadSize.MEDIUM -> 82.dp
        KeypadSize.SMALL -> 72.dp
    }

    // This and the next three image lookups have no else branch, so a new TUIButtons entry fails
    // to compile until each lookup gets its own branch.
    val normalImageId = when (type) {
        TUIButtons.MUTE -> R.drawable.mute_enabled_normal_default
        TUIButtons.SPEAKER -> R.drawable.speaker_enabled_normal_default
        TUIButtons.AUDIO_CHANNELS -> R.drawable.audio_channels_enabled_normal_default
        TUIButtons.HOLD -> R.drawable.hold_enabled_normal_default
        TUIButtons.CONFERENCE -> R.drawable.conference_enabled_normal_default
        TUIButtons.EXTENSION -> R.drawable.extension_enabled_normal_default
        TUIButtons.TRANSFER -> R.drawable.transfer_enabled_normal_default
        TUIButtons.ADD_CALL -> R.drawable.add_call_enabled_normal_default
        TUIButtons.CHANNELS_BLUETOOTH -> R.drawable.channels_bluetooth_normal
        TUIButtons.CHANNELS_SPEAKER -> R.drawable.channels_speaker_normal
        TUIButtons.SWITCH -> R.drawable.switch_enabled_normal_default
    }

    val disabledImageId = when (type) {
        TUIButtons.MUTE -> R.drawable.mute_disabled_normal_default
        TUIButtons.SPEAKER -> R.drawable.speaker_disabled_normal_default
        TUIButtons.AUDIO_CHANNELS -> R.drawable.audio_channels_disabled_normal_default
        TUIButtons.HOLD -> R.drawable.hold_disabled_normal_default
        TUIButtons.CONFERENCE -> R.drawable.conference_disabled_normal_default
        TUIButtons.EXTENSION -> R.drawable.extension_disabled_normal_default
        TUIButtons.TRANSFER -> R.drawable.transfer_disabled_normal_default
        TUIButtons.ADD_CALL -> R.drawable.add_call_disabled_normal_default
        TUIButtons.CHANNELS_BLUETOOTH -> R.drawable.channels_bluetooth_normal
        TUIButtons.CHANNELS_SPEAKER -> R.drawable.channels_speaker_disabled
        TUIButtons.SWITCH -> R.drawable.switch_disabled_normal_default
    }

    // Only MUTE, SPEAKER, HOLD and the two channel types have distinct selected drawables here.
    // The other types reuse their normal drawable, so selection does not change how they look.
    val selectedEnabledImageId = when (type) {
        TUIButtons.MUTE -> R.drawable.mute_enabled_selected_default
        TUIButtons.SPEAKER -> R.drawable.speaker_enabled_selected_default
        TUIButtons.AUDIO_CHANNELS -> R.drawable.audio_channels_enabled_normal_default
        TUIButtons.HOLD -> R.drawable.hold_enabled_selected_default
        TUIButtons.CONFERENCE -> R.drawable.conference_enabled_normal_default
        TUIButtons.EXTENSION -> R.drawable.extension_enabled_normal_default
        TUIButtons.TRANSFER -> R.drawable.transfer_enabled_normal_default
        TUIButtons.ADD_CALL -> R.drawable.add_call_enabled_normal_default
        TUIButtons.CHANNELS_BLUETOOTH -> R.drawable.channels_bluetooth_selected
        TUIButtons.CHANNELS_SPEAKER -> R.drawable.channels_speaker_selected
        TUIButtons.SWITCH -> R.drawable.switch_enabled_normal_default
    }

    // The two channel types map to the same selected drawable as in the enabled lookup, so for
    // them, selection shows the same whether enabled or not.
    val selectedDisabledImageId = when (type) {
        TUIButtons.MUTE -> R.drawable.mute_disabled_selected_default
        TUIButtons.SPEAKER -> R.drawable.speaker_disabled_selected_default
        TUIButtons.AUDIO_CHANNELS -> R.drawable.audio_channels_disabled_normal_default
        TUIButtons.HOLD -> R.drawable.hold_disabled_selected_default
        TUIButtons.CONFERENCE -> R.drawable.conference_disabled_normal_default
        TUIButtons.EXTENSION -> R.drawable.extension_disabled_normal_default
        TUIButtons.TRANSFER -> R.drawable.transfer_disabled_normal_default
        TUIButtons.ADD_CALL -> R.drawable.add_call_disabled_normal_default
        TUIButtons.CHANNELS_BLUETOOTH -> R.drawable.channels_bluetooth_selected
        TUIButtons.CHANNELS_SPEAKER -> R.drawable.channels_speaker_selected
        TUIButtons.SWITCH -> R.drawable.switch_disabled_normal_default
    }

    // Unlike the image lookups, this one has an else branch. Both channel types, and any type
    // added later without a branch, get null here, which removes the label and empties the image
    // description.
    val textId = when (type) {
        TUIButtons.MUTE -> R.string.button_tui_mute
        TUIButtons.SPEAKER -> R.string.button_tui_speaker
        TUIButtons.AUDIO_CHANNELS -> R.string.button_tui_audio_channels
        TUIButtons.HOLD -> R.string.button_tui_hold
        TUIButtons.CONFERENCE -> R.string.button_tui_conference
        TUIButtons.EXTENSION -> R.string.button_tui_extension
        TUIButtons.TRANSFER -> R.string.button_tui_transfer
        TUIButtons.ADD_CALL -> R.string.button_tui_add_call
        TUIButtons.SWITCH -> R.string.button_tui_switch
        else -> null
    }

    Column(
        Modifier
            .defaultMinSize(minWidth = minimumSize)
            .semantics() {
                // The accessibility description of the whole column is the type's toString text,
                // not the localized label.
                contentDescription = type.toString()
            },
        Arrangement.spacedBy(8.dp),
        Alignment.CenterHorizontally
    ) {
        // The clickable modifier sits on the inner column that fills this circle, so only the
        // circle responds to taps and the label does not.
        Surface(modifier = Modifier.size(circleDotSize), CircleShape, elevation = 0.dp) {
            Column(
                Modifier
                    .fillMaxSize()
                    .clickable {
                        // The click modifier stays attached while the button is disabled, so the
                        // tap is still taken, but onClick is skipped.
                        if (state.isEnabled)
                            onClick()
                    },
                Arrangement.Center,
                Alignment.CenterHorizontally
            ) {
                // The enabled flag is checked first, then the selected flag. For example, a
                // disabled, selected HOLD button shows hold_disabled_selected_default, while an
                // enabled, unselected one shows hold_enabled_normal_default.
                val imageId = when {
                    state.isEnabled -> if (state.isSelected) selectedEnabledImageId else normalImageId
                    state.isSelected -> selectedDisabledImageId
                    else -> disabledImageId
                }
                // Channel buttons have no string, so their image gets an empty description.
                val contentDescription = if (textId == null) "" else stringResource(id = textId)
                Image(painterResource(imageId), contentDescription = contentDescription)
            }
        }
        // Channel buttons render only the circle, with no text row.
        if (textId != null) {
            Text(
                text = stringResource(id = textId),
                maxLines = 1,
                style = typographyMain.body2.copy(color = mightyGray03)
            )
        }
    }
}

@Preview
@Composable
fun TUIButtonPreview() {
    // The preview still reads CallStateManager.tuiState, so it shows whatever state that flow
    // holds, or the fallback state if MUTE has no entry.
    TUIButton(
        size = KeypadSize.REGULAR,
        type = TUIButtons.MUTE,
        onClick = {}
    )
}
