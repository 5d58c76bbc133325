/*
 * Returns the BadgedBox content lambda. Reading sizeError.value inside it lets IconAttachment
 * recompose when that state changes.
 */
package com.almenix.mightycall.ui.compose.components.inputs

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

fun InputMessageIconAttachment(sizeError: MutableState<Boolean>): @Composable BoxScope.() -> Unit = {
    IconAttachment(sizeError.value)
}
