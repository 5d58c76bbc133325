/*
 * Flips the shared menu state, so a closed menu opens and an open menu closes.
 */
package com.almenix.mightycall.ui.gallery

import androidx.compose.runtime.MutableState

class MenuToggleAction(
    private val menuExpanded: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        menuExpanded.value = !menuExpanded.value
    }
}
