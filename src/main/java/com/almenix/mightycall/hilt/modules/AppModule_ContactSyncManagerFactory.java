/*
 * Supplies the ContactsSyncManager obtained from AppModule.INSTANCE.contactSyncManager. get and
 * the static method share one path that runs Preconditions.checkNotNull on the value before
 * returning it.
 */
package com.almenix.mightycall.hilt.modules;

import providers.CloseClickListener;

import checks.Preconditions;

import com.almenix.mightycall.managers.ContactsSyncManager;

public final class AppModule_ContactSyncManagerFactory implements CloseClickListener<ContactsSyncManager> {
  @Override
  public ContactsSyncManager get() {
    return contactSyncManager();
  }

  /**
   * Hands back the shared instance from InstanceHolder rather than building a new factory on each
   * call.
   */
  public static AppModule_ContactSyncManagerFactory create() {
    return InstanceHolder.instance();
  }

  public static ContactsSyncManager contactSyncManager() {
    ContactsSyncManager manager = AppModule.INSTANCE.contactSyncManager();
    Preconditions.checkNotNull(manager);
    return manager;
  }

  public static final class InstanceHolder {
    private static final AppModule_ContactSyncManagerFactory INSTANCE = new AppModule_ContactSyncManagerFactory();

    private InstanceHolder() {}

    public static AppModule_ContactSyncManagerFactory instance() {
      return INSTANCE;
    }
  }
}
