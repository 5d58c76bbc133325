/*
 * Receives Firebase data messages and routes them by the keys in their payload. Every message
 * first goes through restore handling. Each of the keys message, contactUpdate, activityType and
 * paymentFailed then starts its own handler, so one message can trigger several. Handlers reach
 * app-wide managers through MightyCallApplication.getInstance(), and nullable ones are skipped
 * when absent. A failed payment also posts EventCheckPayment on the default EventBus.
 */
package com.almenix.mightycall.fcm

import com.almenix.mightycall.util.AppLogger
import android.os.Bundle
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.almenix.mightycall.MightyCallApplication
import com.almenix.mightycall.R
import com.almenix.mightycall.events.EventCheckPayment
import com.almenix.mightycall.managers.push.PushNotificationsController
import com.almenix.mightycall.util.Log
import org.greenrobot.eventbus.EventBus
import org.json.JSONException
import org.json.JSONObject
import java.util.Locale

class FCMService : FirebaseMessagingService() {

    override fun onMessageReceived(message: RemoteMessage) {
        Log.d(TAG, "New message received")
        val data = message.data
        Log.d(TAG, "MSG: " + data)

        // This runs for every message, whatever else it carries. It does nothing unless data holds
        // JSON with a push type, an operation id and a domain.
        processRestoreNotification(data)

        // Check if message contains a data payload.
        if (data.containsKey("message")) {
            processCallNotification(data)
        }
        if (data.containsKey("contactUpdate")) {
            processContactUpdateLogic(data.get("contactUpdate"))
        }
        if (data.containsKey("activityType")) {
            processRegularNotification(data)
        }
        if (data.containsKey("paymentFailed")) {
            processPaymentFailed(data)
        }
    }

    /**
     * Each entry becomes a string extra under the same key, and an empty map gives an empty
     * Bundle.
     */
    private fun mapToBundle(details: Map<String, String>): Bundle {
        val response = Bundle()

        for ((key, value) in details) {
            response.putString(key, value)
        }

        return response
    }

    private fun processCallNotification(payload: Map<String, String>) {
        Log.d(TAG, "Process Call notification " + payload)
        // Both message and data must be present, or nothing happens.
        val notificationType = payload.get(MESSAGE) ?: return
        val data = payload.get(DATA) ?: return

        // The value is lowercased before matching, so "AwakeningPush" matches AWAKENING_PUSH.
        when (notificationType.lowercase(Locale.getDefault())) {
            AWAKENING_PUSH -> {
                val sipManager = MightyCallApplication.getInstance().getSIPManager()
                // The awakening path passes true to registerServer, while the accept path below
                // passes false.
                sipManager?.registerServer(true)

                Log.d(TAG, "Awakening push")
            }
            INCOMING_CALL_CANCEL -> {
                val callNotificationsManager = MightyCallApplication.getInstance().callNotificationsManager
                callNotificationsManager?.incomingCallCancel()

                Log.d(TAG, "Incoming call cancel")
            }
            else -> {
                Log.d(TAG, "Incoming Call Accept - begin")
                val sipManager = MightyCallApplication.getInstance().getSIPManager()
                sipManager?.registerServer(false)

                val callNotificationsManager = MightyCallApplication.getInstance().callNotificationsManager
                callNotificationsManager?.incomingCallAccept(notificationType, data)
            }
        }
        Log.d(TAG, "Process Call notification. Message: " + notificationType)
    }

    private fun processContactUpdateLogic(contactUpdateFlag: String?) {
        Log.d(TAG, "Process Contact update logic")
        // Only the text "true", in any case, triggers an update. "1" or a missing value is
        // ignored.
        if (contactUpdateFlag != null && contactUpdateFlag.equals("true", ignoreCase = true)) {
            if (MightyCallApplication.getInstance().contactsManager != null) {
                val contactsManager = MightyCallApplication.getInstance().contactsManager
                contactsManager?.performUpdate()
            }
        }
    }

    private fun processPaymentFailed(payload: Map<String, String>) {
        Log.d(TAG, "Process PaymentFailed logic")
        val paymentFailed = payload.get(PAYMENT_FAILED)
        if (paymentFailed != null && paymentFailed.equals("true", ignoreCase = true)) {
            Log.d(TAG, "paymentFailed==true")

            // A payload that already has an alert is forwarded unchanged. Otherwise an alert JSON
            // with title, body and an empty expandedBody is built into a copy.
            if (payload.containsKey("alert")) {
                MightyCallApplication.getInstance().pushNotificationsManager.processPaymentFailedNotification(mapToBundle(payload))
            } else {
                // Copying keeps the received map untouched when alert is added.
                val details: MutableMap<String, String> = HashMap(payload)
                val firebaseAlert = JSONObject()
                try {
                    firebaseAlert.put("title", getString(R.string.payment_failed_notification_title))
                    // The sender's message text becomes the body when present, otherwise the
                    // default payment-failed text is used.
                    if (payload.containsKey("message")) {
                        firebaseAlert.put("body", payload.get("message"))
                    } else {
                        firebaseAlert.put("body", getString(R.string.payment_failed_notification_text))
                    }
                    firebaseAlert.put("expandedBody", "")
                    details.put("alert", firebaseAlert.toString())
                } catch (e: JSONException) {
                    Log.d(TAG, e.message)
                }

                MightyCallApplication.getInstance().pushNotificationsManager.processPaymentFailedNotification(mapToBundle(details))
            }

            // This is posted after either branch, but only when paymentFailed is "true".
            EventBus.getDefault().post(EventCheckPayment())
        }
    }

    private fun processRegularNotification(payload: Map<String, String>) {
        Log.d(TAG, "Process regular notification")

        // The whole payload is forwarded as extras, with no keys filtered.
        MightyCallApplication.getInstance().pushNotificationsManager.processPushNotificationBundle(mapToBundle(payload))
    }

    private fun processRestoreNotification(payload: Map<String, String>) {
        Log.d(TAG, "Process Restore notification")
        var data: String? = null
        var logWrap: JSONObject? = null
        try {
            data = payload.get(DATA)
            if (null == data)
                return
            // An empty data string leaves logWrap null, so the method returns below, just as with
            // JSON that fails to parse.
            if (data.length > 0)
                logWrap = JSONObject(data)
        } catch (e: JSONException) {
            logWrap = null
            e.printStackTrace()
        }
        if (logWrap == null)
            return
        Log.d(TAG, "Process Restore notification. Data: " + logWrap)

        val pushType: Int
        if (logWrap.has("pushType")) {
            // pushType wins over push_type. The value must be held by JSONObject as an Int,
            // because this cast sits outside the JSONException catch.
            pushType = (logWrap.get("pushType") as Int)
        } else if (logWrap.has("push_type")) {
            pushType = (logWrap.get("push_type") as Int)
        } else {
            return
        }

        val operationID: String
        // opId is preferred over opcode. If neither is present, the restore is dropped.
        if (logWrap.has("opId")) {
            operationID = logWrap.getString("opId")
        } else if (logWrap.has("opcode")) {
            operationID = logWrap.getString("opcode")
        } else {
            return
        }

        val domain = if (logWrap.has("domain")) logWrap.getString("domain") else null
        if (domain == null)
            return

        Log.d(TAG, "Restore pushType:" + pushType + " operationID:" + operationID + " domain:" + domain)
        val endpoint = MightyCallApplication.getInstance().getAWSEndpoint()
        AppLogger.i("Restore endpoint = ", endpoint, "FCMService")
        // The endpoint is cut from its first "endpoint" onward. For example, "a/b/endpoint/xyz"
        // becomes "endpoint/xyz", and an endpoint without that word skips the restore.
        if (null != endpoint && endpoint.contains("endpoint")) {
            val endpointSub = endpoint.substring(endpoint.indexOf("endpoint"))

            PushNotificationsController.processRestorePush(pushType, operationID, domain, endpointSub)
        }
    }

    override fun onNewToken(token: String) {
        // The new token is only logged here.
        Log.d(TAG, "New token received: " + token)
    }

    companion object {
        private val TAG = "FCMService"
        private val ACTIVITY_TYPE = "activityType"
        private val ENDPOINT = "endpoint"
        private val DATA = "data"
        private val CONTACT_UPDATE = "contactUpdate"
        private val MESSAGE = "message"
        /**
         * These values are lowercase so they match the lowercased message value.
         */
        private val AWAKENING_PUSH = "awakeningpush"
        private val INCOMING_CALL_CANCEL = "incomingcallcancel"
        private val PAYMENT_FAILED = "paymentFailed"
    }
}
