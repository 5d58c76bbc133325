package com.almenix.mightycall.managers.audio;

import P8.w_2;

import kotlin.enums.EnumEntries;

/**
 * Declaration order fixes ordinal(). Reordering constants changes ordinals and values() order.
 */
public enum AudioDeviceType {
    DEFAULT,
    PHONE,
    SPEAKER,
    BLUETOOTH,
    WIRED;

    private static final EnumEntries<AudioDeviceType> entries = w_2.z(values());

    public static EnumEntries<AudioDeviceType> getEntries() {
        return entries;
    }
}
