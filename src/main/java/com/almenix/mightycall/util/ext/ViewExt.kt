package com.almenix.mightycall.util.ext

import android.graphics.Point
import android.graphics.Rect
import android.util.DisplayMetrics
import android.view.Display
import android.view.View

/**
 * [point] is in screen coordinates (MotionEvent.rawX / rawY).
 */
fun View.isPointInsideViewBounds(point: Point): Boolean {
    val location = IntArray(2)
    getLocationOnScreen(location)
    return Rect(location[0], location[1], location[0] + width, location[1] + height).contains(point.x, point.y)
}

/**
 * "width x height" in pixels of the whole display.
 */
val Display.screenResolution: String
    get() {
        val metrics = DisplayMetrics()
        @Suppress("DEPRECATION")
        getRealMetrics(metrics)
        return "${metrics.widthPixels}x${metrics.heightPixels}"
    }
