/*
 * Renders the audio-output dropdown entries from the current device list. For each device it picks
 * an icon by device type, then builds a DeviceSelectionClick for clicks and a DropdownItemContent
 * for the row body. It joins the two in a DropdownMenuItem. The same actualDevice is given to
 * every row so the row that matches it can be marked.
 */
package com.almenix.mightycall.ui.components.player

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.almenix.mightycall.R
import com.almenix.mightycall.managers.audio.AudioDevice
import com.almenix.mightycall.managers.audio.AudioDeviceType

internal class DevicesDropdownContent(
    private val devicesDelegate: MutableState<List<AudioDevice>>,
    private val comp: CallRecordingPlayerComp,
    private val menuExpandedDelegate: MutableState<Boolean>,
    private val actualDevice: AudioDeviceType
) {
    @Composable
    operator fun invoke(dropdownMenu: ColumnScope) {
        // Reading devicesDelegate.value inside the composable makes a new device list recompose
        // these entries.
        for (audioDevice in devicesDelegate.value) {
            // This when has no else branch, so a new AudioDeviceType value needs its own icon
            // here.
            val imageId = when (audioDevice.type) {
                AudioDeviceType.PHONE -> R.drawable.ic_audio_device_phone
                AudioDeviceType.SPEAKER -> R.drawable.ic_audio_device_speaker
                AudioDeviceType.BLUETOOTH -> R.drawable.ic_audio_device_bluetooth
                AudioDeviceType.WIRED -> R.drawable.ic_audio_device_wired
                AudioDeviceType.DEFAULT -> R.drawable.ic_audio_device_default
            }
            val onClick = DeviceSelectionClick(
                comp = comp,
                menuExpanded = menuExpandedDelegate,
                device = audioDevice
            )
            val content = DropdownItemContent(
                comp = comp,
                device = audioDevice,
                imageId = imageId,
                actualDevice = actualDevice
            )
            DropdownMenuItem(onClick) { content(this) }
        }
    }
}
