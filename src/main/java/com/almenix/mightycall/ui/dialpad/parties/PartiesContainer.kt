/*
 * Wraps caller content in a full-width elevated surface with rounded bottom corners. The content
 * sits in a horizontally centered column that scrolls vertically once it grows past 258 dp.
 */
package com.almenix.mightycall.ui.dialpad.parties

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp

@Composable
fun PartiesContainer(
    content: @Composable ColumnScope.() -> Unit,
) {
    // These Float overloads take pixels, not dp, so the 16 px radius looks smaller on denser
    // screens. The top corners stay square.
    val shape: Shape = RoundedCornerShape(
        bottomStart = 16f,
        bottomEnd = 16f
    )
    Surface(
        modifier = Modifier
            .fillMaxWidth(1f)
        ,
        shape = shape,
        elevation = 2.dp,
    ) {
        // heightIn caps the column at 258 dp, and verticalScroll lets taller content scroll. The
        // scroll position persists across recompositions through rememberScrollState.
        Column(
            modifier = Modifier
                .fillMaxWidth(1f)
                .heightIn(max = 258.dp)
                .verticalScroll(rememberScrollState())
            ,
            horizontalAlignment = Alignment.CenterHorizontally

        ) {
            content()
        }
    }
}
