/*
 * Turns call pushes into Android call notifications: an incoming-call notification while a call
 * rings, an in-call notification once a call starts, and clearing of both. A push bundle enters
 * through processCallNotificationBundle, its JSON is parsed with Gson into a Notification, a title
 * and message are built from it, and the notification is posted only once the SIP client state is
 * 2 or 3, retrying each second until the configured registration delay has passed. The last parsed
 * notification, title, message and arrival time stay in fields, so updateNotifications can repost
 * them later. The in-call notification is posted through a WorkManager job.
 */
package com.almenix.mightycall.managers

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.google.gson.GsonBuilder
import com.almenix.mightycall.MightyCallApplication
import com.almenix.mightycall.R
import com.almenix.mightycall.configuration.ConfigurationManager
import com.almenix.mightycall.managers.push.PushNotificationsManager
import com.almenix.mightycall.models.models.Notification
import com.almenix.mightycall.util.Log
import com.almenix.mightycall.util.ext.stripPhoneNumber
import org.json.JSONException
import org.json.JSONObject
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.TimeUnit

class CallNotificationsManager(private val context: Context) {

    companion object {

        const val INTENT_ACTION_CALL_ACCEPT = "com.almenix.mightycall.intent.action.CALL_ACCEPT"
        const val INTENT_ACTION_CALL_CANCELED = "com.almenix.mightycall.intent.action.CALL_CANCELED"
        const val INTENT_ACTION_CALL_CONNECTED = "com.almenix.mightycall.intent.action.CALL_CONNECTED"
        /**
         * The two ids keep the incoming and in-call notifications apart, so cancel can remove one
         * without the other and isInCallNotification can look for both.
         */
        const val INCOMING_CALL_NOTIFICATION_ID = 8427636
        const val IN_CALL_NOTIFICATION_ID = 16108099
        const val INCOMING_CALL_NOTIFICATION_ID_VALUE = INCOMING_CALL_NOTIFICATION_ID
        const val CONNECTED_CALL_NOTIFICATION_ID_VALUE = IN_CALL_NOTIFICATION_ID
        /**
         * Used as keys both in the map from generateNotificationMessage and in the input data
         * given to InCallNotificationWorker.
         */
        const val IN_CALL_NOTIFICATION_TITLE = "title"
        const val IN_CALL_NOTIFICATION_MESSAGE = "message"
    }

    private val notificationManager by lazy { context.applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager }
    /**
     * Holds the last built incoming-call notification and is replaced on each post.
     */
    private var incomingCallNotification: android.app.Notification? = null
    private val application by lazy { MightyCallApplication.getInstance() }
    private val instanceWorkManager by lazy { WorkManager.getInstance(context) }
    /**
     * Holds the last incoming push, parsed in processIncomingCall; updateNotifications reposts it
     * until the next push replaces it.
     */
    private var notification: Notification? = null
    /**
     * Arrival time of the last incoming push. While it is still 0, currentTime minus 0 exceeds any
     * delay, so a call-waiting notification sent before any push is never retried.
     */
    private var startTime: Long = 0

    private var title: String? = null
    private var message: String? = null

    /**
     * Channels are created at construction, so they exist before the first notify.
     */
    init {
        createChannels(context)
    }

    private fun clearInCallNotifications() {
        Log.d("CallNotificationsMGer", "clearInCallNotification")
        notificationManager.cancel(IN_CALL_NOTIFICATION_ID)
    }

    /**
     * Each resource string gets its first character upper-cased and the rest appended, so "abc"
     * becomes "Abc". The title adds a space and the caller phone, and a null notification yields
     * the text "null".
     */
    private fun generateNotificationMessage(notification: Notification?): HashMap<String, String> {
        val notificationData: HashMap<String, String> = HashMap()

        val notificationTitle = context.applicationContext.getString(R.string.notification_incoming_call_from).substring(0, 1).uppercase(Locale.getDefault()) +
            context.applicationContext.getString(R.string.notification_incoming_call_from).substring(1) + " "

        notificationData[IN_CALL_NOTIFICATION_TITLE] = notificationTitle + notification?.phone

        var message = context.applicationContext.getString(R.string.notification_to_number).substring(0, 1).uppercase(Locale.getDefault()) +
            context.applicationContext.getString(R.string.notification_to_number).substring(1) + " " + notification?.phoneTo

        // A non-empty callerGuId replaces the message with the teammate text. An empty one adds
        // the call-center line for widget "cc" in any case, or otherwise the user's label for the
        // stripped phoneTo. A null callerGuId keeps the plain "to number" message.
        if (notification?.callerGuId != null) {
            if (!notification.callerGuId.isNullOrEmpty()) {
                Log.d("CallNotificationsMGer", "This is teammate")
                message = context.applicationContext.getString(R.string.teammate_incoming).substring(0, 1).uppercase(Locale.getDefault()) +
                    context.applicationContext.getString(R.string.teammate_incoming).substring(1)
            } else if ("cc".equals(notification.widgetName, ignoreCase = true)) {
                message = message + "\n" +
                    context.applicationContext.getString(R.string.apps_call_center).substring(0, 1).uppercase(Locale.getDefault()) +
                    context.applicationContext.getString(R.string.apps_call_center).substring(1)
            } else {
                message = message + " " + application.user.getLabelForPhone(notification.phoneTo?.stripPhoneNumber())
            }
        }
        notificationData[IN_CALL_NOTIFICATION_MESSAGE] = message
        return notificationData
    }

    /**
     * Through incomingCallAccept, phoneFrom gets the push "message" text and phoneTo gets the push
     * JSON, which Gson parses below.
     */
    private fun processIncomingCall(phoneFrom: String?, phoneTo: String?) {
        if (phoneTo.isNullOrEmpty()) return

        // While a call is active the push is dropped, and the stored notification, title and
        // message are left unchanged.
        if (application.sipManager.isActiveActiveCall) {
            Log.d("CallNotificationsMGer", "processIncomingCall: ignore due to active call")
        }else {
            Log.d("CallNotificationsMGer", "processIncomingCall: $phoneTo")
            val gson = GsonBuilder().create()
            notification = gson.fromJson(phoneTo, Notification::class.java)

            notification?.setPhones(phoneFrom)

            // Copied into sipManager only when present, so a push without these values keeps the
            // earlier ones.
            if (notification?.phoneTo != null) {
                application.sipManager.primaryBNumber = notification?.phoneTo

            }

            if (notification?.timeStampStr != null) {
                application.sipManager.lastCallStatisticsServerStartTime = notification?.timeStampStr
            }

            val notificationViewData = generateNotificationMessage(notification)
            title = notificationViewData[IN_CALL_NOTIFICATION_TITLE]
            message = notificationViewData[IN_CALL_NOTIFICATION_MESSAGE]

            // Set before the first send, so elapsed time starts near zero and the retry loop runs
            // while SIP is not ready.
            startTime = System.currentTimeMillis()

            sendIncomingCallNotification(notification, title, message, showHeadsUpDownload = true)

            // Drop the incoming call notification if the SIP client has not reached state 2 within a minute
            val handler = Handler(Looper.getMainLooper())
            // The runnable is never removed, so each push leaves its own one-minute check that
            // clears whatever incoming notification is showing then.
            handler.postDelayed({
                Log.d("CallNotificationsMGer", "TIMEOUT")
                if (application.sipManager.sipClientState != 2) {
                    clearIncomingCallNotifications()
                }
            }, 60000)

        }
    }

    /**
     * Both ids are cleared first so that only the worker's in-call notification remains. Errors
     * from building or enqueuing the request are only logged.
     */
    private fun sendInCallNotification(title: String?, message: String?) {
        Log.d("CallNotificationsMGer", "Send In Call Notification")
        clearIncomingCallNotifications()
        clearInCallNotifications()

        PushNotificationsManager(context)

        val data = workDataOf(
            IN_CALL_NOTIFICATION_TITLE to title,
            IN_CALL_NOTIFICATION_MESSAGE to message
        )

        try {
            val request = OneTimeWorkRequestBuilder<InCallNotificationWorker>()
                .setInputData(data)
                .build()
            val instanceWorkManager = instanceWorkManager
            instanceWorkManager.beginWith(request)
                          .enqueue()
        } catch (e: Exception) {
            Log.d("CallNotificationsMGer", "Error in Send In Call Notification: ${e.message}")
        }
    }

    private fun sendIncomingCallNotification(notification: Notification?,
        title: String?,
        message: String?,
        showHeadsUpDownload: Boolean
    ) {
        Log.d("CallNotificationsMGer", "sendIncomingCallNotification")
        // Only states 2 and 3 post a notification; any other state either waits or gives up.
        if (application.sipManager.sipClientState != 2 && application.sipManager.sipClientState != 3) {
            Log.d("CallNotificationsMGer", "Send Incoming Call Notification(else): ${application.sipManager.sipClientState}")
            val currentTime = System.currentTimeMillis()

            // The setting is in seconds. A value of 10 gives 10000 ms, so about ten one-second
            // retries follow before the code stops waiting.
            val delay = TimeUnit.SECONDS.toMillis(ConfigurationManager.incomingRegistrationDelay)

            // Retry every second until the registration delay has passed since the call arrived
            if (currentTime - startTime < delay) {
                Log.d("CallNotificationsMGer", "Send Incoming Call Notification(try again): ${0}")
                val handler1 = Handler(Looper.getMainLooper())
                handler1.postDelayed({ sendIncomingCallNotification(notification, title, message, showHeadsUpDownload) }, 1000)
            } else if (application.isAppInBackground && application.sipManager.sipClientState == 1) {
                application.sipManager.unregister("CallNotificationManager::sendIncomingCallNotification")
                Log.d("CallNotificationsMGer", "Send Incoming Call Notification(unregister): ${application.sipManager.sipClientState}")

            }

        } else {
            val isCallWaiting = application.sipManager.sipLines.isCallWaitingIncoming
            Log.d("CallNotificationsMGer", "Send Incoming Call Notification: sipState=${application.sipManager.sipClientState} cwState=$isCallWaiting")
            // The old incoming notification is cancelled so the rebuilt one, with the current
            // call-waiting flag, replaces it.
            clearIncomingCallNotifications()

            // The fifth argument is true only when the app is in background, which the log line
            // reports as the full-screen case.
            if (application.isAppInBackground) {
                incomingCallNotification = NotificationHelper.getIncomingCallNotification(context, notification, title, message, true,showHeadsUpDownload, isCallWaiting)
                Log.d("CallNotificationsMGer", "Send Full Screen Intent: isAppInBackground: ${application.isAppInBackground}")

            } else {
                incomingCallNotification = NotificationHelper.getIncomingCallNotification(context, notification, title, message, false,showHeadsUpDownload, isCallWaiting)
                Log.d("CallNotificationsMGer", "Send Incoming Call Intent: isAppInBackground: ${application.isAppInBackground}")

            }

            // The post goes through NotificationFilter with the incoming-call id, so a later post
            // replaces rather than stacks.
            NotificationFilter().notifyCheckingMaxCount(notificationManager, INCOMING_CALL_NOTIFICATION_ID, incomingCallNotification)
        }
    }

    fun clearCallNotifications() {
        Log.d("CallNotificationsMGer", "clearCallNotifications")
        clearIncomingCallNotifications()
        clearInCallNotifications()

        // Stops the service started for NotificationHelper, then cancels every WorkManager job of
        // the app, including queued in-call notification workers.
        val notificationIntent = Intent(context, NotificationHelper::class.java)
        context.stopService(notificationIntent)
        instanceWorkManager.cancelAllWork()
    }

    fun clearIncomingCallNotifications() {
        Log.d("CallNotificationsMGer", "clearIncomingCallNotification")
        notificationManager.cancel(INCOMING_CALL_NOTIFICATION_ID)
    }

    fun createChannels(context: Context) {
        NotificationChannelsHelper.createCallNotificationsChannel(context)
    }

    fun incomingCallAccept(message: String, phoneTo: String?) {
        processIncomingCall(message, phoneTo)
    }

    fun incomingCallCancel() {
        Log.d("CallNotificationsMGer", "Incoming Call Cancel")
        // In state 3 a cancel push is ignored, so notifications stay and no broadcast is sent.
        if(MightyCallApplication.getInstance().sipManager.sipClientState != 3 ) {
            clearCallNotifications()
            val intent = Intent().apply { action = INTENT_ACTION_CALL_CANCELED }
            context.applicationContext.sendBroadcast(intent)
        }
    }

    /**
     * True while the incoming-call or the in-call notification is shown.
     */
    fun isInCallNotification(): Boolean {
        // activeNotifications lists only this app's notifications, so ids from other apps cannot
        // match.
        return notificationManager.activeNotifications.any {
            it.id == INCOMING_CALL_NOTIFICATION_ID || it.id == IN_CALL_NOTIFICATION_ID
        }
    }

    /**
     * A call push as a bundle: "message" names it (awakening, cancel or an incoming call) and
     * "data" holds the call's JSON.
     */
    @Throws(JSONException::class)
    fun processCallNotificationBundle(extras: Bundle) {
        // A bundle missing either key is ignored. JSONObject(data) throws JSONException on
        // malformed JSON before any branch runs, and its result is discarded.
        val message = extras.getString("message") ?: return
        val data = extras.getString("data") ?: return
        JSONObject(data)
        // Matching is done on the lower-cased text, so "AwakeningPush" also matches. Any unmatched
        // message is treated as an incoming call.
        when (message.lowercase(Locale.getDefault())) {
            "awakeningpush" -> application.sipManager?.registerServer(true)
            "incomingcallcancel" -> incomingCallCancel()
            else -> {
                // Registration is started first, so the retry loop in sendIncomingCallNotification
                // can see the SIP state change.
                application.sipManager?.registerServer(false)
                incomingCallAccept(message, data)
            }
        }
    }

    /**
     * The built notification is not stored, so a later updateNotifications reposts the last
     * incoming push, not this call-waiting one.
     */
    fun sendCallWaitingNotification(phone: String, from: String) {
        val notification = Notification(
            phone, application.userPhoneNumber, null, "cw")

        sendIncomingCallNotification(notification, "From $from", "Call waiting", false)
    }

    fun startCall(title: String?, message: String?) {
        sendInCallNotification(title, message)
    }
    /**
     * Reposts the stored push with new heads-up behaviour. Before any push, the notification,
     * title and message are all null.
     */
    fun updateNotifications(showHeadsUpDownload: Boolean) {
        sendIncomingCallNotification(notification, title, message, showHeadsUpDownload)
    }
}
