/*
 * Handles the save tap: nothing happens unless changed is true; otherwise it logs Save and then
 * either saves or shows why it cannot.
 */
package com.almenix.mightycall.ui.contacts.new_

import androidx.compose.runtime.State
import com.almenix.mightycall.R
import com.almenix.mightycall.notifications.NotificationInternalHelper

internal class SaveContactClick(private val activity:ContactViewActivity, val changed: State<Boolean>, val contactSaveEnabled: State<Boolean>, val firstName: State<String>, val lastName: State<String>) : ()->Unit{
    override fun invoke() {
        if(changed.value) {
            activity.mixpanelRecord("Save")
            // When saving is disabled, a blank first and last name is reported before an empty
            // validPhones list; if neither applies, no message is shown.
            if(contactSaveEnabled.value)
                activity.saveContact()
            else if(firstName.value.isBlank() && lastName.value.isBlank())
                NotificationInternalHelper.showCroutonFail(activity,activity.getString(R.string.please_input_contact_name))
            else if(activity.viewModel.validPhones.isEmpty())
                NotificationInternalHelper.showCroutonFail(activity,activity.getString(R.string.must_add_phone_number))
        }
    }
}
