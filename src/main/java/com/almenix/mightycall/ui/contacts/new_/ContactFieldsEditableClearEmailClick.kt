/*
 * Clears the email field by writing an empty string to the view model.
 */
package com.almenix.mightycall.ui.contacts.new_

internal class ContactFieldsEditableClearEmailClick(private val activity: ContactViewActivity):()->Unit {
    override fun invoke() {
        activity.viewModel.setEmail("")
    }
}
