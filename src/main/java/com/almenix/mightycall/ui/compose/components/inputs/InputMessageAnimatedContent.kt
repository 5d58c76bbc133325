/*
 * Draws the collapsed attach button as a BadgedBox whose badge gets filesCount plus imagesCount
 * and whose icon reads sizeError. A tap expands the panel, and a long press collapses it and
 * clears the attachments.
 */
package com.almenix.mightycall.ui.compose.components.inputs

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.semantics
import kotlinx.coroutines.CoroutineScope

@Composable
fun AnimatedVisibilityScope.InputMessageAnimatedContent(
    scope: CoroutineScope,
    attachExpanded: MutableState<Boolean>,
    onClearAttachments: () -> Unit,
    filesCount: Int,
    imagesCount: Int,
    sizeError: MutableState<Boolean>,
) {
    // Both handlers are new lambdas built by the helper functions on each recomposition, and they
    // write the same MutableState that the expanded panel reads.
    IconButtonMod(
        onClick = InputMessageExpandOnClick(scope = scope, attachExpanded = attachExpanded),
        onLongClick = InputMessageClearOnClick(
            scope = scope,
            onClearAttachments = onClearAttachments,
            attachExpanded = attachExpanded
        ),
        modifier = Modifier
            .semantics(properties = InputMessageSemantics),
        content = InputMessageBadgedBox(
            filesCount = filesCount,
            imagesCount = imagesCount,
            sizeError = sizeError
        )
    )
}
