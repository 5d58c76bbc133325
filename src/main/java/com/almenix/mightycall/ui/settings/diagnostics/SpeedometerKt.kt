/*
 * Draws a circular diagnostics gauge: a gray 275° track, a gradient arc covering the share given
 * by the clamped percent, and a tinted needle vector turned to the end of that arc. The percent is
 * converted once into a step count, progress (0..55). That count sets both the arc sweep (5° per
 * step) and which pass of the step loop draws the needle, so the arc and the needle stay aligned.
 * Needle color comes from the raw percent in three bands, and a progress of zero shows a gray
 * needle.
 */
package com.almenix.mightycall.ui.settings.diagnostics

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.almenix.mightycall.R
import com.almenix.mightycall.ui.theme.MainTheme
import com.almenix.mightycall.ui.theme.MightyBluePrimary
import com.almenix.mightycall.ui.theme.MightyGray03
import com.almenix.mightycall.ui.theme.MightyPink
import com.almenix.mightycall.ui.theme.MightyPurple
import com.almenix.mightycall.ui.theme.MightySnow

@Preview
@Composable
fun PreviewSpeedometer() =
    MainTheme {
        // Zero shows the empty state: no visible progress arc and a gray needle at the start of
        // the track.
        Speedometer(0)
    }

@Composable
fun Speedometer(percent: Int) {
    val degreesMarkerStep = 5

    val startArcAngle = 135F
    // A 275° sweep from the 135° start runs clockwise from lower left round to 50° at lower right,
    // which leaves the gap at the bottom.
    val arcDegrees = 180 + 90 + 5

    // Scales 0..100 to 0..55 so that 55 steps of 5° fill exactly the 275° track; for example, 50
    // gives 27.5, which truncates to 27 steps and a 135° sweep.
    val progressRatio = percent.coerceIn(0, 100).toFloat() * 0.55
    val progress = progressRatio.toInt()

    val arm = rememberVectorPainter(
        ImageVector.vectorResource(id = R.drawable.ic_speedometer_needle)
    )

    Surface(
        modifier = Modifier
            .width(DIAG_GAUGE_SIZE)
            .height(DIAG_GAUGE_SIZE)
            .padding(DIAG_GAUGE_BORDER)
    ) {
        val startStepAngle = -45

        // Uses the raw percent rather than the clamped value, so input outside 0..100 still falls
        // into the first or last band.
        val colorNeedle = when {
            percent < 33 -> MightyPink
            percent < 66 -> MightyPurple
            else -> MightyBluePrimary
        }
        val colorStart = MightyGray03

        // Zipped below into stop-to-color pairs; zip drops any unmatched entries, so both lists
        // must keep the same length.
        val _shaderColors1 = listOf(MightyPink, MightyPurple, MightyBluePrimary, MightyPink, MightyPink)
        val _shaderStops1 = listOf(0f, 0.4f, 0.8f, 0.9f, 1f)

        val paint = Paint().apply { color = colorNeedle }
        val gaugeRotatedDistance = 225f

        Box(modifier = Modifier.fillMaxSize()) {
            Surface(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(8.dp),
                shape = CircleShape,
                color = MightySnow
            ) {}
            Canvas(
                modifier = Modifier
                    .width(DIAG_GAUGE_SIZE)
                    .height(DIAG_GAUGE_SIZE)
            ) {
                drawIntoCanvas { canvas ->
                    val width = drawContext.size.width
                    val height = drawContext.size.height
                    val lineWidthPx = DIAG_GAUGE_LINE.toPx()
                    val stroke = Stroke(
                        width = lineWidthPx,
                        miter = 0f,
                        cap = StrokeCap.Round
                    )
                    // Insets the arc bounds by half the stroke width so the outer edge of the
                    // stroke stays inside the canvas.
                    val topLeft = Offset(lineWidthPx / 2, lineWidthPx / 2)

                    // Draw arc as gauge background
                    drawArc(
                        color = colorStart,
                        startAngle = startArcAngle,
                        sweepAngle = arcDegrees.toFloat(),
                        useCenter = false,
                        topLeft = topLeft,
                        size = Size(width - lineWidthPx, height - lineWidthPx),
                        style = stroke
                    )

                    // Rotate the canvas around its center
                    canvas.save()
                    canvas.translate(width / 2f, height / 2f)
                    // Turning the canvas 135° about its center moves the sweep gradient's 0° seam
                    // to the track start, so stop 0 lines up with the beginning of the arc. For
                    // the same reason the progress arc starts at 360° in this rotated frame, which
                    // is 135° on screen.
                    canvas.rotate(135f)
                    canvas.translate(-(width / 2f), -(height / 2f))

                    // Draw arc progress
                    drawArc(
                        brush = Brush.sweepGradient(
                            *_shaderStops1.zip(_shaderColors1).toTypedArray(),
                            center = Offset.Unspecified
                        ),
                        startAngle = startArcAngle + gaugeRotatedDistance,
                        sweepAngle = degreesMarkerStep * progress.toFloat(),
                        useCenter = false,
                        topLeft = topLeft,
                        size = Size(width - lineWidthPx, height - lineWidthPx),
                        alpha = 1f,
                        style = stroke,
                    )
                    canvas.restore()

                    // This gives 230°; the range -45..230 by 5 yields 56 angles, indexed 0..55,
                    // one for each possible progress value.
                    val endStepAngle = startStepAngle + arcDegrees

                    // Marker steps; the needle is drawn at the step matching progress
                    for ((i, rotateAngle) in (startStepAngle..endStepAngle step degreesMarkerStep).withIndex()) {
                        paint.color = colorNeedle
                        canvas.save()

                        // Skips the translate and rotate pair when there is no rotation to apply.
                        if (rotateAngle.toFloat() != 0f) {
                            canvas.translate(width / 2f, height / 2f)
                            canvas.rotate(rotateAngle.toFloat())
                            canvas.translate(-(width / 2f), -(height / 2f))
                        }

                        // The needle rotation is -45 + 5·progress, which always differs by 180°
                        // from the arc end angle 135 + 5·progress; for progress 27 the rotation is
                        // 90°.
                        if (i == progress) {
                            val armHeight = 26.dp
                            val armWidth = 64.dp
                            // Places the point 51dp from the left and 13dp from the top of the
                            // 64x26dp needle on the canvas center, so the rotation above turns the
                            // needle about that point.
                            canvas.translate(
                                (width / 2f) - 51.dp.toPx(),
                                (height / 2f) - 13.dp.toPx()
                            )
                            // At zero progress the needle takes the track's gray instead of the
                            // first band's color.
                            val color = if (progress == 0) colorStart else colorNeedle
                            with(arm) {
                                draw(
                                    Size(armWidth.toPx(), armHeight.toPx()),
                                    colorFilter = ColorFilter.tint(color, BlendMode.SrcIn)
                                )
                            }
                            canvas.translate(
                                -((width / 2f) - 51.dp.toPx()),
                                -((height / 2f) - 13.dp.toPx())
                            )

                        }
                        // Undoes this step's rotation so each angle is applied to the unrotated
                        // canvas rather than adding up from step to step.
                        canvas.restore()
                    }
                }
            }
        }
    }
}
