/*
 * Draws a settings section heading: the caption in the main subtitle style, tinted with the
 * primary blue, and padded on every side but the bottom.
 */
package com.almenix.mightycall.ui.settings

import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.unit.dp
import com.almenix.mightycall.ui.theme.mightyBluePrimary
import com.almenix.mightycall.ui.theme.typographyMain

@Composable
fun SettingsTitle(caption: String) {
    Text(
        text = caption,
        style = typographyMain.subtitle2.copy(
            color = mightyBluePrimary
        ),
        modifier = Modifier
            .padding(start = 16.dp, top = 16.dp, end = 16.dp)
            .semantics(mergeDescendants = false) {
                // The tag includes the caption, so each heading gets its own tag; for example, the
                // caption "Storage" gives "settings_title Storage".
                testTag = "settings_title $caption"
            }
    )
}
