/*
 * Draws two filled sine waves across the view, one over the other. Each draw rebuilds both waves
 * in the one shared path, one after the other.
 */
package com.almenix.mightycall.ui.components.callwave

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import kotlin.math.sin

/**
 * The wave drawn under the call banner's texts.
 */
class MultiWaveHeader @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0x554C75E6 }
    private val path = Path()

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val h = height.toFloat()
        // Two waves of different length, one over the other.
        for (length in listOf(40.0, 65.0)) {
            path.reset()
            path.moveTo(0f, h)
            for (x in 0..width step 8) {
                // Each wave centres on half the height and swings a quarter of it either way. x /
                // length gives a period of about 2π·length pixels, so 251 px for 40 and 408 px for
                // 65, sampled every 8 px.
                path.lineTo(x.toFloat(), h / 2f + sin(x / length).toFloat() * h / 4f)
            }
            // Drops to the bottom-right corner so close() fills the area under the curve, which
            // also covers the strip past the last 8 px sample.
            path.lineTo(width.toFloat(), h)
            path.close()
            canvas.drawPath(path, paint)
        }
    }
}
