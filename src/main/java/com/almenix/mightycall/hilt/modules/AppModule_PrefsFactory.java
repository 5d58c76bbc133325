/*
 * Supplies SharedPreferences from AppModule.INSTANCE.prefs, checked with
 * Preconditions.checkNotNull. get delegates to the static prefs method, and create returns the one
 * factory held by InstanceHolder.
 */
package com.almenix.mightycall.hilt.modules;

import providers.CloseClickListener;

import checks.Preconditions;

import android.content.SharedPreferences;

public final class AppModule_PrefsFactory implements CloseClickListener<SharedPreferences> {
  @Override
  public SharedPreferences get() {
    return prefs();
  }

  public static AppModule_PrefsFactory create() {
    return InstanceHolder.instance();
  }

  public static SharedPreferences prefs() {
    SharedPreferences preferences = AppModule.INSTANCE.prefs();
    Preconditions.checkNotNull(preferences);
    return preferences;
  }

  public static final class InstanceHolder {
    /**
     * Built lazily when InstanceHolder is first touched, following Java class initialization.
     */
    private static final AppModule_PrefsFactory INSTANCE = new AppModule_PrefsFactory();

    private InstanceHolder() {}

    public static AppModule_PrefsFactory instance() {
      return INSTANCE;
    }
  }
}
