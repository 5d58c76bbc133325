package com.almenix.mightycall.ui.components.player

import W.n0_2
import com.almenix.mightycall.managers.audio.AudioDevice
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class DeviceSelectionCoroutine(
    private val menuExpanded: n0_2<Boolean>,
    private val comp: CallRecordingPlayerComp,
    private val device: AudioDevice
) : suspend CoroutineScope.() -> Unit {
    /**
     * After 100 ms, closes the menu, then applies the device in a child coroutine on Main.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        delay(100)
        AudioMenuSection.setMenuExpanded(menuExpanded, false)
        scope.launch(Dispatchers.Main, block = SetPreferredDeviceAction(comp, device))
    }
}
