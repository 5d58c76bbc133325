/*
 * Holds the state behind the settings screen as read-only StateFlows, each backed by a private
 * MutableStateFlow that only this class writes. Only the dev-mode flow is filled at construction,
 * from the shared preferences through AppPrefs. The others start at an empty string, false or null
 * and keep that value until the matching update method runs, so the screen must call those
 * updaters before it relies on them. Setters and toggles write to the backing store first and then
 * push the value into the flow, either directly or by re-reading through an updater. All display
 * text comes from string resources of the application context.
 */
package com.almenix.mightycall.ui.settings

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.Uri
import androidx.lifecycle.ViewModel
import com.almenix.mightycall.R
import com.almenix.mightycall.configuration.ConfigurationManager
import com.almenix.mightycall.managers.ContactsSyncManager
import com.almenix.mightycall.managers.PermissionsManager
import com.almenix.mightycall.preferences.AppPrefs
import com.almenix.mightycall.preferences.DarkMode
import com.almenix.mightycall.preferences.Preferences
import com.almenix.mightycall.preferences.storage.StorageManager
import com.almenix.mightycall.ui.settings.pushnotifications.PushNotificationsSettingsManager
import com.almenix.mightycall.ui.settings.ringtone.RingtoneHelper
import com.almenix.mightycall.ui.settings.thememode.ThemeViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import javax.inject.Inject

@HiltViewModel
class SettingsViewModel @Inject constructor(
    @ApplicationContext private val appContext: Context,
    private val prefs: SharedPreferences,
    private val configManager: ConfigurationManager,
    private val contactsSyncManager: ContactsSyncManager,
    private val storageManager: StorageManager
) : ViewModel() {

    private val TAG: String = "SettingsViewModel"

    private val appPrefs = AppPrefs(prefs)

    private val mDevMode = MutableStateFlow(appPrefs.devMode)
    val devMode = mDevMode.asStateFlow()

    private val mRingtone = MutableStateFlow<Uri?>(null)
    private val mContacts = MutableStateFlow("")
    private val mNotifications = MutableStateFlow("")
    private val mStorage = MutableStateFlow("")
    private val mThemeMode = MutableStateFlow("")

    //  no mode set by default
    private val mIsDarkMode = MutableStateFlow<Boolean?>(null)

    private val mConfigTestMode = MutableStateFlow(false)
    private val mSendToMixpanel = MutableStateFlow(false)
    private val mDontShowWhatsNewBullet = MutableStateFlow(false)
    private val mDontShowRingtoneBullet = MutableStateFlow(false)

    val ringtone = mRingtone.asStateFlow()
    val contacts = mContacts.asStateFlow()
    val notifications = mNotifications.asStateFlow()
    val storage = mStorage.asStateFlow()
    val themeMode = mThemeMode.asStateFlow()
    val isDarkMode = mIsDarkMode.asStateFlow()

    val configTestMode = mConfigTestMode.asStateFlow()
    val sendToMixpanel = mSendToMixpanel.asStateFlow()
    val dontShowWhatsNewBullet = mDontShowWhatsNewBullet.asStateFlow()
    val dontShowRingtoneBullet = mDontShowRingtoneBullet.asStateFlow()


    /**
     * Writes the same value to the preference and the flow, which keeps the two in step.
     */
    fun setDevMode(devMode: Boolean) {
        appPrefs.devMode = devMode
        this.mDevMode.value = devMode
    }

    fun setDontShowRingtoneBullet(value: Boolean) {
        appPrefs.doNotShowRingtoneBullet = value
        this.mDontShowRingtoneBullet.value = value
    }

    fun setDontShowWhatsNewBullet(value: Boolean) {
        appPrefs.doNotShowWhatsNewBullet = value
        this.mDontShowWhatsNewBullet.value = value
    }

    /**
     * The new value flips the flow, not the stored setting, and is then re-read from the
     * configuration manager. If updateConfigTestMode was never called, the flow is still false, so
     * the first toggle requests true whatever the manager holds.
     */
    fun toggleConfigTestMode() {
        val mode = !mConfigTestMode.value
        configManager.setConfigTestMode(mode)
        updateConfigTestMode()
    }

    var devClicks: Int = 0
        get() = field
        set(value) { field = value }

    /**
     * Flips the stored preference rather than the flow and mirrors the result into the flow; for
     * example, a stored false becomes true in both.
     */
    fun toggleDevMode() {
        val newMode = !appPrefs.devMode
        appPrefs.devMode = newMode
        mDevMode.value = newMode
    }

    /**
     * Saves the negation of the stored flag through a new editor, then refreshes the flow by
     * reading the preferences again rather than setting it directly.
     */
    fun toggleSendToMixPanel() {
        val status = Preferences.getStatusOfSendingEventsToTheMixpanel(prefs)
        Preferences.setStatusOfSendingEventsToTheMixpanel(prefs.edit(), !status)
        updateSendToMixPanel()
    }

    /**
     * Fills this package's version name into the app_version_info template. If the package manager
     * cannot find the package, the result is an empty string rather than an exception.
     */
    fun getVersionInfo(): String {
        return try {
            val packageInfo = appContext.packageManager.getPackageInfo(appContext.packageName, 0)
            appContext.getString(R.string.app_version_info).format(packageInfo.versionName)
        } catch (e: PackageManager.NameNotFoundException) {
            ""
        }
    }

    /**
     * Reloads both bullet flags from AppPrefs, so the flows pick up stored values that were not
     * set through this instance's setters.
     */
    fun updateBullets() {
        mDontShowWhatsNewBullet.value = appPrefs.doNotShowWhatsNewBullet
        mDontShowRingtoneBullet.value = appPrefs.doNotShowRingtoneBullet
    }

    fun updateConfigTestMode() {
        mConfigTestMode.value = configManager.getConfigTestMode()
    }

    fun updateContacts() {
        // The checks run in order, so an active sync is reported even when the contacts permission
        // is denied. The enabled message shows only when no sync is running and the permission is
        // granted.
        val descr = if (contactsSyncManager.isSyncActive()) {
            appContext.getString(R.string.msg_synchronizing_contacts)
        } else if (!PermissionsManager.getPermissionStatus(appContext, PermissionsManager.Permissions.CONTACTS)) {
            appContext.getString(R.string.msg_permission_denied)
        } else {
            appContext.getString(R.string.msg_permission_enabled)
        }
        mContacts.value = descr
    }

    fun updateNotifications() {
        val descr = if (PushNotificationsSettingsManager().getPushNotificationsStatus()) {
            appContext.getString(R.string.settings_notifications_permission)
        } else {
            appContext.getString(R.string.settings_notifications_enable)
        }
        mNotifications.value = descr
    }

    fun updateRingtone() {
        mRingtone.value = RingtoneHelper().getRingtone()
    }

    fun updateSendToMixPanel() {
        val status = Preferences.getStatusOfSendingEventsToTheMixpanel(prefs)
        mSendToMixpanel.value = status
    }

    fun updateStorage() {
        val storage = storageManager.getStorageSize()
        mStorage.value = storage
    }

    fun updateThemeMode() {
        // The name is looked up from the raw stored int. The dark state is computed from the
        // nullable DarkMode that fromInt returns, and that value is passed on even when it is
        // null.
        val darkModeInt: DarkMode? = DarkMode.fromInt(appPrefs.uiTheme)
        mThemeMode.value = DarkMode.getName(appPrefs.uiTheme)

        mIsDarkMode.value = ThemeViewModel.getDarkModeState(darkModeInt)
    }
}
