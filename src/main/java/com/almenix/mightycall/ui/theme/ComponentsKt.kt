/*
 * Defines a composable that draws a back-arrow icon, tinted with the theme's onSurface colour and
 * labelled from a string resource. The vector is built on first composition and kept in a
 * file-level variable, so later calls reuse the same ImageVector instead of rebuilding the path.
 */
package com.almenix.mightycall.ui.theme

import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.almenix.mightycall.R

/**
 * Process-wide holder for the built vector. It stays null until arrowBackIcon first runs.
 */
private var arrowBackCache: ImageVector? = null

internal val arrowBackIcon: @Composable () -> Unit = {
    // The arrow vector is built once and kept in the shared cache.
    var comic1 = arrowBackCache
    if (comic1 == null) {
        comic1 = ImageVector.Builder(
            name = "Filled.ArrowBack",
            defaultWidth = 24.0.dp,
            defaultHeight = 24.0.dp,
            viewportWidth = 24.0f,
            viewportHeight = 24.0f
        ).apply {
            // A single filled black path forms the whole arrow. Icon replaces the black fill with
            // its tint when drawing.
            path(
                fill = SolidColor(Color.Black),
            ) {
                moveTo(x = 20.0f, y = 11.0f)
                horizontalLineTo(x = 7.83f)
                lineToRelative(dx = 5.59f, dy = -5.59f)
                lineTo(x = 12.0f, y = 4.0f)
                lineToRelative(dx = -8.0f, dy = 8.0f)
                lineToRelative(dx = 8.0f, dy = 8.0f)
                lineToRelative(dx = 1.41f, dy = -1.41f)
                lineTo(x = 7.83f, y = 13.0f)
                horizontalLineTo(x = 20.0f)
                verticalLineToRelative(dy = -2.0f)
                close()
            }
        }.build()
        arrowBackCache = comic1
    }
    Icon(
        imageVector = comic1,
        contentDescription = stringResource(id = R.string.arrow_back_description),
        tint = MaterialTheme.colors.onSurface,
    )
}
