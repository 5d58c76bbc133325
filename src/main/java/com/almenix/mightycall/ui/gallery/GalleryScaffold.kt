/*
 * Root composable of the gallery screen: a full-screen Surface coloured y_2.b that hosts
 * GalleryContent, which draws the activity's gallery. A new GalleryContent is built and invoked on
 * each recomposition.
 */
package com.almenix.mightycall.ui.gallery

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import q0.y_2

class GalleryScaffold(
    private val activity: GalleryActivity
) {
    @Composable
    operator fun invoke() {
        // Root scaffold composable
        Surface(
            modifier = Modifier.fillMaxSize(),
            color = y_2.b
        ) {
            // Gallery content
            GalleryContent(
                activity
            )()
        }
    }
}
