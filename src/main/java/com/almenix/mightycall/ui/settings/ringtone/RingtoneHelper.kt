/*
 * Manages the app's call ringtone. It lists bundled and device ringtones, names a URI for display,
 * previews one sound at a time, and stores the chosen URI. The choice lives in AppPrefs as a URI
 * string. getRingtone reads it back and falls back to the system default ringtone, while
 * setRingtone writes it and then rebuilds the call notification channels. Previews share the
 * single nowPlaying field, so each new preview replaces the last one.
 */
package com.almenix.mightycall.ui.settings.ringtone

import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.media.Ringtone
import android.media.RingtoneManager
import android.net.Uri
import com.almenix.mightycall.MightyCallApplication
import com.almenix.mightycall.R
import com.almenix.mightycall.preferences.AppPrefs
import com.almenix.mightycall.util.Log
import com.almenix.mightycall.util.AppLogger

class RingtoneHelper {

    private val TAG = "RingtoneHelper"

    private val app: MightyCallApplication by lazy {
        MightyCallApplication.getInstance()
    }
    private val appPrefs: AppPrefs by lazy {
        AppPrefs(app.prefs)
    }

    /**
     * Holds the only preview. playRingtone stops it before replacing it, and stopPlaying stops it
     * without clearing the field.
     */
    private var nowPlaying: Ringtone? = null

    /**
     * Rebuilds the list on every call, in a fixed order. Any entry for which ringtoneFromResource
     * gives null is left out, so the list may hold fewer than 17 items.
     */
    fun getInternalRingtones(): List<InternalRingtone> {
        val list = ArrayList<InternalRingtone>()
        ringtoneFromResource(R.raw.default1, "Default")?.let { list.add(it) }
        ringtoneFromResource(R.raw.christmas_day, "Christmas Day \uD83C\uDF84")?.let { list.add(it) }
        ringtoneFromResource(R.raw.jingle_bells, "Jingle Bells \uD83E\uDDD1\u200D\uD83C\uDF84")?.let { list.add(it) }
        ringtoneFromResource(R.raw.bonus, "Bonus")?.let { list.add(it) }
        ringtoneFromResource(R.raw.crystal, "Crystal")?.let { list.add(it) }
        ringtoneFromResource(R.raw.desk_phone, "Desk phone")?.let { list.add(it) }
        ringtoneFromResource(R.raw.gladness, "Gladness")?.let { list.add(it) }
        ringtoneFromResource(R.raw.happy, "Happy")?.let { list.add(it) }
        ringtoneFromResource(R.raw.high, "High")?.let { list.add(it) }
        ringtoneFromResource(R.raw.joy, "Joy")?.let { list.add(it) }
        ringtoneFromResource(R.raw.low, "Low")?.let { list.add(it) }
        ringtoneFromResource(R.raw.marimba, "Marimba")?.let { list.add(it) }
        ringtoneFromResource(R.raw.mosquito, "Mosquito")?.let { list.add(it) }
        ringtoneFromResource(R.raw.river, "River")?.let { list.add(it) }
        ringtoneFromResource(R.raw.tictac, "Tic-tac")?.let { list.add(it) }
        ringtoneFromResource(R.raw.truephone, "True phone")?.let { list.add(it) }
        ringtoneFromResource(R.raw.vibro, "Vibro")?.let { list.add(it) }
        return list
    }

    /**
     * Bundled ringtones match by URI and return their plain name. Any other URI is looked up
     * through RingtoneManager and its title is formatted with R.string.from_device.
     */
    fun getRingtoneName(ringtoneUri: Uri): String {
        for (internalRingtone in getInternalRingtones()) {
            if (ringtoneUri == internalRingtone.uri) {
                return internalRingtone.name
            }
        }
        val ringtone = RingtoneManager.getRingtone(app, ringtoneUri)
        var title: String? = null
        if (ringtone != null) {
            title = ringtone.getTitle(app)
        }
        // A missing ringtone and a missing title both end as an empty string. Callers then get ""
        // rather than the from_device text wrapped around a blank title.
        if (title == null) {
            title = ""
        }
        return if (title.isBlank()) {
            ""
        } else app.getString(R.string.from_device, title)
    }

    /**
     * Returns null only when the cursor has no rows. If an exception occurs, it is printed and the
     * URIs gathered so far are returned, possibly none.
     */
    fun loadNativeRingtonesUris(activity: Activity): List<Uri>? {
        val role = RingtoneManager.TYPE_RINGTONE
        val list = arrayListOf<Uri>()
        try {
            val ringtoneManager = RingtoneManager(activity)
            ringtoneManager.setType(role)
            val cursor: Cursor = ringtoneManager.cursor
            if (cursor.count == 0 && !cursor.moveToFirst()) {
                cursor.close()
                return null
            }
            // When rows exist, the empty check above short-circuits and does not move the cursor,
            // so it still starts before the first row. For a three-row cursor, moveToNext visits
            // positions 0, 1 and 2 and yields three URIs.
            while (!cursor.isAfterLast && cursor.moveToNext()) {
                val uri: Uri = ringtoneManager.getRingtoneUri(cursor.position)
                list.add(uri)
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
        return list
    }

    /**
     * If RingtoneManager gives no ringtone for the URI, nowPlaying becomes null and nothing plays.
     * Errors are logged, not thrown.
     */
    fun playRingtone(uri: Uri) {
        try {
            if (nowPlaying != null) {
                nowPlaying?.stop()
            }
            nowPlaying = RingtoneManager.getRingtone(app, uri)
            nowPlaying?.play();
        } catch (e: Exception) {
            AppLogger.i("Error playing ringtone: ", e.message, TAG)
        }
    }

    fun setRingtone(ringtoneUri: Uri) {
        // The preference is written first, before the call channels are deleted and recreated.
        appPrefs.ringTone = ringtoneUri.toString()
        val notificationManager: NotificationManager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // delete the notification channel so we can recreate it with the new ringtone
        for (channel: NotificationChannel in notificationManager.notificationChannels) {
            // Matches by substring, so every channel whose ID contains this text is removed, not
            // only an exact match.
            if (channel.id.contains("CHANNEL_CALL")) {
                notificationManager.deleteNotificationChannel(channel.id)
                Log.d(TAG, "Removed channel with ID:${channel.id} and NAME:${channel.name}")
            }
        }
        app.callNotificationsManager.createChannels(app)
    }

    /**
     * Silences the deprecation warning for startActivityForResult.
     */
    @Suppress("DEPRECATION")
    fun openSystemRingtonePicker(activity: RingtoneActivity) {
        val uri = getRingtone()
        val selectorIntent = Intent(RingtoneManager.ACTION_RINGTONE_PICKER)
        selectorIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE)
        selectorIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Select Ringtone")
        selectorIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, uri)
        selectorIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false)
        selectorIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true)
        // The picked URI returns to the activity's onActivityResult under request code 999. The
        // picker hides the silent option and offers the system default.
        activity.startActivityForResult(selectorIntent, 999)
    }



    /**
     * Falls back to the system default ringtone URI when the stored preference is blank or fails
     * to parse. A parse failure is only logged.
     */
    fun getRingtone(): Uri {
        var defaultRingtone: Uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
        val storedRingtone = appPrefs.ringTone
        if (storedRingtone.isNotBlank()) {
            try {
                val storedUri = Uri.parse(storedRingtone)
                if (storedUri != null) {
                    defaultRingtone = storedUri
                    Log.d(TAG, "Ringtone: using custom $defaultRingtone")
                }
            } catch (e: Exception) {
                AppLogger.i("Ringtone: error ",e.message,TAG)
            }
        }
        return defaultRingtone
    }

    /**
     * Leaves nowPlaying set, so a later playRingtone stops it again before starting the new sound.
     */
    fun stopPlaying() {
        nowPlaying?.stop()
    }

}
