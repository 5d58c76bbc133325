/*
 * Marker type with no instance fields; only a static constant is declared.
 */
package com.almenix.mightycall.events;

public final class EventAudioFocusLost {
    public static final int $stable = 0;
}
