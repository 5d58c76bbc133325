/*
 * Lays out a label and a value on one full-width line, with the title in gray body2 on the left
 * and the text in body1 with the theme onSurface color on the right.
 */
package com.almenix.mightycall.ui.compose.components.cards

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.almenix.mightycall.ui.compose.styles.typographyMain
import com.almenix.mightycall.ui.theme.mightyGray06

private const val TAG = "RowCard"

@Composable
fun RowCard(
    title: String = "",
    text: String,
    modifier: Modifier = Modifier
) {
    // fillMaxWidth is added after the caller's modifier, so SpaceBetween has the full row width
    // and sends the two texts to opposite edges.
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        Text(
            text = title,
            style = typographyMain.body2.copy(color = mightyGray06)
        )
        // The value's style differs from the label's, which sets it apart visually.
        Text(
            text = text,
            style = typographyMain.body1.copy(color = MaterialTheme.colors.onSurface)
        )
    }
}
