// Stand-in for the waveform seek bar library's view (com.masoudss:waveformSeekBar, not served): bars from a WAV file, progress, drag to seek.
package com.masoudss.lib

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.masoudss.lib.utils.WaveGravity
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.abs
import kotlin.math.max

/**
 * The attribute set only reaches View here, so wave sizes, colors and gravity given in layout XML
 * are not read and keep the defaults below, unlike the library's view, which takes them from its
 * XML attributes.
 */
class WaveformSeekBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    var sample: IntArray? = null
        private set
    var progress: Float = 0f
        set(value) {
            field = value.coerceIn(0f, max(maxProgress, 0f))
            invalidate()
            onProgressChanged?.onProgressChanged(this, field, false)
        }
    var maxProgress: Float = 100f
        set(value) {
            field = value
            invalidate()
        }
    var waveGap: Float = 2f
    var waveWidth: Float = 5f
    var waveMinHeight: Float = 5f
    var waveCornerRadius: Float = 2f
    var waveGravity: WaveGravity = WaveGravity.CENTER
    var waveBackgroundColor: Int = Color.LTGRAY
    var waveProgressColor: Int = Color.BLUE
    var onProgressChanged: SeekBarOnProgressChanged? = null

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rect = RectF()

    fun setSampleFrom(samples: IntArray) {
        sample = samples
        postInvalidate()
    }

    /**
     * Reads the 16-bit PCM data of a WAV file (any other file is read as 8-bit data) and keeps the
     * loudest value of each of 100 equal parts.
     */
    fun setSampleFrom(audio: File) {
        val bytes = audio.readBytes()
        var offset = 0
        var pcm16 = false
        if (bytes.size > 12 && String(bytes, 0, 4) == "RIFF" && String(bytes, 8, 4) == "WAVE") {
            var pos = 12
            while (pos + 8 <= bytes.size) {
                val id = String(bytes, pos, 4)
                val size = ByteBuffer.wrap(bytes, pos + 4, 4).order(ByteOrder.LITTLE_ENDIAN).int
                if (id == "fmt " && pos + 24 <= bytes.size) {
                    pcm16 = ByteBuffer.wrap(bytes, pos + 22, 2).order(ByteOrder.LITTLE_ENDIAN).short.toInt() == 16
                }
                if (id == "data") {
                    offset = pos + 8
                    break
                }
                pos += 8 + max(size, 0)
            }
        }
        val values = if (pcm16) {
            val buffer = ByteBuffer.wrap(bytes, offset, bytes.size - offset).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer()
            IntArray(buffer.remaining()) { abs(buffer.get(it).toInt()) }
        } else {
            IntArray(bytes.size - offset) { abs(bytes[offset + it] - 128) }
        }
        val parts = 100
        setSampleFrom(IntArray(if (values.isEmpty()) 0 else parts) { part ->
            val from = part * values.size / parts
            val to = max(from + 1, (part + 1) * values.size / parts).coerceAtMost(values.size)
            (from until to).maxOfOrNull { values[it] } ?: 0
        })
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val samples = sample ?: return
        if (samples.isEmpty() || width == 0) return
        val loudest = max(samples.maxOrNull() ?: 1, 1).toFloat()
        val step = waveWidth + waveGap
        val bars = max((width / step).toInt(), 1)
        val progressX = if (maxProgress > 0) width * progress / maxProgress else 0f
        for (bar in 0 until bars) {
            val value = samples[bar * samples.size / bars]
            val height = max(waveMinHeight, this.height * value / loudest)
            val left = bar * step
            val top = when (waveGravity) {
                WaveGravity.TOP -> 0f
                WaveGravity.CENTER -> (this.height - height) / 2
                WaveGravity.BOTTOM -> this.height - height
            }
            rect.set(left, top, left + waveWidth, top + height)
            paint.color = if (left < progressX) waveProgressColor else waveBackgroundColor
            canvas.drawRoundRect(rect, waveCornerRadius, waveCornerRadius, paint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled || width == 0) return false
        when (event.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP -> {
                parent?.requestDisallowInterceptTouchEvent(true)
                val value = (event.x / width).coerceIn(0f, 1f) * maxProgress
                progress = value
                if (event.action == MotionEvent.ACTION_UP) {
                    onProgressChanged?.onProgressChanged(this, progress, true)
                    performClick()
                }
                return true
            }
        }
        return super.onTouchEvent(event)
    }

    override fun performClick(): Boolean = super.performClick()
}
