package com.almenix.mightycall.ui.compose.components.inputs

import androidx.compose.material3.BadgedBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * Provides the content of the image attachment button: the image icon with a badge
 * showing the number of images.
 */
internal class AttachmentBadgeContent(private val imagesCount: Int, private val sizeError: MutableState<Boolean>) {

    @Composable
    operator fun invoke() {
        // imagesCount is fixed per instance, so a new count needs a new object; sizeError is read
        // during composition, so the icon recomposes when it flips.
        BadgedBox(
            badge = {
                AttachmentBadge(imagesCount)
            },
            content = {
                IconImage(sizeError.value)
            },
        )
    }
}
