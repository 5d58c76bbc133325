/*
 * Composable wrapper that draws the activity's ComposeGallery content, so the call can be passed
 * around as an object.
 */
package com.almenix.mightycall.ui.gallery

import androidx.compose.runtime.Composable

class GalleryContent(
    private val activity: GalleryActivity
) {
    @Composable
    operator fun invoke() {
        // Gallery content composable
        activity.ComposeGallery()
    }
}
