/*
 * Exposes typed app settings backed by one SharedPreferences object. Each property reads and
 * writes the entry under its string key through PreferencesDelegate, with the third argument used
 * as the value when nothing is stored.
 */
package com.almenix.mightycall.preferences

import android.content.SharedPreferences

class AppPrefs(preferences: SharedPreferences)  {

    /**
     * Holds DarkMode's Int value rather than the enum, so SYSTEM_DEFAULT (1) is the default and
     * DarkMode.fromInt converts the stored value back.
     */
    var uiTheme by PreferencesDelegate(preferences, "UI_THEME", DarkMode.SYSTEM_DEFAULT.value)

    //dev settings
    var devMode by PreferencesDelegate(preferences, "DEV_MODE", false)

    //whats new
    var doNotShowWhatsNewBullet by PreferencesDelegate(preferences, "doNotShowWhatsNewBullet", false)
    var lastWhatsNewVersion by PreferencesDelegate(preferences, "lastWhatsNewVersion", 0)

    //ringtone
    var doNotShowRingtoneBullet by PreferencesDelegate(preferences, "doNotShowRingtoneBullet", false)

    //gms error
    var doNotShowGmsError by PreferencesDelegate(preferences, "doNotShowGmsError", false)

    //call
    var callChannelId by PreferencesDelegate(preferences, "callChannelId", 0)
    var ringTone by PreferencesDelegate(preferences, "ringTone", "")

    var userBusinessNumber by PreferencesDelegate(preferences, "userBusinessNumber", "")
    /**
     * The key string differs from the property name; the property can be renamed, but changing the
     * key would drop values already stored.
     */
    var appendCountyCode by PreferencesDelegate(preferences, "countryCodeAutocomplete", true)
    var mcContactsDisclosureAccepted by PreferencesDelegate(preferences, "mcContactsDisclosureAccepted",false)

    //TCR
    var tcrLastRun by PreferencesDelegate(preferences, "tcrLastRun", 0L)
    var tcrLastVersion by PreferencesDelegate(preferences, "tcrLastVersion", 0L)


    var scopes by PreferencesDelegate(preferences, "scopes", "")

}
