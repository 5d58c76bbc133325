package com.almenix.mightycall.ui.dialpad.bottomsheets

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.unit.dp

/**
 * Shape of the bottomsheets in the dialpad: rounded top corners, square bottom corners.
 */
fun bottomSheetShape(): RoundedCornerShape {
    // The value 12 applies to both top corners, and 0 leaves the bottom corners square.
    val topRadius = 12.dp
    val bottomRadius = 0.dp
    return RoundedCornerShape(topRadius, topRadius, bottomRadius, bottomRadius)
}
