/*
 * Composable label for a dropdown row that draws the given name as Text in the colour y_2.c.
 */
package com.almenix.mightycall.ui.gallery

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import q0.y_2

class DropdownItemLabel(private val name: String) {
    @Composable
    operator fun androidx.compose.foundation.layout.RowScope.invoke() {
        // Label composable
        Text(name, color = y_2.c)
    }
}
