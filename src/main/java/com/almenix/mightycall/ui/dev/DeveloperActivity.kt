/*
 * Runs a screen whose buttons and switches trigger diagnostic actions: forcing an ANR, opening the
 * notification, configuration and speed test screens, logging device info, creating the contacts
 * sync account, syncing or deleting contacts, resolving a host, showing stored dates and resetting
 * the feedback prompt state. onCreate inflates the view binding, loads the default shared
 * preferences and wires every listener. The preferences must be assigned before the listeners and
 * DebugPrefs use them. Two switches mirror the LeakCanary and connection-info flags through
 * DebugPrefs, which is backed by the same preferences.
 */
package com.almenix.mightycall.ui.dev

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.database.sqlite.SQLiteException
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceManager
import com.almenix.mightycall.MightyCallApplication
import com.almenix.mightycall.R
import com.almenix.mightycall.configuration.PolicyManager
import com.almenix.mightycall.databinding.ActivityDeveloperBinding
import com.almenix.mightycall.dev.ConfigureLeakCanary
import com.almenix.mightycall.managers.ContactsManager
import com.almenix.mightycall.managers.ContactsSyncManager
import com.almenix.mightycall.network.api.MobileAPI
import com.almenix.mightycall.preferences.DebugPrefs
import com.almenix.mightycall.preferences.Preferences
import com.almenix.mightycall.ui.dialogues.DialogHelper
import com.almenix.mightycall.util.ANR
import com.almenix.mightycall.util.Log
import com.almenix.mightycall.util.TimeHelper
import java.util.Locale

class DeveloperActivity : AppCompatActivity() {
    private var bind: ActivityDeveloperBinding? = null
    /**
     * Blocks repeated taps on the configuration button. It is set on each tap and cleared 700 ms
     * later on the main looper.
     */
    private var isClicked = false
    private lateinit var preferences: SharedPreferences
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bind = ActivityDeveloperBinding.inflate(layoutInflater)
        preferences = PreferenceManager.getDefaultSharedPreferences(this)

        bind?.let { binding ->
            setContentView(binding.root)

            binding.btnForceAnr.setOnClickListener {
                ANR.forceANR()
            }

            binding.btnNotification.setOnClickListener {
                startActivity(Intent(this, NotificationTestActivity::class.java))
            }

            binding.buttonDeviceInfo.setOnClickListener {
                deviceInfoLog()
            }

            // The first dialog is shown before the account is created, so it appears whatever
            // createAccount returns. On success, a second identical dialog follows when the
            // contacts manager is unlimited; otherwise a contact-limit toast is shown.
            binding.createAccountBtn.setOnClickListener {
                val androidContactsSyncManager = ContactsSyncManager(this)
                val contactsManager = ContactsManager(this)
                var dialogTitle = getString(R.string.ContactsSync_ServiceName, PolicyManager.appName)
                var dialogMsg = getString(R.string.ContactsSync_TurnSync, PolicyManager.appName)
                var buttonPositiveLabel = getString(R.string.ContactsSync_TurnSyncPositive)

                DialogHelper.showDialog(this, dialogTitle, dialogMsg, buttonPositiveLabel, false, null) { dialog, _ -> dialog.dismiss() }
                if (androidContactsSyncManager.createAccount()) {
                    if (contactsManager.isUnlimited) {
                        dialogTitle = getString(R.string.ContactsSync_ServiceName, PolicyManager.appName)
                        dialogMsg = getString(R.string.ContactsSync_TurnSync, PolicyManager.appName)
                        buttonPositiveLabel = getString(R.string.ContactsSync_TurnSyncPositive)

                        DialogHelper.showDialog(this, dialogTitle, dialogMsg, buttonPositiveLabel, false, null) { dialog, _ -> dialog.dismiss() }
                    } else {
                        Toast.makeText(applicationContext, getString(R.string.ContactsSync_ContactLimitMsg, PolicyManager.appName), Toast.LENGTH_SHORT).show()
                    }
                }
            }

            binding.syncBtn.setOnClickListener {
                val androidContactsSyncManager = ContactsSyncManager(this)
                // Syncing runs on a new plain thread, which keeps the contact read and write off
                // the main thread.
                val t = Thread { syncContactsInBackground(androidContactsSyncManager) }
                t.start()
            }

            binding.buttonDeleteMcContacts.setOnClickListener {
                MightyCallApplication.getInstance().contactsManager.deleteAllContacts()
            }

            binding.buttonRequest.setOnClickListener {
                MobileAPI.getInstance().resolveURL("prm.ft1.service.example")
            }

            binding.buttonDate.setOnClickListener {
                val preferences = getSharedPreferences("DATE_AND_TIME", Context.MODE_PRIVATE)
                val date = TimeHelper.getCurrentDateAndTime("yyyy-MM-dd'T'HH:mm:ss", TimeHelper.DEFAULT_TIME_ZONE, Locale.US)

                Toast.makeText(this@DeveloperActivity, date, Toast.LENGTH_LONG).show()
                // Returns null when no first login was stored under this key in the DATE_AND_TIME
                // file, which is separate from the default preferences.
                val firstLoginDateAndTime = preferences.getString("first_log_in_date_and_time", null)
                Toast.makeText(this@DeveloperActivity, firstLoginDateAndTime, Toast.LENGTH_LONG).show()
            }

            // Resets the stored feedback dialog state
            binding.buttonRateBottomSheet.setOnClickListener {
                // Each setter receives its own editor from edit(). Together they clear the
                // submitted flag and zero the start time, the impression count and the last-show
                // time.
                Preferences.setFeedbackDialogSubmit(preferences.edit(), false)
                Preferences.setAppStartTime(preferences.edit(), 0)
                Preferences.setDialogImpressionsNumber(preferences.edit(), 0)
                Preferences.setLastFeedbackShow(preferences.edit(), 0)
            }

            binding.buttonOpenCurrentConfiguration.setOnClickListener {
                if (!isClicked) {
                    startActivity(Intent(
                        this, CurrentConfigurationActivity::class.java
                    ))
                }
                isClicked = true

                // Reset the flag after a short delay
                Handler(Looper.getMainLooper()).postDelayed(Runnable { isClicked = false }, 700)
            }

            val prefs = DebugPrefs(preferences)

            // LeakCanary
            binding.swLeakCanary.isChecked = ConfigureLeakCanary.isLeakCanaryEnabled()
            binding.swLeakCanary.setOnClickListener {
                ConfigureLeakCanary.switchLeakCanary(binding.swLeakCanary.isChecked)
                // Stores the state read back from ConfigureLeakCanary after the switch, not the
                // switch value itself.
                prefs.leakCanaryEnabled = ConfigureLeakCanary.isLeakCanaryEnabled()
            }

            // Connection info
            binding.swConnectionInfo.isChecked = prefs.connectionInfoEnabled
            binding.swConnectionInfo.setOnClickListener {
                // Only the stored flag changes here; the switch's checked state is taken from the
                // preferences once, in onCreate.
                prefs.connectionInfoEnabled = binding.swConnectionInfo.isChecked
            }

            binding.btnSpeedtest.setOnClickListener {
                startActivity(Intent(this, SpeedTestActivity::class.java))
            }
        }
    }

    /**
     * Writes the build fingerprint, model, board, manufacturer, hardware, host, brand, device and
     * product, each as a separate debug line under the DEVELOPER tag.
     */
    private fun deviceInfoLog() {
        Log.d("DEVELOPER", Build.FINGERPRINT)
        Log.d("DEVELOPER", Build.MODEL)
        Log.d("DEVELOPER", Build.BOARD)
        Log.d("DEVELOPER", Build.MANUFACTURER)
        Log.d("DEVELOPER", Build.HARDWARE)
        Log.d("DEVELOPER", Build.HOST)
        Log.d("DEVELOPER", Build.BRAND)
        Log.d("DEVELOPER", Build.DEVICE)
        Log.d("DEVELOPER", Build.PRODUCT)
    }

    /**
     * Passes every contact held by the application's contacts manager, with 9999 as the second
     * argument. Only SQLiteException is caught and printed; any other exception ends the worker
     * thread.
     */
    private fun syncContactsInBackground(androidContactsSyncManager: ContactsSyncManager) {
        try {
            androidContactsSyncManager.syncContacts((application as MightyCallApplication).contactsManager.contacts, 9999)
        } catch (e: SQLiteException) {
            e.printStackTrace()
        }
    }
}
