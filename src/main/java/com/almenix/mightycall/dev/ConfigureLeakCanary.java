/*
 * Singleton holder whose check always returns false and whose switch method ignores its argument
 * and does nothing.
 */
package com.almenix.mightycall.dev;

import org.jetbrains.annotations.NotNull;

public final class ConfigureLeakCanary {
    public static final int $stable = 0;

    @NotNull
    public static final ConfigureLeakCanary INSTANCE = new ConfigureLeakCanary();

    private ConfigureLeakCanary() {}

    public static boolean isLeakCanaryEnabled() {
        return false;
    }

    public static void switchLeakCanary(boolean enabled) {
    }
}
