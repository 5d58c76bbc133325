/*
 * Pinch-and-pan callback that multiplies the stored zoom by each gesture step and clamps it to the
 * range from minZoom to maxZoom. It then shifts the stored offset so the content under the
 * centroid stays put.
 */
package com.almenix.mightycall.ui.gallery

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

internal class TransformGestureHandlerAlt(
  private val minZoom: Float,
  private val maxZoom: Float,
  private val zoomState: MutableState<Float>,
  private val offsetState: MutableState<Offset>
) : (Offset, Offset, Float, Float) -> Unit {
  override fun invoke(
    centroid: Offset,
    pan: Offset,
    zoomDelta: Float,
    rotationDelta: Float
  ) {
    val prevZoom = zoomState.value
    // Zoom compounds per event: at 2.0, a step of 1.5 gives 3.0, which is then clamped.
    var newZoom = zoomState.value * zoomDelta
    // Falling below minZoom zeroes the offset before the anchoring step; for example, 1.0 × 0.8
    // with minZoom 1 clamps back to 1.
    if (newZoom < minZoom) {
      offsetState.value = Offset.Zero
      newZoom = minZoom
    }
    if (newZoom > maxZoom) {
      newZoom = maxZoom
    }
    // Keeps the content under the gesture centroid in place while zooming and panning
    offsetState.value =
      (offsetState.value + centroid / prevZoom) - (centroid / newZoom + pan / prevZoom)
    zoomState.value = newZoom
  }
}
