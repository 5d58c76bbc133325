/*
 * Suspending pointer-input routine that listens for multi-touch transforms. It feeds each step to
 * a TransformGestureHandlerAlt that shares this object's zoom limits and state holders.
 */
package com.almenix.mightycall.ui.gallery

import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope

internal class TransformGestureLoopAlt(
  private val minZoom: Float,
  private val maxZoom: Float,
  private val zoomState: MutableState<Float>,
  private val offsetState: MutableState<Offset>
) {
  suspend fun invoke(scope: PointerInputScope) {
    // With panZoomLock false, rotation detection is not restricted, and the handler never reads
    // rotationDelta.
    scope.detectTransformGestures(
      panZoomLock = false,
      onGesture = TransformGestureHandlerAlt(minZoom, maxZoom, zoomState, offsetState)
    )
  }
}
