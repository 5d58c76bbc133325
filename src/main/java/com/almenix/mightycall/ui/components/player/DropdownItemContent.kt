/*
 * Draws one device row through comp.AudioOutputPopupItem with the device's name and icon. The
 * third argument is true when the device's type equals actualDevice. Because the match is by type,
 * all devices of that type get true.
 */
package com.almenix.mightycall.ui.components.player

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.almenix.mightycall.managers.audio.AudioDevice
import com.almenix.mightycall.managers.audio.AudioDeviceType

internal class DropdownItemContent(
    private val comp: CallRecordingPlayerComp,
    private val device: AudioDevice,
    private val imageId: Int,
    private val actualDevice: AudioDeviceType
) {
    @Composable
    operator fun invoke(dropdownMenuItem: RowScope) {
        comp.AudioOutputPopupItem(device.name, imageId, actualDevice == device.type)
    }
}
