/*
 * Carries no data; the class declares just one static constant.
 */
package com.almenix.mightycall.events;

public final class EventPlayerRewind {
    public static final int $stable = 0;
}
