/*
 * Lays out the dialpad's bottom action row: a compose button, the dial button and a
 * clear/backspace button, each reporting its press to the caller as a KeypadKey. When a
 * DialpadViewModel is supplied, the side buttons fade in and out following the model's
 * showComposeButton and showBackspaceButton state flows. Fixed 36dp boxes keep the dial button's
 * position steady while they do. With a null model, as in the preview, all three buttons are drawn
 * visible and their clicks do nothing.
 */
package com.almenix.mightycall.ui.dialpad.keypad

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.almenix.mightycall.R
import com.almenix.mightycall.ui.dialpad.DialpadViewModel

@Composable
fun ActionPad(
    model: DialpadViewModel?,
    size: KeypadSize,
    onClick: (KeypadKey) -> Unit
) {
    val columnsSpacing = 12.dp

    // Horizontal gap between the three buttons, which shrinks with the keypad size; for REGULAR
    // the dial button sits 42dp from each side slot, for SMALL only 16dp.
    val rowSpacing = when (size) {
        KeypadSize.REGULAR -> 42
        KeypadSize.MEDIUM -> 32
        KeypadSize.SMALL -> 16
    }.dp

    // The padding works out to 0dp at the top and 8dp at the bottom.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 8.dp * 0, bottom = 8.dp * 1),
        verticalArrangement = Arrangement.spacedBy(columnsSpacing),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(rowSpacing),
            verticalAlignment = Alignment.CenterVertically
        ) {
            if (model != null) {
                // Collecting the flows as state recomposes the row whenever the model emits a new
                // visibility flag.
                val showComposeButton by model.showComposeButton.collectAsState()
                val showBackspaceButton by model.showBackspaceButton.collectAsState()
                val maxSize = 36.dp

                // The button and the placeholder spacer are both 36dp, so the slot keeps the same
                // footprint whether the button is shown, hidden or mid-fade.
                Box(
                    modifier = Modifier
                        .size(maxSize)
                        .width(maxSize)
                ) {
                    androidx.compose.animation.AnimatedVisibility(
                        visible = showComposeButton,
                        enter = fadeIn(),
                        exit = fadeOut()
                    ) {
                        KeypadButtonCommand(
                            id = R.drawable.dialpad_compose,
                            description = "dialpad_button_text",
                            onClick = { onClick(KeypadKey.KEY_COMPOSE) }
                        )
                    }
                    // keeps the slot filled while the button is hidden
                    androidx.compose.animation.AnimatedVisibility(visible = !showComposeButton) {
                        Spacer(modifier = Modifier.size(36.dp))
                    }
                }
                // The dial button takes the keypad size, and its clicks go out as KEY_DIAL.
                KeypadButtonDial(
                    size = size,
                    onClick = { onClick(KeypadKey.KEY_DIAL) }
                )
                Box(
                    modifier = Modifier
                        .size(maxSize)
                        .width(maxSize)
                ) {
                    androidx.compose.animation.AnimatedVisibility(
                        visible = showBackspaceButton,
                        enter = fadeIn(),
                        exit = fadeOut()
                    ) {
                        // This command button passes a Boolean to its callback: true is reported
                        // as KEY_CLEAR and false as KEY_BACKSPACE.
                        KeypadButtonCommand(
                            id = R.drawable.dialpad_clear,
                            description = "dialpad_button_clear",
                            onClick = { clearAll ->
                                if (clearAll) {
                                    onClick(KeypadKey.KEY_CLEAR)
                                } else {
                                    onClick(KeypadKey.KEY_BACKSPACE)
                                }
                            }
                        )
                    }
                    // Mirrors the compose slot, holding the 36dp place while the clear button is
                    // hidden.
                    androidx.compose.animation.AnimatedVisibility(visible = !showBackspaceButton) {
                        Spacer(modifier = Modifier.size(36.dp))
                    }
                }
            } else {
                // Without a model nothing can toggle visibility, so the buttons are placed
                // directly, without the 36dp boxes or fade animations.
                KeypadButtonCommand(
                    id = R.drawable.dialpad_compose,
                    description = "dialpad_button_text",
                    onClick = {}
                )
                KeypadButtonDial(
                    size = size,
                    onClick = {}
                )
                KeypadButtonCommand(
                    id = R.drawable.dialpad_clear,
                    description = "dialpad_button_clear",
                    onClick = {}
                )
            }
        }
    }
}

@Preview(showBackground = true)
@Composable
fun ActionPadPreview() {
    // Passes a null model so the preview renders the static branch with REGULAR spacing.
    ActionPad(null, KeypadSize.REGULAR) {}
}
