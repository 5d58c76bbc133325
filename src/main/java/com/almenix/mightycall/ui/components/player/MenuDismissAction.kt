/*
 * Closes the audio menu by setting the given expanded state to false through AudioMenuSection.
 */
package com.almenix.mightycall.ui.components.player

import W.n0_2

internal class MenuDismissAction(
    private val menuExpanded: n0_2<Boolean>
) : () -> Unit {
    override fun invoke() {
        AudioMenuSection.setMenuExpanded(menuExpanded, false)
    }
}
