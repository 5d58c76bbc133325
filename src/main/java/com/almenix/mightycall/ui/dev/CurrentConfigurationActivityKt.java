/*
 * Holds two private string constants, both prefixed with ConfigurationManager, that name
 * configuration preferences and a saved configuration.
 */
package com.almenix.mightycall.ui.dev;

public final class CurrentConfigurationActivityKt {

    private static final String configurationPreferences = "ConfigurationManager.ConfigurationPreferences";

    private static final String savedConfiguration = "ConfigurationManager.SavedConfiguration";
}
