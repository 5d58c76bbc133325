/*
 * Receives incoming-call broadcasts but takes no action on them.
 */
package com.almenix.mightycall.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**Broadcast receiver for incoming calls*/
class IncomingCallReceiver :
    BroadcastReceiver() {
    /**
     * The body is empty, so the context and intent are both ignored.
     */
    override fun onReceive(context: Context, intent: Intent) {}
}
