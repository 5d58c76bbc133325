/*
 * Takes values from the shared offset and zoom state and passes them to G_2 through its
 * short-named members.
 */
package com.almenix.mightycall.ui.gallery

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import k4.l_2
import q0.G_2

internal class ZoomedGraphicsLayerBlockAlt(
  private val offsetState: MutableState<Offset>,
  private val zoomState: MutableState<Float>
) : (G_2) -> Unit {
  override fun invoke(scope: G_2) {
    // Negated offset times zoom: an x of 10 at zoom 2 passes -20.
    scope.k(-offsetState.value.x * zoomState.value)
    scope.g(-offsetState.value.y * zoomState.value)
    scope.j(zoomState.value)
    scope.h(zoomState.value)
    scope.f(0f)
    scope.d1(l_2.g(0f, 0f))
  }
}
