/*
 * Draws a 100dp circular, clickable contact avatar that loads the photo at the given Uri with
 * Glide, crossfades it in and crops it to fill the circle. When the Uri is null, or the load
 * fails, the same bundled drawable is drawn instead, so the circle always shows something.
 */
package com.almenix.mightycall.ui.contacts.new_

import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.almenix.mightycall.R
import com.almenix.mightycall.ui.theme.MightyGray02
import com.skydoves.landscapist.ImageOptions
import com.skydoves.landscapist.animation.crossfade.CrossfadePlugin
import com.skydoves.landscapist.components.rememberImageComponent
import com.skydoves.landscapist.glide.GlideImage

@Suppress("FunctionNaming")
@Composable
fun ContactAvatar(
	uri: Uri?,
	onClick: () -> Unit
) {
    // One size drives the surface and both image branches, so the photo and the placeholder fill
    // the same circle.
    val size = 100.dp
    // The Surface clips its content to CircleShape, which rounds the square cropped photo.
    Surface(
        modifier = Modifier
            .semantics { testTag = "large_contact_image" }
            .width(size)
            .height(size)
            .clickable {
                // The whole circle, placeholder included, is the tap target.
                onClick()
            },
        shape = CircleShape,
        color = MightyGray02,
        elevation = 0.dp
    ) {
        // Without a photo, or when loading it fails, the default avatar is shown
        uri?.let { photoUri ->
            GlideImage(
                imageModel = { photoUri },
                modifier = Modifier
                    .width(size)
                    .height(size),
                component = rememberImageComponent {
                    +CrossfadePlugin()
                },
                imageOptions = ImageOptions(
                    contentScale = ContentScale.Crop
                ),
                failure = {
                    ContactAvatarDefault(
                        size
                    )
                }
            )
        } ?: ContactAvatarDefault(
            size
        )
    }

}

@Suppress("FunctionNaming")
@Composable
private fun ContactAvatarDefault(
    size: Dp
) {
    // Decorative placeholder: contentDescription is null, so accessibility services skip it.
    Image(
        painter = painterResource(id = R.drawable.ic_add_photo),
        contentDescription = null,
        modifier = Modifier
            .width(size)
            .height(size),
        contentScale = ContentScale.Crop
    )
}

@Preview
@Suppress("FunctionNaming")
@Composable
fun ContactAvatarPreview() {
    // A null Uri previews the placeholder branch.
    ContactAvatar(
        uri = null,
        onClick = {}
    )
}
