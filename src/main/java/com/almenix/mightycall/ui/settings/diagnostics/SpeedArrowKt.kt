/*
 * Draws a 16dp rounded square whose colour shows which third of the range a percent value falls
 * in, with an arrow drawable centred over it. The preview passes 50, which lands in the middle
 * band.
 */
package com.almenix.mightycall.ui.settings.diagnostics

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.almenix.mightycall.R
import com.almenix.mightycall.ui.theme.MainTheme
import com.almenix.mightycall.ui.theme.MightyBluePrimary
import com.almenix.mightycall.ui.theme.MightyPink
import com.almenix.mightycall.ui.theme.MightyPurple

@Preview(showBackground = true)
@Composable
fun PreviewSpeedArrow() {
    MainTheme {
        SpeedArrow(percent = 50)
    }
}

@Composable
fun SpeedArrow(
    percent: Int
) {
    Box(
        modifier = Modifier
            .width(16.dp)
            .height(16.dp),
        contentAlignment = Alignment.Center
    ) {
        Card(
            modifier = Modifier.fillMaxSize(),
            shape = RoundedCornerShape(5),
            backgroundColor = when {
                // The bands are checked in order, so 0 to 32 is pink, 33 to 65 is purple and 66 or
                // more is blue. Negative values fall into pink and values above 100 fall into
                // blue, since nothing clamps the input.
                percent < 33 -> MightyPink
                percent < 66 -> MightyPurple
                else -> MightyBluePrimary
            }
        ) {
        }
        // The arrow comes after the card, so it is drawn on top of the colour. A null
        // contentDescription leaves it without an accessibility label.
        Image(
            painter = painterResource(id = R.drawable.ic_arrow),
            contentDescription = null
        )
    }
}
