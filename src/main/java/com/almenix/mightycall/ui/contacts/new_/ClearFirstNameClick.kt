/*
 * Clears the first name by writing an empty string to the view model.
 */
package com.almenix.mightycall.ui.contacts.new_

internal class ClearFirstNameClick(private val activity: ContactViewActivity):()->Unit {
    override fun invoke() {
        activity.viewModel.setFirstName("")
    }
}
