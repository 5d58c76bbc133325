/*
 * Handles a send tap. When the feature is locked, it shows a failure notification whose tap may
 * open the support chat. Otherwise, it passes text to onSend, but only if sending is enabled.
 */
package com.almenix.mightycall.ui.compose.components.inputs

import android.content.Context
import android.view.View
import com.almenix.mightycall.R
import com.almenix.mightycall.configuration.ConfigurationManager
import com.almenix.mightycall.notifications.NotificationInternalHelper
import com.almenix.mightycall.util.HelpScoutHelper

/**
 * All inputs are captured when the object is constructed, so the text and flags are the values
 * from creation, not from tap time.
 */
class InputMessageSendClick(
    val isLocked: Boolean,
    val ctx: Context,
    val isEnabled: Boolean,
    val onSend: (String) -> Unit,
    val text: String
) : () -> Unit {
    override fun invoke() {
        if (isLocked) {
            // A locked feature shows a failure crouton; tapping it opens the support chat when available
            NotificationInternalHelper.showCroutonFail(
                context = ctx,
                text = ctx.getString(R.string.lifelineFeatureBlockMessage),
                listener = View.OnClickListener { onSupportClick(it) },
                notificationOwner = ctx.getString(R.string.restrictFeatureNotificationOwner)
            )
        } else if (isEnabled) {
            onSend(text)
        }
    }

    companion object {
        @JvmStatic
        fun onSupportClick(view: View?) {
            // When chat is unavailable, tapping the notification does nothing.
            if (ConfigurationManager.supportIsSupportChatAvailable) {
                HelpScoutHelper().open()
            }
        }
    }

}
