/*
 * Renders one rounded, padded strip with the jitter and packet-loss readings, each shown as an
 * icon beside a text label. A null value means the reading is not available. Its label then shows
 * "..." and its icon gets the inactive tint from AudioStatsIcon. The two values are handled
 * separately, so one can be shown while the other is still missing.
 */
package com.almenix.mightycall.ui.settings.diagnostics

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.almenix.mightycall.R
import com.almenix.mightycall.ui.theme.MainTheme
import com.almenix.mightycall.ui.theme.mightyGray06
import com.almenix.mightycall.ui.theme.mightySnow

@Composable
fun AudioStatsUI(jitter: Int?, packetLoss: Double?) {
    // Jitter is a whole number of milliseconds, so 12 becomes "12 ms".
    val jitterText = jitter?.let { "$it ms" } ?: "..."
    // Formats to two decimals in the default locale, so 1.234 becomes "1.23%". The value is
    // printed as given and is not multiplied by 100.
    val lossText = packetLoss?.let { String.format("%.2f", it) + "%" } ?: "..."
    // The outer Row sets no arrangement, so the two groups sit next to each other from the start
    // with no gap between them.
    Row(
        Modifier
            .fillMaxWidth()
            .background(mightySnow, RoundedCornerShape(10.dp))
            .padding(8.dp)
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            AudioStatsIcon(R.drawable.ic_jitter_on, jitter != null)
            Text(
                text = "Jitter $jitterText",
                style = MaterialTheme.typography.body2.copy(color = mightyGray06)
            )
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            AudioStatsIcon(R.drawable.ic_packet_on, packetLoss != null)
            Text(
                text = "Loss $lossText",
                style = MaterialTheme.typography.body2.copy(color = mightyGray06)
            )
        }
    }
}

@Preview
@Composable
fun PreviewAudioStatsUI() {
    MainTheme() {

    }
}
