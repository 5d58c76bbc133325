/*
 * Marker event with no instance state, only a static int constant.
 */
package com.almenix.mightycall.events;

public final class EventRefreshMmsThread {
    public static final int $stable = 0;
}
