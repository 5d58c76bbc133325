package com.almenix.mightycall.ui.compose.components.inputs

import androidx.compose.material3.BadgedBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * Badged icon shown inside the add-file button of the Input Message panel
 */
@Composable
fun InputMessageFilesButton(filesCount: Int, sizeError: MutableState<Boolean>) {
    // The files count is drawn as a badge over the icon that reflects sizeError.
    BadgedBox(
        badge = FilesBadge(filesCount),
        content = InputMessageSizeErrorIcon(sizeError)
    )
}
