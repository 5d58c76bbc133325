/*
 * Serves as an Application base class that gets the Hilt singleton component and injects the
 * application with it. The constructor creates a ComponentManager whose provider builds
 * DaggerMightyCallApplication_HiltComponents_SingletonC with an ApplicationContextModule wrapping
 * this application. generatedComponent and componentManager both reach that manager through
 * getComponentManager, and onCreate injects before calling the superclass.
 */
package com.almenix.mightycall;

import managers.ComponentManager;
import managers.ComponentProvider;

import modules.ApplicationContextModule;

import internal.GeneratedComponentManager;

import android.app.Application;

abstract class Hilt_MightyCallApplication extends
    Application implements GeneratedComponentManager {
  private final ComponentManager componentManager;

  public final ComponentManager getComponentManager() {
    return componentManager;
  }

  public GeneratedComponentManager componentManager() {
    return getComponentManager();
  }

  @Override
  public final Object generatedComponent() {
    return getComponentManager().generatedComponent();
  }

  /**
   * Hilt_MightyCallApplication.this is the enclosing application, not the anonymous provider, so
   * the module is handed the Application as its context.
   */
  private final ComponentManager createComponentManager() {
    return new ComponentManager(new ComponentProvider() {
      @Override
      public Object get() {
        return DaggerMightyCallApplication_HiltComponents_SingletonC.builder().applicationContextModule(new ApplicationContextModule(Hilt_MightyCallApplication.this)).build();
      } });
  }

  public Hilt_MightyCallApplication() {
    componentManager = createComponentManager();
  }

  /**
   * Keeps injection to at most once per instance, so a second hiltInternalInject call does
   * nothing.
   */
  private boolean injected = false;

  public void hiltInternalInject() {
    if (!injected) {
      injected = true;
      ((MightyCallApplication_GeneratedInjector) this.generatedComponent()).injectMightyCallApplication((MightyCallApplication) this);
    }
  }

  /**
   * Injection runs first, so injected members are set before Application.onCreate and anything
   * after it.
   */
  @Override
  public void onCreate() {
    hiltInternalInject();
    super.onCreate();
  }
}
