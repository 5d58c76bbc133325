/*
 * Draws a drawable resource as a decorative icon whose tint marks its state: mightyBluePrimary
 * when active, mightyGray04 otherwise.
 */
package com.almenix.mightycall.ui.settings.diagnostics

import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import com.almenix.mightycall.ui.theme.MainTheme
import com.almenix.mightycall.ui.theme.mightyBluePrimary
import com.almenix.mightycall.ui.theme.mightyGray04

@Composable
fun AudioStatsIcon(iconResId: Int, active: Boolean) {
    Icon(
        painter = painterResource(id = iconResId),
        contentDescription = null,
        tint = if (active) mightyBluePrimary else mightyGray04,
    )
}

@Preview
@Composable
fun PreviewAudioStatsIcon() {
    MainTheme() {

    }
}
