/*
 * Shows one dialing setting, whether to append the country code, as a Compose screen hosted by an
 * activity. The activity builds DialingSettingsScaffold around its view model, and the scaffold
 * draws a top bar above a scrollable body. The checkbox writes the flag straight to the
 * application singleton and then asks the view model to log the new state. Leaving the screen goes
 * through the view model: the top bar sets the back-pressed LiveData to true, and the activity
 * observes it and finishes with a slide animation.
 */
package com.almenix.mightycall.ui.settings

import android.content.res.Configuration
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Checkbox
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.almenix.mightycall.MightyCallApplication
import com.almenix.mightycall.R
import com.almenix.mightycall.ui.compose.components.appbars.TopBar
import com.almenix.mightycall.ui.theme.MainTheme
import com.almenix.mightycall.ui.theme.mightyCheckbox

class DialingSettingsActivity : AppCompatActivity() {

    /**
     * Created lazily on first access and scoped to this activity, so the composables and the
     * observer below share one instance that survives configuration changes.
     */
    private val viewModel: DialingSettingsViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { MainTheme { DialingSettingsScaffold(viewModel) } }
        // Observing with the activity as lifecycle owner delivers values only while it is at least
        // started; a false value is ignored, and only true closes the screen.
        viewModel.getBackPressed().observe(this) { backPressed ->
            if (backPressed) {
                finish()
                // Called right after finish so the exit uses the push-right animations in place of
                // the default transition.
                overridePendingTransition(R.anim.anim_push_right_in, R.anim.anim_push_right_out)
            }
        }
    }
}

@Composable
private fun DialingSettingsBody(model: DialingSettingsViewModel?) {
    // Read only when the body first composes; remember keeps the local value after that, so a
    // change to the application flag made elsewhere is not picked up while the body stays
    // composed. With a null model the box starts unchecked.
    var checkedState by remember { mutableStateOf(model?.getAppendCountryCode()?: false) }
    Column(modifier = Modifier
        .verticalScroll(rememberScrollState())
        .padding(16.dp)
        .fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start) {

        Text(
            text = stringResource(id = R.string.autocomplete_hint),
            modifier = Modifier.semantics { testTag =  "autocomplete_title"},
            style = MaterialTheme.typography.subtitle2
        )
        Spacer(modifier = Modifier.height(16.dp))

        Row (verticalAlignment = Alignment.Top) {
            Column(modifier = Modifier
                .padding(end = 8.dp)
                .weight(10f, true)) {
                Text(
                    text = stringResource(id = R.string.accept_autocomplete),
                    style = MaterialTheme.typography.subtitle1
                )
                Text(text = stringResource(id = R.string.autocomplete_info),
                    style = MaterialTheme.typography.caption)
            }
            // The setting is written before the analytics call because mixpanelRecordCurrentState
            // reads the flag back from the application, so ticking the box records On. The write
            // happens even with a null model; only the recording is skipped.
            Checkbox(checked = checkedState,
                onCheckedChange = {
                    checkedState = it
                    MightyCallApplication.getInstance().appendCountryCode = it
                    model?.mixpanelRecordCurrentState("Add_Prefix")
                },
                modifier = Modifier
                    .weight(1f, true)
                    .semantics {
                        testTag = "autocomplete_checkbox"
                    },
                colors = mightyCheckbox()
            )
        }


    }
}

@Composable
fun DialingSettingsScaffold(model: DialingSettingsViewModel?) {
    // The tap only sets the back-pressed flag, and the activity's observer does the finishing;
    // with a null model the tap does nothing.
    Scaffold (topBar = { TopBar(title = stringResource(id = R.string.dial_pad_settings),
        onClick = {
            model?.setBackPressed(true)
        }) }) {
        Column(modifier = Modifier
            .padding(it)
            .fillMaxWidth()) {

            DialingSettingsBody(model = model)

        }
    }
}

/**
 * These annotations request previews in the default setup, a Portuguese locale, night mode and
 * font scales from 1.1 up to 1.5.
 */
@Preview("Dialing Settings", group = "Settings")
@Preview("Dialing Settings", group = "Settings", locale = "pt")
@Preview("Dialing Settings", group = "Settings", uiMode = Configuration.UI_MODE_NIGHT_YES)
@Preview(
    "Dialing Settings Dyslexia 1",
    group = "Settings",
    fontScale = 1.1f
)
@Preview(
    "Dialing Settings Dyslexia 2",
    group = "Settings",
    fontScale = 1.2f
)
@Preview(
    "Dialing Settings Dyslexia 3",
    group = "Settings",
    fontScale = 1.3f
)
@Preview(
    "Dialing Settings Dyslexia 4",
    group = "Settings",
    fontScale = 1.4f
)
@Preview(
    "Dialing Settings Dyslexia 5",
    group = "Settings",
    fontScale = 1.5f
)
@Composable
fun PreviewDialingSettings() {
    MainTheme {
    }
}
