package com.almenix.mightycall.ui.components.player

import C.V_2
import W.j_2
import com.almenix.mightycall.managers.audio.AudioDevice
import com.almenix.mightycall.managers.audio.AudioDeviceType

/**
 * Row content for one device in the audio output menu.
 */
internal class DropdownItemContent(
    private val comp: CallRecordingPlayerComp,
    private val device: AudioDevice,
    private val imageId: Int,
    private val actualDevice: AudioDeviceType
) : Function3<V_2, j_2, Int, Unit> {
    override operator fun invoke(dropdownMenuItem: V_2, composer: j_2, changed: Int) {
        // Skip when the inputs are unchanged and the composer allows skipping
        if ((changed and 0x51) == 16 && composer.t()) {
            composer.w()
        } else {
            // The row is checked only when the device type equals the current output type.
            comp.AudioOutputPopupItem(device.name, imageId, actualDevice == device.type, composer, 4096, 0)
        }
    }
}
