/*
 * Shows the support section: a title, a diagnostics row, and feedback and support-chat rows that
 * appear only when their ConfigurationManager flags are set. Each click records an analytics
 * event.
 */
package com.almenix.mightycall.ui.settings

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import android.content.Intent

import com.almenix.mightycall.R
import com.almenix.mightycall.configuration.ConfigurationManager
import com.almenix.mightycall.managers.AnalyticsManager
import com.almenix.mightycall.ui.problem.ProblemActivity
import com.almenix.mightycall.ui.settings.diagnostics.DiagnosticsActivity
import com.almenix.mightycall.util.HelpScoutHelper

/**
 * Unlike the other sections, activity has no default here, so callers must pass it explicitly,
 * even if it is null.
 */
@Composable
fun SettingsSupport(activity: SettingsActivity?) {

    SettingsTitle(stringResource(R.string.settings_section_support))

    SettingsItem(stringResource(R.string.diagnostics))  {
        if (activity != null) { startChildActivity(activity, Intent(activity, DiagnosticsActivity::class.java)) }
        // The diagnostics row is recorded under the "Speedtest" event name rather than its
        // caption.
        AnalyticsManager.getInstance().record("Speedtest", "UI", "Settings")
    }

    if (ConfigurationManager.isFeedbackAvailable) {
        SettingsItem(stringResource(R.string.submit_feedback_title)) {
            if (activity != null) {
                startChildActivity(activity, Intent(activity, ProblemActivity::class.java))
            }
            AnalyticsManager.getInstance().record("Report an issue", "UI", "Settings")
        }
    }

    if (ConfigurationManager.supportIsSupportChatAvailable) {
        SettingsItem(stringResource(R.string.support)) {
            // The support chat opens through HelpScoutHelper rather than a child activity, so this
            // row works even when activity is null.
            HelpScoutHelper().open()
            AnalyticsManager.getInstance().record("Support chat", "UI", "Settings")
        }
    }
}
