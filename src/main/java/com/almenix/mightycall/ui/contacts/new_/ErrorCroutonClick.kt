/*
 * Handler that shows the current error text as a failure crouton. It then clears the error in the
 * view model.
 */
package com.almenix.mightycall.ui.contacts.new_

import androidx.compose.runtime.State
import com.almenix.mightycall.notifications.NotificationInternalHelper

internal fun errorCroutonClick(activity: ContactViewActivity, error: State<String>): () -> Unit = {
    NotificationInternalHelper.showCroutonFail(activity, error.value)
    activity.viewModel.clearError()
}
