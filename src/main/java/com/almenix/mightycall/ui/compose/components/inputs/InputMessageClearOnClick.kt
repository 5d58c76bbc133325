/*
 * Builds the collapsed button's long-press handler: one launched coroutine sets attachExpanded to
 * false, then calls onClearAttachments.
 */
package com.almenix.mightycall.ui.compose.components.inputs

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

fun InputMessageClearOnClick(
    scope: CoroutineScope,
    onClearAttachments: () -> Unit,
    attachExpanded: MutableState<Boolean>,
): () -> Unit =
    { scope.launch { attachExpanded.value = false; onClearAttachments() } }
