/*
 * Builds the click handler for the menu's add-shortcut item. It closes the menu first, then pins a
 * shortcut for the contact. The event is recorded even when pinning throws, because the exception
 * is caught and printed.
 */
package com.almenix.mightycall.ui.contacts.new_

import androidx.compose.runtime.MutableState
import com.almenix.mightycall.R
import com.almenix.mightycall.managers.ShortcutsManager
import com.almenix.mightycall.models.models.Contact

internal fun addShortcutClick(
    activity: ContactViewActivity,
    contact: Contact,
    menuExpanded: MutableState<Boolean>
): () -> Unit = {
    menuExpanded.value = false
    try {
        ShortcutsManager.addContactPinnedShortcut(
            activity,
            contact.contactId,
            contact.displayName,
            contact.displayName,
            R.drawable.ic_call
        )
    } catch (e: Exception) {
        e.printStackTrace()
    }
    activity.mixpanelRecord("Add_shortcut")
}
