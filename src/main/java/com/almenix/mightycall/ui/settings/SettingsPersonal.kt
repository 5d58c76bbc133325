/*
 * Shows the personal settings section: a title, then profile and call-receiving rows. A click on
 * either row opens its child activity only when an activity was passed, and it records an
 * analytics event in every case.
 */
package com.almenix.mightycall.ui.settings

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import android.content.Intent

import com.almenix.mightycall.R
import com.almenix.mightycall.managers.AnalyticsManager
import com.almenix.mightycall.ui.settings.callreceiving.CallReceivingActivity

@Composable
fun SettingsPersonal(activity: SettingsActivity? = null) {

    SettingsTitle(stringResource(R.string.settings_section_personal))

    SettingsItem(stringResource(R.string.user_profile)) {
        // With a null activity, the click only records the analytics event.
        if (activity != null) { startChildActivity(activity, Intent(activity, ProfileActivity::class.java)) }
        AnalyticsManager.getInstance().record("Profile", "UI", "Settings")
    }

    SettingsItem(stringResource(R.string.title_activity_call_receiving)) {
        if (activity != null) { startChildActivity(activity, Intent(activity, CallReceivingActivity::class.java)) }
        AnalyticsManager.getInstance().record("Receiving_Calls", "UI", "Settings")
    }

}
