/*
 * Draws a 100dp circular contact avatar with a 24dp call-state badge in its bottom-end corner. The
 * circle shows the Glide-loaded image when a uri is given, and a default image when the uri is
 * null or loading fails. PartiesOverlayIcon draws the badge after the circle inside the same Box,
 * so it sits on top.
 */
package com.almenix.mightycall.ui.dialpad.parties

import android.net.Uri
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.unit.dp
import com.almenix.mightycall.ui.theme.mightyGray01
import com.skydoves.landscapist.ImageOptions
import com.skydoves.landscapist.components.rememberImageComponent
import com.skydoves.landscapist.glide.GlideImage

/**
 * Shows the large rounded contact image with an overlay icon.
 *
 * @param uri the uri of the contact image
 * @param overlayIcon icon to be drawn on top of the contact as an overlay
 */
@Composable
fun PartiesLargeContactImage(
    uri: Uri?,
    overlayIcon: CallOverlayIcon
) {
    val imageSize = 100.dp
    val overlaySize = 24.dp
    // The outer Box gets the same 100dp size as the circle, so BottomEnd alignment puts the badge
    // on the circle's own corner.
    val modifier = Modifier.width(imageSize).height(imageSize)

    Box(modifier = modifier, contentAlignment = Alignment.BottomEnd) {
        Surface(
            modifier = Modifier
                .semantics {
                    // Stable tag that UI tests use to find the avatar.
                    testTag = "parties_large_contact_image"
                }
                .width(imageSize)
                .height(imageSize),
            shape = CircleShape,
            color = mightyGray01
        ) {
            if (uri != null) {
                // Crop scaling fills the square so the CircleShape clip leaves no gaps, and the
                // failure slot reuses the null-uri fallback so both cases look the same.
                GlideImage(
                    imageModel = { uri },
                    imageOptions = ImageOptions(contentScale = ContentScale.Crop),
                    component = rememberImageComponent {},
                    modifier = modifier,
                    failure = {
                        PartiesDefaultLargeContactImage(imageSize)
                    }
                )
            } else {
                PartiesDefaultLargeContactImage(imageSize)
            }
        }
        // The badge's 2dp padding makes it 28dp overall, so the visible 24dp circle sits 2dp in
        // from the avatar's bottom-end edge.
        PartiesOverlayIcon(overlayIcon, overlaySize = overlaySize)
    }
}

/**
 * Exercises the null-uri branch, which shows the default image with the outgoing badge.
 */
@Composable
fun PartiesLargeRoundedContactImagePreview() {
    PartiesLargeContactImage(null, CallOverlayIcon.OUTGOING)
}
