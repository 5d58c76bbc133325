/*
 * Lays out the extension screen side by side. The left half centers the current extension, and the
 * right half stacks the keypad, a 16.dp gap and the hang-up button at its bottom. Keypad presses
 * go to model.processExtKey, while the hang-up button goes to model.processKey with a null second
 * argument. When model is null, as in the preview, the screen shows the fixed "12345678" and the
 * key callbacks do nothing.
 */
package com.almenix.mightycall.ui.dialpad.extension

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.almenix.mightycall.ui.dialpad.DialpadViewModel
import com.almenix.mightycall.ui.dialpad.conversation.HangupCallButton
import com.almenix.mightycall.ui.dialpad.keypad.Keypad
import com.almenix.mightycall.ui.dialpad.keypad.KeypadSize

@Composable
fun ExtensionLandscape(paddingValues: PaddingValues, model: DialpadViewModel?, size: KeypadSize) {
    Row(
        modifier = Modifier
            .padding(paddingValues)
            .fillMaxSize()
    ) {
        // Both columns carry weight 0.5f, so each takes half the row's width. fillMaxHeight lets
        // their vertical arrangements center or bottom-align the content.
        Column(
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
            modifier = Modifier
                .weight(0.5f, fill = true)
                .fillMaxHeight()
        ) {
            // collectAsState is reached only while model is non-null, and it recomposes the entry
            // each time model.extension emits.
            if(model != null)
                ExtensionEntry(extension = model.extension.collectAsState().value)
            else
                ExtensionEntry(extension = "12345678")

        }
        Column(
            verticalArrangement = Arrangement.Bottom,
            horizontalAlignment = Alignment.CenterHorizontally,
            modifier = Modifier
                .weight(0.5f, fill = true)
                .fillMaxHeight()
        ) {
            // The safe calls make presses no-ops if model is null.
            Keypad(size = size, { key -> model?.processExtKey(key) })
            Spacer(modifier = Modifier.height(16.dp))
            // The hang-up button uses the general processKey path rather than processExtKey.
            HangupCallButton(size = size, { key -> model?.processKey(key, null) })
        }
    }
}

@Preview
@Composable
fun ExtensionLandscapePreview() {
    // Renders with no padding and the SMALL keypad, without a view model.
    ExtensionLandscape(paddingValues = PaddingValues(0.dp), model = null, size = KeypadSize.SMALL)
}
