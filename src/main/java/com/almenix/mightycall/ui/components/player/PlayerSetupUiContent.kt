/*
 * Draws a full-size card holding a round button that shows the current audio output icon and opens
 * a dropdown of output devices, but only on API 31 and above. The icon comes from the audio
 * manager's live device flow, falling back to the view model's preferred device and then to the
 * speaker. The device list is a remembered snapshot that is re-read only when the button is
 * tapped. Collecting the host's force-recomposition flow lets the host redraw this content on
 * demand.
 */
package com.almenix.mightycall.ui.components.player

import android.os.Build
import android.util.Log
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.DropdownMenu
import androidx.compose.material.IconButton
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.res.painterResource
import com.almenix.mightycall.R
import com.almenix.mightycall.managers.audio.AudioDevice
import com.almenix.mightycall.managers.audio.AudioDeviceType
import com.almenix.mightycall.managers.audio.AudioDeviceType.BLUETOOTH
import com.almenix.mightycall.managers.audio.AudioDeviceType.DEFAULT
import com.almenix.mightycall.managers.audio.AudioDeviceType.PHONE
import com.almenix.mightycall.managers.audio.AudioDeviceType.SPEAKER
import com.almenix.mightycall.managers.audio.AudioDeviceType.WIRED
import com.almenix.mightycall.managers.audio.BaseAudioManager
import com.almenix.mightycall.ui.theme.mightyCard
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class PlayerSetupUiContent(private val comp: CallRecordingPlayerComp) {

    @Composable
    fun Content() {
        Surface(
            modifier = Modifier
                .fillMaxSize()
                .semantics {

                },
            color = mightyCard,
            content = {
                SetupUiContent()
            }
        )
    }

    @Composable
    private fun SetupUiContent() {
        // Below API 31 nothing is emitted, so the surface stays an empty card.
        if (Build.VERSION.SDK_INT >= 31) {
            // The value is only logged. Collecting it subscribes this composable, so each new
            // emission from the host recomposes it and re-reads the audio manager state.
            val forceRecomposition by comp.forceRecomposition.collectAsState()
            Log.d("CallRecordingPlayerComp", "Force recomposition: $forceRecomposition")
            // This list is remembered, so it keeps its first snapshot across recompositions until
            // the click handler replaces it.
            val devices = remember { mutableStateOf(BaseAudioManager.get().devices) }
            val menuExpanded = remember { mutableStateOf(false) }
            val actualDevice by BaseAudioManager.get().audioDevice.collectAsState()
            // If the actual device is BLUETOOTH, BLUETOOTH is shown. If it is DEFAULT and the
            // preferred device is PHONE, PHONE is shown. If it is DEFAULT and the view model or
            // its preferred device is null, SPEAKER is shown.
            val uiDevice = if (actualDevice != DEFAULT) actualDevice else comp.viewModel?.preferredDevice ?: SPEAKER
            Box(
                modifier = Modifier.fillMaxSize().clip(CircleShape)
            ) {
                // Dismissing only collapses the menu and leaves the device list unchanged. The
                // rows receive uiDevice, so the checked row matches the icon rather than a raw
                // DEFAULT.
                DropdownMenu(
                    expanded = menuExpanded.value,
                    onDismissRequest = { menuExpanded.value = false },
                    modifier = Modifier.fillMaxWidth(0.9f),
                    content = {
                        SetupUiDeviceMenu(devices, comp, menuExpanded, uiDevice)
                    }
                )

                IconButton(
                    onClick = {
                        // Give the audio manager time to refresh its device list before toggling the menu
                        comp.scope.launch {
                            delay(100)
                            // Assigning a new list recomposes the menu before it opens, so it
                            // shows devices connected since the last tap.
                            devices.value = BaseAudioManager.get().devices
                            // This toggles rather than sets, so tapping while the menu is open
                            // closes it, again after the delay.
                            menuExpanded.value = !menuExpanded.value
                        }
                    },
                    modifier = Modifier
                        .fillMaxSize()
                        .semantics {
                            // UI tests locate the device button by this tag.
                            testTag = "player_audio_override"
                        },
                    enabled = true,
                    content = {
                        SetupUiDeviceIcon(uiDevice, true)
                    }
                )
            }
        }
    }

    /**
     * One menu row per device; the row of the device in use is checked. Picking a row closes the
     * menu after 100 ms and moves the player to that device.
     */
    @Composable
    private fun ColumnScope.SetupUiDeviceMenu(
        devices: MutableState<List<AudioDevice>>,
        comp: CallRecordingPlayerComp,
        menuExpanded: MutableState<Boolean>,
        actualDevice: AudioDeviceType
    ) {
        // The call returns a function taking a ColumnScope receiver. Applying it to this scope
        // places the rows inside the dropdown's column.
        DevicesDropdownContent(devices, comp, menuExpanded, actualDevice)(this)
    }

    /**
     * The when covers all five device types. DEFAULT and SPEAKER share the speaker icon. A false
     * enabled value dims the image to 40% alpha, though this class always passes true.
     */
    @Composable
    private fun SetupUiDeviceIcon(uiDevice: AudioDeviceType, enabled: Boolean) {
        Image(
            painter = painterResource(id = when (uiDevice) {
                DEFAULT -> R.drawable.ic_audiocall_speaker_active
                SPEAKER -> R.drawable.ic_audiocall_speaker_active
                PHONE -> R.drawable.ic_audiocall_none
                BLUETOOTH -> R.drawable.ic_audiocall_bluetooth
                WIRED -> R.drawable.ic_audiocall_wired
            }),
            contentDescription = null,
            alpha = if (enabled) 1.0f else 0.4f
        )
    }
}
