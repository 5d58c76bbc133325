/*
 * Shows a contact photo from a Uri, loaded through Glide, inside a 40dp circle with a gray
 * background.
 */
package com.almenix.mightycall.ui.dialpad.numberentry

import android.net.Uri
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import com.almenix.mightycall.ui.theme.mightyGray01
import com.skydoves.landscapist.ImageOptions
import com.skydoves.landscapist.components.rememberImageComponent
import com.skydoves.landscapist.glide.GlideImage

@Composable
fun NumberEntryRoundedContactImage(uri: Uri) {
    Surface(
        modifier = Modifier
            .width(40.dp)
            .height(40.dp),
        shape = CircleShape,
        color = mightyGray01,
        elevation = 0.dp
    ) {
        // The image takes the same 40dp size as the surface, so the circle clips it. The empty
        // failure slot draws nothing when loading fails, which leaves just the gray circle. The
        // empty image component adds no plugins.
        GlideImage(
            imageModel = { uri },
            modifier = Modifier.width(40.dp).height(40.dp),
            component = rememberImageComponent { },
            imageOptions = ImageOptions(contentScale = ContentScale.Crop),
            failure = { }
        )
    }
}
