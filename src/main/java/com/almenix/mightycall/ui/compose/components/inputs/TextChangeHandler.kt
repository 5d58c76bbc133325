package com.almenix.mightycall.ui.compose.components.inputs

import androidx.compose.runtime.MutableState

/**
 * Handles text changes of the message field and flags a size error when the text
 * is longer than [maxChars].
 */
internal class TextChangeHandler(
    private val maxChars: Int,
    private val onTextChanged: (String) -> Unit,
    private val sizeError: MutableState<Boolean>,
) : (String) -> Unit {

    override fun invoke(it: String) {
        // Strictly greater, so exactly maxChars is allowed: with 160, only 161 or more UTF-16
        // chars set the error.
        sizeError.value = it.length > maxChars
        onTextChanged(it)
    }
}
