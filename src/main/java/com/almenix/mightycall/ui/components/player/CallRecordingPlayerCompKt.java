/*
 * Constants for the call recording player: skip steps, timer text defaults, waveform drawing
 * sizes, a log tag and a time pattern.
 */
package com.almenix.mightycall.ui.components.player;

import com.masoudss.lib.utils.WaveGravity;

public final class CallRecordingPlayerCompKt {
    private static final int BACK_TIME = 15000;
    private static final String DEFAULT_TIMER_VALUE = "00:00";
    private static final float DEFAULT_WAVE_CORNER_RADIUS = 8.0F;
    private static final float DEFAULT_WAVE_GAP = 4.5F;
    /**
     * This field is package-private, unlike the rest, and is set in the static block below rather
     * than inline.
     */
    static final WaveGravity DEFAULT_WAVE_GRAVITY;
    private static final float DEFAULT_WAVE_MINIMAL_HEIGHT = 8.75F;
    private static final float DEFAULT_WAVE_WIDTH = 6.7F;
    /**
     * Equal to BACK_TIME, so backward and forward steps move the same distance.
     */
    private static final int NEXT_TIME = 15000;
    private static final String MINIMUM_TIMER_VALUE = "00:01";
    private static final String TAG = "CallRecordingPlayerComp";
    /**
     * Under mm:ss, one second formats as "00:01", the value of MINIMUM_TIMER_VALUE, and zero
     * formats as "00:00".
     */
    private static final String TIME_PATTERN = "mm:ss";

    static {
        DEFAULT_WAVE_GRAVITY = WaveGravity.CENTER;
    }
}
