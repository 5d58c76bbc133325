/*
 * Supplies the ProfileManager from AppModule.INSTANCE. The static profileManager method fetches it
 * and passes it to Preconditions.checkNotNull, get delegates to that method, and create returns
 * the single factory from InstanceHolder.
 */
package com.almenix.mightycall.hilt.modules;

import providers.CloseClickListener;

import checks.Preconditions;

import com.almenix.mightycall.managers.ProfileManager;

public final class AppModule_ProfileManagerFactory implements CloseClickListener<ProfileManager> {
  @Override
  public ProfileManager get() {
    return profileManager();
  }

  public static AppModule_ProfileManagerFactory create() {
    return InstanceHolder.instance();
  }

  public static ProfileManager profileManager() {
    ProfileManager manager = AppModule.INSTANCE.profileManager();
    // The factory stores nothing, so each call repeats the AppModule lookup and the check.
    Preconditions.checkNotNull(manager);
    return manager;
  }

  public static final class InstanceHolder {
    private static final AppModule_ProfileManagerFactory INSTANCE = new AppModule_ProfileManagerFactory();

    private InstanceHolder() {}

    public static AppModule_ProfileManagerFactory instance() {
      return INSTANCE;
    }
  }
}
