/*
 * A SipEvent reporting that a call ended, carrying that call's SipCallInfo, which is set once in
 * the constructor.
 */
package com.almenix.mightycall.managers.state;

public final class SipCallEnd implements SipEvent {
    private final SipCallInfo callInfo;
    public static final int $stable = 0;

    public SipCallEnd(SipCallInfo callInfo) {
        this.callInfo = callInfo;
    }

    public final SipCallInfo getCallInfo() {
        return this.callInfo;
    }
}
