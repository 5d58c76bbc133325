/*
 * Draws one MMS attachment as a cropped image tile whose size depends on how many tiles share the
 * row. A tap opens the gallery through the launcher, and a long press calls onLongClick. The
 * gallery list keeps only image items and puts the tapped attachment first, so the gallery opens
 * on that image. Nothing is drawn when the attachment url is null.
 */
package com.almenix.mightycall.ui.components.journal.messageThread

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.core.net.toUri
import com.almenix.mightycall.MightyCallApplication
import com.almenix.mightycall.models.models.journal.JournalAttachment
import com.almenix.mightycall.ui.gallery.GalleryItem
import com.almenix.mightycall.ui.theme.StorageManagerImage
import com.almenix.mightycall.util.ext.isImage

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun MmsImage(
    attachment: JournalAttachment,
    divider: Int,
    shape: Shape,
    launcher: ManagedActivityResultLauncher<ArrayList<GalleryItem>?, Array<GalleryItem>?>,
    galleryItems: ArrayList<GalleryItem>?,
    onLongClick: () -> Unit
) {

    // The tapped image goes first, followed by the remaining images
    val imageItems = ArrayList<GalleryItem>().apply {
        // The first pass adds only entries whose URL matches the tapped attachment, including any
        // duplicates. Each entry is checked as an image through the content resolver.
        galleryItems?.forEach {
            if (it.remoteUrl.toUri().isImage(
                    MightyCallApplication.getInstance().contentResolver
                ) && attachment.url == it.remoteUrl
            ) {
                add(it)
            }
        }
        // The second pass appends every other image in its original order.
        galleryItems?.forEach {
            if (it.remoteUrl.toUri().isImage(
                    MightyCallApplication.getInstance().contentResolver
                ) && attachment.url != it.remoteUrl
            ) {
                add(it)
            }
        }
    }

    // A divider of 2 gives a 160x120 tile and 3 gives 106x80. Any other value, such as 1, gives
    // 320x160.
    val modifier = when (divider) {
        2 -> Modifier.clip(shape).width(160.dp).height(120.dp)
        3 -> Modifier.clip(shape).width(106.dp).height(80.dp)
        else -> Modifier.clip(shape).width(320.dp).height(160.dp)
    }.combinedClickable(onLongClick = {
        onLongClick()
    }, onClick = {
        if (imageItems.isNotEmpty()) {
            launcher.launch(imageItems)
        }
    })
    attachment.url?.let {
        // The same modifier is applied to both the Box and the image, so each gets the clip, the
        // size and the click handlers.
        Box(modifier = modifier) {
            StorageManagerImage(
                it, modifier = modifier, contentScale = ContentScale.Crop
            )
        }
    }
}
