/*
 * Exposes two debug flags as Boolean properties stored in the given SharedPreferences, both false
 * until set.
 */
package com.almenix.mightycall.preferences

import android.content.SharedPreferences

class DebugPrefs(preferences: SharedPreferences) {
    var leakCanaryEnabled by PreferencesDelegate(preferences, "LEAK_CANARY_ENABLED", false)
    var connectionInfoEnabled by PreferencesDelegate(preferences, "connectionInfoEnabled", false)
}
