/*
 * Empty event type whose sole member is a static constant.
 */
package com.almenix.mightycall.events;

public final class EventSipRegistered {
    public static final int $stable = 0;

}
