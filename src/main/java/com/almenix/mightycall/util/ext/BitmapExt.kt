package com.almenix.mightycall.util.ext

import android.graphics.Bitmap
import java.io.ByteArrayOutputStream
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * A copy that fits in [maxWidth] x [maxHeight], keeping the aspect ratio; a bitmap that already
 * fits is returned as it is.
 */
fun Bitmap.scaleDown(maxWidth: Float, maxHeight: Float): Bitmap {
    val ratio = min(maxWidth / width, maxHeight / height)
    if (ratio >= 1f) return this
    val newWidth = (width * ratio).roundToInt().coerceAtLeast(1)
    val newHeight = (height * ratio).roundToInt().coerceAtLeast(1)
    return Bitmap.createScaledBitmap(this, newWidth, newHeight, true)
}

fun Bitmap.convertToByteArray(): ByteArray {
    val stream = ByteArrayOutputStream()
    compress(Bitmap.CompressFormat.PNG, 100, stream)
    return stream.toByteArray()
}
