/*
 * Holds two private constants: a seekbar update frequency and a log tag.
 */
package com.almenix.mightycall.managers.audio;

public final class PrettyPlayerKt {
    private static final long SEEKBAR_UPDATE_FREQUENCY = 2;
    private static final String TAG = "PrettyPlayer";
}
