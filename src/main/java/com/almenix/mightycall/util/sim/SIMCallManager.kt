/*
 * Follows the device's telephony call state through a listener that is registered once, when the
 * instance is built. It maps each callback to IDLE, RINGING or ACTIVE. An app intent is broadcast
 * on entering RINGING, and again on going from RINGING to ACTIVE. The single instance lives in the
 * companion, and get() throws until initialize() has run. Calling initialize() again replaces the
 * stored instance.
 */
package com.almenix.mightycall.util.sim

import android.content.Intent
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import com.almenix.mightycall.MightyCallApplication
import com.almenix.mightycall.constants.IntentConstants
import com.almenix.mightycall.util.Log

/**
 * Follows the calls of the device's own phone (SIM). A SIM call that starts ringing and one that
 * is then answered are broadcast, so the app can put its SIP call on hold.
 */
class SIMCallManager private constructor(telephonyManager: TelephonyManager?) {

    enum class CallState { IDLE, RINGING, ACTIVE }

    /**
     * Only onTelephonyCallState writes this. It is IDLE until the first callback, and it stays
     * IDLE when the manager is null or listening is refused.
     */
    var callState: CallState = CallState.IDLE
        private set

    @Suppress("DEPRECATION")
    private val phoneStateListener = object : PhoneStateListener() {
        @Deprecated("Deprecated in Java")
        override fun onCallStateChanged(state: Int, phoneNumber: String?) {
            onTelephonyCallState(state)
        }
    }

    init {
        // With a null manager nothing is registered.
        try {
            @Suppress("DEPRECATION")
            telephonyManager?.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE)
        } catch (e: SecurityException) {
            // Without the phone-state permission SIM calls stay unseen and count as idle.
            Log.d(TAG, "SIM call state unavailable: ${e.message}")
        }
    }

    private fun onTelephonyCallState(state: Int) {
        val previous = callState
        // Any state other than ringing or off-hook maps to IDLE, including idle itself.
        callState = when (state) {
            TelephonyManager.CALL_STATE_RINGING -> CallState.RINGING
            TelephonyManager.CALL_STATE_OFFHOOK -> CallState.ACTIVE
            else -> CallState.IDLE
        }
        Log.d(TAG, "SIM call state $previous -> $callState")
        // Only the edge into RINGING broadcasts, so repeated ringing callbacks send one intent.
        // RINGING followed by ACTIVE is an answered incoming call. IDLE straight to ACTIVE sends
        // nothing.
        if (callState == CallState.RINGING && previous != CallState.RINGING) {
            broadcast(IntentConstants.INTENT_ACTION_SIM_INCOMING_CALL_RINGING)
        } else if (callState == CallState.ACTIVE && previous == CallState.RINGING) {
            broadcast(IntentConstants.INTENT_ACTION_SIM_INCOMING_CALL_ANSWERED)
        }
    }

    private fun broadcast(action: String) {
        // Nothing is sent while the application instance is null.
        MightyCallApplication.getInstance()?.sendBroadcast(Intent(action))
    }

    companion object {
        private const val TAG = "SIMCallManager"
        private var instance: SIMCallManager? = null

        fun initialize(telephonyManager: TelephonyManager?) {
            instance = SIMCallManager(telephonyManager)
        }

        fun get(): SIMCallManager {
            return instance ?: throw IllegalStateException("SIMCallManager.initialize() was not called")
        }
    }
}
