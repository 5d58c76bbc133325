package com.almenix.mightycall.ui.compose.components.inputs

import androidx.compose.material3.BadgedBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * Provides the content of the file attachment button: the file icon with a badge
 * showing the number of files.
 */
internal class FileBadgeContent(private val filesCount: Int, private val sizeError: MutableState<Boolean>) {

    @Composable
    operator fun invoke() {
        // filesCount is fixed per instance, so a new count needs a new object; sizeError is read
        // during composition, so the icon recomposes when it flips.
        BadgedBox(
            badge = {
                AttachmentBadge(filesCount)
            },
            content = {
                IconFile(sizeError.value)
            },
        )
    }
}
