/*
 * A SipEvent that says whether a control is on or off, with the flag fixed at construction.
 */
package com.almenix.mightycall.managers.state;

public final class SipControlEnabled implements SipEvent {
    private final boolean enabled;
    public static final int $stable = 0;

    public SipControlEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final boolean getEnabled() {
        return this.enabled;
    }
}
