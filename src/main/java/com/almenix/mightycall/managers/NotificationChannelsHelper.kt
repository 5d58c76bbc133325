package com.almenix.mightycall.managers

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.net.Uri
import androidx.core.app.NotificationManagerCompat
import androidx.preference.PreferenceManager
import com.almenix.mightycall.R
import com.almenix.mightycall.preferences.AppPrefs
import com.almenix.mightycall.util.Log

/**
 * Creates the call notification channels and reports the notification settings to analytics.
 */
object NotificationChannelsHelper {
    private const val TAG = "NotificationChannelsHelper"
    private const val CALL_CHANNEL_PREFIX = "CHANNEL_CALL_"

    /**
     * The id of the current call channel. Android fixes a channel's sound when it is created, so a
     * new ringtone needs a channel with a new id; the counter is kept in AppPrefs.callChannelId.
     */
    @JvmStatic
    fun getCallChannelId(context: Context): String =
        CALL_CHANNEL_PREFIX + appPrefs(context).callChannelId

    /**
     * Keeps the current incoming-call channel when it exists. Otherwise (first start, or deleted
     * after a ringtone change) a channel under the next id is created with the chosen ringtone.
     * The ongoing-call channel is silent.
     */
    @JvmStatic
    fun createCallNotificationsChannel(context: Context) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val appPrefs = appPrefs(context)
        if (notificationManager.getNotificationChannel(getCallChannelId(context)) == null) {
            appPrefs.callChannelId = appPrefs.callChannelId + 1
            val channel = NotificationChannel(getCallChannelId(context),
                context.getString(R.string.call_notifications_channel), NotificationManager.IMPORTANCE_HIGH)
            channel.setSound(getRingtone(appPrefs), AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build())
            channel.enableVibration(true)
            channel.lockscreenVisibility = android.app.Notification.VISIBILITY_PUBLIC
            notificationManager.createNotificationChannel(channel)
            Log.d(TAG, "Created call channel ${channel.id}")
        }
        val inCallChannel = NotificationChannel(NotificationHelper.IN_CALL_CHANNEL_ID,
            context.getString(R.string.in_call_notifications_channel), NotificationManager.IMPORTANCE_LOW)
        inCallChannel.setSound(null, null)
        notificationManager.createNotificationChannel(inCallChannel)
    }

    /**
     * Sends whether notifications are enabled, and each channel of the app on or off, as user
     * profile properties.
     */
    @JvmStatic
    fun sendInfoAboutNotificationChannels(context: Context) {
        val notificationManager = NotificationManagerCompat.from(context)
        val analytics = AnalyticsManager.getInstance()
        analytics.setUserProfile("Notifications enabled", notificationManager.areNotificationsEnabled().toString())
        for (channel in notificationManager.notificationChannels) {
            val enabled = channel.importance != NotificationManager.IMPORTANCE_NONE
            analytics.setUserProfile("Notification channel ${channel.name}", if (enabled) "On" else "Off")
        }
    }

    private fun appPrefs(context: Context) = AppPrefs(PreferenceManager.getDefaultSharedPreferences(context))

    /**
     * A stored ringtone that cannot be parsed falls back to the system default.
     */
    private fun getRingtone(appPrefs: AppPrefs): Uri {
        val storedRingtone = appPrefs.ringTone
        if (storedRingtone.isNotBlank()) {
            try {
                return Uri.parse(storedRingtone)
            } catch (e: Exception) {
                Log.d(TAG, "Ringtone: error ${e.message}")
            }
        }
        return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
    }
}
