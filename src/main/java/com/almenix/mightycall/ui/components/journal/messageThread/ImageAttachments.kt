package com.almenix.mightycall.ui.components.journal.messageThread

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.almenix.mightycall.models.models.journal.JournalAttachment
import com.almenix.mightycall.ui.gallery.GalleryItem

/**
 * Lays out image attachments as full-width images and MmsRow rows; every tile gets the same
 * launcher, galleryItems and onLongClick.
 */
@Composable
fun ImageAttachments(
    imageAttachments: List<JournalAttachment>,
    launcher: ManagedActivityResultLauncher<ArrayList<GalleryItem>?, Array<GalleryItem>?>,
    galleryItems: ArrayList<GalleryItem>?,
    onLongClick: () -> Unit
) {
    // An empty list emits nothing, not even the trailing 8.dp spacer.
    if (imageAttachments.isNotEmpty()) {
        // Each count has a fixed split into rows, top to bottom: 1 → [1], 2 → [1][1], 3 → [2][1],
        // 4 → [1][3], 5 → [2][3], 6 → [3][3], 7 → [1][3][3], 8 → [2][3][3], otherwise [3][3][3].
        when (imageAttachments.size) {
            // A lone image rounds all four corners.
            1 -> {
                MmsImage(
                    attachment = imageAttachments[0],
                    divider = 1,
                    shape = RoundedCornerShape(topStart = imgCorner.dp, topEnd = imgCorner.dp, bottomStart = imgCorner.dp, bottomEnd = imgCorner.dp),
                    launcher,
                    galleryItems,
                    onLongClick
                )
                MmsImageHorizontalSeparator()
            }

            // Stacked full-width images round only their outer corners, so the pair reads as one
            // rounded block.
            2 -> {
                MmsImage(
                    attachment = imageAttachments[0],
                    divider = 1,
                    shape = RoundedCornerShape(topStart = imgCorner.dp, topEnd = imgCorner.dp, bottomStart = 0.dp, bottomEnd = 0.dp),
                    launcher, galleryItems, onLongClick
                )
                // Separators go between stacked full-width images and after the last one.
                MmsImageHorizontalSeparator()
                MmsImage(
                    attachment = imageAttachments[1],
                    divider = 1,
                    shape = RoundedCornerShape(topStart = 0.dp, topEnd = 0.dp, bottomStart = imgCorner.dp, bottomEnd = imgCorner.dp),
                    launcher,
                    galleryItems,
                    onLongClick
                )
                MmsImageHorizontalSeparator()
            }

            // The single image comes last, so it takes the bottom corners while the row takes the
            // TOP level.
            3 -> {
                MmsRow(
                    level = MmsImageRowLevel.TOP,
                    launcher,
                    galleryItems,
                    onLongClick,
                    imageAttachments[0],
                    imageAttachments[1]
                )
                MmsImage(
                    attachment = imageAttachments[2],
                    divider = 1,
                    shape = RoundedCornerShape(topStart = 0.dp, topEnd = 0.dp, bottomStart = imgCorner.dp, bottomEnd = imgCorner.dp),
                    launcher,
                    galleryItems,
                    onLongClick
                )
                MmsImageHorizontalSeparator()
            }

            // Here the single image leads, so it rounds the top corners and the three-image row is
            // BOTTOM.
            4 -> {
                MmsImage(
                    attachment = imageAttachments[0],
                    divider = 1,
                    shape = RoundedCornerShape(topStart = imgCorner.dp, topEnd = imgCorner.dp, bottomStart = 0.dp, bottomEnd = 0.dp),
                    launcher,
                    galleryItems,
                    onLongClick
                )
                MmsImageHorizontalSeparator()
                MmsRow(
                    level = MmsImageRowLevel.BOTTOM,
                    launcher,
                    galleryItems,
                    onLongClick,
                    imageAttachments[1],
                    imageAttachments[2],
                    imageAttachments[3]
                )
            }

            5 -> {
                MmsRow(
                    level = MmsImageRowLevel.TOP,
                    launcher,
                    galleryItems,
                    onLongClick,
                    imageAttachments[0],
                    imageAttachments[1]
                )
                MmsRow(
                    level = MmsImageRowLevel.BOTTOM,
                    launcher,
                    galleryItems,
                    onLongClick,
                    imageAttachments[2],
                    imageAttachments[3],
                    imageAttachments[4]
                )
            }

            // Six splits evenly into two three-image rows.
            6 -> {
                MmsRow(
                    level = MmsImageRowLevel.TOP,
                    launcher,
                    galleryItems,
                    onLongClick,
                    imageAttachments[0],
                    imageAttachments[1],
                    imageAttachments[2]
                )
                MmsRow(
                    level = MmsImageRowLevel.BOTTOM,
                    launcher,
                    galleryItems,
                    onLongClick,
                    imageAttachments[3],
                    imageAttachments[4],
                    imageAttachments[5]
                )
            }

            // Rows between the first and last piece use the MEDIUM level.
            7 -> {
                MmsImage(
                    attachment = imageAttachments[0],
                    divider = 1,
                    shape = RoundedCornerShape(topStart = imgCorner.dp, topEnd = imgCorner.dp, bottomStart = 0.dp, bottomEnd = 0.dp),
                    launcher,
                    galleryItems,
                    onLongClick
                )
                MmsImageHorizontalSeparator()
                MmsRow(
                    level = MmsImageRowLevel.MEDIUM,
                    launcher,
                    galleryItems,
                    onLongClick,
                    imageAttachments[1],
                    imageAttachments[2],
                    imageAttachments[3]
                )
                MmsRow(
                    level = MmsImageRowLevel.BOTTOM,
                    launcher,
                    galleryItems,
                    onLongClick,
                    imageAttachments[4],
                    imageAttachments[5],
                    imageAttachments[6]
                )
            }

            8 -> {
                MmsRow(
                    level = MmsImageRowLevel.TOP,
                    launcher,
                    galleryItems,
                    onLongClick,
                    imageAttachments[0],
                    imageAttachments[1]
                )
                MmsRow(
                    level = MmsImageRowLevel.MEDIUM,
                    launcher,
                    galleryItems,
                    onLongClick,
                    imageAttachments[2],
                    imageAttachments[3],
                    imageAttachments[4]
                )
                MmsRow(
                    level = MmsImageRowLevel.BOTTOM,
                    launcher,
                    galleryItems,
                    onLongClick,
                    imageAttachments[5],
                    imageAttachments[6],
                    imageAttachments[7]
                )
            }

            else -> {
                // Only counts above eight reach here; indices 0 to 8 are read, so only the first
                // nine images are shown and the rest are not rendered.
                MmsRow(
                    level = MmsImageRowLevel.TOP,
                    launcher,
                    galleryItems,
                    onLongClick,
                    imageAttachments[0],
                    imageAttachments[1],
                    imageAttachments[2]
                )
                MmsRow(
                    level = MmsImageRowLevel.MEDIUM,
                    launcher,
                    galleryItems,
                    onLongClick,
                    imageAttachments[3],
                    imageAttachments[4],
                    imageAttachments[5]
                )
                MmsRow(
                    level = MmsImageRowLevel.BOTTOM,
                    launcher,
                    galleryItems,
                    onLongClick,
                    imageAttachments[6],
                    imageAttachments[7],
                    imageAttachments[8]
                )
            }
        }
        // Gap after the whole group, emitted only when there is at least one image.
        Spacer(modifier = Modifier.height(8.dp))
    }
}
