/*
 * Provides the application object: get and the static app method both fetch it from
 * AppModule.INSTANCE and pass it through Preconditions.checkNotNull, keeping no cached copy.
 * create returns one shared factory.
 */
package com.almenix.mightycall.hilt.modules;

import providers.CloseClickListener;

import checks.Preconditions;

import com.almenix.mightycall.MightyCallApplication;

public final class AppModule_AppFactory implements CloseClickListener<MightyCallApplication> {
  @Override
  public MightyCallApplication get() {
    return app();
  }

  public static AppModule_AppFactory create() {
    return InstanceHolder.instance();
  }

  public static MightyCallApplication app() {
    MightyCallApplication application = AppModule.INSTANCE.app();
    Preconditions.checkNotNull(application);
    return application;
  }

  public static final class InstanceHolder {
    /**
     * Created on first use of InstanceHolder, since nested classes are initialized lazily.
     */
    private static final AppModule_AppFactory INSTANCE = new AppModule_AppFactory();

    private InstanceHolder() {}

    public static AppModule_AppFactory instance() {
      return INSTANCE;
    }
  }
}
