/*
 * Enumerates eleven button identifiers, from mute and hold to the Bluetooth and speaker channel
 * choices.
 */
package com.almenix.mightycall.ui.dialpad.tui;

public enum TUIButtons {
    MUTE,
    SPEAKER,
    AUDIO_CHANNELS,
    HOLD,
    CONFERENCE,
    EXTENSION,
    TRANSFER,
    ADD_CALL,
    CHANNELS_BLUETOOTH,
    CHANNELS_SPEAKER,
    SWITCH,
}
