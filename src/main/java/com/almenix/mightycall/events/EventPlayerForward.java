/*
 * Marker class holding nothing but a single static int constant.
 */
package com.almenix.mightycall.events;

public final class EventPlayerForward {
    public static final int $stable = 0;
}
