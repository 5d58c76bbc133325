/*
 * Flips menuExpanded, so one tap opens the menu and the next closes it.
 */
package com.almenix.mightycall.ui.contacts.new_

import androidx.compose.runtime.MutableState

internal fun menuToggleClick(menuExpanded: MutableState<Boolean>): () -> Unit = {
    menuExpanded.value = !menuExpanded.value
}
