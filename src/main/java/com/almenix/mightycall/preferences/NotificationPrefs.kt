/*
 * Backs two notification values with SharedPreferences through PreferencesDelegate: a Boolean flag
 * that defaults to false and an Int count that defaults to 0.
 */
package com.almenix.mightycall.preferences

import android.content.SharedPreferences

class NotificationPrefs constructor(preferences: SharedPreferences) {
    var doNotShowCallActivationAnymore by PreferencesDelegate(preferences, "dont_show_call_act", false)
    var supportChatUnreadCount by PreferencesDelegate(preferences, "support_chat_unread", 0)
}
