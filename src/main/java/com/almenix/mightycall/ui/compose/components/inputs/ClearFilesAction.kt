package com.almenix.mightycall.ui.compose.components.inputs

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Action to clear the attachments from the file button's menu and collapse the
 * expanded attachments menu.
 */
internal class ClearFilesAction(
    private val scope: CoroutineScope,
    private val onClearAttachments: () -> Unit,
    private val attachExpanded: MutableState<Boolean>,
) : () -> Unit {

    override fun invoke() {
        // Both steps run inside scope; once it is cancelled the menu stays open and
        // onClearAttachments is never called.
        scope.launch {
            attachExpanded.value = false
            onClearAttachments()
        }
    }
}
