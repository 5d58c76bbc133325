package com.almenix.mightycall.ui.compose.components.inputs

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Action to add an image attachment and collapse the expanded attachments menu.
 */
internal class AddImageAction(
    private val scope: CoroutineScope,
    private val onAddImage: () -> Unit,
    private val attachExpanded: MutableState<Boolean>,
) : () -> Unit {

    override fun invoke() {
        // Runs inside scope, so if that scope is cancelled neither the collapse nor onAddImage
        // happens; the menu always closes first.
        scope.launch {
            attachExpanded.value = false
            onAddImage()
        }
    }
}
