/*
 * Draws the gallery pager's current page through a load cycle kept in the gallery view model. When
 * a page first appears, it becomes the view model's last page and its state is reset to INITIAL.
 * INITIAL moves to LOADING and requests the file, and the callback then sets SUCCESS or ERROR.
 * LOADING shows a spinner, and ERROR can reset to INITIAL to load again. On SUCCESS, images and
 * documents get pinch zoom, pan and a double-tap reset, while other types show their name and an
 * icon that opens the file.
 */
package com.almenix.mightycall.ui.gallery

import android.content.ContentResolver
import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import com.almenix.mightycall.MightyCallApplication
import com.almenix.mightycall.preferences.storage.AppFile
import com.almenix.mightycall.preferences.storage.AppFileType
import com.almenix.mightycall.ui.theme.ImageError
import com.almenix.mightycall.ui.theme.StorageManagerImage
import com.almenix.mightycall.util.ext.fileType

/**
 * Holds the pager state to tell which page is settled, the activity whose view model and openFile
 * it uses, and the enclosing box scope used to centre the fallback layout.
 */
internal class GalleryPagerContent(
    private val pagerState: PagerState,
    private val activity: GalleryActivity,
    private val thisBox: BoxScope
) {
    @Composable
    operator fun invoke(pagerScope: PagerScope, page: Int) {
        // Pages other than the current one, such as neighbours composed during a swipe, draw
        // nothing, so only one page at a time drives the view model state that all pages share.
        if (page != this.pagerState.currentPage) {
            return;
        }
        val item: GalleryItem = this.activity.viewModel.getItem(page);
        val fileUriString: String = item.remoteUrl;
        val uri: Uri = Uri.parse(fileUriString);
        val contentResolver: ContentResolver = MightyCallApplication.getInstance().contentResolver;
        // The file type picks the SUCCESS layout further down and comes from the item's URL,
        // resolved against the application's content resolver.
        val type: AppFileType = uri.fileType(contentResolver);
        // Collecting both flows as state makes this page recompose whenever the loaded file or the
        // load state changes.
        val rawAppFileState: State<AppFile?> = this.activity.viewModel.appFile.collectAsState();
        val rawGalleryFileState: State<GalleryFileState?> = this.activity.viewModel.galleryState.collectAsState();
        val galleryViewModel: GalleryViewModel = this.activity.viewModel;
        // A newly shown page starts loading its file from scratch
        if (galleryViewModel.lastPage != page) {
            // Storing the page first makes later compositions of the same page skip this reset,
            // and clearing the file keeps the previous page's file from being shown.
            this.activity.viewModel.lastPage = page;
            this.activity.viewModel.setGalleryState(GalleryFileState.INITIAL);
            this.activity.viewModel.setAppFile(null);
        }
        val galleryFileState: GalleryFileState? = galleryFileStateValue(rawGalleryFileState);
        when (galleryFileState) {
            GalleryFileState.INITIAL -> {
                // Moving to LOADING before requesting the file stops the next composition from
                // entering this branch again and starting a second load.
                this.activity.viewModel.setGalleryState(GalleryFileState.LOADING);
                // Results that arrive after the user has moved on are dropped, so a slow load for
                // page 2 cannot overwrite the state of page 3; a null file becomes ERROR and any
                // other file becomes SUCCESS.
                this.activity.viewModel.getFile(page) { loadedFile ->
                    if (activity.viewModel.lastPage != page) return@getFile;
                    activity.viewModel.setAppFile(loadedFile);
                    activity.viewModel.setGalleryState(
                        if (loadedFile != null) GalleryFileState.SUCCESS else GalleryFileState.ERROR
                    );
                }
            }

            GalleryFileState.LOADING -> {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator();
                }
            }

            GalleryFileState.ERROR -> {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    ImageError(Modifier.fillMaxSize()) {
                        // Going back to INITIAL makes the next composition run the load branch
                        // again, which lets the error view retry.
                        activity.viewModel.setGalleryState(GalleryFileState.INITIAL);
                    }
                }
            }

            GalleryFileState.SUCCESS -> {
                // Zoom and offset live only while this branch stays composed; leaving SUCCESS
                // drops them, so a reloaded page starts at scale 1 with a zero offset.
                val offset: MutableState<Offset> = remember { mutableStateOf(Offset.Zero) };
                val zoomScale: MutableState<Float> = remember { mutableStateOf(1f) };
                val file: AppFile? = appFileValue(rawAppFileState);
                if (file != null) {
                    // Scale 1 is the unzoomed fit, and pinch zoom can enlarge the content up to
                    // eight times.
                    val minScale = 1f;
                    val maxScale = 8f;
                    when (type) {
                        AppFileType.IMAGE -> {
                            // The constant keys keep both gesture detectors running across
                            // recompositions instead of restarting them.
                            Box(
                                Modifier
                                    .pointerInput("tap") {
                                        detectTapGestures(onDoubleTap = {
                                            setZoomValue(zoomScale, minScale);
                                            setOffsetValue(offset, Offset.Zero);
                                        })
                                    }
                                    .pointerInput("zoom") {
                                        detectTransformGestures { _, pan, zoom, _ ->
                                            val newScale = (zoomValue(zoomScale) * zoom).coerceIn(minScale, maxScale);
                                            setZoomValue(zoomScale, newScale);
                                            // Pan only accumulates while zoomed in; once the scale
                                            // falls back to 1 the offset is cleared, so an
                                            // unzoomed image sits centred.
                                            setOffsetValue(offset, if (newScale > minScale) offsetValue(offset) + pan else Offset.Zero);
                                        }
                                    }
                                    .graphicsLayer {
                                        // Reading the state inside the graphicsLayer block lets
                                        // gesture updates redraw the layer without recomposing the
                                        // page.
                                        scaleX = zoomValue(zoomScale);
                                        scaleY = zoomValue(zoomScale);
                                        translationX = offsetValue(offset).x;
                                        translationY = offsetValue(offset).y;
                                    }
                                    .fillMaxSize(),
                                contentAlignment = Alignment.Center
                            ) {
                                // The image is loaded from the item's URL, so the loaded file only
                                // has to be non-null for this branch to show it.
                                StorageManagerImage(item.remoteUrl, Modifier.fillMaxSize(), ContentScale.Fit);
                            }
                        }

                        AppFileType.DOC -> {
                            Box(
                                Modifier
                                    .pointerInput("tap") {
                                        detectTapGestures(onDoubleTap = {
                                            setZoomValue(zoomScale, minScale);
                                            setOffsetValue(offset, Offset.Zero);
                                        })
                                    }
                                    .pointerInput("zoom") {
                                        detectTransformGestures { _, pan, zoom, _ ->
                                            val newScale = (zoomValue(zoomScale) * zoom).coerceIn(minScale, maxScale);
                                            setZoomValue(zoomScale, newScale);
                                            setOffsetValue(offset, if (newScale > minScale) offsetValue(offset) + pan else Offset.Zero);
                                        }
                                    }
                                    .graphicsLayer {
                                        scaleX = zoomValue(zoomScale);
                                        scaleY = zoomValue(zoomScale);
                                        translationX = offsetValue(offset).x;
                                        translationY = offsetValue(offset).y;
                                    }
                                    .fillMaxSize(),
                                contentAlignment = Alignment.Center
                            ) {
                                // The gallery page index is also used as the document page to
                                // render, and the view model's result is treated as an
                                // ImageBitmap.
                                val bitmapAsset: ImageBitmap = activity.viewModel.getDocPageAsImage(file, page) as ImageBitmap;
                                Image(bitmapAsset, file.name, Modifier.background(Color.DarkGray, RectangleShape));
                            }
                        }

                        AppFileType.OTHER -> {
                            val painter = painterResource(2131231054);
                            // Column has no alignment of its own here, so the outer BoxScope
                            // passed in is used to centre it within that box.
                            Column(modifier = with(thisBox) { Modifier.align(Alignment.Center) }.fillMaxWidth()) {
                                // Long names wrap to at most two lines before being cut with an
                                // ellipsis.
                                Text(
                                    text = file.name,
                                    modifier = Modifier.fillMaxWidth(),
                                    textAlign = TextAlign.Center,
                                    overflow = TextOverflow.Ellipsis,
                                    softWrap = true,
                                    maxLines = 2,
                                    style = MaterialTheme.typography.titleSmall
                                );
                                // Tapping the icon hands the loaded file to the activity to open.
                                Image(
                                    painter,
                                    file.name,
                                    Modifier.fillMaxWidth().clickable { activity.openFile(file) }
                                );
                            }
                        }

                        else -> {
                        }
                    }
                }
            }

            else -> {
            }
        }
    }

    /**
     * Each accessor below only reads or assigns the given state's value, so callers behave as if
     * they used value directly.
     */
    private fun galleryFileStateValue(state: State<GalleryFileState?>): GalleryFileState? {
        return state.value;
    }

    private fun appFileValue(state: State<AppFile?>): AppFile? {
        return state.value;
    }

    private fun offsetValue(state: MutableState<Offset>): Offset {
        return state.value;
    }

    private fun setOffsetValue(state: MutableState<Offset>, value: Offset) {
        state.value = value;
    }

    private fun zoomValue(state: MutableState<Float>): Float {
        return state.value;
    }

    private fun setZoomValue(state: MutableState<Float>, value: Float) {
        state.value = value;
    }
} // class: GalleryPagerContent
