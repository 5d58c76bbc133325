package com.almenix.mightycall.managers.audio

import android.media.AudioDeviceInfo

/**
 * An audio output the user can pick: its name, its kind and the device itself.
 */
data class AudioDevice(val name: String, val type: AudioDeviceType, val device: AudioDeviceInfo)
