/*
 * Shows StorageManagerImage in a Box whose zoom and offset are kept in two remembered states.
 * ZoomResetGesture and TransformGestureLoop run in separate pointerInput blocks that take those
 * states, and ZoomedGraphicsLayerBlock gets the same states for the graphics layer.
 */
package com.almenix.mightycall.ui.gallery

import android.net.Uri
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import com.almenix.mightycall.ui.theme.StorageManagerImage

/**
 * One gallery image that can be pinched, zoomed and panned; a double tap brings it back.
 */
@Composable
fun ZoomableAsyncImage(uri: Uri, minZoom: Float = 1f, maxZoom: Float = 8f) {
    // The state is keyed on uri, so a new image starts at minZoom with a zero offset instead of
    // keeping the previous one's zoom.
    val zoomState = remember(uri) { mutableStateOf(minZoom) }
    val offsetState = remember(uri) { mutableStateOf(Offset.Zero) }
    // Both pointerInput blocks are also keyed on uri, so their gesture handling restarts when the
    // image changes. The graphics layer applies the states to everything the Box draws.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .pointerInput(uri) { ZoomResetGesture(minZoom, zoomState, offsetState).invoke(this) }
            .pointerInput(uri) { TransformGestureLoop(minZoom, maxZoom, zoomState, offsetState).invoke(this) }
            .graphicsLayer(ZoomedGraphicsLayerBlock(offsetState, zoomState)),
        contentAlignment = Alignment.Center
    ) {
        // ContentScale.Fit lays out the whole image inside the Box; zoom and pan act on the layer
        // above it, not on how the image is loaded.
        StorageManagerImage(uri.toString(), Modifier.fillMaxSize(), ContentScale.Fit)
    }
}
