/*
 * Formats numbers for display: seconds become a clock-style duration, a flag becomes On or Off,
 * and dp sizes become whole pixels rounded to the nearest value.
 */
package com.almenix.mightycall.util.ext

import android.content.res.Resources
import android.util.DisplayMetrics
import android.util.TypedValue
import java.util.Locale
import kotlin.math.roundToInt

/**
 * Seconds as "mm:ss", or "h:mm:ss" from one hour on. Negative values count as 0.
 */
fun Long.toDuration(): String {
    val seconds = coerceAtLeast(0)
    val hours = seconds / 3600
    val minutes = seconds % 3600 / 60
    // For example, 3725 seconds gives 1 hour, 2 minutes and 5 seconds, so "1:02:05". 125 seconds
    // gives "02:05".
    val rest = seconds % 60
    return if (hours > 0) String.format(Locale.US, "%d:%02d:%02d", hours, minutes, rest)
    else String.format(Locale.US, "%02d:%02d", minutes, rest)
}

fun Boolean.toOnOff(): String = if (this) "On" else "Off"

/**
 * Uses the system display density, not a Context's. At density 2.625, 10 dp is 26.25, which rounds
 * to 26.
 */
fun Int.dpToPx(): Int = (this * Resources.getSystem().displayMetrics.density).roundToInt()

fun Float.convertDpToPixel(metrics: DisplayMetrics): Int =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this, metrics).roundToInt()
