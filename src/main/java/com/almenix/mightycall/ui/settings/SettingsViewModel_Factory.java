/*
 * Builds settings view models from five providers. Each get call reads a value from every provider
 * and passes them to the constructor, so every call creates a new view model; whether the
 * dependencies are shared depends on the providers. The static newInstance lets callers construct
 * one directly when they already hold the values.
 */
package com.almenix.mightycall.ui.settings;

import providers.InstanceProvider;

import factories.InstanceFactory;

import android.content.Context;
import android.content.SharedPreferences;

import com.almenix.mightycall.configuration.ConfigurationManager;
import com.almenix.mightycall.managers.ContactsSyncManager;
import com.almenix.mightycall.preferences.storage.StorageManager;

public final class SettingsViewModel_Factory implements InstanceFactory {
    private final InstanceProvider<Context> appContextProvider;
    private final InstanceProvider<ConfigurationManager> configManagerProvider;
    private final InstanceProvider<ContactsSyncManager> contactsSyncManagerProvider;
    private final InstanceProvider<SharedPreferences> prefsProvider;
    private final InstanceProvider<StorageManager> storageManagerProvider;

    /**
     * Parameters come in the view model's constructor order, which differs from the field
     * declaration order.
     */
    public SettingsViewModel_Factory(InstanceProvider<Context> appContextProvider, InstanceProvider<SharedPreferences> prefsProvider, InstanceProvider<ConfigurationManager> configManagerProvider, InstanceProvider<ContactsSyncManager> contactsSyncManagerProvider, InstanceProvider<StorageManager> storageManagerProvider) {
        this.appContextProvider = appContextProvider;
        this.prefsProvider = prefsProvider;
        this.configManagerProvider = configManagerProvider;
        this.contactsSyncManagerProvider = contactsSyncManagerProvider;
        this.storageManagerProvider = storageManagerProvider;
    }

    /**
     * Static alias of the constructor with the same argument order.
     */
    public static SettingsViewModel_Factory create(InstanceProvider<Context> appContextProvider, InstanceProvider<SharedPreferences> prefsProvider, InstanceProvider<ConfigurationManager> configManagerProvider, InstanceProvider<ContactsSyncManager> contactsSyncManagerProvider, InstanceProvider<StorageManager> storageManagerProvider) {
        return new SettingsViewModel_Factory(appContextProvider, prefsProvider, configManagerProvider, contactsSyncManagerProvider, storageManagerProvider);
    }

    public static SettingsViewModel newInstance(Context context, SharedPreferences sharedPreferences, ConfigurationManager configurationManager, ContactsSyncManager contactsSyncManager, StorageManager storageManager) {
        return new SettingsViewModel(context, sharedPreferences, configurationManager, contactsSyncManager, storageManager);
    }

    @Override
    public SettingsViewModel get() {
        // Providers are read left to right: context, preferences, configuration, contacts sync,
        // storage; an exception from any one aborts the whole creation.
        return newInstance(this.appContextProvider.get(), this.prefsProvider.get(), this.configManagerProvider.get(), this.contactsSyncManagerProvider.get(), this.storageManagerProvider.get());
    }
}
