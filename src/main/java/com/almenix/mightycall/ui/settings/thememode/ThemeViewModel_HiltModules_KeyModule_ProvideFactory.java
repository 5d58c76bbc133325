/*
 * Supplies the Boolean from ThemeViewModel_HiltModules.KeyModule.provide, which is always true,
 * both through get and statically through provide. create returns one shared instance held in
 * InstanceHolder.
 */
package com.almenix.mightycall.ui.settings.thememode;

import factories.CloseClickListener;

public final class ThemeViewModel_HiltModules_KeyModule_ProvideFactory implements CloseClickListener<Boolean> {
    @Override
    public Boolean get() {
        return provide();
    }

    public static ThemeViewModel_HiltModules_KeyModule_ProvideFactory create() {
        return InstanceHolder.getInstance();
    }

    public static boolean provide() {
        return ThemeViewModel_HiltModules.KeyModule.provide();
    }

    /**
     * The nested holder class delays creating INSTANCE until the class is first loaded, which
     * happens when getInstance is first called.
     */
    public static final class InstanceHolder {
        private static final ThemeViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ThemeViewModel_HiltModules_KeyModule_ProvideFactory();

        private InstanceHolder() {
        }

        public static ThemeViewModel_HiltModules_KeyModule_ProvideFactory getInstance() {
            return INSTANCE;
        }
    }
}
