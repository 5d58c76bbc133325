/*
 * Holds two nested classes that cannot be instantiated: BindsModule declares binding
 * ThemeViewModel as a ViewModel, and KeyModule.provide always returns true.
 */
package com.almenix.mightycall.ui.settings.thememode;

import androidx.lifecycle.ViewModel;

public final class ThemeViewModel_HiltModules {

    public static abstract class BindsModule {
        public abstract ViewModel binds(ThemeViewModel vm);

        private BindsModule() {
        }
    }

    public static final class KeyModule {
        public static boolean provide() {
            return true;
        }

        private KeyModule() {
        }
    }

    private ThemeViewModel_HiltModules() {
    }
}
