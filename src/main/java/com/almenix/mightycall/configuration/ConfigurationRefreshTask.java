/*
 * Runnable that calls the static ConfigurationManager.runUpdate each time it runs, keeping no
 * state.
 */
package com.almenix.mightycall.configuration;

public final class ConfigurationRefreshTask implements Runnable {

    @Override
    public final void run() {
        ConfigurationManager.runUpdate();
    }
}
