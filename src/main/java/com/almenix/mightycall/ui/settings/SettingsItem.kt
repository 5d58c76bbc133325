/*
 * Draws one full-width, clickable settings entry: a caption, an arrow image right after it when
 * bullet is true, and a second, dimmer details line beneath it only when details is non-blank.
 * Paddings change with these two parameters so the spacing stays consistent whether one or two
 * lines are shown.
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
import androidx.compose.ui.unit.dp

import com.almenix.mightycall.R
import com.almenix.mightycall.ui.theme.MightyGray03
import com.almenix.mightycall.ui.theme.MightyGray05
import com.almenix.mightycall.ui.theme.TypographyMain

@Composable
fun SettingsItem(
    caption: String,
    details: String? = null,
    bullet: Boolean = false,
    onClick: () -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(
                onClick = { onClick() }
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Bottom space under the caption is 16 when no details line follows, so the item still
        // ends with 16dp. It is 4 when details exist, giving a 4 + 4 = 8dp gap before the details,
        // which add their own 16dp at the bottom.
        var paddingCaptionBottom = if (details.isNullOrBlank()) 16 else 4
        Row(
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.Start
        ) {
            Text(
                modifier = Modifier
                    .padding(
                        start = 16.dp,
                        top = 16.dp,
                        end = if (bullet) 4.dp else 16.dp,
                        bottom = paddingCaptionBottom.dp
                    ),
                text = caption,
                style = TypographyMain.subtitle1.copy(color = MightyGray05),
            )
            if (bullet) {
                Image(
                    modifier = Modifier
                        .padding(start = 0.dp, top = 18.dp, end = 16.dp, bottom = 0.dp),
                    painter = painterResource(id = R.drawable.ic_baseline_arrow_forward_ios_24),
                    contentDescription = null
                )
            }
        }

        if (!details.isNullOrBlank()) {
            Text(
                modifier = Modifier
                    .padding(start = 16.dp, top = 4.dp, end = 16.dp, bottom = 16.dp),
                text = details,
                style = TypographyMain.caption.copy(color = MightyGray03),
            )
        }
    }
}
