/*
 * Hosts the theme-selection screen by building its Compose content and handling back navigation.
 * The light or dark look of the whole screen comes from the view model's dark-mode flow, and
 * ComposeTheme draws the list of choices inside it. Back presses from the system and from the top
 * bar both go through the same dispatcher callback, so they close the screen with the same
 * slide-out animation.
 */
package com.almenix.mightycall.ui.settings.thememode

import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import com.almenix.mightycall.R
import com.almenix.mightycall.managers.AnalyticsManager
import com.almenix.mightycall.ui.theme.MainTheme
import androidx.appcompat.app.AppCompatActivity
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(AppCompatActivity::class)
class ThemeActivity : Hilt_ThemeActivity() {

    private val TAG = "ThemeActivity"

    internal val viewModel : ThemeViewModel by viewModels()

    /**
     * The callback is enabled from creation, so it handles every back press instead of the default
     * handling.
     */
    private val onBackPressedCallback = object: OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            finish()
            // This runs right after finish() so that the exit uses the hold and slide_out_left
            // animations rather than the default transition.
            overridePendingTransition(
                R.anim.hold,
                R.anim.slide_out_left
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Applies the AppCompat night mode before any content is set.
        delegate.applyDayNight()

        // Passing this activity as the lifecycle owner ties the callback to the activity's
        // lifecycle.
        onBackPressedDispatcher.addCallback(this, onBackPressedCallback)

        setContent {
            // The theme recomposes whenever the view model's dark-mode flow emits a new value.
            val isDarkModeState by viewModel.isDarkMode().collectAsState()

            // No explicit choice stored: follow the system setting
            MainTheme(isDarkModeState ?: isSystemInDarkTheme()) {
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = MaterialTheme.colors.background
                ) {
                    // The top bar's button goes through the dispatcher so it reaches
                    // onBackPressedCallback and gets the same exit animation as a system back
                    // press.
                    ComposeTheme(viewModel) { onBackPressedDispatcher.onBackPressed() }
                }
            }
        }

        // This runs on every onCreate, so the page view is recorded again each time the activity
        // is recreated.
        AnalyticsManager.getInstance().record("Page_View", "UI", "Settings_Theme")
    }
}
