/*
 * Hilt module that supplies app-wide objects to the singleton component. The preference, storage
 * and contact-sync providers go through app() and return properties of the application instance.
 * The configuration and profile managers are handed out as they are, and the API client comes from
 * its own getInstance(). Because of @Singleton, each provider body runs at most once per
 * component.
 */
package com.almenix.mightycall.hilt.modules

import android.content.SharedPreferences
import com.almenix.mightycall.MightyCallApplication
import com.almenix.mightycall.configuration.ConfigurationManager
import com.almenix.mightycall.managers.ContactsSyncManager
import com.almenix.mightycall.managers.ProfileManager
import com.almenix.mightycall.network.api.MobileAPI
import com.almenix.mightycall.preferences.storage.StorageManager
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object AppModule {
    /**
     * Every other provider built from app() reads its value from this single application
     * reference.
     */
    @Provides
    @Singleton
    fun app(): MightyCallApplication = MightyCallApplication.getInstance()

    @Provides
    @Singleton
    fun prefs(): SharedPreferences = app().prefs

    @Provides
    @Singleton
    fun storageManager(): StorageManager = app().storageManager

    @Provides
    @Singleton
    fun contactSyncManager(): ContactsSyncManager = app().syncManager

    /**
     * The ConfigurationManager value itself is returned, so no instance is created here.
     */
    @Provides
    @Singleton
    fun configurationManager(): ConfigurationManager = ConfigurationManager

    @Provides
    @Singleton
    fun profileManager(): ProfileManager = ProfileManager

    @Provides
    @Singleton
    fun mobileApi(): MobileAPI = MobileAPI.getInstance()
}
