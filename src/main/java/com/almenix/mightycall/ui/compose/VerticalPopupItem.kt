/*
 * Draws one text row for a vertical popup and labels it for accessibility as "popup" followed by
 * the text.
 */
package com.almenix.mightycall.ui.compose

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
fun VerticalPopupItem(
    text: String,
    style: TextStyle,
    clickable: Boolean,
    minWidth: Dp,
    onClick: () -> Unit,
) {
    // The clickable modifier is always attached, but onClick runs only when clickable is true. The
    // minimum width sits outside the 8 dp padding, so the minimum includes that padding.
    Text(
        text = text,
            modifier = Modifier
                .semantics(mergeDescendants = false) { contentDescription = "popup $text" }
                .clickable { if (clickable) onClick() }
                .defaultMinSize(minWidth = minWidth)
                .padding(8.dp),
            style = style)
}
