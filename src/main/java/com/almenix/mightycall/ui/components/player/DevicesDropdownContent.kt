package com.almenix.mightycall.ui.components.player

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.almenix.mightycall.managers.audio.AudioDevice
import com.almenix.mightycall.managers.audio.AudioDeviceType

/**
 * actualDevice is fixed per instance, and each row compares against it to mark the selection.
 */
internal class DevicesDropdownContent(
    private val devicesDelegate: MutableState<List<AudioDevice>>,
    private val comp: CallRecordingPlayerComp,
    private val menuExpandedDelegate: MutableState<Boolean>,
    private val actualDevice: AudioDeviceType
) {
    @Composable
    operator fun invoke(dropdownMenu: ColumnScope) {
        // One menu item per device, so an empty list leaves the menu with no items.
        for (audioDevice in devicesDelegate.value) {
            // Exhaustive when, so a new AudioDeviceType won't compile until it gets an icon.
            val imageId = when (audioDevice.type) {
                AudioDeviceType.PHONE -> 2131231415
                AudioDeviceType.SPEAKER -> 2131231419
                AudioDeviceType.BLUETOOTH -> 2131231413
                AudioDeviceType.WIRED -> 2131231417
                AudioDeviceType.DEFAULT -> 2131231418
            }
            // Each row gets its own click and content objects bound to that device.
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
