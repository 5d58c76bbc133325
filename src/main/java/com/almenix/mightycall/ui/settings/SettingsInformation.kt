/*
 * Builds the information section of settings from view model state and configuration flags. The
 * What's New and terms of service rows appear only when configuration allows them, and the other
 * rows always show. Taps start screens through the passed activity, record analytics events, or
 * count toward turning on developer mode.
 */
package com.almenix.mightycall.ui.settings

import android.content.Intent
import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.res.stringResource
import com.almenix.mightycall.R
import com.almenix.mightycall.configuration.ConfigurationManager
import com.almenix.mightycall.managers.AnalyticsManager
import com.almenix.mightycall.notifications.NotificationInternalHelper
import com.almenix.mightycall.routing.Router
import com.almenix.mightycall.ui.whatsnew.WhatsNewActivity

@Composable
fun SettingsInformation(
    activity: SettingsActivity?,
    viewModel: SettingsViewModel,
) {
    // collectAsState recomposes the section on each new value. The click lambdas below read
    // devMode as it stood in the latest composition.
    val devMode by viewModel.devMode.collectAsState()
    val dontShowWhatsNewBullet by viewModel.dontShowWhatsNewBullet.collectAsState()

    SettingsTitle(caption = stringResource(R.string.settings_information))
    if (ConfigurationManager.isWhatsNewAvailable) {
        SettingsItem(
            caption = stringResource(R.string.whats_new_feature),
            bullet = !dontShowWhatsNewBullet,
            onClick = {
                activity?.run { startChildActivity(this, Intent(this, WhatsNewActivity::class.java)) }
            })
    }

    // The analytics event is recorded even when activity is null and no dialog opens.
    SettingsItem(
        caption = stringResource(R.string.rate_us_tittle),
        onClick = {
            activity?.run { Router.showBottomSheetDialog("Open_From_Settings", this) }
            AnalyticsManager.getInstance().record("Rate_App", CATEGORY, SCREEN)
        }
    )

    // The row is hidden when the URL is null or blank, for example a URL of only spaces.
    ConfigurationManager.termsOfServiceUrl?.let {
        if (it.isNotBlank()) {
            SettingsItem(
                caption = stringResource(R.string.terms_of_service),
                onClick = {
                    val browserIntent = Intent(Intent.ACTION_VIEW).setData(Uri.parse(it))
                    activity?.startActivity(browserIntent)
                    AnalyticsManager.getInstance().record("Term_Of_Service", CATEGORY, SCREEN)
                }
            )
        }
    }

    SettingsItem(
        caption = stringResource(R.string.privacy_policy_title),
        onClick = {
            activity?.run { Router.openPrivacyPolicy(this) }
        }
    )

    SettingsItem(
        caption = stringResource(R.string.version),
        details = viewModel.getVersionInfo(),
        onClick = {
            if (devMode) {
                // Once devMode is true, taps only show an info message and are no longer counted.
                activity?.run {
                    NotificationInternalHelper.showCroutonInfo(
                        this,
                        "No need, you are already a developer"
                    )
                }
            } else {
                // devClicks lives in the view model, so the count survives recomposition. Taps one
                // to four only increment it, and the fifth turns on developer mode and shows a
                // success message.
                viewModel.devClicks++
                if (viewModel.devClicks >= 5) {
                    viewModel.setDevMode(true)
                    activity?.run {
                        NotificationInternalHelper.showCroutonSuccess(
                            this,
                            "Developer mode has been enabled"
                        )
                    }
                }
            }
        }
    )
}
