/*
 * Forwards recording play-status broadcasts to the router, which updates the journal card at the
 * given position.
 */
package com.almenix.mightycall.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.almenix.mightycall.routing.Router

class PlayStatusChangedReceiver :
    BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // A missing extra becomes -1, and that -1 is passed unchanged to the router.
        val recordingPlayStatus = intent.getIntExtra("playStatus", -1)
        val position = intent.getIntExtra("position", -1)
        Router.updateJournalRequestCard(position, recordingPlayStatus)
    }
}
