/*
 * Draws one settings row, with a caption on the left and a Switch on the right, both centred
 * vertically. The switch only reports taps. Its position comes from the checked argument, so the
 * caller must change that value for the switch to move.
 */
package com.almenix.mightycall.ui.settings

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Switch
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.almenix.mightycall.ui.theme.mightyGray05
import com.almenix.mightycall.ui.theme.typographyMain

@Composable
fun SettingsCheck(caption: String, checked: Boolean, onChange: () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // Weights 10 and 1 split the row's width between caption and switch in that ratio.
        Text(
            caption,
            modifier = Modifier
                .padding(start = 16.dp, top = 16.dp, end = 16.dp, bottom = 16.dp)
                .weight(10f, true),
            style = typographyMain.body1.copy(color = mightyGray05)
        )
        // The Switch's new boolean is dropped and onChange is called with no argument. remember
        // keyed on onChange keeps one wrapper lambda until onChange itself changes.
        Switch(
            checked,
            onCheckedChange = remember(onChange) { { onChange() } },
            modifier = Modifier
                .padding(start = 0.dp, top = 0.dp, end = 16.dp, bottom = 0.dp)
                .weight(1f, true)

        )
    }
}
