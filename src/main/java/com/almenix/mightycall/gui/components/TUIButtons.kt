/*
 * Names the in-call control buttons whose clicks OnTUIListener reports.
 */
package com.almenix.mightycall.gui.components

enum class TUIButtons {
    MUTE,
    SPEAKER,
    AUDIO_CHANNELS,
    HOLD,
    CONFERENCE,
    EXTENSION,
    TRANSFER,
    ADD_CALL,
    CHANNELS_BLUETOOTH,
    CHANNELS_SPEAKER
}
