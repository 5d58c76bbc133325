/*
 * Field-less event type; its only declared member is a static constant.
 */
package com.almenix.mightycall.events;

public final class EventPlayerPlay {
    public static final int $stable = 0;
}
