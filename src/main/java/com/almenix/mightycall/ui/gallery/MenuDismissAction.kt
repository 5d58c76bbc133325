/*
 * Closes the dropdown menu by setting its shared expanded state to false.
 */
package com.almenix.mightycall.ui.gallery

import androidx.compose.runtime.MutableState

class MenuDismissAction(
    private val menuExpanded: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        menuExpanded.value = false
    }
}
