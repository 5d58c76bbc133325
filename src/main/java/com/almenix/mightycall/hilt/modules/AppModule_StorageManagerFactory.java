/*
 * Supplies the StorageManager from AppModule.INSTANCE. The static storageManager method fetches it
 * and checks it with Preconditions.checkNotNull, get delegates there, and create hands out one
 * shared factory.
 */
package com.almenix.mightycall.hilt.modules;

import providers.CloseClickListener;

import checks.Preconditions;

import com.almenix.mightycall.preferences.storage.StorageManager;

public final class AppModule_StorageManagerFactory implements CloseClickListener<StorageManager> {
  @Override
  public StorageManager get() {
    return storageManager();
  }

  public static AppModule_StorageManagerFactory create() {
    return InstanceHolder.instance();
  }

  public static StorageManager storageManager() {
    StorageManager manager = AppModule.INSTANCE.storageManager();
    Preconditions.checkNotNull(manager);
    return manager;
  }

  public static final class InstanceHolder {
    /**
     * Held in a nested class, so the single factory is built only when instance() is first called.
     */
    private static final AppModule_StorageManagerFactory INSTANCE = new AppModule_StorageManagerFactory();

    private InstanceHolder() {}

    public static AppModule_StorageManagerFactory instance() {
      return INSTANCE;
    }
  }
}
