/*
 * Draws the fixed large contact placeholder drawable as a square of the given size, with a blue
 * circle painted behind it; a preview renders it at 100 dp.
 */
package com.almenix.mightycall.ui.dialpad.parties

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.almenix.mightycall.R
import com.almenix.mightycall.ui.theme.mightyBluePrimary

@Composable
fun PartiesDefaultLargeContactImage(
    size: Dp
) {
    // Equal width and height keep the box square, so CircleShape gives a true circle; background
    // draws behind the drawable without clipping it, and Crop fills the box while keeping the
    // aspect ratio.
    Image(
        painter = painterResource(id = R.drawable.gs_contact_image_3xl),
        contentDescription = null,
        contentScale = ContentScale.Crop,
        modifier =
        Modifier
            .width(size)
            .height(size)
            .background(
                color = mightyBluePrimary,
                shape = CircleShape
            )
    )
}

@Preview(showBackground = false)
@Composable
fun PartiesDefaultLargeContactImagePreview() {
    PartiesDefaultLargeContactImage(size = 100.dp)
}
