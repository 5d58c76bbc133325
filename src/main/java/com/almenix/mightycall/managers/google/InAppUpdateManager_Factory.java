/*
 * Supplies InAppUpdateManager instances through Dagger's Factory interface. The constructor or
 * create() stores two source objects. Each get() call asks them for an Activity and a
 * SharedPreferences and passes both to newInstance.
 */
package com.almenix.mightycall.managers.google;

import F9.a_2;

import dagger.internal.Factory;

import android.app.Activity;
import android.content.SharedPreferences;

public final class InAppUpdateManager_Factory implements Factory<InAppUpdateManager> {
    private final a_2<Activity> activityProvider;
    private final a_2<SharedPreferences> preferencesProvider;

    public InAppUpdateManager_Factory(a_2<Activity> activityProvider, a_2<SharedPreferences> preferencesProvider) {
        this.activityProvider = activityProvider;
        this.preferencesProvider = preferencesProvider;
    }

    @Override
    public InAppUpdateManager get() {
        // Both sources are read on every call, so nothing is cached here; newInstance can also be
        // called directly with ready values.
        return newInstance(this.activityProvider.get(), this.preferencesProvider.get());
    }

    public static InAppUpdateManager_Factory create(a_2<Activity> activityProvider, a_2<SharedPreferences> provider) {
        return new InAppUpdateManager_Factory(activityProvider, provider);
    }

    public static InAppUpdateManager newInstance(Activity activity, SharedPreferences sharedPreferences) {
        return new InAppUpdateManager(activity, sharedPreferences);
    }
}
