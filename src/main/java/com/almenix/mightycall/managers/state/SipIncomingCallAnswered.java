/*
 * A SipEvent with no fields: its type alone is the message.
 */
package com.almenix.mightycall.managers.state;

public final class SipIncomingCallAnswered implements SipEvent {
    public static final int $stable = 0;
}
