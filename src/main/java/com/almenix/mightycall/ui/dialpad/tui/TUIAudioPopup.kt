/*
 * Stacks the Bluetooth and speaker audio buttons in a vertical pill-shaped popup and reports which
 * one was tapped. Each TUIAudioButton reads its own state, so the popup only maps a tap to its
 * TUIButtons value before calling onClick. Taps on disabled buttons never reach it.
 */
package com.almenix.mightycall.ui.dialpad.tui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.almenix.mightycall.ui.dialpad.keypad.KeypadSize
import com.almenix.mightycall.ui.theme.mightyGray01
import com.almenix.mightycall.ui.theme.mightyGray02

@Composable
fun TUIAudioPopup(
    size: KeypadSize,
    onClick: (TUIButtons) -> Unit
){
    // The outer 8 dp padding leaves room for the shadow. The graphics layer then clips to the
    // rounded outline, and the final 1 dp padding lets the mightyGray02 background show as a thin
    // ring around the inner column.
    Column(
        modifier = Modifier
            .padding(8.dp)
            .graphicsLayer {
                // Clipping to CircleShape, which rounds a tall column into a pill, keeps the
                // background inside the outline and casts the 10 px shadow from that shape.
                clip = true
                shape = CircleShape
                shadowElevation = 10f
            }
            .background(mightyGray02, shape = CircleShape)
            .padding(1.dp),
    ) {
        // The inner pill is filled with mightyGray01 and insets the buttons 4 dp, with 16 dp
        // between them.
        Column(
            modifier = Modifier
                .background(mightyGray01, shape = CircleShape)
                .padding(4.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // Each lambda passes its own fixed type, so a single onClick can tell the two buttons
            // apart.
            TUIAudioButton(
                size = size,
                type = TUIButtons.CHANNELS_BLUETOOTH) {
                onClick.invoke(TUIButtons.CHANNELS_BLUETOOTH)
            }
            TUIAudioButton(
                size = size,
                type = TUIButtons.CHANNELS_SPEAKER) {
                onClick.invoke(TUIButtons.CHANNELS_SPEAKER)
            }
        }
    }
}

@Preview (showBackground = true, backgroundColor = 0x222429)
@Composable
fun TUIAudioPopupPreview() {
    TUIAudioPopup(
        size = KeypadSize.REGULAR) {}
}
