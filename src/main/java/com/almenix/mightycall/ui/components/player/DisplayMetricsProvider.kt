/*
 * Supplies the component's display metrics, read fresh from its resources on every call.
 */
package com.almenix.mightycall.ui.components.player

import android.util.DisplayMetrics

internal class DisplayMetricsProvider(private val comp: CallRecordingPlayerComp) : () -> DisplayMetrics {
    override fun invoke(): DisplayMetrics {
        return comp.resources.displayMetrics
    }
}
