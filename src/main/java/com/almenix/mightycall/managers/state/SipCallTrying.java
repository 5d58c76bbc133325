/*
 * A SipEvent with no data: its type alone is the message.
 */
package com.almenix.mightycall.managers.state;

public final class SipCallTrying implements SipEvent {
    public static final int $stable = 0;
}
