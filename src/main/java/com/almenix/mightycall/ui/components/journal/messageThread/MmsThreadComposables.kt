/*
 * Holds the shared spacing and corner-shape values for MMS image rows. Each cornerShape function
 * maps an MmsImageRowLevel to a RoundedCornerShape (topStart, topEnd, bottomEnd, bottomStart) that
 * rounds only the corners on the grid's outer edge.
 */
package com.almenix.mightycall.ui.components.journal.messageThread

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

/**
 * This is the corner radius in dp, used for every rounded corner below.
 */
val imgCorner: Float = 14f
val cornerShapeCenter = RoundedCornerShape(0.dp, 0.dp, 0.dp, 0.dp)

/**
 * Gap in dp used by both separators.
 */
val imgSeparator: Float = 2f

@Composable
fun MmsImageHorizontalSeparator() {
    Spacer(modifier = androidx.compose.ui.Modifier.height(imgSeparator.dp))
}

@Composable
fun MmsImageVerticalSeparator() {
    Spacer(modifier = androidx.compose.ui.Modifier.width(imgSeparator.dp))
}

/**
 * Used for the leftmost image: TOP rounds topStart, BOTTOM rounds bottomStart, SINGLE rounds both
 * start corners, and MEDIUM stays square.
 */
fun cornerShapeLeft(level: MmsImageRowLevel) =
    when (level) {
        MmsImageRowLevel.TOP -> RoundedCornerShape(imgCorner.dp, 0.dp, 0.dp, 0.dp)
        MmsImageRowLevel.MEDIUM -> cornerShapeCenter
        MmsImageRowLevel.BOTTOM -> RoundedCornerShape(0.dp, 0.dp, 0.dp, imgCorner.dp)
        MmsImageRowLevel.SINGLE -> RoundedCornerShape(imgCorner.dp, 0.dp, 0.dp, imgCorner.dp)
    }

/**
 * Used when one image fills the row: TOP rounds both top corners, BOTTOM rounds both bottom
 * corners, SINGLE rounds all four.
 */
fun cornerShapeOne(
    level: MmsImageRowLevel
) = when (level) {
    MmsImageRowLevel.TOP -> RoundedCornerShape(
        imgCorner.dp,
        imgCorner.dp,
        0.dp,
        0.dp
    )
    MmsImageRowLevel.MEDIUM -> cornerShapeCenter
    MmsImageRowLevel.BOTTOM -> RoundedCornerShape(
        0.dp,
        0.dp,
        imgCorner.dp,
        imgCorner.dp
    )
    MmsImageRowLevel.SINGLE -> RoundedCornerShape(
        imgCorner.dp,
        imgCorner.dp,
        imgCorner.dp,
        imgCorner.dp
    )
}


/**
 * This mirrors cornerShapeLeft on the end side: TOP rounds topEnd, BOTTOM rounds bottomEnd, and
 * SINGLE rounds both end corners.
 */
fun cornerShapeRight(
    level: MmsImageRowLevel
) = when (level) {
    MmsImageRowLevel.TOP -> RoundedCornerShape(
        0.dp,
        imgCorner.dp,
        0.dp,
        0.dp
    )
    MmsImageRowLevel.MEDIUM -> cornerShapeCenter
    MmsImageRowLevel.BOTTOM -> RoundedCornerShape(
        0.dp,
        0.dp,
        imgCorner.dp,
        0.dp
    )
    MmsImageRowLevel.SINGLE -> RoundedCornerShape(
        0.dp,
        imgCorner.dp,
        imgCorner.dp,
        0.dp
    )
}
