/*
 * Builds a badge lambda that shows one total: 2 files and 3 images give AttachmentBadge(5).
 */
package com.almenix.mightycall.ui.compose.components.inputs

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable

fun InputMessageBadge(filesCount: Int, imagesCount: Int): @Composable BoxScope.() -> Unit = {
    AttachmentBadge(filesCount + imagesCount)
}
