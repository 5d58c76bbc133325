/*
 * Draws a 40 dp circular icon button for contact actions and previews several of them. The
 * selected flag inverts its two colors, and the tag labels both the clickable area and the icon
 * for accessibility.
 */
package com.almenix.mightycall.ui.contacts.new_

import androidx.annotation.DrawableRes
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Icon
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.almenix.mightycall.R
import com.almenix.mightycall.ui.theme.MightyBluePrimary
import com.almenix.mightycall.ui.theme.MightyGray01
import com.almenix.mightycall.ui.theme.MightySnow

@Composable
fun ContactActionButton(
    @DrawableRes titleId: Int,
    tag: String,
    selected: Boolean = false,
    onClick: () -> Unit
) {
    // Width and height are both 40 dp and the shape is CircleShape, so the button is a circle;
    // elevation 0 keeps it flat.
    Surface(
        modifier = Modifier
            .width(40.dp)
            .height(40.dp),
        shape = CircleShape,
        color = if (selected) MightyBluePrimary else MightySnow,
        elevation = 0.dp,
    ) {
        // The Column fills the whole circle, so the full 40 dp area takes clicks. Its semantic
        // label prefixes the tag: tag "sync" gives "contact_button_sync". The icon's own
        // description is just "sync".
        Column(
            Modifier
                .semantics { contentDescription = "contact_button_$tag" }
                .fillMaxSize()
                .clickable { onClick() },
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {

            Icon(
                painterResource(id = titleId),
                contentDescription = tag,
                tint = if (selected) MightyGray01 else MightyBluePrimary
            )
        }
    }
}

@Preview()
@Composable
fun ContactActionButtonPreview() {
    // The preview stacks five unselected buttons, each with an empty tag and a no-op click, on a
    // MightyGray01 background.
    Column(
        modifier = Modifier.background(MightyGray01, RectangleShape)
    ) {
        ContactActionButton(titleId = R.drawable.ic_private, tag = "", false) {}
        ContactActionButton(titleId = R.drawable.ic_sync, tag = "", false) {}
        ContactActionButton(titleId = R.drawable.ic_dedicated_contacts, tag = "", false) {}
        ContactActionButton(titleId = R.drawable.ic_swipe_right, tag = "", false) {}
        ContactActionButton(titleId = R.drawable.ic_more_vertical, tag = "", false) {}
    }
}
