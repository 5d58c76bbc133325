/*
 * Returns a composable lambda that places the attachment icon, which receives sizeError, in a
 * BadgedBox whose badge shows the files plus images.
 */
package com.almenix.mightycall.ui.compose.components.inputs

import androidx.compose.material3.BadgedBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

fun InputMessageBadgedBox(
    filesCount: Int,
    imagesCount: Int,
    sizeError: MutableState<Boolean>,
): @Composable () -> Unit = {
    BadgedBox(
        badge = InputMessageBadge(filesCount, imagesCount),
        content = InputMessageIconAttachment(sizeError)
    )
}
