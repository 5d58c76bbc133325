/*
 * Lays out the extension screen as a single bottom-aligned column: the current extension, a 16.dp
 * gap, the keypad, another 16.dp gap, then the hang-up button. Keypad presses go to
 * model.processExtKey, while the hang-up button calls model.processKey with a null second
 * argument. A null model shows the fixed "12345678" and makes both callbacks no-ops.
 */
package com.almenix.mightycall.ui.dialpad.extension

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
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
fun ExtensionPortrait(paddingValues: PaddingValues, model: DialpadViewModel?, size: KeypadSize) {
    // Arrangement.Bottom pushes all the content to the lower edge, and fillMaxSize gives it the
    // full height to do so.
    Column(
        verticalArrangement = Arrangement.Bottom,
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier = Modifier
            .fillMaxSize()
            .padding(paddingValues)
    ) {
        // The model's extension flow is collected only when a model exists, so each new value
        // recomposes the entry.
        if(model != null)
            ExtensionEntry(extension = model.extension.collectAsState().value)
        else
            ExtensionEntry(extension = "12345678")

        Spacer(modifier = Modifier.height(16.dp))
        // The keypad sends keys to the extension handler, not the general one.
        Keypad(size = size, { key -> model?.processExtKey(key) })
        Spacer(modifier = Modifier.height(16.dp))
        // Hang-up goes through processKey with null, the same as in the landscape layout.
        HangupCallButton(size = size, { key -> model?.processKey(key, null) })
    }
}

@Preview
@Composable
fun ExtensionPortraitPreview() {
    // Renders with no padding and the REGULAR keypad, without a view model.
    ExtensionPortrait(paddingValues = PaddingValues(0.dp), model = null, size = KeypadSize.REGULAR)
}
