/*
 * Builds the mobile settings section as a Compose function. It reads the view model's state flows
 * and the permission model's LiveData as state, then shows a title followed by a row for each
 * setting. Most rows open a child activity through startChildActivity, but only when an activity
 * was passed, and each row records an analytics event. Some rows appear only when
 * ConfigurationManager flags allow. The last row opens no screen; it reconnects the user and
 * re-registers the push endpoint.
 */
package com.almenix.mightycall.ui.settings

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.res.stringResource

import android.content.Intent

import com.android.volley.NetworkError
import com.almenix.mightycall.MightyCallApplication
import com.almenix.mightycall.R
import com.almenix.mightycall.configuration.ConfigurationManager
import com.almenix.mightycall.configuration.PolicyManager
import com.almenix.mightycall.managers.AnalyticsManager
import com.almenix.mightycall.managers.ProfileManager
import com.almenix.mightycall.managers.push.aws.AWSManager
import com.almenix.mightycall.notifications.NotificationInternalHelper
import com.almenix.mightycall.routing.Router
import com.almenix.mightycall.ui.MainActivity
import com.almenix.mightycall.ui.permissions.PermissionViewModel
import com.almenix.mightycall.ui.settings.pushnotifications.PushNotificationsActivity
import com.almenix.mightycall.ui.settings.ringtone.RingtoneActivity
import com.almenix.mightycall.ui.settings.ringtone.RingtoneHelper
import com.almenix.mightycall.ui.settings.thememode.ThemeActivity
import com.almenix.mightycall.util.ext.isNetworkAvailable

@Composable
fun SettingsMobile(activity: SettingsActivity? =null, viewModel: SettingsViewModel, permissionModel: PermissionViewModel) {

    // Each collected value triggers recomposition when its flow emits, so the row details below
    // stay current.
    val ringtone by viewModel.ringtone.collectAsState()
    val contacts by viewModel.contacts.collectAsState()
    val notifications by viewModel.notifications.collectAsState()
    val storage by viewModel.storage.collectAsState()
    val thememode by viewModel.themeMode.collectAsState()

    // observeAsState yields null until the LiveData has a value, which is why the permissions row
    // handles null for both of these.
    val isAllGranted by permissionModel.isAllGranted.observeAsState()
    val permissionsString by permissionModel.permissionsString.observeAsState()

    val dontShowRingtoneBullet by viewModel.dontShowRingtoneBullet.collectAsState()

    SettingsTitle(stringResource(R.string.settings_title))

    if (ConfigurationManager.isSyncAvailable) {
        SettingsItem(
            caption = MightyCallApplication.getInstance().getString(R.string.settings_contact_sync, PolicyManager.appName),
            details = contacts
        ) {
            // Contacts
            if (activity != null) { startChildActivity(activity, Intent(activity, SyncContactsActivity::class.java)) }
            AnalyticsManager.getInstance().record("MightyCall_Contacts", "UI", "Settings")
        }
    } else {
        // This runs during composition, so it repeats on every recomposition while sync is off.
        // The isAccountAvailable check limits removal to when an account still exists. The saved
        // account is cleared only in the callback, after removal finishes.
        val syncManager = MightyCallApplication.getInstance().syncManager
        if (syncManager?.isAccountAvailable == true) {
            syncManager.removeAccountAsync {
                syncManager.saveUserAccount(null)
            }
        }
    }

    if (ConfigurationManager.messageIsMmsSupported) {
        SettingsItem(caption = stringResource(id = R.string.storage), details = storage) {
            // Storage
            if (activity != null) { startChildActivity(activity, Intent(activity, StorageActivity::class.java)) }
            AnalyticsManager.getInstance().record("MightyCall_Storage", "UI", "Settings")
        }
    }

    val defaultRingtone = stringResource(R.string.default_ringtone)
    val uri = ringtone
    // With no stored ringtone URI, the row shows the localized default name instead of asking
    // RingtoneHelper.
    val ringtoneName = if (uri != null) RingtoneHelper().getRingtoneName(uri) else defaultRingtone

    SettingsItem(stringResource(R.string.settings_ringtone), ringtoneName, !dontShowRingtoneBullet) {
        if (activity != null) {
            startChildActivity(activity, Intent(activity, RingtoneActivity::class.java))
            // Setting this flag hides the ringtone bullet for good once the user has opened the
            // ringtone screen.
            viewModel.setDontShowRingtoneBullet(true)
            AnalyticsManager.getInstance().record("Ringtone", "UI", "Settings")
        }
    }

    SettingsItem(stringResource(R.string.settings_notifications), notifications,) {
        // Notifications
        if (activity != null) { startChildActivity(activity, Intent(activity, PushNotificationsActivity::class.java)) }
        AnalyticsManager.getInstance().record("Notifications", "UI", "Settings")
    }

    // Details stay empty until permissionsString arrives. The bullet shows while isAllGranted is
    // false or still null, so an unknown state counts as not granted.
    SettingsItem(stringResource(R.string.settings_permissions),
        permissionsString?: "",
        isAllGranted != true) {
        if (activity != null) { startChildActivity(activity, Intent(activity, PermissionsActivity::class.java)) }
        AnalyticsManager.getInstance().record("Permissions", "UI", "Settings")
    }

    SettingsItem(stringResource(R.string.theme_title), thememode) {
        if (activity != null) { startChildActivity(activity, Intent(activity, ThemeActivity::class.java)) }
        AnalyticsManager.getInstance().record("Theme", "UI", "Settings")
    }

    SettingsItem(stringResource(R.string.dialing_settings)) {
        if (activity != null) { startChildActivity(activity, Intent(activity, DialingSettingsActivity::class.java)) }
        AnalyticsManager.getInstance().record("Dialing_Settings", "UI", "Settings")
    }

    SettingsItem(stringResource(R.string.force_reconnect)) {
        val app = MightyCallApplication.getInstance()
        if (activity != null) {
            // When offline, it shows a network error and returns before any reconnect work. With a
            // null activity this check is skipped.
            if (!activity.isNetworkAvailable()) {
                NotificationInternalHelper.showNetworkError(activity, NetworkError())
                return@SettingsItem
            }
        }
        if (activity != null) {
            ProfileManager.updateUser(activity)
            val refreshEndpoint = ProfileManager.reconnectUser(true)
            // This shadows the activity parameter with the currently routed activity; only a
            // MainActivity carries the notification manager used here.
            val activity = Router.getActivity()
            if (activity != null && activity is MainActivity) {
                // Only when reconnectUser returns true is the endpoint recreated, and an
                // AWSManager is created first if none exists. register runs in either case.
                if (refreshEndpoint) {
                    if (activity.notificationManager == null)
                        activity.notificationManager = AWSManager()

                    activity.notificationManager?.recreateEndpoint()
                }
                activity.notificationManager?.register()
            }
        }
        // This stores the current endpoint value back through the setter and runs even without an
        // activity.
        app.setAWSEndpoint(app.getAWSEndpoint())
        if (activity != null) {
            val msg = app.getString(R.string.endpoint_refreshed)
            NotificationInternalHelper.showCroutonSuccess(activity, msg)
        }
        AnalyticsManager.getInstance().record("Reconnect", "UI", "Settings")
    }
}
