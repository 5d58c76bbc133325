/*
 * Draws the diagnostics start button as a fixed-size circle whose contents follow a
 * ProgressButtonState. A clickable Box fills the outer circular card, and every tap goes to
 * onClick whatever the state. Inside, a snow-coloured disc is inset by DIAG_GAUGE_BORDER, and a
 * per-state layer is stacked on it. STOPPED adds a full blue ring, STARTED adds two looping Lottie
 * animations, and any other state adds nothing. A centred label comes last and carries a test tag
 * built from its own text.
 */
package com.almenix.mightycall.ui.settings.diagnostics

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Card
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.LottieConstants
import com.airbnb.lottie.compose.animateLottieCompositionAsState
import com.airbnb.lottie.compose.rememberLottieComposition
import com.almenix.mightycall.R
import com.almenix.mightycall.ui.theme.MainTheme
import com.almenix.mightycall.ui.theme.MightyBluePrimary
import com.almenix.mightycall.ui.theme.MightySnow

@Preview(showBackground = true)
@Composable
fun PreviewProgressButton() {
    MainTheme {
    }
}

@Composable
fun ProgressButton(
    state: ProgressButtonState,
    onClick: () -> Unit
) {
    val shape = CircleShape
    // Equal width and height plus CircleShape make the card a true circle, and its clipping keeps
    // all the content below inside that circle.
    Card(
        shape = shape,
        modifier = Modifier
            .width(DIAG_GAUGE_SIZE)
            .height(DIAG_GAUGE_SIZE)
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .clickable { onClick() },
            contentAlignment = Alignment.Center
        ) {
            // This disc has the same size as the outer card but is padded by DIAG_GAUGE_BORDER, so
            // a band of the outer card's surface stays visible around it as a rim.
            Card(
                modifier = Modifier
                    .width(DIAG_GAUGE_SIZE)
                    .height(DIAG_GAUGE_SIZE)
                    .padding(DIAG_GAUGE_BORDER),
                shape = CircleShape,
                backgroundColor = MightySnow
            ) {
            }
            // The label stays empty for any state the when does not match, so the Text below is
            // still laid out but shows nothing.
            var text: String = ""
            when (state) {
                ProgressButtonState.STOPPED -> {
                    text = "START\nTEST"
                    // With progress fixed at 1f the indicator draws a closed ring rather than an
                    // arc, and the same border padding lines it up with the edge of the inner
                    // disc.
                    CircularProgressIndicator(
                        progress = 1f,
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(DIAG_GAUGE_BORDER)
                            .semantics {
                                testTag = "btn_start_test"
                            },
                        color = MightyBluePrimary,
                        strokeWidth = DIAG_GAUGE_LINE
                    )
                }
                ProgressButtonState.STARTED -> {
                    text = "CONNECTING"
                    // IterateForever loops the animation for as long as the state stays STARTED,
                    // and the animation state is dropped when composition leaves this branch.
                    val composition by rememberLottieComposition(LottieCompositionSpec.RawRes(R.raw.anim_connecting))
                    val progressLoader by animateLottieCompositionAsState(
                        composition,
                        iterations = LottieConstants.IterateForever
                    )
                    LottieAnimation(
                        composition = composition,
                        progress = { progressLoader },
                        modifier = Modifier
                            .fillMaxSize()
                            .semantics {
                                testTag = "btn_connecting"
                            }
                    )
                    // The dots are 48dp square and pushed down by 64dp of top padding, so inside
                    // the centred Box they sit below the connecting animation and the label.
                    val dotsComposition by rememberLottieComposition(LottieCompositionSpec.RawRes(R.raw.anim_dots))
                    val progressDots by animateLottieCompositionAsState(
                        dotsComposition,
                        iterations = LottieConstants.IterateForever
                    )
                    LottieAnimation(
                        composition = dotsComposition,
                        progress = { progressDots },
                        modifier = Modifier
                            .padding(top = 64.dp)
                            .width(48.dp)
                            .height(48.dp)
                            .semantics {
                                testTag = "anim_dots"
                            }
                    )
                }
                else -> {
                }
            }
            // Box stacks its children in call order, so the label is drawn last and sits on top of
            // the ring or animations.
            Text(
                text = text,
                modifier = Modifier
                    .semantics {
                        // For example, STARTED gives the tag "txt_CONNECTING", STOPPED gives
                        // "txt_START\nTEST" with the newline kept, and any other state gives
                        // "txt_".
                        testTag = "txt_$text"
                    },
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.h6.copy(
                    color = MightyBluePrimary,
                    fontSize = 20.sp
                )
            )
        }
    }
}
