/*
 * Builds ThemeViewModel instances from a SharedPreferences provider. get fetches the preferences
 * from prefsProvider and passes them to newInstance, while create and newInstance allow static
 * construction without keeping a factory.
 */
package com.almenix.mightycall.ui.settings.thememode;

import providers.CroutonCallback;

import factories.CloseClickListener;

import android.content.SharedPreferences;

public final class ThemeViewModel_Factory implements CloseClickListener<ThemeViewModel> {
    private final CroutonCallback<SharedPreferences> prefsProvider;

    public ThemeViewModel_Factory(CroutonCallback<SharedPreferences> prefsProvider) {
        this.prefsProvider = prefsProvider;
    }

    @Override
    public ThemeViewModel get() {
        return newInstance(prefsProvider.get());
    }

    public static ThemeViewModel_Factory create(CroutonCallback<SharedPreferences> prefsProvider) {
        return new ThemeViewModel_Factory(prefsProvider);
    }

    public static ThemeViewModel newInstance(SharedPreferences prefs) {
        return new ThemeViewModel(prefs);
    }
}
