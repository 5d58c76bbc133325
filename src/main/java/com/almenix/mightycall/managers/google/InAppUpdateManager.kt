/*
 * Runs the Play Store flexible in-app update flow for one activity. Construction creates the
 * AppUpdateManager, registers this object as its install-state listener and asks for update info;
 * if a flexible update is available and the rejection cooldown allows, the flow is launched. The
 * activity must pass its results to onActivityResult, which stores whether and when the user
 * declined for later cooldown checks. When a download finishes, onStateUpdate shows a crouton that
 * completes the install, and the listener is unregistered once INSTALLED arrives.
 */
package com.almenix.mightycall.managers.google

import android.app.Activity
import android.content.IntentSender
import android.content.SharedPreferences
import android.view.View
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.almenix.mightycall.R
import com.almenix.mightycall.configuration.ConfigurationManager
import com.almenix.mightycall.managers.AnalyticsManager
import com.almenix.mightycall.notifications.NotificationInternalHelper
import com.almenix.mightycall.preferences.Preferences
import com.almenix.mightycall.util.Log
import java.util.Locale
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class InAppUpdateManager @Inject constructor(activity: Activity, preferences: SharedPreferences) : InstallStateUpdatedListener {
    private val appUpdateManager: AppUpdateManager
    private val activity: Activity
    private val preferences: SharedPreferences
    /**
     * Only DOWNLOADED and INSTALLED lead to action; every other status is just logged.
     */
    override fun onStateUpdate(state: InstallState) {
        when (state.installStatus()) {
            InstallStatus.UNKNOWN -> Log.d(TAG, "InstallStateUpdatedListener: InstallStatus.UNKNOWN")
            InstallStatus.PENDING -> Log.d(TAG, "InstallStateUpdatedListener: InstallStatus.PENDING")
            InstallStatus.DOWNLOADING -> Log.d(TAG, "InstallStateUpdatedListener: InstallStatus.DOWNLOADING")
            InstallStatus.DOWNLOADED -> {
                Log.d(TAG, "InstallStateUpdatedListener: InstallStatus.DOWNLOADED")
                showCompleteUpdateDialog()
            }
            InstallStatus.INSTALLING -> Log.d(TAG, "InstallStateUpdatedListener: InstallStatus.INSTALLING")
            InstallStatus.INSTALLED -> {
                Log.d(TAG, "InstallStateUpdatedListener: InstallStatus.INSTALLED")
                // After installation the manager unregisters itself, so no further state changes
                // reach this object.
                removeInstallStateUpdateListener()
            }
            InstallStatus.FAILED -> Log.d(TAG, "InstallStateUpdatedListener: InstallStatus.FAILED")
            InstallStatus.CANCELED -> Log.d(TAG, "InstallStateUpdatedListener: InstallStatus.CANCELED")
            else -> Log.d(TAG, "InstallStateUpdatedListener: InstallStatus.OTHER")
        }
    }

    private fun setUpdateListeners() {
        appUpdateManager.registerListener(this)
    }

    private fun showCompleteUpdateDialog() {
        // The button calls completeUpdate, which installs the downloaded update and restarts the
        // app.
        NotificationInternalHelper.showCroutonInfo(activity,
                activity.getString(R.string.appUpdateDownloadedMessage),
                View.OnClickListener { appUpdateManager.completeUpdate() },
                null,
                activity.getString(R.string.restartButton).uppercase(Locale.ROOT),
                activity.getString(R.string.updateTitle))
    }

    private fun checkUpdate() {
        // The info request is asynchronous; the decision below runs only in the success listener,
        // after the constructor has returned.
        val task = appUpdateManager.appUpdateInfo
        task.addOnSuccessListener { appUpdateInfo ->
            var startFlexibleUpdate = false
            val updateAvailability = appUpdateInfo.updateAvailability()
            // A flexible update starts only when one is available, the flexible type is allowed
            // and needToShowInAppUpdateDialog passes; otherwise an update already downloaded
            // earlier gets the restart prompt instead.
            if (updateAvailability == UpdateAvailability.UPDATE_AVAILABLE && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                Log.d(TAG, "In-App Update - UPDATE_AVAILABLE")
                if (needToShowInAppUpdateDialog()) {
                    startFlexibleUpdate = true
                }
            } else if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                showCompleteUpdateDialog()
            }
            if (startFlexibleUpdate) {
                startFlexibleUpdateFlowForResult(appUpdateInfo, activity)
            }
            if (updateAvailability == UpdateAvailability.UPDATE_NOT_AVAILABLE) {
                Log.d(TAG, "In-App Update - UPDATE_NOT_AVAILABLE")
            }
        }
    }

    /**
     * Returns true when the user never declined. After a decline it returns false while the
     * cooldown runs: isDialogShowDurationExpired is true while the last prompt is newer than the
     * configured number of days. Example with a 3-day setting: declined 1 day ago gives 86,400,000
     * < 259,200,000, so false; declined 4 days ago, or a stored time of 0, gives true.
     */
    private fun needToShowInAppUpdateDialog(): Boolean {
        val shouldShow: Boolean
        val isInAppUpdateRejected = Preferences.getInAppUpdateRejectedState(preferences)
        shouldShow = if (isInAppUpdateRejected) {
            val currentTimeInMills = System.currentTimeMillis()
            val lastInAppUpdateShowTime = Preferences.getLastInAppUpdateShow(preferences)
            val inAppUpdateRequestDuration = TimeUnit.DAYS.toMillis(ConfigurationManager.inAppUpdateRequestDuration.toLong())
            val isDialogShowDurationExpired: Boolean = (lastInAppUpdateShowTime > 0 && currentTimeInMills - lastInAppUpdateShowTime < inAppUpdateRequestDuration)
            !isDialogShowDurationExpired
        } else {
            true
        }
        return shouldShow
    }

    private fun startFlexibleUpdateFlowForResult(appUpdateInfo: AppUpdateInfo, activity: Activity) {
        startUpdateFlowForResult(appUpdateInfo, AppUpdateType.FLEXIBLE, activity, FLEXIBLE_UPDATE_REQUEST_CODE)
    }

    /**
     * A SendIntentException is only printed; the flow then does not start and no further step
     * follows here.
     */
    private fun startUpdateFlowForResult(appUpdateInfo: AppUpdateInfo, appUpdateType: Int, activity: Activity, requestCode: Int) {
        try {
            Log.d(TAG, "In-App Update - Start Update Flow For Result")
            appUpdateManager.startUpdateFlowForResult(appUpdateInfo, appUpdateType, activity, requestCode)
        } catch (e: IntentSender.SendIntentException) {
            e.printStackTrace()
        }
    }

    /**
     * Results with other request codes are ignored. Accepting clears the rejected flag and resets
     * the last-show time to 0, so later checks are not throttled; cancelling sets the flag and
     * stores the current time, which starts the cooldown in needToShowInAppUpdateDialog.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int) {
        if (requestCode == FLEXIBLE_UPDATE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                Log.d(TAG, "In-App Update success - user has accepted the update! Result Code: $resultCode")
                AnalyticsManager.getInstance().record(ACCEPT_CALLBACK, CATEGORY, SCREEN)
                Preferences.setInAppUpdateRejectedState(preferences.edit(), false)
                Preferences.setLastInAppUpdateShow(preferences.edit(), 0)
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Log.d(TAG, "In-App Update - user has denied or canceled the update! Result Code: $resultCode")
                AnalyticsManager.getInstance().record(REJECT_CALLBACK, CATEGORY, SCREEN)
                Preferences.setInAppUpdateRejectedState(preferences.edit(), true)
                Preferences.setLastInAppUpdateShow(preferences.edit(), System.currentTimeMillis())
            } else {
                Log.d(TAG, "Update Failed! Result Code: $resultCode")
                // Any other result code, including RESULT_IN_APP_UPDATE_FAILED, queries the update
                // info again, which can relaunch the flow.
                checkUpdate()
            }
            // This check is separate from the chain above, so a failed result is both rechecked
            // and logged twice.
            if (resultCode == RESULT_IN_APP_UPDATE_FAILED) {
                Log.d(TAG, "In-App Update - Some other error prevented either the user from providing consent or the update from proceeding")
            }
        }
    }

    /**
     * Public counterpart of setUpdateListeners, letting the owner detach the listener before
     * INSTALLED arrives.
     */
    fun removeInstallStateUpdateListener() {
        appUpdateManager.unregisterListener(this)
    }

    companion object {
        private const val TAG = "InAppUpdateManager"
        /**
         * Tags the launched flow so onActivityResult can pick out its result.
         */
        private const val FLEXIBLE_UPDATE_REQUEST_CODE = 324
        private const val RESULT_IN_APP_UPDATE_FAILED = 1
        private const val CATEGORY = "UI"
        private const val SCREEN = "InAppPopup"
        private const val ACCEPT_CALLBACK = "InApp_Popup_Update"
        private const val REJECT_CALLBACK = "InApp_Popup_No"
    }

    /**
     * Declared last but runs at construction; activity and preferences must be assigned before
     * checkUpdate, whose success callback reads both, and the listener is registered before the
     * first check runs.
     */
    init {
        this.activity = activity
        this.preferences = preferences
        appUpdateManager = AppUpdateManagerFactory.create(activity)
        setUpdateListeners()
        checkUpdate()
        Log.d(TAG, "InAppUpdateManager INIT")
    }
}
