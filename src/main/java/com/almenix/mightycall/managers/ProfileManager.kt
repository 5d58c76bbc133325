/*
 * Keeps the signed-in user's profile, presence, subscription and message usage current by calling
 * MobileAPI and the profile repository, then storing the results on the application object. Cached
 * message usage starts as null and is filled in asynchronously, so every usage getter can report
 * "no data" until the first reply arrives. updateUser starts the user and subscription requests
 * side by side. A successful user reply pushes analytics profile properties, may start realtime
 * status, stores the user and then refreshes the users list. Auth failures in several callbacks
 * end in Router.logout, and presence errors are shown to the user on the given activity.
 */
package com.almenix.mightycall.managers

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.PowerManager
import com.android.volley.AuthFailureError
import com.android.volley.NoConnectionError
import com.android.volley.VolleyError
import com.almenix.mightycall.MightyCallApplication
import com.almenix.mightycall.R
import com.almenix.mightycall.configuration.ConfigurationManager
import com.almenix.mightycall.models.models.MessagesUsage
import com.almenix.mightycall.models.types.Result
import com.almenix.mightycall.models.types.SubscriptionInfo
import com.almenix.mightycall.models.types.User
import com.almenix.mightycall.models.types.Users
import com.almenix.mightycall.network.AuthProvider
import com.almenix.mightycall.network.api.MobileAPI
import com.almenix.mightycall.network.repositories.ProfileManagerRepository
import com.almenix.mightycall.notifications.NotificationInternalHelper
import com.almenix.mightycall.routing.Router
import com.almenix.mightycall.util.Log
import com.almenix.mightycall.util.ext.avatarUrl
import com.almenix.mightycall.util.ext.screenResolution
import androidx.appcompat.app.AppCompatActivity

object ProfileManager {

    private const val TAG = "ProfileManager"

    private val application: MightyCallApplication by lazy { MightyCallApplication.getInstance() }
    private val mobileAPI: MobileAPI by lazy { MobileAPI.getInstance() }
    private val mixpanel: AnalyticsManager by lazy { AnalyticsManager.getInstance() }
    private val profileRepository: ProfileManagerRepository by lazy { ProfileManagerRepository() }

    /**
     * Null until the repository callback in updateMessageUsage assigns it, and replaced whole on
     * each later refresh; every usage getter below reads it fresh on each access.
     */
    private var messagesUsage: MessagesUsage? = null

    /**
     * Runs on the first access to the object, so the earliest reads of the usage getters may still
     * see null while this fetch is in flight.
     */
    init {
        updateMessageUsage { }
    }

    /**
     * The getters below share one pattern: when any link of the safe-call chain is null, they log
     * the missing section and fall back to null (or false for the over-limit flags).
     */
    val SMSOutgoingAmount: Int?
        get() = messagesUsage?.sms?.outCount ?: run {
            Log.d(TAG, "SMS: no data")
            null
        }

    val MMSOutgoingAmount: Int?
        get() = messagesUsage?.mms?.outCount ?: run {
            Log.d(TAG, "MMS: no data")
            null
        }

    val SMSUsedAmount: Int?
        get() = messagesUsage?.sms?.count ?: run {
            Log.d(TAG, "SMS: no data")
            null
        }

    val SMSIncomingAmount: Int?
        get() = messagesUsage?.sms?.inCount ?: run {
            Log.d(TAG, "SMS: no data")
            null
        }

    val SMSAvailableAmount: Int?
        get() = messagesUsage?.sms?.limit ?: run {
            Log.d(TAG, "SMS: no data")
            null
        }

    val MMSUsedAmount: Int?
        get() = messagesUsage?.mms?.count ?: run {
            Log.d(TAG, "MMS: no data")
            null
        }

    val MMSIncomingAmount: Int?
        get() = messagesUsage?.mms?.inCount ?: run {
            Log.d(TAG, "MMS: no data")
            null
        }

    val MMSAvailableAmount: Int?
        get() = messagesUsage?.mms?.limit ?: run {
            Log.d(TAG, "MMS: no data")
            null
        }

    val subscriptionInfo: SubscriptionInfo?
        get() = application.subscriptionInfo

    /**
     * Unknown usage reads as "not over limit", so callers cannot tell missing data from a real
     * false here.
     */
    val isSMSOverLimit: Boolean
        get() = messagesUsage?.sms?.isOverLimit ?: run {
            Log.d(TAG, "SMS: no data")
            false
        }

    val isMMSOverLimit: Boolean
        get() = messagesUsage?.mms?.isOverLimit ?: run {
            Log.d(TAG, "MMS: no data")
            false
        }

    /**
     * Sending counts as available whenever the limit is nonzero, so limit 0 gives false and limit
     * 50 gives true. Missing data gives null, which is kept distinct from false.
     */
    val isSMSSendAvailable: Boolean?
        get() = messagesUsage?.sms?.let { it.limit != 0 } ?: run {
            Log.d(TAG, "SMS: no data")
            null
        }

    val isMMSSendAvailable: Boolean?
        get() = messagesUsage?.mms?.let { it.limit != 0 } ?: run {
            Log.d(TAG, "MMS: no data")
            null
        }

    val currentUser: User?
        get() = application.user

    /**
     * True unless the stored presence is exactly "dnd"; with no user the comparison is false, so
     * the result is true.
     */
    val presence: Boolean
        get() {
            val user: User? = application.user
            return !(user?.presence == "dnd")
        }

    val avatarUrl: String?
        get() {
            val user: User? = currentUser
            // Returns null when there is no user or no large avatar; otherwise the raw value is
            // turned into a URL by the extension.
            val avatarLarge = user?.avatarLarge ?: return null

            return avatarLarge.avatarUrl()
        }

    fun getUsers() {
        // Pending get-users requests are cancelled before a new one is queued. The error callback
        // does nothing, so a failed fetch leaves the stored users unchanged.
        mobileAPI.cancelAllGetUsers()
        mobileAPI.getUsers(::onGetUsersSuccess, ::onGetUsersError)
    }

    /**
     * The callback is invoked with true only from the repository reply; nothing here ever reports
     * false.
     */
    fun updateMessageUsage(result: (Boolean) -> Unit) {
        profileRepository.getMessagesUsage { usage ->
            messagesUsage = usage
            result.invoke(true)
        }
    }

    private fun onGetUsersSuccess(users: Users) {
        application.storeUsers(users)
    }

    private fun onGetUsersError(error: VolleyError?) {
    }

    /**
     * Online maps to "available" and offline to "dnd". Does nothing when no user is stored.
     */
    fun setPresence(activity: AppCompatActivity, online: Boolean) {
        Log.d(TAG, "Presence: setPresence $online")
        val user = application.user
        if (user != null) {
            if (online) {
                user.presence = "available"
            } else {
                user.presence = "dnd"
            }
            mobileAPI.setUser(
                user,true, ::onPresenceSuccess
            ) { error ->
                onPresenceError(
                    activity,
                    error
                )
            }
            // The changed user is stored right after the request is queued, without waiting for
            // the reply. The local presence therefore shows the new choice even if the server call
            // later fails.
            application.storeUser(user)
        }
    }

    private fun onPresenceSuccess(result: Result) {
    }

    /**
     * Auth failure logs out, a missing connection shows the network error, and any other error
     * shows the generic unknown-error message on the activity.
     */
    private fun onPresenceError(activity: AppCompatActivity, error: VolleyError) {
        if (error is AuthFailureError) {
            Log.d(TAG, "SetUser Auth Failure -> logout")
            Log.d(TAG , "error: ${error.localizedMessage}, code: ${error.networkResponse?.statusCode}")
            Router.logout(null)
        } else if (error is NoConnectionError) {
            NotificationInternalHelper.showNetworkError(activity, error)
        } else {
            val message = activity.getString(R.string.common_error_unknown)
            NotificationInternalHelper.showCroutonInfo(activity, message)
        }
    }

    fun updateSubscriptionInfo() {
        mobileAPI.getSubscription(::onSubscriptionInfoReceived, ::onSubscriptionInfoError)
    }

    fun onSubscriptionInfoError(error: VolleyError?) {
        if (error is AuthFailureError) {
            Log.d(TAG, "auth failure error: $error")
        }
    }

    private fun onSubscriptionInfoReceived(subscriptionInfo: SubscriptionInfo) {
        // When the user already has a non-empty bNumbers list, listeners are notified at once and
        // no refresh is made.
        if (application.user.bNumbers != null && application.user.bNumbers?.size != 0) {
            Router.userUpdated()
            return
        }
        // refresh user
        mobileAPI.cancelAllGetUser()
        // Listeners are notified immediately below and again from storeAndNotifyUser once the
        // refreshed user arrives and is stored.
        mobileAPI.getUser(::storeAndNotifyUser,::onSubscriptionRefreshError)
        Router.userUpdated()
    }

    /**
     * A null user is ignored: nothing is stored and no second notification is sent.
     */
    private fun storeAndNotifyUser(user: User?) {
        if (user != null) {
            application.storeUser(user)
            Router.userUpdated()
        }
    }

    private fun onSubscriptionRefreshError(error: VolleyError?) {
        if (error is AuthFailureError) {
            Log.d(TAG, "auth failure error: $error")
        }
    }

    /**
     * The user and subscription requests run side by side, so their callbacks may arrive in either
     * order. An auth failure in either one logs out.
     */
    fun updateUser(activity: Activity) {
        Log.d(TAG, "updateUser")
        mobileAPI.cancelAllGetUser()
        mobileAPI.getUser({ user -> applyUserProfile(activity, user) }, ::onUserFetchError)
        mobileAPI.getSubscription(::applySubscriptionInfo, ::onUserSubscriptionError)
    }

    private fun applyUserProfile(activity: Activity, user: User) {
        application.setAWSEndpoint(application.getAWSEndpoint())
        val powerManager = activity.getSystemService(Activity.POWER_SERVICE) as PowerManager
        // Masking keeps only the night bits of uiMode. Any value other than NIGHT_NO or NIGHT_YES
        // leaves mode as the empty string.
        val currentNightMode = activity.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        var mode = ""

        when (currentNightMode) {
            Configuration.UI_MODE_NIGHT_NO -> {
                mode =  "Light"
                Log.d("SYSTEM_UI_Mode", "Mode_L")
            }
            Configuration.UI_MODE_NIGHT_YES -> {
                mode =  "Dark"
                Log.d("SYSTEM_UI_Mode", "Mode_D")
            }
        }

        // Holds the first install, open and log-in timestamps sent to the analytics profile below.
        val sharedPref = activity.getSharedPreferences("DATE_AND_TIME", Context.MODE_PRIVATE)

        mixpanel.setUserProfileID()
        mixpanel.setUserProfile("name", user.email)
        mixpanel.setUserProfile("TenantID", user.tenantId)

        mixpanel.setUserProfile("First_App_Install_Date", sharedPref.getString("first_app_install_date_and_time", null))
        mixpanel.setUserProfile("First_App_Open_Date", sharedPref.getString("first_app_open_date_and_time", null))
        // The log-in date is sent only when present, whereas the install and open dates are sent
        // even when they read as null.
        if(sharedPref.getString("first_log_in_date_and_time", null) != null) {
            mixpanel.setUserProfile("First_App_Log_In_Date", sharedPref.getString("first_log_in_date_and_time", null))
        }

        mixpanel.setUserProfile("Email", user.email)
        mixpanel.setUserProfile("Reseller", ConfigurationManager.nameOfReseller)
        mixpanel.setUserProfile("Screen Resolution", (activity.windowManager).defaultDisplay.screenResolution)
        mixpanel.setUserProfile("Board", Build.BOARD)
        mixpanel.setUserProfile("Manufacturer", Build.MANUFACTURER)
        mixpanel.setUserProfile("Host", Build.HOST)

        // Battery saver takes priority over the light or dark mode in the same property.
        if (powerManager.isPowerSaveMode) {
            mixpanel.setUserProfile("System_UI_Mode", "Battery_Saver")
        } else {
            mixpanel.setUserProfile("System_UI_Mode", mode)
        }

        // Sync counts as "On" only when a sync account exists and the contacts permission is
        // granted; either missing gives "Off".
        if (application.syncManager.isAccountAvailable()) {
            if(PermissionsManager.getPermissionStatus(activity,
                    PermissionsManager.Permissions.CONTACTS)) {
                mixpanel.setUserProfile("Sync_Status", "On")
            } else {
                mixpanel.setUserProfile("Sync_Status", "Off")
            }
        } else {
            mixpanel.setUserProfile("Sync_Status", "Off")
        }

        // Realtime status is started only for users allowed it, using the channel granularity from
        // the user and an auth header built from the application context.
        if (user.allowRealtimeStatus) {
            val context: Context = MightyCallApplication.getInstance().applicationContext

            application
                .statusManager
                .initAbly(
                    user.ablyPresenceChannelGranularity,
                    AuthProvider.getParamsAuthHeader(context))
        }

        // The users list is refreshed only after the user commit succeeds; on failure the method
        // just logs.
        if (application.storeUser(user)) {
            updateUsers()
        } else {
            Log.d(TAG, "storeUser commit failed")
        }
    }

    fun onUserFetchError(error: VolleyError?) {
        if (error is AuthFailureError) {
            Router.logout(null)
        }
    }

    private fun applySubscriptionInfo(info: SubscriptionInfo) {
        // Plan is reported before the fallback below, so analytics receives the raw value,
        // including null.
        mixpanel.setUserProfile("Plan", info.plan)

        // When plan is missing and billingType is 5, a fixed plan name is filled in before the
        // info is stored on the application.
        if (info.plan == null && info.billingType == 5) {
            info.plan = "WixSmth"
        }

        application.subscriptionInfo = info
    }

    private fun onUserSubscriptionError(error: VolleyError?) {
        if (error is AuthFailureError) {
            Router.logout(null)
        }
    }

    private fun updateUsers() {
        Log.d(TAG, "updateUsers")
        mobileAPI.cancelAllGetUsers()
        mobileAPI.getUsers(::onUpdateUsersSuccess, ::onUpdateUsersError)
    }

    private fun onUpdateUsersSuccess(users: Users) {
        if (!application.storeUsers(users)) {
            Log.d(TAG, "storeUsers commit failed")
        }
    }

    private fun onUpdateUsersError(error: VolleyError?) {
        if (error is AuthFailureError) {
            Router.logout(null)
        }
    }

    /**
     * Returns false with no action when the SIP client state is 2 or 3. Otherwise it returns true,
     * with a null SIP manager also reaching true.
     */
    fun reconnectUser(
        enterForeground: Boolean
    ): Boolean {
        Log.d(TAG, "reconnectUser")

        val sipManager = application.sipManager

        val sipClientState = sipManager?.sipClientState

        if (sipClientState == 2 || sipClientState == 3) {
            return false
        }

        // A login reset and a fresh login request happen only when entering the foreground and a
        // SIP manager exists.
        if (enterForeground) {
            if (sipManager != null) {
                sipManager.resetLogin()
                sipManager.requestLogin()
            }
        }

        return true
    }
}
