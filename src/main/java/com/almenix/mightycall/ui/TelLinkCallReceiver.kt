package com.almenix.mightycall.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.almenix.mightycall.routing.Router

/**Broadcast Receiver registered for calls started from html tel links*/
class TelLinkCallReceiver : BroadcastReceiver() {

    /**
     * Without the extra nothing happens; otherwise the dialpad opens before the call is placed.
     */
    override fun onReceive(context: Context, intent: Intent) {
        intent.getStringExtra("TEL_LINK_CALL")?.let {
            with(Router) {
                openDialpad()
                makeCall(it)
            }
        }
    }
}
