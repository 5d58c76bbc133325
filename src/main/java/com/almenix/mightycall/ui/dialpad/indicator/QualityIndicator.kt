/*
 * Draws a tappable call-quality badge whose icon, label and label color are all chosen from one
 * integer level. QualityIndicator places an icon, plus an optional label, in a Row inside an
 * elevated rounded Surface, and sends clicks to the caller's lambda. QualityIndicatorPreview
 * stacks several badges so each level can be seen in the IDE preview. No state is kept, and the
 * badge is rebuilt from its parameters on every recomposition.
 */
package com.almenix.mightycall.ui.dialpad.indicator

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.almenix.mightycall.R
import com.almenix.mightycall.ui.theme.freshGreen
import com.almenix.mightycall.ui.theme.mightyPink

/**
 * The badge depends only on its arguments, so a caller changes what it shows only by passing a new
 * level or showText value.
 */
@Composable
fun QualityIndicator(level: Int, showText: Boolean, onClick: () -> Unit) {
    val elevation = 3.dp
    val shape = RoundedCornerShape(12.dp)

    // The clickable modifier comes after padding, so the outer 4dp margin does not respond to
    // taps.
    Surface(
        modifier = Modifier
            .padding(4.dp)
            .clickable { onClick() },
        shape = shape,
        elevation = elevation
    ) {
        Row(
            modifier = Modifier.padding(
                start = 8.dp,
                top = 4.dp,
                end = 8.dp,
                bottom = 4.dp
            ),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // These have no initial value, so Kotlin requires every when branch to assign all
            // three; a new branch that leaves one unset will not compile.
            val icon : Int
            val text : Int
            val color: Color

            // Levels 3 and 4 count as good quality, everything else as poor.
            when (level) {
                // Level 1 differs from level 2 only in its icon, a muted-microphone drawable,
                // because both use the silent label and pink color.
                1 -> {
                    text = R.string.quality_silent
                    color = mightyPink
                    icon = R.drawable.ic_mic_off
                }
                2 -> {
                    text = R.string.quality_silent
                    color = mightyPink
                    icon = R.drawable.ic_nsignal_cellular_3_bar
                }
                3 -> {
                    text = R.string.quality_perfect
                    color = freshGreen
                    icon = R.drawable.ic_signal_cellular_3_bar
                }
                4 -> {
                    text = R.string.quality_perfect
                    color = freshGreen
                    icon = R.drawable.ic_signal_cellular_4_bar
                }

                else -> {
                    text = R.string.quality_silent
                    color = mightyPink
                    icon = R.drawable.ic_signal_cellular_4_bar
                }
            }

            // Color.Unspecified leaves the drawable's own colors untinted, and the null
            // contentDescription gives the icon no spoken label.
            Icon(
                painter = painterResource(
                    icon
                ),
                contentDescription = null,
                tint = Color.Unspecified
            )

            // With showText false, the icon is the only thing shown, so levels 4 and 7 look
            // identical.
            if(showText) {
                // The label takes its color from the branch above and is fixed at 14sp, overriding
                // subtitle2's size.
                Text(
                    text = stringResource(text),
                    modifier = Modifier.padding(
                        start = 4.dp
                    ),
                    style = MaterialTheme.typography.subtitle2.copy(
                        color = color,
                        fontSize = 14.sp
                    )
                )
            }
        }
    }
}

/**
 * Shows level 4 with and without text, then levels 3, 2 and 1; no out-of-range level appears here.
 */
@Preview
@Composable
fun QualityIndicatorPreview() {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(
            space = 16.dp
        ),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        QualityIndicator(
            level = 4,
            showText = false,
            onClick = {}
        )

        QualityIndicator(
            level = 4,
            showText = true,
            onClick = {}
        )

        QualityIndicator(
            level = 3,
            showText = true,
            onClick = {}
        )

        QualityIndicator(
            level = 2,
            showText = true,
            onClick = {}
        )

        QualityIndicator(
            level = 1,
            showText = true,
            onClick = {}
        )
    }
}
