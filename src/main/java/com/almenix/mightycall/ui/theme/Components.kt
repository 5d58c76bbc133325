/*
 * Shared Compose pieces for dialog buttons, the toolbar back button and images loaded by URL.
 * StorageManagerImage wraps a private loader that first asks the application's storage manager
 * whether the URL is already stored. If it is, the loader shows the local file through Glide. If
 * not, it downloads through Glide, shows a scaled-down bitmap and hands that bitmap's bytes back
 * to storage. The loading and error states draw the avatar placeholder beside a spinner or a retry
 * icon, and the retry callback flips state in StorageManagerImage so that loading starts again.
 */
package com.almenix.mightycall.ui.theme

import android.graphics.drawable.BitmapDrawable
import android.util.Log
import android.util.TypedValue
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.almenix.mightycall.MightyCallApplication
import com.almenix.mightycall.R
import com.almenix.mightycall.managers.base.storage.BaseFileManagerHelper
import com.almenix.mightycall.preferences.storage.StorageItem
import com.almenix.mightycall.util.ext.convertToByteArray
import com.almenix.mightycall.util.ext.scaleDown
import com.skydoves.landscapist.ImageOptions
import com.skydoves.landscapist.glide.GlideImage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File

/**
 * Log tag used only when a downloaded image cannot be prepared for storage.
 */
private const val TAG: String = "ComposeComponents"

/**
 * The text parameter is a string resource id; it is resolved for the current configuration and
 * shown uppercased.
 */
@Composable
fun DialogButton(
    text: Int,
    style: TextStyle,
    onClick: () -> Unit) {

    TextButton(
        onClick = onClick
    ) {
        Text(
            stringResource(id = text).uppercase(),
            style = style
        )
    }
}

/**
 * Emits the placeholder with the caller's modifier, then a full-size centered column holding a
 * refresh icon; tapping the icon runs onRetry. Both go into whatever layout the caller provides.
 */
@Composable
fun ImageError(
    modifier: Modifier,
    onRetry: () -> Unit
) {
    ImagePlaceholder(modifier)
    Column(
        Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Image(
            painter = painterResource(id = R.drawable.ic_refresh),
            contentDescription = "error download",
            modifier = Modifier.clickable { onRetry.invoke() }
        )
    }
}

/**
 * Same arrangement as ImageError, with a spinner instead of a tappable icon.
 */
@Composable
fun ImageLoading(
    modifier: Modifier
) {
    ImagePlaceholder(modifier)
    Column(
        Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        CircularProgressIndicator()
    }
}

@Composable
fun ImagePlaceholder(modifier: Modifier) {
    val context = LocalContext.current
    // The TypedValue is created once per composition slot and refilled by getValue on each
    // recomposition.
    val drawable = remember { TypedValue() }
    context.resources.getValue(R.drawable.ic_avatar_placeholder, drawable, true)

    // With resolveRefs true, getValue puts the resource's resolved string into the TypedValue, and
    // that string serves as the remember key, so the bitmap is decoded again only when it changes.
    // The cast requires the placeholder to decode to a BitmapDrawable.
    val imageBitmap = remember(drawable.string!!.toString()) {
        val bitmap = (context.resources.getDrawable(
            R.drawable.ic_avatar_placeholder,
            null
        ) as BitmapDrawable).bitmap
        bitmap.asImageBitmap()
    }

    Image(
        bitmap = imageBitmap,
        contentDescription = "",
        modifier = modifier,
        contentScale = ContentScale.Crop
    )
}

@Composable
fun StorageManagerImage(
    url: String,
    modifier: Modifier,
    contentScale: ContentScale
) {
    // The value has no meaning of its own; only its changes matter.
    var stage by remember { mutableStateOf(false) }
    // Flipping the stage switches to the other branch, so the image is composed anew and loading restarts
    if (stage) {
        StorageManagerImageInternal(url, modifier, contentScale) {
            stage = !stage
        }
    } else {
        StorageManagerImageInternal(url, modifier, contentScale) {
            stage = !stage
        }
    }
}

/**
 * Accepts a URL or a local path to load the image.
 * If storage contains the image and it's loaded, loads it from the local storage.
 * If not, loads the image from the URL.
 */
@Composable
private fun StorageManagerImageInternal(
    url: String,
    modifier: Modifier,
    contentScale: ContentScale,
    onRetry: () -> Unit
) {
    // Taken from the application instance on every composition, so the file status below is read
    // fresh each time.
    val storageManager = MightyCallApplication.getInstance().storageManager

    // Any status other than LOADED takes the network path.
    if (storageManager.getFileStatus(url) != StorageItem.ItemStatus.LOADED) {
        GlideImage(
            imageModel = { url },
            requestOptions = {
                RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)
            },
            imageOptions = ImageOptions(contentScale = contentScale),
            loading = { ImageLoading(modifier) },
            success = { imageState ->
                imageState.imageBitmap?.let { imageBitmap ->
                    // scale down bitmap
                    val scaledBitmap = imageBitmap.asAndroidBitmap().scaleDown(1280f, 720f).asImageBitmap()
                    Image(
                        bitmap = scaledBitmap,
                        contentDescription = null,
                        modifier = modifier,
                        contentScale = contentScale
                    )
                    // save bitmap to storage
                    try {
                        // Conversion to bytes runs inline during composition, so the try only
                        // covers the conversion; any failure inside the launched store is not
                        // caught here.
                        val bitmapAsByteArray = scaledBitmap.asAndroidBitmap().convertToByteArray()

                        // The launch context overrides the scope's Default dispatcher, so
                        // storeData runs on the main thread with the URL as its key in the cache
                        // source.
                        CoroutineScope(Dispatchers.Default).launch(Dispatchers.Main) {
                            MightyCallApplication.getInstance().storageManager.storeData(
                                bitmapAsByteArray,
                                url,
                                BaseFileManagerHelper.Source.CACHE
                            )
                        }
                    } catch (e: Exception) {
                        Log.e(TAG, "Error saving to storage: " + e.message)
                    }
                } ?: ImageError(modifier, onRetry)
            },
            failure = { ImageError(modifier, onRetry) }
        )
    } else {
        // A LOADED status alone is not trusted: a blank path or a missing file falls through to
        // the error view.
        val localPath = storageManager.getLocalPath(url)
        if (localPath.isNotBlank() && File(localPath).exists()) {
            // This branch has no loading slot and no request options, so the local file is shown
            // without the spinner.
            GlideImage(
                imageModel = { localPath },
                modifier = modifier,
                imageOptions = ImageOptions(contentScale = contentScale),
                failure = { ImageError(modifier, onRetry) }
            )
        } else {
            ImageError(modifier, onRetry)
        }
    }
}

@Composable
fun ToolbarBackButton(onButtonClick: () -> Unit) {
    // The test tag lets UI tests find the button; the padding adds 16dp above and below only.
    IconButton(modifier = Modifier
        .semantics { testTag = "appbar_back" }
        .padding(
            top = 16.dp,
            bottom = 16.dp
        ),
        onClick = onButtonClick
    ) {
        arrowBackIcon()
    }
}
