/*
 * Draws one full-width, clickable settings entry with a caption and, when an icon resource id is
 * given, that icon at the entry's end. The caption's accessibility description is prefixed with a
 * tag that tells which of the two variants was drawn. The icon gets a fixed "settings_icon"
 * description through its modifier and also receives the caption as its own content description.
 */
package com.almenix.mightycall.ui.settings

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

import com.almenix.mightycall.ui.theme.MightyGray06
import com.almenix.mightycall.ui.theme.TypographyMain

@Composable
fun SettingsItemIcon(
    caption: String,
    iconId: Int?,
    onClick: () -> Unit
) {

    // Build the tag: either "settings_item" or "settings_icon_item"
    val tag = if (iconId != null) "settings_icon_item" else "settings_item"
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(
                onClick = { onClick() }
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            Text(
                modifier = Modifier
                    .padding(16.dp)
                    .weight(1f)
                    .semantics {
                        // For caption "Account" with an icon, this yields "settings_icon_item
                        // Account". Without an icon it yields "settings_item Account".
                        contentDescription = "$tag $caption"
                    },
                text = caption,
                style = TypographyMain.subtitle1.copy(color = MightyGray06),
            )
            if (iconId != null) {
                Image(
                    modifier = Modifier
                        .padding(start = 0.dp, top = 16.dp, end = 16.dp, bottom = 16.dp)
                        .semantics {
                            contentDescription = "settings_icon" },
                    painter = painterResource(id = iconId),
                    contentDescription = caption,
                )
            }
        }
    }
}
