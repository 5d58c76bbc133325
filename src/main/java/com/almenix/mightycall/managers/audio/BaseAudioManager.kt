/*
 * Wraps the system AudioManager as one instance that initialize creates and get returns; get
 * throws before initialize. The properties read and set mute, speaker and Bluetooth SCO directly
 * on the system, and turning on the speaker or SCO turns the other off. devices lists the
 * selectable outputs as classified by typeOf. overrideOutputToDevice and overrideAudioDevice route
 * to an output where the API allows and record the choice in a StateFlow, which the companion also
 * exposes as the user's pick. A registered focus listener posts EventAudioFocusLost on loss.
 */
package com.almenix.mightycall.managers.audio

import android.content.Context
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Build
import com.almenix.mightycall.events.EventAudioFocusLost
import com.almenix.mightycall.util.Log
import com.almenix.mightycall.util.sim.SIMCallManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.greenrobot.eventbus.EventBus

/**
 * The app's one way to the device audio: call mode, audio focus, mute, speaker, Bluetooth and the
 * output the user picked. Losing the audio focus is posted as EventAudioFocusLost.
 */
class BaseAudioManager private constructor(
    private val audioManager: AudioManager,
    private val simCallManager: SIMCallManager
) {
    /**
     * IN_CALL asks for communication mode, while PLAY and IDLE both return to normal mode.
     */
    enum class AudioAction { IDLE, IN_CALL, PLAY }

    /**
     * Only the two override methods write this, and it starts at DEFAULT.
     */
    private val mAudioDevice = MutableStateFlow(AudioDeviceType.DEFAULT)
    val audioDevice: StateFlow<AudioDeviceType> = mAudioDevice.asStateFlow()

    private val focusChangeListener = AudioManager.OnAudioFocusChangeListener { focusChange ->
        Log.d(TAG, "audio focus change $focusChange")
        // A lasting loss and a short loss both post the event; a loss that only asks to duck is
        // logged and otherwise ignored.
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            EventBus.getDefault().post(EventAudioFocusLost())
        }
    }

    var microphoneMuteState: Boolean
        get() = audioManager.isMicrophoneMute
        set(value) {
            audioManager.isMicrophoneMute = value
        }

    @Suppress("DEPRECATION")
    var speakerState: Boolean
        get() = audioManager.isSpeakerphoneOn
        set(value) {
            // The speaker and a Bluetooth headset exclude each other.
            if (value && bluetoothState) bluetoothState = false
            audioManager.isSpeakerphoneOn = value
        }

    @Suppress("DEPRECATION")
    var bluetoothState: Boolean
        get() = audioManager.isBluetoothScoOn
        set(value) {
            // Turning on switches the speaker off, starts the SCO link and then routes to it;
            // turning off removes the routing before stopping the link.
            if (value) {
                audioManager.isSpeakerphoneOn = false
                audioManager.startBluetoothSco()
                audioManager.isBluetoothScoOn = true
            } else {
                audioManager.isBluetoothScoOn = false
                audioManager.stopBluetoothSco()
            }
        }

    /**
     * This reads every output from getDevices, not availableCommunicationDevices, so an A2DP-only
     * headset counts too.
     */
    val isBtHeadsetConnected: Boolean
        get() = outputTypes().any { it == AudioDeviceType.BLUETOOTH }

    val isWiredHeadsetConnected: Boolean
        get() = outputTypes().any { it == AudioDeviceType.WIRED }

    val isHeadsetConnected: Boolean
        get() = isBtHeadsetConnected || isWiredHeadsetConnected

    /**
     * Only the music stream volume counts, and zero means silent.
     */
    val isThereSound: Boolean
        get() = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) > 0

    /**
     * The outputs that can carry the sound now.
     */
    val devices: List<AudioDevice>
        get() {
            // From API 31 the list holds what setCommunicationDevice accepts; on older versions
            // every output is listed.
            val infos = if (Build.VERSION.SDK_INT >= 31) audioManager.availableCommunicationDevices
                else audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS).toList()
            // Outputs that typeOf does not map, such as HDMI, are dropped.
            return infos.mapNotNull { info ->
                typeOf(info)?.let { type ->
                    val name = when (type) {
                        AudioDeviceType.PHONE -> "Phone"
                        AudioDeviceType.SPEAKER -> "Speaker"
                        else -> info.productName?.toString() ?: type.name
                    }
                    AudioDevice(name, type, info)
                }
            }
        }

    /**
     * A headset listed as both SCO and A2DP yields BLUETOOTH once.
     */
    fun availableInputDevicesType(): List<AudioDeviceType> = devices.map { it.type }.distinct()

    /**
     * A call puts the device in communication mode, unless a SIM call holds the audio; playing
     * and idle give it back.
     */
    fun setAudioStatus(action: AudioAction) {
        Log.d(TAG, "setAudioStatus $action")
        when (action) {
            // While a SIM call is active, the mode is left as it is.
            AudioAction.IN_CALL -> if (simCallManager.callState != SIMCallManager.CallState.ACTIVE) {
                audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
            }
            AudioAction.PLAY, AudioAction.IDLE -> audioManager.mode = AudioManager.MODE_NORMAL
        }
    }

    /**
     * Plays through the earpiece the way a call does, or back the normal way.
     */
    fun setCommunication(on: Boolean) {
        // Unlike setAudioStatus, this does not check the SIM call.
        audioManager.mode = if (on) AudioManager.MODE_IN_COMMUNICATION else AudioManager.MODE_NORMAL
    }

    @Suppress("DEPRECATION")
    fun requestAudioFocus(streamType: Int, durationHint: Int): Boolean =
        audioManager.requestAudioFocus(focusChangeListener, streamType, durationHint) ==
            AudioManager.AUDIOFOCUS_REQUEST_GRANTED

    @Suppress("DEPRECATION")
    fun abandonAudioFocus() {
        audioManager.abandonAudioFocus(focusChangeListener)
    }

    fun overrideOutputToDevice(device: AudioDevice) {
        // Routing happens only on API 31 and later in communication mode; otherwise the pick is
        // only recorded.
        if (Build.VERSION.SDK_INT >= 31 && audioManager.mode == AudioManager.MODE_IN_COMMUNICATION) {
            audioManager.setCommunicationDevice(device.device)
        }
        mAudioDevice.value = device.type
    }

    /**
     * DEFAULT drops the user's pick and lets the device route the sound again.
     */
    fun overrideAudioDevice(type: AudioDeviceType) {
        // For any other type this only records the pick and changes no routing.
        if (type == AudioDeviceType.DEFAULT && Build.VERSION.SDK_INT >= 31) {
            audioManager.clearCommunicationDevice()
        }
        mAudioDevice.value = type
    }

    fun adjustStreamVolume(context: Context, streamType: Int, direction: Int, flags: Int) {
        // This uses the given context's AudioManager, not the one held by this instance.
        val manager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        manager.adjustStreamVolume(streamType, direction, flags)
    }

    private fun outputTypes(): List<AudioDeviceType> =
        audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS).mapNotNull { typeOf(it) }

    /**
     * USB headsets and devices count as WIRED, and both Bluetooth profiles count as BLUETOOTH.
     */
    private fun typeOf(info: AudioDeviceInfo): AudioDeviceType? = when (info.type) {
        AudioDeviceInfo.TYPE_BUILTIN_EARPIECE -> AudioDeviceType.PHONE
        AudioDeviceInfo.TYPE_BUILTIN_SPEAKER -> AudioDeviceType.SPEAKER
        AudioDeviceInfo.TYPE_BLUETOOTH_SCO, AudioDeviceInfo.TYPE_BLUETOOTH_A2DP -> AudioDeviceType.BLUETOOTH
        AudioDeviceInfo.TYPE_WIRED_HEADSET, AudioDeviceInfo.TYPE_WIRED_HEADPHONES,
        AudioDeviceInfo.TYPE_USB_HEADSET, AudioDeviceInfo.TYPE_USB_DEVICE -> AudioDeviceType.WIRED
        else -> null
    }

    companion object {
        private const val TAG = "MightyCallAudioManager"
        /**
         * Each initialize call sets this, so a second call replaces the instance along with its
         * StateFlow.
         */
        private var instance: BaseAudioManager? = null

        /**
         * The output the user picked, DEFAULT when none.
         */
        val overrideAudioDevice: AudioDeviceType
            get() = instance?.audioDevice?.value ?: AudioDeviceType.DEFAULT

        fun initialize(audioManager: AudioManager, simCallManager: SIMCallManager) {
            instance = BaseAudioManager(audioManager, simCallManager)
        }

        fun get(): BaseAudioManager {
            // Calling get before initialize throws.
            return instance ?: throw IllegalStateException("BaseAudioManager.initialize() was not called")
        }
    }
}
