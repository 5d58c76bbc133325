/*
 * Coroutine body that asks the view model to make the chosen device the preferred audio output;
 * nothing happens if viewModel is null.
 */
package com.almenix.mightycall.ui.components.player

import com.almenix.mightycall.managers.audio.AudioDevice
import kotlinx.coroutines.CoroutineScope

internal class SetPreferredDeviceAction(
    private val comp: CallRecordingPlayerComp,
    private val device: AudioDevice
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        comp.viewModel?.setPreferredDevice(device)
    }
}
