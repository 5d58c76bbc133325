/*
 * Holds the details of a call, fixed at construction: whether it was outgoing and how long it
 * lasted.
 */
package com.almenix.mightycall.managers.state;

public final class SipCallInfo {
    private final long duration;
    private final boolean outgoing;
    public static final int $stable = 0;

    /**
     * The constructor takes the direction flag first and the duration second.
     */
    public SipCallInfo(boolean outgoing, long duration) {
        this.outgoing = outgoing;
        this.duration = duration;
    }

    public final long getDuration() {
        return this.duration;
    }

    public final boolean getOutgoing() {
        return this.outgoing;
    }
}
