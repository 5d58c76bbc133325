/*
 * Provides a note icon button that forwards taps to the caller's onClick.
 */
package com.almenix.mightycall.ui.components.journal.messageThread

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Composable for the note button
 *
 * @param onClick Callback when button is clicked
 */
@Composable
fun NoteButton(onClick: () -> Unit) {
    // Padding comes before the size modifiers, so the 24 dp square is the inner area and the
    // button spans 56 dp wide including the 16 dp on each side.
    IconButton(
        onClick = { onClick() },
        modifier = Modifier
            .padding(start = 16.dp, end = 16.dp)
            .width(24.dp)
            .height(24.dp),
        content = {
        }
    )
}
