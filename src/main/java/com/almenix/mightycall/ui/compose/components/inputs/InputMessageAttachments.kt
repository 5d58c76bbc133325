/*
 * Draws the expanded attachment panel as a column of two buttons, add-image and then add-file,
 * each with its own count badge and the shared sizeError state. Every tap or long press runs its
 * action in a coroutine launched on scope and then sets attachExpanded to false, which hides this
 * panel in InputMessageColumnContent and shows the collapsed button again.
 */
package com.almenix.mightycall.ui.compose.components.inputs

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.semantics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun AnimatedVisibilityScope.InputMessageAttachments(
    scope: CoroutineScope,
    onAddImage: () -> Unit,
    attachExpanded: MutableState<Boolean>,
    onClearAttachments: () -> Unit,
    imagesCount: Int,
    sizeError: MutableState<Boolean>,
    onAddFile: () -> Unit,
    filesCount: Int
) {
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // Here the action runs before the collapse, which is the reverse of the order
        // InputMessageClearOnClick uses for the collapsed button.
        IconButtonMod(
            onClick = { scope.launch { onAddImage(); attachExpanded.value = false } },
            onLongClick = { scope.launch { onClearAttachments(); attachExpanded.value = false } },
            modifier = Modifier
                .semantics(properties = AddImageSemantics),
            content = { ImagesBadge(imagesCount = imagesCount, sizeError = sizeError) }
        )

        IconButtonMod(
            onClick = { scope.launch { onAddFile(); attachExpanded.value = false } },
            onLongClick = { scope.launch { onClearAttachments(); attachExpanded.value = false } },
            modifier = Modifier
                .semantics(properties = AddFileSemantics),
            content = { InputMessageFilesButton(filesCount = filesCount, sizeError = sizeError) }
        )
    }
}
