package com.almenix.mightycall.managers.roles

import android.app.Activity
import com.almenix.mightycall.MightyCallApplication
import com.almenix.mightycall.R
import com.almenix.mightycall.notifications.NotificationInternalHelper
import com.almenix.mightycall.preferences.AppPrefs

/**
 * What the user's role allows: the scopes of the profile ("access.Scopes", a comma separated list
 * such as "calls,messages,contacts,account") and the business numbers the plan gives the user.
 */
class RolesManager {

    private val app: MightyCallApplication
        get() = MightyCallApplication.getInstance()

    private val appPrefs: AppPrefs
        get() = AppPrefs(app.prefs)

    /**
     * Kept until the next profile load; logout clears it.
     */
    fun saveScopes(scopes: String?) {
        appPrefs.scopes = scopes ?: ""
    }

    /**
     * A profile that sends no scopes sets no role limits; otherwise the scope must be listed.
     */
    private fun hasScope(scope: String): Boolean {
        val scopes = appPrefs.scopes.split(',').map { it.trim().lowercase() }.filter { it.isNotEmpty() }
        return scopes.isEmpty() || scopes.contains(scope)
    }

    /**
     * Internal (extension) calls need a phone label or a business number; outside calls need a
     * business number.
     */
    fun checkBusinessNumberAvailabilityForCalls(isInternal: Boolean): Boolean {
        val user = app.user ?: return false
        if (!hasScope(SCOPE_CALLS)) return false
        return if (isInternal) user.canPerformInternalCalls() else user.doesUserHaveBNumbers()
    }

    /**
     * Texts need a business number that can send SMS.
     */
    fun checkBusinessNumberAvailabilityForTexts(): Boolean {
        val user = app.user ?: return false
        if (!hasScope(SCOPE_MESSAGES)) return false
        return !user.smsNumbers.isNullOrEmpty()
    }

    fun showNoBusinessNumberCroutonForCalls(activity: Activity) {
        NotificationInternalHelper.showCroutonFail(activity, activity.getString(R.string.dialpad_no_business_number_title))
    }

    fun showNoBusinessNumberCroutonForTexts(activity: Activity) {
        NotificationInternalHelper.showCroutonFail(activity, activity.getString(R.string.sms_no_business_numbers_error))
    }

    companion object {
        const val SCOPE_CALLS = "calls"
        const val SCOPE_MESSAGES = "messages"
    }
}
