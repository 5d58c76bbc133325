/*
 * Adds a developer section with a single Logs row that opens the log screen through
 * startChildActivity. With a null activity the row still shows, but a tap does nothing.
 */
package com.almenix.mightycall.ui.settings

import android.content.Intent
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.almenix.mightycall.R
import com.almenix.mightycall.ui.dev.LogActivity

@Composable
fun SettingsDev(activity: SettingsActivity?) {
    SettingsTitle(caption = stringResource(R.string.developers))
    SettingsItem(
        caption = "Logs",
        onClick = {
            activity?.run { startChildActivity(this, Intent(this, LogActivity::class.java)) }
        }
    )
}
