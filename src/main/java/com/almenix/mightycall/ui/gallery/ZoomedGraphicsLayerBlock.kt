/*
 * Graphics-layer block that scales the content by the stored zoom around its top-left corner and
 * shifts it by the offset scaled by the zoom.
 */
package com.almenix.mightycall.ui.gallery

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.TransformOrigin

internal class ZoomedGraphicsLayerBlock(
  private val offsetState: MutableState<Offset>,
  private val zoomState: MutableState<Float>
) : (GraphicsLayerScope) -> Unit {
  override fun invoke(scope: GraphicsLayerScope) {
    // The offset is in unscaled content units, so it is scaled here: an offset x of 10 at zoom 2
    // moves the content 20 px left.
    scope.translationX = -offsetState.value.x * zoomState.value
    scope.translationY = -offsetState.value.y * zoomState.value
    scope.scaleX = zoomState.value
    scope.scaleY = zoomState.value
    scope.rotationZ = 0f
    // A top-left origin keeps the translation above consistent with the scaling.
    scope.transformOrigin = TransformOrigin(0f, 0f)
  }
}
