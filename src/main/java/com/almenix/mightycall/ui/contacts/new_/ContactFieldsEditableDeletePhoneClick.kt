/*
 * Handles a phone row's delete tap in three cases: the first row is only emptied, a filled later
 * row is cleared, and a blank later row is removed.
 */
package com.almenix.mightycall.ui.contacts.new_

internal class ContactFieldsEditableDeletePhoneClick(private val indexedValue: IndexedValue<PhoneItem>,private val activity:ContactViewActivity):()->Unit {
    override fun invoke() {
        // Index 0 is emptied and no event is logged, whether or not it holds text.
        if(indexedValue.index == 0) {
            activity.viewModel.setPhone(0, "")
        }
        else if(indexedValue.value.phone.isNotBlank()) {
            activity.viewModel.setPhone(indexedValue.index, "")
            activity.mixpanelRecord("Clear_Number")
        }
        else{
            // For example, a blank row at index 2 is removed and logged as Delete_Number.
            activity.viewModel.deletePhone(indexedValue.index)
            activity.mixpanelRecord("Delete_Number")
        }
    }
}
