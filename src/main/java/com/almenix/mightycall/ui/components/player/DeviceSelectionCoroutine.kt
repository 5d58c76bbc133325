/*
 * Runs after an audio-device click: it waits, closes the dropdown, then launches
 * SetPreferredDeviceAction on the main dispatcher as a child of the same scope.
 */
package com.almenix.mightycall.ui.components.player

import androidx.compose.runtime.MutableState
import com.almenix.mightycall.managers.audio.AudioDevice
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class DeviceSelectionCoroutine(
    private val menuExpanded: MutableState<Boolean>,
    private val comp: CallRecordingPlayerComp,
    private val device: AudioDevice
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The 100 ms pause always comes before the menu is closed.
        delay(100)
        menuExpanded.value = false
        scope.launch(Dispatchers.Main, block = SetPreferredDeviceAction(comp, device))
    }
}
