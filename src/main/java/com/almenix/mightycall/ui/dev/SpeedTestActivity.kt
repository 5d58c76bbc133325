/*
 * Shows a developer speed-test screen with a back button that finishes the activity, a button that
 * asks the view model to download a file, and a list of timed results. The composable reads three
 * state flows from the view model: a busy flag, an error message and the results list. It
 * recomposes whenever any of them emits. This screen only calls downloadFile and renders whatever
 * state comes back.
 */
package com.almenix.mightycall.ui.dev

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.almenix.mightycall.R
import com.almenix.mightycall.ui.compose.components.progressbars.SimpleProgress
import com.almenix.mightycall.ui.theme.MainTheme
import com.almenix.mightycall.ui.theme.MightyGray01
import com.almenix.mightycall.ui.theme.MightyGray02
import com.almenix.mightycall.ui.theme.MightyGray06
import com.almenix.mightycall.ui.theme.MightyPink
import com.almenix.mightycall.ui.theme.ToolbarBackButton
import com.almenix.mightycall.ui.theme.typographyMain

class SpeedTestActivity : AppCompatActivity() {

    /**
     * Obtained through viewModels(), so the same instance outlives configuration changes such as
     * rotation, and a running test's state is kept rather than restarted.
     */
    private val viewModel: SpeedTestViewModel by viewModels()

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Applies the delegate's day/night setting before setContent, so resources resolved during
        // composition match the current night mode.
        delegate.applyDayNight()
        setContent {
            MainTheme {
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = MaterialTheme.colors.background
                ) {
                    Scaffold(
                        topBar = {
                            TopAppBar(
                                modifier = Modifier.shadow(dimensionResource(R.dimen.action_bar_elevation)),
                                backgroundColor = MightyGray01,
                                elevation = dimensionResource(R.dimen.action_bar_elevation),
                                title = {
                                    Row {

                                        // Closes the activity directly rather than navigating, so
                                        // the user returns to whichever screen launched it.
                                        ToolbarBackButton(
                                            onButtonClick = {
                                                finish()
                                            }
                                        )

                                        Text(
                                            text = "Speedtest",
                                            modifier = Modifier.padding(
                                                start = 16.dp,
                                                top = 12.dp
                                            ),
                                            style = typographyMain.h6.copy(
                                                color = MightyGray06,
                                                fontWeight = FontWeight.SemiBold
                                            )
                                        )
                                    }

                                }
                            )
                        }
                    ) { padding ->
                        Column(
                            modifier = Modifier
                                .padding(padding)
                                .fillMaxSize()
                                .padding(16.dp),
                            verticalArrangement = Arrangement.spacedBy(8.dp),
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            // collectAsState subscribes for as long as this composition lives, and
                            // each emission recomposes the column, so the banner, button, spinner
                            // and list always reflect the latest values together.
                            val progress by viewModel.progress.collectAsState()
                            val results by viewModel.results.collectAsState()
                            val error by viewModel.error.collectAsState()

                            // An empty or blank string means there is no error here, and the pink
                            // banner is only added for text with visible characters.
                            if (error.isNotBlank()) {
                                Text(
                                    text = error,
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .background(color = MightyPink, shape = RoundedCornerShape(4.dp))
                                        .padding(8.dp)
                                )
                            }
                            // Disabled while progress is true, so a second download cannot be
                            // started until the view model sets the flag back to false.
                            Button(
                                onClick = { viewModel.downloadFile() },
                                modifier = Modifier.fillMaxWidth(),
                                enabled = !progress
                            ) { Text(text = "Download file") }
                            // The spinner appears only while the busy flag is set, below the
                            // disabled button.
                            if (progress) SimpleProgress()
                            // The scrolling list is added only once at least one result exists. It
                            // fills the remaining height and scrolls when the entries overflow it.
                            if (results.isNotEmpty())
                                Column(
                                    modifier = Modifier
                                        .verticalScroll(rememberScrollState())
                                        .fillMaxSize(),
                                    verticalArrangement = Arrangement.spacedBy(8.dp),
                                    horizontalAlignment = Alignment.CenterHorizontally
                                ) {
                                    results.forEach { result ->
                                        val duration = result.duration
                                        val description = result.description
                                        // Durations of zero or less are shown as failures, which
                                        // also keeps the division below from producing an infinite
                                        // or negative speed.
                                        if (duration > 0) {
                                            // Speed is 10,240 divided by the duration in
                                            // milliseconds, formatted to two decimals: 2,048 ms
                                            // gives 5.00 and 500 ms gives 20.48. String.format
                                            // uses the default locale, so some devices show a
                                            // comma as the decimal separator.
                                            val speed =
                                                String.format(
                                                    "%.2f",
                                                    10_240.0 / duration.toDouble()
                                                )
                                            // The description sits on the first line, and the
                                            // duration in milliseconds and the computed speed
                                            // follow on the second.
                                            Text(
                                                text = "$description\nduration: ${duration}ms speed: ${speed}Mb/s",
                                                modifier = Modifier
                                                    .fillMaxWidth()
                                                    .background(
                                                        color = MightyGray02,
                                                        shape = RoundedCornerShape(4.dp)
                                                    )
                                                    .padding(8.dp)
                                            )
                                        } else {
                                            // This per-result failure is drawn inside the list,
                                            // separate from the top error banner, and it keeps the
                                            // failed entry's position among the other results.
                                            Text(
                                                text = "Error during test",
                                                modifier = Modifier
                                                    .fillMaxWidth()
                                                    .background(
                                                        color = MightyGray02,
                                                        shape = RoundedCornerShape(4.dp)
                                                    )
                                                    .padding(8.dp),
                                                color = MightyPink
                                            )
                                        }
                                    }
                                }
                        }
                    }
                }

            }
        }
    }
}
