/*
 * Inspects the system AudioManager's output devices for Bluetooth SCO entries. It reaches the
 * service through the application singleton on each call. Product names of matching devices are
 * logged and joined into one semicolon-separated string. A separate check reports whether any SCO
 * output exists, and it returns false when the audio service is unavailable.
 */
package com.almenix.mightycall.managers

import android.content.Context
import android.media.AudioDeviceInfo
import android.media.AudioManager
import com.almenix.mightycall.MightyCallApplication
import com.almenix.mightycall.util.Log
import com.almenix.mightycall.util.ext.TG
import com.almenix.mightycall.util.ext.joinToString

class BluetoothManager {
    private val TAG = this.TG
    /**
     * The application instance is fetched lazily on first use, not when the manager is
     * constructed.
     */
    private val app by lazy { MightyCallApplication.getInstance() }

    private fun getAudioDevices(): List<String> {
        val result = mutableListOf<String>()
        val audioManager = app.getSystemService(Context.AUDIO_SERVICE) as AudioManager?
        audioManager?.getDevices(AudioManager.GET_DEVICES_OUTPUTS)?.forEach {
            val productName = it.productName
            // SCO devices without a product name are left out here, but isBluetoothHeadsetOn still
            // counts them.
            if (productName != null && it.type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
                result.add(productName.toString())
            }
        }
        Log.d(TAG, "Audio devices: $result")
        return result
    }

    fun getAudioDevicesString(): String =
            getAudioDevices().joinToString(";")

    /**
     * A null service or device array falls through to false, and the result is logged on either
     * path.
     */
    fun isBluetoothHeadsetOn(): Boolean {
        val audioManager = app.getSystemService(Context.AUDIO_SERVICE) as AudioManager?
        return audioManager?.getDevices(AudioManager.GET_DEVICES_OUTPUTS)?.any {
            it.type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO
        }?.also { Log.d(TAG, "isBluetoothHeadsetOn: $it") }
                ?: false.also { Log.d(TAG, "isBluetoothHeadsetOn: $it") }
    }
}
