/*
 * Lays out one row of MMS thumbnails, in a three-image or a two-image version, inside a message
 * thread. Each image gets an equal-width column, with a thin vertical gap between images and a
 * thin horizontal gap after the row. The row's MmsImageRowLevel picks the outer corner shapes, so
 * only the images at the thread's edges are rounded. Every image receives the same launcher,
 * galleryItems list and long-click callback.
 */
package com.almenix.mightycall.ui.components.journal.messageThread

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.almenix.mightycall.models.models.journal.JournalAttachment
import com.almenix.mightycall.ui.gallery.GalleryItem
import java.util.ArrayList

/**
 * The three-image row: the first image takes the left corner shape, the middle one is always
 * square, and the last takes the right corner shape.
 */
@Composable
fun MmsRow(
    level: MmsImageRowLevel,
    launcher: ManagedActivityResultLauncher<ArrayList<GalleryItem>?, Array<GalleryItem>?>,
    galleryItems: ArrayList<GalleryItem>?,
    onLongClick: () -> Unit,
    itemAttachment_1: JournalAttachment,
    itemAttachment_2: JournalAttachment,
    itemAttachment_3: JournalAttachment
) {

    Row(
        modifier = Modifier) {

        // weight(1f, true) gives each column an equal share of the width left after the
        // separators; for example, a 304dp row minus two 2dp gaps leaves 300dp, so each image gets
        // 100dp.
        Column(
            modifier = Modifier.weight(1f, true)) {
            // divider matches the number of images in this row (3 here, 2 in the overload below).
            MmsImage(
                attachment = itemAttachment_1,
                divider = 3,
                shape = cornerShapeLeft(level),
                launcher = launcher,
                galleryItems = galleryItems,
                onLongClick = onLongClick
            )
        }

        MmsImageVerticalSeparator()

        Column(
            modifier = Modifier.weight(1f, true)) {
            MmsImage(
                attachment = itemAttachment_2,
                divider = 3,
                shape = cornerShapeCenter,
                launcher = launcher,
                galleryItems = galleryItems,
                onLongClick = onLongClick
            )
        }

        MmsImageVerticalSeparator()

        Column(
            modifier = Modifier.weight(1f, true)) {
            MmsImage(
                attachment = itemAttachment_3,
                divider = 3,
                shape = cornerShapeRight(level),
                launcher = launcher,
                galleryItems = galleryItems,
                onLongClick = onLongClick
            )
        }
    }

    // This gap is emitted after the Row, not inside it, so it falls in the caller's layout and
    // spaces this row from whatever comes next.
    MmsImageHorizontalSeparator()
}


/**
 * The two-image overload: it has the same structure with no square middle image, so the left and
 * right shapes meet at a single separator.
 */
@Composable
fun MmsRow(
    level: MmsImageRowLevel,
    launcher: ManagedActivityResultLauncher<ArrayList<GalleryItem>?, Array<GalleryItem>?>,
    galleryItems: ArrayList<GalleryItem>?,
    onLongClick: () -> Unit,
    itemAttachment_1: JournalAttachment,
    itemAttachment_2: JournalAttachment
) {

    Row(
        modifier = Modifier) {

        Column(
            modifier = Modifier.weight(1f, true)) {
            MmsImage(
                attachment = itemAttachment_1,
                divider = 2,
                shape = cornerShapeLeft(level),
                launcher = launcher,
                galleryItems = galleryItems,
                onLongClick = onLongClick
            )
        }

        MmsImageVerticalSeparator()

        Column(
            modifier = Modifier.weight(1f, true)) {
            MmsImage(
                attachment = itemAttachment_2,
                divider = 2,
                shape = cornerShapeRight(level),
                launcher = launcher,
                galleryItems = galleryItems,
                onLongClick = onLongClick
            )
        }
    }

    MmsImageHorizontalSeparator()
}
