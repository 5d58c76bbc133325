/*
 * Draws a thin gray line used to separate settings rows.
 */
package com.almenix.mightycall.ui.settings

import androidx.compose.foundation.layout.padding
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.almenix.mightycall.ui.theme.mightyGray03

@Composable
fun SettingsDivider() {
    Divider(
        startIndent = 0.dp,
        modifier = Modifier.padding(start = 16.dp, top = 4.dp, end = 16.dp, bottom = 0.dp),
        color = mightyGray03,
        thickness = 1.dp
    )
}
