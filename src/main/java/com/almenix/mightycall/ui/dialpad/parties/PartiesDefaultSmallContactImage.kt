/*
 * Draws a caller-chosen drawable as a square placeholder of the given size, with no background,
 * and previews it at 40 dp.
 */
package com.almenix.mightycall.ui.dialpad.parties

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.almenix.mightycall.R

@Composable
fun PartiesDefaultSmallContactImage(
    @DrawableRes
    defaultPhotoResId: Int,
    size: Dp
) {
    // Crop scales the drawable to cover the whole square, keeping its aspect ratio and trimming
    // overflow; a null contentDescription leaves it unannounced by accessibility services.
    Image(
        painter = painterResource(id = defaultPhotoResId),
        contentDescription = null,
        contentScale = ContentScale.Crop,
        modifier = Modifier.width(size).height(size)
    )
}

@Preview(showBackground = false)
@Composable
fun PartiesDefaultSmallContactImagePreview() {
    PartiesDefaultSmallContactImage(
        defaultPhotoResId = R.drawable.gs_contact_image_random,
        size = 40.dp
    )
}
