/*
 * Declares the single injection call that Hilt_ThemeActivity.inject makes on its component.
 */
package com.almenix.mightycall.ui.settings.thememode;

public interface ThemeActivity_GeneratedInjector {
    void injectThemeActivity(ThemeActivity injectedThemeActivity);
}
