/*
 * Draws a determinate horizontal progress bar that fills the available width, with fully rounded
 * ends, using the theme's primary colour over a light track.
 */
package com.almenix.mightycall.ui.compose.components.progressbars

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.almenix.mightycall.ui.theme.mightySnow

private const val TAG: String = "ComposeProgressBars"

@Composable
fun LinearRoundedProgressBar(
    progress: Float,
    modifier: Modifier
) {
    // Caller modifiers run first, then the bar gets full width and a minimum height of 6dp. The
    // 71.5dp corner radius is more than half of that height, so the shape caps it and the ends
    // become semicircles.
    val linearModifier = modifier
        .fillMaxWidth()
        .heightIn(6.dp)
        .clip(RoundedCornerShape(71.5.dp))

    // The progress value is passed straight through as a fraction, where 0 means an empty track
    // and 1 means a full one.
    LinearProgressIndicator(
        color = MaterialTheme.colors.primary,
        backgroundColor = mightySnow,
        modifier = linearModifier,
        progress = progress
    )
}
