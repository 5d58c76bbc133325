/*
 * Runs a network speed test and shows its results in a Compose screen built in onCreate. The UI
 * collects five view model flows: state, speed, extra checks, jitter and packet loss.
 * DiagnosticsState then picks the content. INITIAL shows a traffic warning and a start button.
 * WORKING shows a wait message, a running button and any extra checks. COMPLETED shows an animated
 * speedometer, extra checks, a retry button and an optional log-sending button. Every start goes
 * through performTest, which checks connectivity before asking the view model to run the test.
 */
package com.almenix.mightycall.ui.settings.diagnostics

import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.EaseOutCirc
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Scaffold
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.android.volley.NetworkError
import com.almenix.mightycall.MightyCallApplication
import com.almenix.mightycall.R
import com.almenix.mightycall.configuration.ConfigurationManager
import com.almenix.mightycall.network.NetworkManager
import com.almenix.mightycall.notifications.NotificationInternalHelper
import com.almenix.mightycall.ui.compose.components.appbars.TopBar
import com.almenix.mightycall.ui.problem.ProblemActivity
import com.almenix.mightycall.ui.theme.MainTheme
import com.almenix.mightycall.ui.theme.MightyGray01
import com.almenix.mightycall.ui.theme.MightyGray04
import com.almenix.mightycall.ui.theme.MightyGray06
import com.almenix.mightycall.ui.theme.MightyPink
import kotlin.math.max
import kotlin.math.min

class DiagnosticsActivity : AppCompatActivity() {

    /**
     * viewModels() scopes the view model to this activity, so test state survives configuration
     * changes such as rotation.
     */
    val viewModel: DiagnosticsViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Called before setContent so that the first composition already uses the resolved
        // day/night configuration.
        delegate.applyDayNight()

        setContent {
            MainTheme {
                Surface(
                    modifier = Modifier
                        .fillMaxSize()
                        .semantics { },
                    color = MaterialTheme.colors.background
                ) {
                    Scaffold(
                        topBar = {
                            TopBar(stringResource(R.string.dialog_header_audio_speed_test)) {
                                // The top bar's navigation action only closes this screen and
                                // leaves any running test to the view model.
                                finish()
                            }
                        },
                        content = { paddingValues ->
                            val scrollState = rememberScrollState()

                            Column(
                                modifier = Modifier
                                    .verticalScroll(scrollState)
                                    .padding(paddingValues)
                                    .fillMaxSize()
                                    .padding(16.dp),
                                verticalArrangement = Arrangement.spacedBy(16.dp),
                                horizontalAlignment = Alignment.CenterHorizontally,
                            ) {
                                // None of the five collectAsState calls passes an initial value.
                                // Each read of .value subscribes this Column, so any new emission
                                // recomposes the whole block.
                                val currentState = viewModel.state.collectAsState()
                                val currentResult = viewModel.speed.collectAsState()
                                val extraChecks = viewModel.extraChecks.collectAsState()
                                val jitter = viewModel.jitter.collectAsState()
                                val packetLoss = viewModel.packetLoss.collectAsState()

                                // Audio stats render above the state-specific content in every
                                // state, including the else branch.
                                AudioStatsUI(jitter.value, packetLoss.value)

                                // Any DiagnosticsState other than the three handled here renders
                                // nothing beyond the audio stats.
                                when (currentState.value) {
                                    DiagnosticsState.INITIAL -> {
                                        TrafficWarning()
                                        ProgressButton(ProgressButtonState.STOPPED) {
                                            // Starting from INITIAL uses the same
                                            // connectivity-checked path as the retry button.
                                            performTest()
                                        }
                                    }

                                    DiagnosticsState.WORKING -> {
                                        PleaseWait()
                                        // The click handler is empty while a test runs, so the
                                        // button cannot start a second test in parallel.
                                        ProgressButton(ProgressButtonState.STARTED) {}
                                        // Extra checks appear only after the view model emits a
                                        // non-null value, so they can show up partway through a
                                        // test.
                                        extraChecks.value?.let {
                                            ExtraChecksUI(it)
                                        }
                                    }

                                    DiagnosticsState.COMPLETED -> {
                                        // invisible = false selects MightyGray04. The warning and
                                        // wait views instead use MightyGray01 through
                                        // SpeedInfo(true).
                                        SpeedInfo(invisible = false)
                                        TestResult(currentResult.value)
                                        extraChecks.value?.let {
                                            ExtraChecksUI(it)
                                        }

                                        Button(
                                            onClick = { performTest() },
                                            modifier = Modifier.semantics {
                                                // Test tags let UI tests find these buttons and
                                                // texts regardless of their localized labels.
                                                testTag = "test_again"
                                            }
                                        ) {
                                            Text(text = stringResource(R.string.dialog_test_again))
                                        }

                                        // The flag is read at composition time, so the button
                                        // appears only if feedback is available when this block
                                        // recomposes.
                                        if (ConfigurationManager.isFeedbackAvailable) {
                                            // finish() runs before ProblemActivity starts, so
                                            // going back from the problem screen does not return
                                            // to this one.
                                            OutlinedButton(
                                                onClick = {
                                                    finish()
                                                    startActivity(Intent(this@DiagnosticsActivity, ProblemActivity::class.java))
                                                },
                                                modifier = Modifier.semantics {
                                                    testTag = "send_log"
                                                }
                                            ) {
                                                Text(text = stringResource(R.string.dialog_send_logs))
                                            }
                                        }
                                    }

                                    else -> {}
                                }
                            }
                        }
                    )
                }
            }
        }
    }

    /**
     * Maps the measured speed to a 0..100 share of MAX_SPEED_MBPS, then animates the speedometer
     * to that share. For example, half of MAX_SPEED_MBPS gives 50. Double the maximum clamps to
     * 100, and a negative speed clamps to 0.
     */
    @Composable
    fun TestResult(speed: Double) {

        // Share of the speedometer scale, clamped to 0..100
        val speedLimited = 100 * speed / MAX_SPEED_MBPS

        // Worked example: if speed is 1.5 × MAX_SPEED_MBPS, speedLimited is 150 and min(max(150,
        // 0), 100) gives 100f. If speed is 0.25 × MAX_SPEED_MBPS, the result is 25f.
        val speedPercent = min(max(speedLimited, 0.0), 100.0).toFloat()

        // The Animatable is rebuilt, starting at 0, whenever speedPercent changes. LaunchedEffect
        // is keyed on speedPercent, so the animation starts again for the new Animatable whenever
        // speedPercent changes.
        val animatedSpeed = remember(speedPercent) { Animatable(0f) }

        // Each change of speedPercent restarts a one-second EaseOutCirc animation from 0. A
        // repeated test therefore sweeps up from zero rather than from the previous result.
        LaunchedEffect(key1 = speedPercent) {
            animatedSpeed.animateTo(
                targetValue = speedPercent,
                animationSpec = tween(1_000, easing = EaseOutCirc)
            )
        }

        Box(
            contentAlignment = Alignment.BottomCenter,
        ) {
            // The speedometer receives the animated value truncated to Int, so it moves through
            // whole percents while the animation runs.
            Speedometer(animatedSpeed.value.toInt())

            Column(
                modifier = Modifier.padding(end = 4.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The number shows the raw, unclamped speed, so values above MAX_SPEED_MBPS still
                // print exactly. String.format without a locale uses the device default, which
                // decides the decimal separator.
                Text(
                    text = String.format("%.2f", speed),
                    modifier = Modifier.semantics {
                        testTag = "text_mbps_value"
                    },
                    style = MaterialTheme.typography.h6.copy(
                        color = MightyGray06,
                        fontWeight = FontWeight.Bold
                    )
                )

                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The arrow gets the final clamped percent, not the animated one, so it does
                    // not move with the speedometer sweep.
                    SpeedArrow(speedPercent.toInt())
                    Text(
                        text = stringResource(R.string.dialog_mbps_caption),
                        modifier = Modifier.semantics {
                            testTag = "text_mbps_caption"
                        },
                        style = MaterialTheme.typography.subtitle2.copy(
                            color = MightyGray06
                        )
                    )
                }
            }
        }
    }

    /**
     * Stacks the localized wait message over SpeedInfo(true) in a full-width, centered Box. Both
     * children fill the width, and the texts overlap at the center.
     */
    @Composable
    fun PleaseWait() {

        Box(
            modifier = Modifier.fillMaxWidth(),
            contentAlignment = Alignment.Center
        ) {
            SpeedInfo(true)

            Text(
                text = stringResource(R.string.dialog_please_wait),
                modifier = Modifier.fillMaxWidth(),
                style = MaterialTheme.typography.caption.copy(
                    color = MightyPink,
                    textAlign = TextAlign.Center
                )
            )
        }
    }

    /**
     * Same layout as PleaseWait, but with the traffic warning string. It is shown in the INITIAL
     * state before the user starts a test.
     */
    @Composable
    fun TrafficWarning() {

        Box(
            modifier = Modifier.fillMaxWidth(),
            contentAlignment = Alignment.Center
        ) {
            SpeedInfo(true)

            Text(
                text = stringResource(R.string.dialog_lorempixel_message),
                modifier = Modifier.fillMaxWidth(),
                style = MaterialTheme.typography.caption.copy(
                    color = MightyPink,
                    textAlign = TextAlign.Center
                )
            )
        }
    }

    /**
     * The invisible flag only switches the caption color between MightyGray01 and MightyGray04.
     * The text is always composed and always takes up layout space.
     */
    @Composable
    fun SpeedInfo(invisible: Boolean) {
        Text(
            text = stringResource(R.string.dialog_optimal_bandwidth),
            modifier = Modifier.fillMaxWidth(),
            style = MaterialTheme.typography.caption.copy(
                color = if (invisible) MightyGray01 else MightyGray04,
                textAlign = TextAlign.Center
            )
        )
    }

    /**
     * Does nothing once the activity is finishing. Otherwise it waits for the connectivity check
     * before asking the view model to test.
     */
    fun performTest() {
        if (!isFinishing) {
            NetworkManager.hasInternetConnection().subscribe { isConnected ->
                if (isConnected) {
                    viewModel.performTest()
                } else {
                    // The retry callback calls performTest again, so every retry repeats the
                    // connectivity check and the isFinishing guard rather than going straight to
                    // the view model.
                    NotificationInternalHelper.showNetworkError(this, NetworkError()) { performTest() }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Asks for a SIP login on every resume, including the return from a network error dialog.
        // The safe call skips the request when the application has no sipManager.
        MightyCallApplication.getInstance().sipManager?.requestLogin()
    }

}
