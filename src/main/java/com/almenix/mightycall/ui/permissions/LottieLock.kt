/*
 * Plays a Lottie animation loaded from a raw resource, 16 dp below whatever sits above it. The
 * composition is loaded and remembered, and the progress state derived from it drives the drawing.
 */
package com.almenix.mightycall.ui.permissions

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.animateLottieCompositionAsState
import com.airbnb.lottie.compose.rememberLottieComposition
import com.almenix.mightycall.R

@Composable
fun LottieLock() {
    val composition = rememberLottieComposition(spec = LottieCompositionSpec.RawRes(R.raw.lottie_lock))
    // The progress lambda below reads this state. While the composition is still null, the
    // animation has nothing to draw.
    val progress by animateLottieCompositionAsState(composition.value)
    LottieAnimation(
        composition = composition.value,
        progress = { progress },
        modifier = Modifier.padding(top=16.dp)
    )
}
