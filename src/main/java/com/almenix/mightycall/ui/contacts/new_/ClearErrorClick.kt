/*
 * Shows the current error text as a failure crouton on the activity, then clears the error in the
 * view model; the text is read first.
 */
package com.almenix.mightycall.ui.contacts.new_

import androidx.compose.runtime.State
import com.almenix.mightycall.notifications.NotificationInternalHelper

internal class ClearErrorClick(private val activity:ContactViewActivity,private val error:State<String>):()->Unit {
    override fun invoke() {
        NotificationInternalHelper.showCroutonFail(activity, error.value)
        activity.viewModel.clearError()
    }
}
