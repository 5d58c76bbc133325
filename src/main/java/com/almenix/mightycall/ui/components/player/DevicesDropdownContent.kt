package com.almenix.mightycall.ui.components.player

import C.r_2
import O.u_2
import W.j_2
import W.n0_2
import com.almenix.mightycall.managers.audio.AudioDevice
import com.almenix.mightycall.managers.audio.AudioDeviceType
import e0.b_2

/**
 * actualDevice is fixed per instance, and each row compares against it to mark the selection.
 */
internal class DevicesDropdownContent(
    private val devicesDelegate: n0_2<List<AudioDevice>>,
    private val comp: CallRecordingPlayerComp,
    private val menuExpandedDelegate: n0_2<Boolean>,
    private val actualDevice: AudioDeviceType
) : Function3<r_2, j_2, Int, Unit> {
    override operator fun invoke(dropdownMenu: r_2, composer: j_2, changed: Int) {
        // Skip when the inputs are unchanged and the composer allows skipping
        if ((changed and 0x51) == 16 && composer.t()) {
            composer.w()
        } else {
            // One menu item per device, so an empty list leaves the menu with no items.
            for (audioDevice in AudioMenuSection.getDevices(devicesDelegate)) {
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
                u_2.b(
                    onClick,
                    null,
                    false,
                    null,
                    null,
                    b_2.c(2031150979, content, composer),
                    composer,
                    196608,
                    30
                )
            }
        }
    }
}
