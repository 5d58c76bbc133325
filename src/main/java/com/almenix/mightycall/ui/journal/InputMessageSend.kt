/*
 * Sends the typed text together with the activity's attachments, or shows a network error
 * notification when not connected.
 */
package com.almenix.mightycall.ui.journal

import com.android.volley.NetworkError
import com.almenix.mightycall.notifications.NotificationInternalHelper

internal class InputMessageSend(
	private val isConnected: Boolean,
	private val activity: JournalRequestActivity) : (String) -> Unit {
	override fun invoke(text: String) {
        // The connection flag is fixed when this object is built, not checked again at send time.
        if (isConnected) {
            activity.sendMessage(text, activity.getAttachments())
        } else {
            NotificationInternalHelper.showNetworkError(activity, NetworkError())
        }
    }
}
