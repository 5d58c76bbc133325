/*
 * Clears the last name by writing an empty string to the view model.
 */
package com.almenix.mightycall.ui.contacts.new_

internal class ClearLastNameClick(private val activity: ContactViewActivity):()->Unit {
    override fun invoke() {
        activity.viewModel.setLastName("")
    }
}
