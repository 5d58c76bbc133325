/*
 * Settings screen where the user picks a ringtone, either through the system picker or from the
 * app's internal list. RingtoneHelper supplies the internal list, plays previews, opens the system
 * picker and receives a system pick; RingtoneViewModel holds the current selection as state that
 * drives the check mark. Tapping an internal item updates the view model and plays a preview, and
 * viewModel.saveRingtoneIfChanged is called only on the back path, which the toolbar arrow also
 * uses. A system pick goes straight to the helper and closes the screen. Any preview is stopped
 * whenever the activity pauses.
 */
package com.almenix.mightycall.ui.settings.ringtone

import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.Arrangement.spacedBy
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Surface
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.almenix.mightycall.MightyCallApplication
import com.almenix.mightycall.R
import com.almenix.mightycall.configuration.PolicyManager
import com.almenix.mightycall.preferences.AppPrefs
import com.almenix.mightycall.ui.compose.components.appbars.TopBar
import com.almenix.mightycall.ui.settings.SettingsItemIcon
import com.almenix.mightycall.ui.settings.SettingsTitle
import com.almenix.mightycall.ui.theme.MainTheme
import com.almenix.mightycall.util.MixPanelInt
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.semantics.testTagsAsResourceId

class RingtoneActivity : AppCompatActivity(), MixPanelInt {
    private val TAG = RingtoneActivity::class.java.simpleName
    override val CATEGORY = "UI"
    override val SCREEN = "Settings_Ringtone"

    /**
     * Lazily created without synchronization; it is only reached from lifecycle callbacks on this
     * activity.
     */
    private val app by lazy(LazyThreadSafetyMode.NONE) { MightyCallApplication.getInstance() }
    /**
     * Read only to compare the stored ringtone against a system pick.
     */
    private val appPrefs by lazy(LazyThreadSafetyMode.NONE) {
        AppPrefs(app.prefs)
    }

    /**
     * Created fresh with each activity instance; it owns the preview playback that onPause stops.
     */
    val helper = RingtoneHelper()
    /**
     * Scoped to the activity through viewModels, so the selection outlives configuration changes
     * while the helper is recreated.
     */
    private val viewModel by viewModels<RingtoneViewModel>()

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Result of the system ringtone picker
        if (requestCode == 999 && resultCode == RESULT_OK) {

            // A null URI, as returned when the picker's silent option is chosen, is ignored.
            val uri = intent?.getParcelableExtra<Uri?>(RingtoneManager.EXTRA_RINGTONE_PICKED_URI)

            if (uri != null) {
                // Compares string forms; re-picking the stored ringtone leaves the screen open and
                // records no event.
                if (appPrefs.ringTone != uri.toString()) {
                    helper.setRingtone(uri)
                    mixpanelRecord("RingtoneSystem")
                    // Finishing here skips onBackPressed, so saveRingtoneIfChanged is not called
                    // on this path.
                    finish()
                }

            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        super.onBackPressed()
        // The internal selection is saved only from here; other ways of leaving do not call it.
        viewModel.saveRingtoneIfChanged()
    }

    @OptIn(ExperimentalComposeUiApi::class)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Applied before setContent so the theme is resolved with the right night mode.
        delegate.applyDayNight()

        setContent {
            MainTheme {
                Surface(
                    Modifier
                        .fillMaxSize()
                        .semantics { testTagsAsResourceId = true },
                    color = MaterialTheme.colors.background
                ) {

                    Scaffold(
                        topBar = {
                            TopBar(title = stringResource(id = R.string.ringtones)) {
                                // Routes the toolbar arrow through onBackPressed so it saves
                                // exactly like the hardware back key.
                                onBackPressed()
                            }
                        }) { paddings ->
                        val modifier = Modifier
                            .verticalScroll(rememberScrollState())
                            .padding(paddings)
                            .fillMaxSize()
                            .padding(top = 16.dp, bottom = 16.dp)

                        Column(
                            modifier,
                            verticalArrangement = spacedBy(
                                8.dp
                            ),
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            // Collecting the flow recomposes this column when the selection
                            // changes, which moves the check mark.
                            val ringtone = viewModel.ringtone.collectAsState()
                            SettingsItemIcon(
                                getString(R.string.use_system_ringtone),
                                R.drawable.ic_outlined_ringtone_24dp
                            ) {
                                helper.openSystemRingtonePicker(this@RingtoneActivity)
                            }

                            Divider(Modifier.padding(start = 16.dp, end = 16.dp))


                            SettingsTitle(getString(R.string.custom_ringtone, PolicyManager.appName))

                            // Re-fetched and sorted by name on every recomposition, for example
                            // after each tap.
                            helper.getInternalRingtones().sortedBy {
                                it.name
                            }.forEach {
                                SettingsItemIcon(
                                    it.name,
                                    if (it == ringtone.value) R.drawable.ic_outlined_check_24dp else null
                                ) {
                                    // The selection only changes in the view model here; it is not
                                    // persisted until back is pressed.
                                    viewModel.setRingtone(it)
                                    helper.playRingtone(it.uri)
                                }

                            }

                        }


                    }
                }

            }
        }
        // Runs on every onCreate, so a recreated activity records another page view.
        mixpanelRecord("Page_View")
    }

    override fun onPause() {
        super.onPause()
        // Also silences a preview when the system picker opens over this screen.
        helper.stopPlaying()
    }
}
