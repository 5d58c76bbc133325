/*
 * Lays a spinner and the connecting string side by side on a rounded surface inside a Compose
 * Dialog window. Nothing inside removes it, so its lifetime is whatever composition keeps it.
 */
package com.almenix.mightycall.ui.dialpad

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.almenix.mightycall.R
import com.almenix.mightycall.ui.theme.mightyBluePrimary
import com.almenix.mightycall.ui.theme.mightyGray01
import com.almenix.mightycall.ui.theme.mightyGray06
import com.almenix.mightycall.ui.theme.typographyMain

/**
 * Shown while a call is being placed; it cannot be dismissed, it goes when the caller stops
 * composing it.
 */
@Composable
fun ConnectingDialog() {
    // onDismissRequest is empty and both dismiss properties are off, so back presses and outside
    // taps have no effect.
    Dialog(
        onDismissRequest = {},
        properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false)
    ) {
        Surface(shape = RoundedCornerShape(8.dp), color = mightyGray01) {
            // The test tag is on the row, which includes its 24dp padding, so UI tests find the
            // content by "dialpad_connecting". The spinner and text sit 16dp apart and are
            // centered vertically.
            Row(
                modifier = Modifier
                    .semantics { testTag = "dialpad_connecting" }
                    .padding(24.dp),
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // No progress value is given, so the indicator spins indefinitely at 24dp.
                CircularProgressIndicator(modifier = Modifier.size(24.dp), color = mightyBluePrimary)
                // The color is applied by copying body1, so the rest of that text style is kept.
                Text(
                    text = stringResource(R.string.dialpad_connecting),
                    style = typographyMain.body1.copy(color = mightyGray06)
                )
            }
        }
    }
}
