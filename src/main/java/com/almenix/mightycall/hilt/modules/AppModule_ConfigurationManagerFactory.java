/*
 * Supplies the ConfigurationManager from AppModule.INSTANCE. get delegates to the static
 * configurationManager method, which checks the value with Preconditions.checkNotNull and returns
 * it without caching, so each call asks AppModule again.
 */
package com.almenix.mightycall.hilt.modules;

import providers.CloseClickListener;

import checks.Preconditions;

import com.almenix.mightycall.configuration.ConfigurationManager;

public final class AppModule_ConfigurationManagerFactory implements CloseClickListener<ConfigurationManager> {
  @Override
  public ConfigurationManager get() {
    return configurationManager();
  }

  public static AppModule_ConfigurationManagerFactory create() {
    return InstanceHolder.instance();
  }

  public static ConfigurationManager configurationManager() {
    ConfigurationManager manager = AppModule.INSTANCE.configurationManager();
    Preconditions.checkNotNull(manager);
    return manager;
  }

  public static final class InstanceHolder {
    /**
     * A single factory instance, built when InstanceHolder is first loaded through instance(), so
     * every create call returns the same object.
     */
    private static final AppModule_ConfigurationManagerFactory INSTANCE = new AppModule_ConfigurationManagerFactory();

    private InstanceHolder() {}

    public static AppModule_ConfigurationManagerFactory instance() {
      return INSTANCE;
    }
  }
}
