/*
 * An empty marker interface, so that one SipEvent type can stand for any of the event classes.
 */
package com.almenix.mightycall.managers.state;

public interface SipEvent {
}
