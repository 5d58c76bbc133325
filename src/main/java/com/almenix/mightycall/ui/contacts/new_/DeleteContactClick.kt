/*
 * Delete handler: closes the menu, has the activity remove the contact, then records Delete.
 */
package com.almenix.mightycall.ui.contacts.new_

import androidx.compose.runtime.MutableState

internal fun deleteContactClick(activity: ContactViewActivity, menuExpanded: MutableState<Boolean>): () -> Unit = {
    menuExpanded.value = false
    activity.removeContact()
    activity.mixpanelRecord("Delete")
}
