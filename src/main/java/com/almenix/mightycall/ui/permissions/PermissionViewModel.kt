/*
 * Holds the grant state of three permission groups (calls, contacts and notifications) as LiveData
 * for the permissions screen, together with the screen currently shown. checkPermissions asks
 * PermissionsManager about each group, then derives isAllGranted and a readable list of the
 * granted groups from those three fields. processPermissionsResult refreshes that state and shows
 * a settings dialog when a known request was denied. Every setter assigns value directly, so calls
 * must come from the main thread.
 */
package com.almenix.mightycall.ui.permissions

import android.os.Build
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.almenix.mightycall.MightyCallApplication
import com.almenix.mightycall.R
import com.almenix.mightycall.managers.PermissionsManager
import com.almenix.mightycall.notifications.NotificationDialog
import com.almenix.mightycall.util.ext.capitalize
import com.almenix.mightycall.util.ext.joinToString

class PermissionViewModel : ViewModel() {

    /**
     * Looked up lazily on first use; all string lookups and permission checks go through this
     * application context rather than an activity.
     */
    private val app: MightyCallApplication by lazy { MightyCallApplication.getInstance() }

    private val mPermissionScreen = MutableLiveData<PermissionScreen>()
    val permissionScreen: LiveData<PermissionScreen>
        get() = mPermissionScreen

    private val mPermissionCallsMicrophone = MutableLiveData<Boolean>()
    val permissionCallsMicrophone: LiveData<Boolean>
        get() = mPermissionCallsMicrophone

    private val mPermissionContacts = MutableLiveData<Boolean>()
    val permissionContacts: LiveData<Boolean>
        get() = mPermissionContacts

    private val mPermissionNotifications = MutableLiveData<Boolean>()
    val permissionNotifications: LiveData<Boolean>
        get() = mPermissionNotifications

    private val mIsAllGranted = MutableLiveData<Boolean>()
    /**
     * A Kotlin property starting with "is" would get a getter named isAllGranted; this keeps the
     * JVM getter name getIsAllGranted.
     */
    @get:JvmName("getIsAllGranted")
    val isAllGranted: LiveData<Boolean>
        get() = mIsAllGranted

    private val mPermissionsString = MutableLiveData<String>()
    val permissionsString: LiveData<String>
        get() = mPermissionsString

    internal fun setPermissionScreen(value: PermissionScreen) {
        mPermissionScreen.value = value
    }

    private fun setPermissionCallsMicrophone(value: Boolean) {
        mPermissionCallsMicrophone.value = value
    }

    private fun setPermissionContacts(value: Boolean) {
        mPermissionContacts.value = value
    }

    private fun setPermissionNotifications(value: Boolean) {
        mPermissionNotifications.value = value
    }

    /**
     * A null value counts as not granted, so this yields false until checkPermissions has run. For
     * example, calls true, contacts false and notifications true gives false.
     */
    private fun setIsAllGranted() {
        mIsAllGranted.value = mPermissionCallsMicrophone.value == true
                && mPermissionContacts.value == true
                && mPermissionNotifications.value == true
    }

    /**
     * Collects granted groups in the order notifications, calls, contacts, then passes the list
     * through the project's joinToString and capitalize extensions. For example, with only calls
     * and contacts granted, the result holds those two strings.
     */
    private fun setPermissionsString() {
        val permissions: MutableList<String> = mutableListOf()

        // Notifications are listed only on API 33 and up, because below that checkPermissions sets
        // them true without any runtime check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (mPermissionNotifications.value == true) {
                permissions.add(
                    app.getString(R.string.permission_post_notifications)
                )
            }
        }

        if (mPermissionCallsMicrophone.value == true) {
            permissions.add(app.getString(R.string.permission_calls_microphone))
        }

        if (mPermissionContacts.value == true) {
            permissions.add(app.getString(R.string.permission_contacts))
        }

        mPermissionsString.value = permissions.joinToString().capitalize()
    }

    fun checkPermissions() {
        setPermissionCallsMicrophone(
            PermissionsManager.getPermissionStatus(
                app,
                PermissionsManager.Permissions.CALLS
            )
        )

        setPermissionContacts(
            PermissionsManager.getPermissionStatus(
                app,
                PermissionsManager.Permissions.CONTACTS
            )
        )

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            setPermissionNotifications(
                PermissionsManager.getPermissionStatus(
                    app,
                    PermissionsManager.Permissions.NOTIFICATIONS
                )
            )
        } else {
            // Below API 33 posting notifications needs no runtime grant, so the group counts as
            // granted and never blocks isAllGranted.
            setPermissionNotifications(true)
        }

        // Both derived values read the three fields set above, so they must run after them.
        setIsAllGranted()
        setPermissionsString()
    }

    fun processPermissionsResult(
        activity: androidx.appcompat.app.AppCompatActivity,
        requestCode: Int,
        grantResults: IntArray
    ) {
        // State is refreshed before branching, so observers get the new status even for request
        // codes that match no branch.
        checkPermissions()
        if (requestCode == PermissionsManager.Request.CONTACTS_REQUEST.code) {
            // Only a result that verifyPermissionsResult rejects opens a dialog; a grant changes
            // nothing beyond the refreshed LiveData.
            if (!PermissionsManager.verifyPermissionsResult(grantResults)) {
                NotificationDialog.showPermissionDialog(
                    activity,
                    app.getString(R.string.scheduler_contacts_required_message),
                    app.getString(R.string.scheduler_go_to_settings),
                    app.getString(R.string.scheduler_add_contact)
                )
            }
        } else if (requestCode == PermissionsManager.Request.CALLS_REQUEST.code) {
            if (!PermissionsManager.verifyPermissionsResult(grantResults)) {
                NotificationDialog.showPermissionDialog(
                    activity,
                    app.getString(R.string.permission_required),
                    app.getString(R.string.permission_required_description),
                    app.getString(R.string.permission_settings)
                )
            }
        } else if (requestCode == PermissionsManager.Request.NOTIFICATIONS_REQUEST.code) {
            if (!PermissionsManager.verifyPermissionsResult(grantResults)) {
                NotificationDialog.showPermissionDialog(
                    activity,
                    app.getString(R.string.permission_post_notifications_required),
                    app.getString(R.string.permission_post_notifications_required_description),
                    app.getString(R.string.permission_post_notifications_settings)
                )
            }
        }
    }


}
