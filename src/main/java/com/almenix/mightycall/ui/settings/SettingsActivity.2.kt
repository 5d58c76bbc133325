package com.almenix.mightycall.ui.settings

import android.app.Activity
import android.content.Intent
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.almenix.mightycall.R
import com.almenix.mightycall.ui.compose.components.appbars.TopBar
import com.almenix.mightycall.ui.permissions.PermissionViewModel

const val CATEGORY = "UI"
const val SCREEN = "Settings"
const val SELECT_RINGTONE = 999

/**
 * Overriding the transition right after startActivity makes the child screen slide in from the
 * right while this one slides out to the left.
 */
fun startChildActivity(activity: Activity, intent: Intent) {
    activity.startActivity(intent)
    activity.overridePendingTransition(
        R.anim.slide_in_right,
        R.anim.slide_out_left
    )
}

/**
 * When activity is null (the default), the items shown here start no screens when clicked.
 */
@Composable
private fun ComposeSettings(
    activity: SettingsActivity? = null,
    viewModel: SettingsViewModel,
    permissionViewModel: PermissionViewModel,
    onButtonClick: () -> Unit
) {
    Scaffold(
        topBar = { TopBar(title = stringResource(R.string.settings), onButtonClick = onButtonClick) }
    ) { paddings ->

        val devMode by viewModel.devMode.collectAsState()

        // verticalScroll comes before padding, so the Scaffold insets sit inside the scrolling
        // area and move with the content.
        Column(
            Modifier
                .verticalScroll(rememberScrollState())
                .padding(paddings)
                .fillMaxSize()
        ) {
            SettingsPersonal(activity = activity)
            SettingsDivider()
            SettingsMobile(activity = activity, viewModel = viewModel, permissionViewModel = permissionViewModel)
            SettingsDivider()
            SettingsSupport(activity = activity)
            SettingsDivider()
            SettingsInformation(activity = activity, viewModel = viewModel)
            // The developer section is added only while devMode is true, and the collected state
            // recomposes this column when it changes.
            if (devMode) {
                SettingsDivider()
                SettingsDev(activity = activity)
            }

            Spacer(Modifier.height(16.dp))
        }
    }
}
