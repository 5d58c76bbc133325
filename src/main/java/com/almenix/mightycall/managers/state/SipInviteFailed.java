/*
 * A SipEvent for a failed invite, carrying an integer error code that is set once in the
 * constructor.
 */
package com.almenix.mightycall.managers.state;

public final class SipInviteFailed implements SipEvent {
    private final int errorCode;
    public static final int $stable = 0;

    public SipInviteFailed(int errorCode) {
        this.errorCode = errorCode;
    }

    public final int getErrorCode() {
        return this.errorCode;
    }
}
