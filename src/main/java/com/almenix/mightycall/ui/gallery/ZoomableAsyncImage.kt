package com.almenix.mightycall.ui.gallery

import android.net.Uri
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import com.almenix.mightycall.ui.theme.StorageManagerImage

/**
 * One gallery image that can be pinched, zoomed and panned; a double tap brings it back.
 */
@Composable
fun ZoomableAsyncImage(uri: Uri, minZoom: Float = 1f, maxZoom: Float = 8f) {
    val zoomState = remember(uri) { mutableStateOf(minZoom) }
    val offsetState = remember(uri) { mutableStateOf(Offset.Zero) }
    Box(
        modifier = Modifier
            .fillMaxSize()
            .pointerInput(uri) {
                detectTapGestures(onDoubleTap = {
                    // The position is ignored: a double tap anywhere restores minimum zoom.
                    zoomState.value = minZoom
                    offsetState.value = Offset.Zero
                })
            }
            .pointerInput(uri) {
                detectTransformGestures(panZoomLock = false) { centroid, pan, zoomDelta, _ ->
                    val prevZoom = zoomState.value
                    var newZoom = zoomState.value * zoomDelta
                    // Zooming out past the minimum clears the offset before the centroid adjustment.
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
            .graphicsLayer {
                // The offset is kept in unzoomed units, so it is negated and scaled by the zoom.
                translationX = -offsetState.value.x * zoomState.value
                translationY = -offsetState.value.y * zoomState.value
                scaleX = zoomState.value
                scaleY = zoomState.value
                rotationZ = 0f
                transformOrigin = TransformOrigin(0f, 0f)
            },
        contentAlignment = Alignment.Center
    ) {
        StorageManagerImage(uri.toString(), Modifier.fillMaxSize(), ContentScale.Fit)
    }
}
