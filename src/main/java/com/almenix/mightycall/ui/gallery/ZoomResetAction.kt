/*
 * Double-tap callback that puts the zoom back to minZoom and the offset to zero; the tap position
 * is ignored.
 */
package com.almenix.mightycall.ui.gallery

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

internal class ZoomResetAction(
  private val minZoom: Float,
  private val zoomState: MutableState<Float>,
  private val offsetState: MutableState<Offset>
) : (Offset) -> Unit {
  override fun invoke(position: Offset) {
    zoomState.value = minZoom
    offsetState.value = Offset.Zero
  }
}
