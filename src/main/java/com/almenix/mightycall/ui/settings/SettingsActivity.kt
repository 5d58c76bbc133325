/*
 * Hosts the settings screen: a Hilt-injected activity builds a Compose tree of settings sections
 * backed by SettingsViewModel and PermissionViewModel. Each onResume runs every update call and
 * re-checks permissions, so state is read again whenever the screen returns to the foreground.
 * Back presses, including the top bar's button, go through one callback that finishes with a
 * slide-back animation, mirroring the slide-in that startChildActivity applies when opening a
 * child screen. The ringtone picker's result returns through onActivityResult under
 * SELECT_RINGTONE and is written as the device default ringtone.
 */
package com.almenix.mightycall.ui.settings

import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import com.almenix.mightycall.R
import com.almenix.mightycall.ui.permissions.PermissionViewModel
import com.almenix.mightycall.ui.theme.MainTheme
import com.almenix.mightycall.util.UIHelper
import androidx.appcompat.app.AppCompatActivity
import dagger.hilt.android.AndroidEntryPoint
import android.app.Activity
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.almenix.mightycall.ui.compose.components.appbars.TopBar

/**
 *
 * Activity for Settings
 */
@AndroidEntryPoint(AppCompatActivity::class)
class SettingsActivity : Hilt_SettingsActivity() {
    private val TAG: String = "SettingsActivity"
    /**
     * Both models are scoped to this activity and survive configuration changes; the composables
     * receive these same instances.
     */
    internal val viewModel: SettingsViewModel by viewModels()
    internal val permissionModel: PermissionViewModel by viewModels()

    /**
     * Enabled from creation, so it replaces the default back handling; finish() comes before the
     * transition override so the closing animation applies to this exit.
     */
    private val onBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            finish()
            overridePendingTransition(R.anim.slide_in_back, R.anim.slide_out_back)
        }
    }

    /**
     * Runs on every resume, so each update call and the permission check repeat whenever the
     * screen comes back; permissions are also checked once in onCreate.
     */
    private fun updateUserData() {
        viewModel.updateRingtone()
        viewModel.updateContacts()
        viewModel.updateNotifications()
        viewModel.updateStorage()
        viewModel.updateThemeMode()
        viewModel.updateConfigTestMode()
        viewModel.updateSendToMixPanel()
        viewModel.updateBullets()

        permissionModel.checkPermissions();
    }

    @Deprecated("Deprecated in Java")
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only the ringtone picker's request is handled, and a cancelled pick leaves the default
        // ringtone unchanged. The extra may be absent, so uri can be null and is passed on as is.
        if (requestCode == SELECT_RINGTONE) {
            if (resultCode == RESULT_OK) {
                val uri: Uri? = data?.getParcelableExtra<Uri>(RingtoneManager.EXTRA_RINGTONE_PICKED_URI)
                RingtoneManager.setActualDefaultRingtoneUri(this,
                        RingtoneManager.TYPE_RINGTONE, uri)
            }
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Applies the stored day/night mode to the AppCompat delegate before content is set.
        delegate.applyDayNight();
        onBackPressedDispatcher.addCallback(this, onBackPressedCallback)

        permissionModel.checkPermissions();

        setContent {
            // A null preference means following the system theme; otherwise the stored choice
            // wins, and collecting the flow recomposes the theme when it changes.
            val userDarkModePref = viewModel.isDarkMode.collectAsState().value
            MainTheme(
                darkTheme = userDarkModePref ?: isSystemInDarkTheme()
            ) {
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = MaterialTheme.colorScheme.background
                ) {
                    // The top bar's button dispatches a back press, so it takes the same path as
                    // the system back gesture.
                    ComposeSettings(this, viewModel, permissionModel,
                        onButtonClick = {
                            onBackPressedDispatcher.onBackPressed()
                        })
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Hide keyboard
        UIHelper.hideKeyboard(this)
        updateUserData()
    }
}

const val CATEGORY = "UI"
const val SCREEN = "Settings"
/**
 * Request code matched in onActivityResult; whatever starts the ringtone picker must pass this
 * same value.
 */
const val SELECT_RINGTONE = 999

/**
 * Opens a child screen with a slide-from-right transition, the counterpart of the slide-back used
 * when this screen closes.
 */
fun startChildActivity(activity: Activity, intent: Intent) {
    activity.startActivity(intent)
    activity.overridePendingTransition(
        R.anim.slide_in_right,
        R.anim.slide_out_left
    )
}

/**
 * Lays out the sections top to bottom with dividers between them; the developer section and its
 * divider appear only while devMode is true, and the scroll state is remembered across
 * recompositions.
 */
@Composable
private fun ComposeSettings(
    activity: SettingsActivity? = null,
    viewModel: SettingsViewModel,
    permissionViewModel: PermissionViewModel,
    onButtonClick: () -> Unit
) {
    Scaffold(
        topBar = { TopBar(title = stringResource(R.string.settings), onClick = onButtonClick) }
    ) { paddings ->

        val devMode by viewModel.devMode.collectAsState()

        Column(
            Modifier
                .verticalScroll(rememberScrollState())
                .padding(paddings)
                .fillMaxSize()
        ) {
            SettingsPersonal(activity = activity)
            SettingsDivider()
            SettingsMobile(activity = activity, viewModel = viewModel, permissionModel = permissionViewModel)
            SettingsDivider()
            SettingsSupport(activity = activity)
            SettingsDivider()
            SettingsInformation(activity = activity, viewModel = viewModel)
            if (devMode) {
                SettingsDivider()
                SettingsDev(activity = activity)
            }

            Spacer(Modifier.height(16.dp))
        }
    }
}
