/*
 * Single-method contract that injects dependencies into a settings activity.
 */
package com.almenix.mightycall.ui.settings;

public interface SettingsActivity_GeneratedInjector {
    void injectSettingsActivity(SettingsActivity settingsActivity);
}
