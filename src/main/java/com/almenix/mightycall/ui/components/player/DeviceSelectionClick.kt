/*
 * Click handler for one audio-device menu entry. It wraps the captured menu state and device in a
 * DeviceSelectionCoroutine and launches it in the component's scope, so the click itself returns
 * immediately.
 */
package com.almenix.mightycall.ui.components.player

import androidx.compose.runtime.MutableState
import com.almenix.mightycall.managers.audio.AudioDevice
import kotlinx.coroutines.launch

internal class DeviceSelectionClick(
    private val comp: CallRecordingPlayerComp,
    private val menuExpanded: MutableState<Boolean>,
    private val device: AudioDevice,
) : Function0<Unit> {
    override operator fun invoke() {
        val coroutine = DeviceSelectionCoroutine(
            menuExpanded = menuExpanded,
            comp = comp,
            device = device
        )
        comp.scope.launch(block = coroutine)
    }
}
