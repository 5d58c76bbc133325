/*
 * Holds the reusable Compose pieces of the report-problem screen as top-level composable lambdas,
 * plus the vector drawn for the send button. sendButtonIcon reads sendIcon, so the vector path is
 * first built when that icon composes; the other lambdas take their text from string resources or
 * pass straight through to ComposeReportProblem.
 */
package com.almenix.mightycall.ui.problem

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.almenix.mightycall.R

/**
 * A fixed 100 by 100 dp white rounded card with a spinner centred in it; nothing about its size or
 * colour can be changed by the caller.
 */
internal val progressBox: @Composable () -> Unit = {
                    Box(
                        modifier = Modifier
                            .size(size = 100.dp)
                            .background(color = Color.White,
                                shape = RoundedCornerShape(size = 8.dp)),
                        contentAlignment = Alignment.Center,
                    ) {
                        CircularProgressIndicator()
                    }
            }

internal val reportProblemText: @Composable () -> Unit = {
                    Text(
                        text = stringResource(id = R.string.report_problem_text),
                        style = MaterialTheme.typography.bodyLarge,
                    )
            }

/**
 * The tint replaces the black fill set in the path, so the icon shows in the theme's primary
 * colour.
 */
internal val sendButtonIcon: @Composable () -> Unit = {

                    Icon(
                        imageVector = sendIcon,
                        contentDescription = stringResource(id = R.string.report_problem_send),
                        tint = MaterialTheme.colorScheme.primary,
                    )

            }

/**
 * Passes a null model straight through; how the screen behaves without one is decided by
 * ComposeReportProblem.
 */
internal val reportProblemWithoutModel: @Composable () -> Unit = {
                    ComposeReportProblem(null)
            }

/**
 * Built once on first access and reused on every recomposition of sendButtonIcon.
 */
private val sendIcon: ImageVector by lazy {
                // The default size and the viewport are both 24, so path coordinates map one to
                // one onto dp.
                ImageVector.Builder("Filled.Send", 24.dp, 24.dp, 24f, 24f).apply {
                    this.path(
                        fill = SolidColor(Color.Black)) {
                            moveTo (2.01f, 21f)
                            lineTo(23f, 12f)
                            lineTo(2.01f, 3f)
                            lineTo(2f, 10f)
                            // Relative steps from (2, 10): adding (15, 2) reaches (17, 12), then
                            // adding (-15, 2) reaches (2, 14); close() returns to the start at
                            // (2.01, 21).
                            lineToRelative (15f, 2f)
                            lineToRelative (-15f, 2f)
                            close()
                        }
                }.build()
            }
