/*
 * Draws the email delete icon, flagged when emailError is non-blank; tapping it clears the email.
 */
package com.almenix.mightycall.ui.contacts.new_

import androidx.compose.runtime.Composable

internal class ContactFieldsEditableEmailDeleteButton(private val emailError:String,private val activity:ContactViewActivity) {
    @Composable
    operator fun invoke() {
        DeleteIconButton(emailError.isNotBlank(),ContactFieldsEditableClearEmailClick(activity))
    }
}
