/*
 * Empty event type: no fields or methods beyond one static constant.
 */
package com.almenix.mightycall.events;

public final class EventPlayerBackward {
    public static final int $stable = 0;
}
