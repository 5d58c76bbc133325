package com.almenix.mightycall.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.almenix.mightycall.routing.Router

/**Broadcast Receiver registered for notifications when the read status of a call or voicemail are updated*/
class CallOrVoicemailReadStatusChangedReceiver :
    BroadcastReceiver() {
    /**
     * Missing extras fall back to a null id, an unread status and position -1; the third router
     * argument is always null.
     */
    override fun onReceive(context: Context, intent: Intent) {
        val id = intent.getStringExtra("callOrVmID")
        val isRead = intent.getBooleanExtra("callOrVMReadStatus", false)
        val position = intent.getIntExtra("position", -1)
        Router.updateJournalRequestCard(id, position, null, isRead)
    }
}
