/*
 * Draws a phone row's delete icon, flagged when that row's error text is non-blank, with taps
 * handled by ContactFieldsEditableDeletePhoneClick for the same row.
 */
package com.almenix.mightycall.ui.contacts.new_

import androidx.compose.runtime.Composable

internal class ContactFieldsEditablePhoneDeleteButton(private val indexedValue: IndexedValue<PhoneItem>,private val activity:ContactViewActivity){
    @Composable
    operator fun invoke() {
            DeleteIconButton(indexedValue.value.error.isNotBlank(),ContactFieldsEditableDeletePhoneClick(indexedValue,activity))
    }
}
