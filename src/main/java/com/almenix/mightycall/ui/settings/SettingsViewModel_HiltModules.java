/*
 * Holder for two nested modules: one binds the settings view model as a ViewModel, the other
 * supplies a constant true key flag.
 */
package com.almenix.mightycall.ui.settings;

import androidx.lifecycle.ViewModel;

public final class SettingsViewModel_HiltModules {
    /**
     * Private constructor blocks outside instantiation of this holder.
     */
    private SettingsViewModel_HiltModules() {
    }

    public static abstract class BindsModule {
        private BindsModule() {
        }

        public abstract ViewModel binds(SettingsViewModel settingsViewModel);
    }

    public static final class KeyModule {
        private KeyModule() {
        }

        public static boolean provide() {
            return true;
        }
    }
}
