/*
 * Supplies the MobileAPI from AppModule.INSTANCE through the static mobileApi method, which runs
 * Preconditions.checkNotNull before returning. get simply delegates, and create returns one shared
 * factory.
 */
package com.almenix.mightycall.hilt.modules;

import providers.CloseClickListener;

import checks.Preconditions;

import com.almenix.mightycall.network.api.MobileAPI;

public final class AppModule_MobileApiFactory implements CloseClickListener<MobileAPI> {
  @Override
  public MobileAPI get() {
    return mobileApi();
  }

  public static AppModule_MobileApiFactory create() {
    return InstanceHolder.instance();
  }

  /**
   * Nothing is cached here, so repeated calls return whatever AppModule provides each time.
   */
  public static MobileAPI mobileApi() {
    MobileAPI api = AppModule.INSTANCE.mobileApi();
    Preconditions.checkNotNull(api);
    return api;
  }

  public static final class InstanceHolder {
    private static final AppModule_MobileApiFactory INSTANCE = new AppModule_MobileApiFactory();

    private InstanceHolder() {}

    public static AppModule_MobileApiFactory instance() {
      return INSTANCE;
    }
  }
}
