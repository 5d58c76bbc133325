/*
 * Dropdown dismiss handler: sets menuExpanded to false, which closes the menu.
 */
package com.almenix.mightycall.ui.contacts.new_

import androidx.compose.runtime.MutableState

internal fun menuDismiss(menuExpanded: MutableState<Boolean>): () -> Unit = {
    menuExpanded.value = false
}
