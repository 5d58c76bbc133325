/*
 * Suspending pointer-input routine that waits for taps. On a double tap it runs a
 * ZoomResetActionAlt over the same zoom and offset state.
 */
package com.almenix.mightycall.ui.gallery

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope

internal class ZoomResetGestureAlt(
  private val minZoom: Float,
  private val zoomState: MutableState<Float>,
  private val offsetState: MutableState<Offset>
) {
  suspend fun invoke(scope: PointerInputScope) {
    // Only onDoubleTap is supplied, so single taps and long presses change nothing here.
    scope.detectTapGestures(
      onDoubleTap = ZoomResetActionAlt(minZoom, zoomState, offsetState)
    )
  }
}
