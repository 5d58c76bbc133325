/*
 * Draws a 24 by 24 dp circular button that shows the down-arrow drawable and passes taps to the
 * supplied callback. It holds no state, so the caller decides what a tap does.
 */
package com.almenix.mightycall.ui.dialpad.businessnumber

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.almenix.mightycall.R
import com.almenix.mightycall.ui.theme.MightySnow

@Composable
fun BusinessNumberButton(onClick: () -> Unit) {
    // The surface fixes the size and the circular shape, with no shadow.
    Surface(
            modifier = Modifier
                    .width(24.dp)
                    .height(24.dp),
            shape = CircleShape,
            color = MightySnow,
            elevation = 0.dp
    ) {
        // The click handler is on the image, and the image fills the surface, so the whole circle
        // is the tap area.
        Image(
                painter = painterResource(id = R.drawable.ic_phone_keyboard_arrow_down),
                contentDescription = null,
                modifier = Modifier.fillMaxSize().clickable(onClick = onClick),
                contentScale = ContentScale.Fit
        )
    }
}
