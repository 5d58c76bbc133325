package com.almenix.mightycall.hilt.modules

import android.content.SharedPreferences
import com.almenix.mightycall.MightyCallApplication
import com.almenix.mightycall.configuration.ConfigurationManager
import com.almenix.mightycall.managers.ContactsSyncManager
import com.almenix.mightycall.managers.ProfileManager
import com.almenix.mightycall.network.api.MobileAPI
import com.almenix.mightycall.preferences.storage.StorageManager

/**
 * Each accessor resolves on every call from the application or manager singletons; nothing is
 * cached here.
 */
object AppModule {
    fun app(): MightyCallApplication = MightyCallApplication.getInstance()

    /**
     * Only valid once the application instance exists.
     */
    fun prefs(): SharedPreferences = app().prefs

    fun storageManager(): StorageManager = app().storageManager

    fun contactSyncManager(): ContactsSyncManager = app().syncManager

    fun configurationManager(): ConfigurationManager = ConfigurationManager

    fun profileManager(): ProfileManager = ProfileManager

    fun mobileApi(): MobileAPI = MobileAPI.getInstance()
}
