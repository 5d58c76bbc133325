/*
 * Wraps caller content in a Material card with corners rounded by 10 percent of its size and a 2dp
 * shadow.
 */
package com.almenix.mightycall.ui.compose.components.cards

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.unit.dp

@Composable
fun ElevationCard(
    cardModifier: Modifier,
    insideColumnModifier: Modifier,
    content: @Composable ColumnScope.() -> Unit
) {
    Card(
        modifier = cardModifier,
        shape = RoundedCornerShape(10),
        elevation = 2.dp
    ) {
        // The outer column fills the width and paints the theme surface color, so the whole card
        // face is colored whatever the inner spacing is.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(MaterialTheme.colors.surface, RectangleShape)
        ) {
            // insideColumnModifier (padding, for example) applies inside the painted column, so
            // the spacing shows the surface color; content then runs in this ColumnScope.
            Column(
                modifier = insideColumnModifier.fillMaxWidth()
            ) {
                content()
            }
        }
    }
}
