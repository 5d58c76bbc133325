/*
 * Groups small device and app utilities in one singleton backed by the lazily fetched
 * MightyCallApplication: proximity wake-lock handling, version and device strings, a diagnostics
 * map, a lock-screen test and a short vibration. The two proximity methods work as a pair:
 * activate returns a newly acquired lock or null, and the caller later passes that lock to
 * deactivate. Because deactivate always returns null, the caller can release the lock and clear
 * its own reference in one assignment.
 */
package com.almenix.mightycall.util

import android.app.KeyguardManager
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.os.PowerManager
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import androidx.preference.PreferenceManager
import com.almenix.mightycall.MightyCallApplication
import com.almenix.mightycall.managers.push.aws.AWSStorage
import com.almenix.mightycall.preferences.Preferences
import com.almenix.mightycall.util.ext.capitalize
import java.util.HashMap
import com.almenix.mightycall.util.AppLogger

object AppHelper {

    @Suppress("unused")
    private const val TAG = "AppHelper"

    /**
     * Resolved on first use, so the application instance must exist before any helper that reads
     * it is called.
     */
    private val application: MightyCallApplication by lazy { MightyCallApplication.getInstance() }

    fun deactivateProximityScreenOffWakeLock(wakeLock: PowerManager.WakeLock?): PowerManager.WakeLock? {
        wakeLock?.apply {
            if (isHeld)
                release()
        }
        return null
    }

    fun activateProximityScreenOffWakeLock(powerManager: PowerManager?): PowerManager.WakeLock? {
        powerManager?.let {
            val proximityWakeLock =
                it.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "almenix: almenix_proximity")
            // A newly created lock is not held, so this branch runs whenever powerManager is
            // non-null; a null powerManager makes the method return null.
            if (!proximityWakeLock.isHeld) {
                /*
                 If not released earlier, the wake lock
                 is released automatically after 5 min.
                 */
                proximityWakeLock.acquire(5 * 60 * 1000L)
                return proximityWakeLock
            }
        }
        return null
    }

    fun getAndroidVersion(): String {
        val release = Build.VERSION.RELEASE
        return "Android SDK: " + Build.VERSION.SDK_INT + " (" + release + ")"
    }

    fun getVersionName(): String {
        try {
            val pInfo = application.packageManager.getPackageInfo(application.packageName, 0)
            return pInfo.versionName
        } catch (e1: PackageManager.NameNotFoundException) {
            e1.printStackTrace()
        }
        // Returns "0" when the package lookup throws NameNotFoundException.
        return "0"
    }

    val deviceName: String
        get() {
            val manufacturer = Build.MANUFACTURER
            val model = Build.MODEL
            // The check is case-sensitive. Example: manufacturer "Google" with model "Google
            // Pixel" yields just the model, while model "Pixel 7" yields "Google Pixel 7".
            return if (model.startsWith(manufacturer)) {
                model.capitalize()
            } else {
                manufacturer.capitalize() + " " + model
            }
        }

    val diagInfoHash: HashMap<String, String>
        get() {

            // A new map is built on every read, so callers can change it freely and each read
            // reflects current state.
            val diagInfoHash = HashMap<String, String>()

            val sp: SharedPreferences? = PreferenceManager.getDefaultSharedPreferences(application.applicationContext)

            diagInfoHash["SIP"] = application.sipManager.diagInfoString
            diagInfoHash["Notifications"] = AWSStorage.diagInfoString
            diagInfoHash["Last Call"] = Preferences.getLastCallStats(sp)
            diagInfoHash["Sync Contacts"] = if (application.syncManager.isAccountAvailable) "on" else "off"

            return diagInfoHash
        }


    fun isLockedScreen(): Boolean {
        val km: KeyguardManager = application.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
        val pm: PowerManager = application.getSystemService(Context.POWER_SERVICE) as PowerManager
        // A screen that is off but not locked still counts as locked, because only interactivity
        // is checked there.
        return km.isKeyguardLocked || !pm.isInteractive
    }

    fun vibrate(milliseconds: Long) {

        try {
            // API 31 and up gets the default vibrator from VibratorManager; older versions use the
            // deprecated VIBRATOR_SERVICE.
            val v = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                val vibratorManager =
                    application.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager
                vibratorManager.defaultVibrator
            }
            else {
                @Suppress("DEPRECATION")
                application.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            }

            // API 29 and up plays a predefined click and ignores milliseconds. API 27–28 plays a
            // one-shot of that length at default amplitude, and API 26 and below use the legacy
            // call. Example: vibrate(50) gives a 50 ms buzz on API 28 but a click on API 33.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    v.vibrate(VibrationEffect.createPredefined(VibrationEffect.EFFECT_CLICK))
                } else {
                    v.vibrate(VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE))
                }
            } else {
                v.vibrate(milliseconds)
            }
        } catch (e: Exception) {
            AppLogger.i("Vibration error: ", e.message, TAG)
        }
    }
}
