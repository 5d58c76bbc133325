/*
 * Lays out a label and a value on a full-width line at opposite edges, like RowCard, but the label
 * comes from a string resource and the caller must supply a modifier.
 */
package com.almenix.mightycall.ui.compose.components.cards

import androidx.annotation.StringRes
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.almenix.mightycall.ui.compose.styles.typographyMain
import com.almenix.mightycall.ui.theme.mightyGray06

private const val TAG = "SimpleRowCard"

@Composable
fun SimpleRowCard(
    @StringRes title: Int,
    text: String,
    modifier: Modifier
){
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween
    ){
        // stringResource resolves the title during composition, so it follows the current locale
        // and configuration.
        Text(
            text = stringResource(title),
            style = typographyMain.body2.copy(color = mightyGray06)
        )
        // The value uses the same gray body2 style as the label, so the two sides look the same,
        // unlike in RowCard.
        Text(
            text = text,
            style = typographyMain.body2.copy(color = mightyGray06)
        )
    }
}
