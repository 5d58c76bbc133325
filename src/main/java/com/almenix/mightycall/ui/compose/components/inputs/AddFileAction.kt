package com.almenix.mightycall.ui.compose.components.inputs

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Action to add a file attachment and collapse the expanded attachments menu.
 */
internal class AddFileAction(
    private val scope: CoroutineScope,
    private val onAddFile: () -> Unit,
    private val attachExpanded: MutableState<Boolean>,
) : () -> Unit {

    override fun invoke() {
        // Runs inside scope, so if that scope is cancelled neither the collapse nor onAddFile
        // happens; the menu always closes first.
        scope.launch {
            attachExpanded.value = false
            onAddFile()
        }
    }
}
