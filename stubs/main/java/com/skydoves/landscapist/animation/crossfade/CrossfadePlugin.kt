// Stand-in for landscapist-animation's CrossfadePlugin (not served in a version that fits the served landscapist 2.1.0): fades the loaded image in.
package com.skydoves.landscapist.animation.crossfade

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.painter.Painter
import com.skydoves.landscapist.plugins.ImagePlugin

data class CrossfadePlugin(val duration: Int = 250) : ImagePlugin.PainterPlugin {

    @Composable
    override fun compose(imageBitmap: ImageBitmap, painter: Painter): Painter {
        val fade = remember(imageBitmap) { Animatable(0f) }
        LaunchedEffect(imageBitmap) { fade.animateTo(1f, tween(duration)) }
        // This stub fades only the alpha of the wrapped painter; landscapist's own crossfade also
        // animates brightness and saturation through a color matrix.
        return remember(painter) { FadingPainter(painter) }.also { it.alpha = fade.value }
    }

    private class FadingPainter(private val painter: Painter) : Painter() {
        var alpha by mutableFloatStateOf(1f)

        override val intrinsicSize get() = painter.intrinsicSize

        override fun DrawScope.onDraw() {
            with(painter) { draw(size, alpha = alpha) }
        }
    }
}
