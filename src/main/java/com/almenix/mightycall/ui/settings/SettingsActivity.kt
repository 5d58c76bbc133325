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

/**
 *
 * Activity for Settings
 */
@AndroidEntryPoint(AppCompatActivity::class)
class SettingsActivity : Hilt_SettingsActivity() {
    private val TAG: String = "SettingsActivity"
    internal val viewModel: SettingsViewModel by viewModels()
    internal val permissionModel: PermissionViewModel by viewModels()

    /**
     * Enabled from creation, so back always closes the screen with the reverse slide animation.
     */
    private val onBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            finish()
            overridePendingTransition(R.anim.slide_in_back, R.anim.slide_out_back)
        }
    }

    /**
     * Runs on every resume, so values changed outside this screen show up again. This includes a
     * ringtone picked through onActivityResult, which Android delivers before onResume.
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

        // Only request 999 is handled. Its result carries the picked ringtone URI, which becomes
        // the system default ringtone.
        if (requestCode == 999) {
            if (resultCode == RESULT_OK) {
                val uri: Uri? = data?.getParcelableExtra<Uri>(RingtoneManager.EXTRA_RINGTONE_PICKED_URI)
                RingtoneManager.setActualDefaultRingtoneUri(this,
                        RingtoneManager.TYPE_RINGTONE, uri)
            }
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        delegate.d();
        onBackPressedDispatcher.addCallback(this, onBackPressedCallback)

        // Checked here for the first frame and again on every resume.
        permissionModel.checkPermissions();

        setContent {
            // A null preference means the theme follows the system dark mode setting.
            val userDarkModePref = viewModel.isDarkMode().collectAsState().value
            MainTheme(
                darkMode = userDarkModePref ?: isSystemInDarkTheme()
            ) {
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = MaterialTheme.colorScheme.background
                ) {
                    ComposeSettings(this, viewModel, permissionModel,
                        onClose = {
                            onBackPressedDispatcher.c()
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
