/*
 * Returns a click handler that only records the Avatar_Click event through the activity.
 */
package com.almenix.mightycall.ui.contacts.new_

internal fun avatarClick(activity: ContactViewActivity): () -> Unit = {
    activity.mixpanelRecord("Avatar_Click")
}
