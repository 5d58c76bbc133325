// Stands for the Help Scout Beacon support chat (a hosted service; its SDK set-up and beacon id are not in the tree).
package com.almenix.mightycall.util

import com.almenix.mightycall.MightyCallApplication
import com.almenix.mightycall.preferences.NotificationPrefs

class HelpScoutHelper {

    private val prefs: NotificationPrefs
        get() = NotificationPrefs(MightyCallApplication.getInstance().prefs)

    /**
     * Messages from support the user has not read yet.
     */
    fun getUnreadCount(): Int = prefs.supportChatUnreadCount

    /**
     * Opening the chat marks its messages read.
     */
    fun open() {
        prefs.supportChatUnreadCount = 0
        Log.d(TAG, "Support chat opened")
    }

    /**
     * The chat forgets the user and the unread messages.
     */
    fun logout() {
        prefs.supportChatUnreadCount = 0
    }

    companion object {
        private const val TAG = "HelpScoutHelper"
    }
}
