/*
 * Lists five audio device kinds and exposes them as a Kotlin EnumEntries list built once from
 * values().
 */
package com.almenix.mightycall.managers.audio;

import kotlin.enums.EnumEntriesKt;

import kotlin.enums.EnumEntries;

public enum AudioDeviceType {
    DEFAULT,
    PHONE,
    SPEAKER,
    BLUETOOTH,
    WIRED;

    private static final EnumEntries<AudioDeviceType> entries = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<AudioDeviceType> getEntries() {
        return entries;
    }
}
