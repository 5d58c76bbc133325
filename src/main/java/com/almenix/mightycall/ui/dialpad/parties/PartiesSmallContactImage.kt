/*
 * Draws a 48dp square holding a 40dp circular avatar, with a 16dp overlay icon pinned to its
 * bottom-end corner. The avatar loads the given Uri through Glide with a crossfade. It falls back
 * to PartiesDefaultSmallContactImage both when the Uri is null and when loading fails. A preview
 * renders the null-Uri fallback path.
 */
package com.almenix.mightycall.ui.dialpad.parties

import android.net.Uri
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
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
import com.almenix.mightycall.R
import com.almenix.mightycall.ui.theme.mightyGray01
import com.skydoves.landscapist.ImageOptions
import com.skydoves.landscapist.animation.crossfade.CrossfadePlugin
import com.skydoves.landscapist.components.rememberImageComponent
import com.skydoves.landscapist.glide.GlideImage

@Composable
fun PartiesSmallContactImage(
    uri: Uri?,
    defaultPhotoResId: Int,
    overlayIcon: CallOverlayIcon
) {
    // These sizes must stay in step: the 4dp padding on each side of the avatar gives 40 + 2 × 4 =
    // 48dp, which exactly fills the container.
    val containerSize = 48.dp
    val avatarSize = 40.dp
    val overlaySize = 16.dp

    // Box children draw in order, so the overlay icon added after the Surface sits on top of the
    // avatar at the bottom-end corner.
    Box(
        modifier = Modifier
            .width(containerSize)
            .height(containerSize),
        contentAlignment = Alignment.BottomEnd
    ) {
        Surface(
            modifier = Modifier
                .semantics { testTag = "parties_small_contact_image" }
                .padding(4.dp)
                .width(avatarSize)
                .height(avatarSize),
            shape = CircleShape,
            color = mightyGray01,
            elevation = 0.dp
        ) {
            if (uri != null) {
                // Crop fills the whole circle without distortion, trimming the edges of non-square
                // photos.
                GlideImage(
                    imageModel = { uri },
                    modifier = Modifier
                        .width(avatarSize)
                        .height(avatarSize),
                    component = rememberImageComponent {
                        +CrossfadePlugin()
                    },
                    imageOptions = ImageOptions(
                        alignment = Alignment.Center,
                        contentScale = ContentScale.Crop
                    ),
                    failure = {
                        PartiesDefaultSmallContactImage(defaultPhotoResId, avatarSize)
                    }
                )
            } else {
                PartiesDefaultSmallContactImage(defaultPhotoResId, avatarSize)
            }
        }

        PartiesOverlayIcon(overlayIcon, overlaySize)
    }
}

@androidx.compose.ui.tooling.preview.Preview(showBackground = true)
@Composable
fun PartiesSmallRoundedContactImagePreview() {
    // With a null uri, only the default image and the overlay render, so the preview never starts
    // a Glide load.
    PartiesSmallContactImage(
        uri = null,
        defaultPhotoResId = R.drawable.default_image,
        overlayIcon = CallOverlayIcon.OUTGOING
    )
}
