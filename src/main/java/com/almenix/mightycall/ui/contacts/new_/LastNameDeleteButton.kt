/*
 * Draws a delete icon button that clears the last name through ClearLastNameClick.
 */
package com.almenix.mightycall.ui.contacts.new_

import androidx.compose.runtime.Composable

internal class LastNameDeleteButton(private val activity:ContactViewActivity) {
    @Composable
    operator fun invoke() {
        DeleteIconButton(onClick = ClearLastNameClick(activity))
    }
}
