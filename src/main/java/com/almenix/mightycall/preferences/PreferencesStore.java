/*
 * Opens the "Environment_Preferences" SharedPreferences in private mode once, while the class is
 * initialized, and exposes that one instance as a static field and through the singleton's getter.
 */
package com.almenix.mightycall.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public final class PreferencesStore {

    public static final SharedPreferences ENVIRONMENT_PREFERENCES;
    public static final PreferencesStore INSTANCE = new PreferencesStore();

    public static final int $stable = 8;

    private PreferencesStore() {
    }

    static {
        ENVIRONMENT_PREFERENCES =
                PreferencesHelper.INSTANCE.getPreferences("Environment_Preferences", Context.MODE_PRIVATE);
    }

    public final SharedPreferences getENVIRONMENT_PREFERENCES() {
        return ENVIRONMENT_PREFERENCES;
    }
}
