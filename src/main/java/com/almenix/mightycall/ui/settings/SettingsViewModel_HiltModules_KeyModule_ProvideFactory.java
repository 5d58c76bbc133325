/*
 * Factory that always yields Boolean true by delegating to the key module, and is served as a
 * single shared instance. The nested holder's class is initialized, and the instance created, only
 * when instance is first called.
 */
package com.almenix.mightycall.ui.settings;

import factories.InstanceFactory;

public final class SettingsViewModel_HiltModules_KeyModule_ProvideFactory implements InstanceFactory {
    public static final class InstanceHolder {
        private static final SettingsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SettingsViewModel_HiltModules_KeyModule_ProvideFactory();

        private InstanceHolder() {
        }

        public static SettingsViewModel_HiltModules_KeyModule_ProvideFactory instance() {
            return INSTANCE;
        }
    }

    public static SettingsViewModel_HiltModules_KeyModule_ProvideFactory create() {
        return InstanceHolder.instance();
    }

    public static boolean provide() {
        return SettingsViewModel_HiltModules.KeyModule.provide();
    }

    @Override
    public Boolean get() {
        // Boolean.valueOf returns the cached Boolean.TRUE, so no new object is boxed per call.
        return Boolean.valueOf(provide());
    }
}
