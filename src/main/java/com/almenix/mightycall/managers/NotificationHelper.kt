/*
 * Builds the two call notifications and the PendingIntents behind their taps and actions. Every
 * intent opens MainActivity with extras naming the source notification. callIntent adds whether to
 * only open the app, answer the call or turn it down, and pendingIntent wraps each intent under
 * its own request code. The incoming call posts to the current ringing channel id from
 * NotificationChannelsHelper, and the call under way posts to the fixed silent channel.
 */
package com.almenix.mightycall.managers

import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import androidx.core.app.NotificationCompat
import com.almenix.mightycall.R
import com.almenix.mightycall.constants.PushNotificationsConstants
import com.almenix.mightycall.models.models.Notification
import com.almenix.mightycall.ui.MainActivity
import com.almenix.mightycall.ui.call.IncomingCallActivity
import com.almenix.mightycall.util.Log

/**
 * Builds the call notifications. As a service it is stopped together with them.
 */
class NotificationHelper : Service() {

    /**
     * No binding is offered, so callers get null.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    companion object {
        private const val TAG = "NotificationHelper"
        /**
         * Extra key that tells MainActivity which notification id the tap came from.
         */
        private const val NOTIFICATION_ID = "NOTIFICATION_ID"

        /** The silent channel of the call under way (the incoming call rings on the call channel). */
        const val IN_CALL_CHANNEL_ID = "CHANNEL_CALL_IN_CALL"

        /**
         * All PendingIntents here target MainActivity, and PendingIntent matching ignores extras.
         * Distinct request codes keep the open, answer, decline, in-call and full-screen intents
         * apart; with one shared code, FLAG_UPDATE_CURRENT would overwrite the others' extras.
         */
        private const val REQUEST_OPEN = 1
        private const val REQUEST_ACCEPT = 2
        private const val REQUEST_DECLINE = 3
        private const val REQUEST_IN_CALL = 4
        private const val REQUEST_FULL_SCREEN = 5

        /**
         * The ringing call: tapping opens the dialpad, the actions answer or turn it down there.
         * fullScreen lets it take the screen with IncomingCallActivity (the app is in the
         * background); a call-waiting offer only has the answer action.
         */
        @JvmStatic
        fun getIncomingCallNotification(
            context: Context,
            notification: Notification?,
            title: String?,
            message: String?,
            fullScreen: Boolean,
            showHeadsUpDownload: Boolean,
            isCallWaiting: Boolean
        ): android.app.Notification {
            Log.d(TAG, "getIncomingCallNotification fullScreen=$fullScreen callWaiting=$isCallWaiting")
            // A null notification gives an empty phone, which callIntent passes on as "-".
            val phone = notification?.phone ?: ""
            val open = pendingIntent(context, REQUEST_OPEN, callIntent(context, phone, null))
            // Posting under the channel id made for the latest ringtone makes the notification
            // ring with the sound the user chose.
            val builder = NotificationCompat.Builder(context, NotificationChannelsHelper.getCallChannelId(context))
                .setSmallIcon(R.drawable.ic_m_call_notification)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(NotificationCompat.BigTextStyle().bigText(message))
                .setCategory(NotificationCompat.CATEGORY_CALL)
                .setPriority(if (showHeadsUpDownload) NotificationCompat.PRIORITY_HIGH else NotificationCompat.PRIORITY_DEFAULT)
                .setOnlyAlertOnce(!showHeadsUpDownload)
                .setOngoing(true)
                .setAutoCancel(false)
                .setContentIntent(open)
                .addAction(
                    0, context.getString(R.string.notification_call_answer),
                    pendingIntent(context, REQUEST_ACCEPT, callIntent(context, phone, true))
                )
            // A call-waiting offer gets only the answer action.
            if (!isCallWaiting) {
                builder.addAction(
                    0, context.getString(R.string.notification_call_decline),
                    pendingIntent(context, REQUEST_DECLINE, callIntent(context, phone, false))
                )
            }
            // Only when fullScreen is set does the notification carry IncomingCallActivity as its
            // full-screen intent; the true argument marks that intent as high priority.
            if (fullScreen) {
                builder.setFullScreenIntent(pendingIntent(context, REQUEST_FULL_SCREEN, IncomingCallActivity.newIntent(context, notification)), true)
            }
            return builder.build()
        }

        /**
         * The call under way, shown while it lasts; tapping opens the dialpad.
         */
        @JvmStatic
        fun createInCallNotification(context: Context, title: String?, message: String?): android.app.Notification {
            // It uses the same flags as callIntent, so a MainActivity already on top receives the
            // intent through onNewIntent rather than as a new instance.
            val intent = Intent(context, MainActivity::class.java)
                .putExtra(PushNotificationsConstants.FROM_NOTIFICATION, true)
                .putExtra(PushNotificationsConstants.ACTION_TO_DIALPAD, true)
                .putExtra(NOTIFICATION_ID, CallNotificationsManager.IN_CALL_NOTIFICATION_ID)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            // The in-call channel has no sound, and the chronometer counts up from the
            // notification's time.
            return NotificationCompat.Builder(context, IN_CALL_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_m_call_notification)
                .setContentTitle(title)
                .setContentText(message)
                .setCategory(NotificationCompat.CATEGORY_CALL)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setOngoing(true)
                .setUsesChronometer(true)
                .setContentIntent(pendingIntent(context, REQUEST_IN_CALL, intent))
                .build()
        }

        /**
         * accept is null for opening only, true to answer and false to turn the call down.
         */
        private fun callIntent(context: Context, phone: String, accept: Boolean?): Intent {
            val intent = Intent(context, MainActivity::class.java)
                .putExtra(PushNotificationsConstants.FROM_NOTIFICATION, true)
                .putExtra(NOTIFICATION_ID, CallNotificationsManager.INCOMING_CALL_NOTIFICATION_ID)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            // Example: a tap on the notification body gives accept null, so only
            // FROM_INCOMING_CALL_ACTIVITY is set and no answer or decline is sent.
            if (accept == null) {
                intent.putExtra(PushNotificationsConstants.FROM_INCOMING_CALL_ACTIVITY, true)
            } else {
                // An empty phone becomes "-", so SERVER_ADDRESS is not an empty string.
                intent.putExtra(PushNotificationsConstants.ACTION_TO_DIALPAD, true)
                    .putExtra(PushNotificationsConstants.SERVER_ADDRESS, phone.ifEmpty { "-" })
                    .putExtra(PushNotificationsConstants.ACTION_CALL_ACCEPT, accept)
            }
            return intent
        }

        /**
         * FLAG_UPDATE_CURRENT refreshes the extras of a PendingIntent already held under the same
         * code, and FLAG_IMMUTABLE, required from API 31, keeps receivers from changing them.
         */
        private fun pendingIntent(context: Context, requestCode: Int, intent: Intent): PendingIntent =
            PendingIntent.getActivity(
                context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
    }
}
