/*
 * Shows a modal dialog containing only a spinning indicator, drawn on a 100dp square surface card.
 * The caller decides how long it stays on screen by choosing when to compose it.
 */
package com.almenix.mightycall.ui.compose.components.progressbars

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

@Composable
fun SimpleProgress() {
    // The dismiss callback is empty, so back presses and taps outside do not close the dialog.
    // Turning off the platform default width lets the 100dp box set the dialog size.
    Dialog(onDismissRequest = {},
        DialogProperties(
            usePlatformDefaultWidth = false
        )
    ) {
        // The fixed content description gives the dialog one stable semantics label that does not
        // change with any state.
        Box(
            modifier = Modifier
                .size(100.dp)
                .semantics { contentDescription = "progress_dialog" }
                .background(color = MaterialTheme.colors.surface, shape = RoundedCornerShape(8.dp)),
            contentAlignment = Alignment.Center
        ) {
            // No progress value is given, so the indicator is indeterminate and keeps spinning.
            CircularProgressIndicator()
        }
    }
}
