/*
 * Adds a phone row through addPhone(true), then logs the Add_Number event.
 */
package com.almenix.mightycall.ui.contacts.new_

internal class ContactFieldsEditableAddPhoneClick(private val activity: ContactViewActivity):()->Unit {
    override fun invoke() {
        activity.viewModel.addPhone(true)
        activity.mixpanelRecord("Add_Number")
    }
}
