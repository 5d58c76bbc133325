/*
 * Turns ACL link broadcasts into a connected flag and passes it to the Router and the EventBus.
 * The flag is not tied to a device, so the most recent event wins.
 */
package com.almenix.mightycall.util.bluetooth

import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.almenix.mightycall.events.EventBluetoothState
import com.almenix.mightycall.routing.Router
import com.almenix.mightycall.util.Log
import org.greenrobot.eventbus.EventBus

/**
 * A Bluetooth device connecting or disconnecting (ACL link) updates the dialpad's Bluetooth icon
 * and posts the new state.
 */
class BluetoothReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val connected = when (intent.action) {
            BluetoothDevice.ACTION_ACL_CONNECTED -> true
            // A disconnect request already counts as disconnected, before the link actually drops.
            BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED,
            BluetoothDevice.ACTION_ACL_DISCONNECTED -> false
            else -> return
        }
        Log.d(TAG, "${intent.action} connected:$connected")
        Router.setBTStatus(connected)
        EventBus.getDefault().post(EventBluetoothState(connected))
    }

    companion object {
        private const val TAG = "BluetoothReceiver"
    }
}
