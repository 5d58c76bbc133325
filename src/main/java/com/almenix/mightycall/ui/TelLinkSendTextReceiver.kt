/*
 * Turns a tel-link text broadcast into an SMS screen through the router, passing along whether the
 * user has any SMS numbers.
 */
package com.almenix.mightycall.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.almenix.mightycall.MightyCallApplication
import com.almenix.mightycall.routing.Router

/**Broadcast Receiver registered for SMS started from html "tel" links*/
class TelLinkSendTextReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val phoneNumber = intent.getStringExtra("TEL_LINK_SEND_TEXT")
        // Both a null and an empty smsNumbers give false. For null, null?.isNotEmpty() is null,
        // and ?: turns that into false.
        val hasNumbers = MightyCallApplication.getInstance().user.smsNumbers?.isNotEmpty()
                ?: false
        // When the extra is missing, no SMS is created.
        phoneNumber?.let {
            Router.createSMS(it, null, hasNumbers)
        }
    }
}
