/*
 * Maps two adapter broadcasts to a single connected flag, then updates the Router first and posts
 * the EventBus event second. Any other action, or any state without a mapping, returns early, so
 * nothing is logged, routed or posted.
 */
package com.almenix.mightycall.util.bluetooth

import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.almenix.mightycall.events.EventBluetoothState
import com.almenix.mightycall.routing.Router
import com.almenix.mightycall.util.Log
import org.greenrobot.eventbus.EventBus

/**
 * The adapter connecting to or disconnecting from a device, or being switched off, updates the
 * dialpad's Bluetooth icon and posts the new state. Switching the adapter on connects nothing yet.
 */
class BluetoothAdapterReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val connected = when (intent.action) {
            BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED ->
                when (intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, BluetoothAdapter.ERROR)) {
                    BluetoothAdapter.STATE_CONNECTED -> true
                    BluetoothAdapter.STATE_DISCONNECTED -> false
                    else -> return
                }
            BluetoothAdapter.ACTION_STATE_CHANGED ->
                when (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)) {
                    // TURNING_OFF already counts as disconnected, so the icon clears before the
                    // adapter is fully off.
                    BluetoothAdapter.STATE_OFF, BluetoothAdapter.STATE_TURNING_OFF -> false
                    else -> return
                }
            else -> return
        }
        Log.d(TAG, "${intent.action} connected:$connected")
        Router.setBTStatus(connected)
        EventBus.getDefault().post(EventBluetoothState(connected))
    }

    companion object {
        private const val TAG = "BluetoothAdapterReceiver"
    }
}
