/*
 * Draws the short grey handle bar placed at the top of bottom sheets.
 */
package com.almenix.mightycall.ui.dialpad.bottomsheets

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.almenix.mightycall.ui.theme.MightyGray03

@Composable
fun BottomSheetGrip() {
    // Padding is applied inside the 44dp width, leaving 8dp of empty space above the 4dp bar.
    Divider(
        modifier = Modifier
            .width(44.dp)
            .padding(
                top = 8.dp,
            ),
        color = MightyGray03,
        thickness = 4.dp
    )
}
