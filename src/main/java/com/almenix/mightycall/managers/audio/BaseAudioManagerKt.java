/*
 * Holds a private logging tag string and nothing else.
 */
package com.almenix.mightycall.managers.audio;

public final class BaseAudioManagerKt {
    private static final String TAG = "MightyCallAudioManager";
}
