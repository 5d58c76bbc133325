/*
 * Draws a delete icon button that clears the first name through ClearFirstNameClick.
 */
package com.almenix.mightycall.ui.contacts.new_

import androidx.compose.runtime.Composable

internal class FirstNameDeleteButton(private val activity:ContactViewActivity) {
    @Composable
    operator fun invoke() {
        DeleteIconButton(onClick = ClearFirstNameClick(activity))
    }
}
