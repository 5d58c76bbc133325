/*
 * Creates a new Boolean Compose state, starting at false, each time it is invoked.
 */
package com.almenix.mightycall.ui.compose.components.inputs

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object InputMessageAttachExpandedState : Function0<MutableState<Boolean>> {
    override fun invoke(): MutableState<Boolean> {
        return mutableStateOf(false)
    }
}
