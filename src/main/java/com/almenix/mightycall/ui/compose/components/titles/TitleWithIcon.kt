/*
 * Draws a full-width row with a drawable at the start and a localized string beside it, both
 * aligned to the top. The row adds no size or spacing of its own, so padding, size and gaps come
 * only from the caller's imageMod and textMod.
 */
package com.almenix.mightycall.ui.compose.components.titles

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.almenix.mightycall.ui.compose.styles.typographyMain

private const val TAG = "TitleWithIcon"

@Composable
fun TitleWithIcon(
    @StringRes title: Int,
    @DrawableRes icon: Int,
    iconDescription: String,
    imageMod: Modifier,
    textMod: Modifier,
    textColor: Color
) {
    Row(
        modifier = Modifier
            .fillMaxWidth(1f),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Image(
            painter = painterResource(id = icon),
            contentDescription = iconDescription,
            modifier = imageMod
        )

        Text(
            text = stringResource(id = title),
            modifier = textMod,
            style = typographyMain.body1.copy(
                color = textColor
            )
        )
    }
}
