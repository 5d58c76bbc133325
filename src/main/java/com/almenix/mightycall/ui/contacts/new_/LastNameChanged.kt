/*
 * Text change callback that writes each new value to the view model's last name.
 */
package com.almenix.mightycall.ui.contacts.new_

internal class LastNameChanged(private val activity: ContactViewActivity): (String)->Unit{
    override fun invoke(value: String) {
        activity.viewModel.setLastName(value)
    }
}
