/*
 * Renders each non-image message attachment as a tappable row with a link icon and its file name,
 * colored by message direction and stacked with separators, then adds 8 dp of space below. Tapping
 * a row looks up the attachment URL among the supplied gallery items and starts the activity
 * launcher with the match. A long press goes to the caller's callback. Corner shapes follow each
 * row's position in the list, and a file name that overflows gets a fading gradient over its end.
 */
package com.almenix.mightycall.ui.components.journal.messageThread

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.almenix.mightycall.R
import com.almenix.mightycall.models.models.journal.JournalAttachment
import com.almenix.mightycall.ui.gallery.GalleryItem
import com.almenix.mightycall.ui.theme.mightyBluePrimary
import com.almenix.mightycall.ui.theme.mightyGray01
import com.almenix.mightycall.ui.theme.transparent

/**
 * Composable for attachments that need to be shown as links
 *
 * @param nonImageAttachments List of attachments
 * @param isIncoming Boolean indicating if the message is incoming
 * @param launcher Activity result launcher
 * @param galleryItems List of gallery items or null
 * @param onLongClick Callback on long click
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun NotImageAttachments(
    nonImageAttachments: List<JournalAttachment>,
    isIncoming: Boolean,
    launcher: ManagedActivityResultLauncher<ArrayList<GalleryItem>?, Array<GalleryItem>?>,
    galleryItems: ArrayList<GalleryItem>?,
    onLongClick: () -> Unit
) {
    // With an empty list nothing is drawn, not even the trailing spacer.
    if (nonImageAttachments.isNotEmpty()) {
        nonImageAttachments.forEachIndexed { index, attachment ->
            val clickableArray = if (galleryItems != null) {
                ArrayList<GalleryItem>().apply {
                    attachment.url?.let { url ->
                        val item = galleryItems.find { item ->
                            url == item.remoteUrl
                        }

                        item?.let {
                            add(it)
                        }
                    }
                }
            } else {
                ArrayList<GalleryItem>()
            }

            // Colors swap with direction so the text always contrasts with its row: incoming rows
            // get a gray background with blue text, outgoing rows the reverse.
            val backgroundColor = if (isIncoming) mightyGray01 else mightyBluePrimary

            val textColor = if (isIncoming) mightyBluePrimary else mightyGray01

            val text = attachment.fileName

            // Position picks the shape. With three attachments, index 0 gets TOP, 1 gets MEDIUM
            // and 2 gets BOTTOM. With two, they get TOP and BOTTOM. A lone attachment gets SINGLE.
            val shape = if (nonImageAttachments.size == 1) {
                cornerShapeOne(MmsImageRowLevel.SINGLE)
            } else {
                if (index == 0) {
                    cornerShapeOne(MmsImageRowLevel.TOP)
                } else if (index == nonImageAttachments.size - 1) {
                    cornerShapeOne(MmsImageRowLevel.BOTTOM)
                } else {
                    cornerShapeOne(MmsImageRowLevel.MEDIUM)
                }
            }

            Row(modifier = Modifier
                .background(backgroundColor, shape = shape)
                .combinedClickable(onClick = {
                    if (clickableArray.isNotEmpty()) {
                        launcher.launch(clickableArray)
                    }
                }, onLongClick = { onLongClick() })) {
                Image(painter = painterResource(id = R.drawable.ic_link_24),
                    contentDescription = null,
                    modifier = Modifier.padding(8.dp))

                Box {
                    // Per-row flag kept across recompositions. It starts false and is set only by
                    // the text layout callback once the name overflows its one line.
                    var showGradient by remember {
                        mutableStateOf(false)
                    }

                    // A null file name shows no text, so the gradient never appears for that row.
                    if (text != null) {
                        Text(text = text,
                            fontSize = 16.sp,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            modifier = Modifier.padding(top = 16.dp, end = 8.dp),
                            color = textColor,
                            onTextLayout = {
                                if (it.didOverflowHeight || it.didOverflowWidth) {
                                    showGradient = true
                                }
                            })

                    }

                    // Fades out the end of a file name that does not fit
                    if (showGradient) {
                        // The overlay sits at the row's end and blends from transparent into the
                        // row background. The infinite end offset makes the gradient run
                        // horizontally across the box's width.
                        Box(modifier = Modifier
                            .align(Alignment.CenterEnd)
                            .height(48.dp)
                            .width(64.dp)
                            .background(
                                Brush.linearGradient(
                                    colors = listOf(transparent, backgroundColor),
                                    start = Offset(0f, 0f),
                                    end = Offset(Float.POSITIVE_INFINITY, 0f)
                                )
                            )
                        ) {
                            Text(text = "")
                        }
                    }
                }
            }

            // A separator follows every row, including the last one.
            MmsImageHorizontalSeparator()
        }

        Spacer(modifier = Modifier.height(8.dp))
    }
}
