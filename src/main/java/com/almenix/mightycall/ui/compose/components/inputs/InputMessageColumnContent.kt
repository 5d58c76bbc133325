/*
 * Switches between the expanded attachment panel and the collapsed attach button by reading
 * attachExpanded, so a write to that state from any handler swaps which one is shown. Both
 * branches receive the same counts, callbacks and sizeError, and the expanded panel sets the flag
 * back to false after each action.
 */
package com.almenix.mightycall.ui.compose.components.inputs

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

@Composable
fun ColumnScope.InputMessageColumnContent(
    scope: CoroutineScope,
    attachExpanded: MutableState<Boolean>,
    onAddImage: () -> Unit,
    onClearAttachments: () -> Unit,
    imagesCount: Int,
    sizeError: MutableState<Boolean>,
    onAddFile: () -> Unit,
    filesCount: Int
) {
    AnimatedVisibility(
        visible = attachExpanded.value,
        content = {
            InputMessageAttachments(
                scope = scope,
                onAddImage = onAddImage,
                attachExpanded = attachExpanded,
                onClearAttachments = onClearAttachments,
                imagesCount = imagesCount,
                sizeError = sizeError,
                onAddFile = onAddFile,
                filesCount = filesCount
            )
        }
    )

    AnimatedVisibility(
        visible = !attachExpanded.value,
        enter = fadeIn(),
        exit = fadeOut(),
        content = {
            InputMessageAnimatedContent(
                scope = scope,
                attachExpanded = attachExpanded,
                onClearAttachments = onClearAttachments,
                filesCount = filesCount,
                imagesCount = imagesCount,
                sizeError = sizeError
            )
        }
    )
}
