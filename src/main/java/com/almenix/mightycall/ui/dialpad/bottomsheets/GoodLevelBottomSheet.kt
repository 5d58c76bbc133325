/*
 * Shows a call-quality bottom sheet with three figures: current jitter, average packet loss and
 * current packet loss. Each figure is green when it is below a threshold from ConfigurationManager
 * and pink otherwise. Below them are a hint that quotes those thresholds and a button that calls
 * onAction. Live figures come from CallStateManager. Collecting audioStats as state makes the
 * sheet recompose on each new emission, and the plain local variables are filled again on every
 * composition.
 */
package com.almenix.mightycall.ui.dialpad.bottomsheets

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.almenix.mightycall.R
import com.almenix.mightycall.configuration.ConfigurationManager
import com.almenix.mightycall.managers.state.CallStateManager
import com.almenix.mightycall.ui.theme.freshGreen
import com.almenix.mightycall.ui.theme.mightyBluePrimary
import com.almenix.mightycall.ui.theme.mightyGray05
import com.almenix.mightycall.ui.theme.mightyPink

@Composable
fun GoodLevelBottomSheet(testMode: Boolean = false, onAction: () -> Unit) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        BottomSheetGrip()

        // These are plain locals, not remembered state, so they restart at zero on each
        // recomposition and show only what that composition read.
        var avgPacketLossRate = 0.0
        var currentPacketLossRate = 0.0
        var jitterValue = 0

        // In test mode the values stay at zero instead of reading live call stats
        if(!testMode) {
            // While audioStats holds null the let block is skipped, so all three figures show
            // zero. Only jitter comes from the emitted object. Both packet-loss figures are read
            // directly from CallStateManager during the same composition that the emission
            // triggered.
            CallStateManager.audioStats.collectAsState().value?.let {
                avgPacketLossRate = CallStateManager.averagePacketLoss
                currentPacketLossRate = CallStateManager.currentPacketLoss
                jitterValue = it.jitter
            }
        }

        Row(modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {

            Text(
                text = stringResource(R.string.current_jitter_value),
                textAlign = TextAlign.Start,
                style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Medium)
            )

            // Green needs jitter strictly below the threshold. With a threshold of 30, a jitter of
            // 29 is green and a jitter of exactly 30 is pink.
            Text(
                text = "${jitterValue}ms",
                textAlign = TextAlign.Start,
                style = MaterialTheme.typography.bodyMedium.copy(
                    color = if(jitterValue < ConfigurationManager.unstableJitterValue) freshGreen else mightyPink,
                    fontWeight = FontWeight.Medium
                )
            )
        }

        Row(modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {

            Text(
                text = stringResource(R.string.bottom_sheet_avg_packet_loss),
                textAlign = TextAlign.Start,
                style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Medium)
            )

            // String.format without a locale uses the device's default locale, so the separator
            // may be a comma. For example, 1.234 is shown as "1.23%" or "1,23%". The color follows
            // the same strictly-below rule as jitter.
            Text(
                text = "${String.format("%.2f", avgPacketLossRate)}%",
                textAlign = TextAlign.Start,
                style = MaterialTheme.typography.bodyMedium.copy(
                    color = if(avgPacketLossRate < ConfigurationManager.unstableAvgPacketLossRate) freshGreen else mightyPink,
                    fontWeight = FontWeight.Medium
                )
            )
        }

        Row(modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {

            Text(
                text = stringResource(R.string.current_avg_packet_loss),
                textAlign = TextAlign.Start,
                style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Medium)
            )

            // The current loss is judged against the same unstableAvgPacketLossRate threshold as
            // the average, so the two rows turn pink at the same value.
            Text(
                text = "${String.format("%.2f", currentPacketLossRate)}%",
                textAlign = TextAlign.Start,
                style = MaterialTheme.typography.bodyMedium.copy(
                    color = if(currentPacketLossRate < ConfigurationManager.unstableAvgPacketLossRate) freshGreen else mightyPink,
                    fontWeight = FontWeight.Medium
                )
            )
        }


        // The hint is filled with two arguments in order: the jitter threshold with an "ms"
        // suffix, and the loss threshold at one decimal. A threshold of 2.5 becomes "2.5%". The
        // hint therefore always matches the values that decide the colors above.
        Text(
            text = LocalContext.current.getString(
                R.string.packet_loss_bottom_hint_text,
                "${ConfigurationManager.unstableJitterValue}ms",
                "${String.format("%.1f", ConfigurationManager.unstableAvgPacketLossRate)}%"
            ),
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp, 8.dp),
            textAlign = TextAlign.Justify,
            style = MaterialTheme.typography.labelSmall.copy(color = mightyGray05, fontSize = 16.sp)
        )

        // The click does nothing but invoke onAction. Any "don't show again" behaviour depends
        // entirely on what the caller does with it.
        Button(
            onClick = { onAction.invoke() },
            modifier = Modifier
                .padding(start = 16.dp, end = 16.dp, bottom = 16.dp)
                .fillMaxWidth(),
            shape = RoundedCornerShape(8.dp),
            colors = ButtonDefaults.buttonColors(containerColor = mightyBluePrimary)
        )
        {
            Text(
                text = stringResource(id = R.string.button_dont_show_again)
            )
        }
    }
}

/**
 * The preview passes testMode true, so CallStateManager is never collected and all figures render
 * as zero. The action lambda is empty.
 */
@Preview(device = "spec:width=1080px,height=1920px,dpi=440", showBackground = false)
@Composable
fun MaxLevelBottomSheetPreview() {
    GoodLevelBottomSheet(testMode = true){}
}
