package com.almenix.mightycall.util.ext

import android.content.Context
import com.almenix.mightycall.MightyCallApplication
import com.almenix.mightycall.R
import com.almenix.mightycall.preferences.storage.AppFile

interface GalleryCallback {
    fun onStarted()
    fun onSuccess(message: String)
    fun onFailed(message: String)
}

/**
 * Stores the image in the device gallery and reports the outcome with the text to show.
 */
suspend fun saveFileToGallery(context: Context, file: AppFile, callback: GalleryCallback) {
    callback.onStarted()
    val saved = MightyCallApplication.getInstance().storageManager.saveImagesToGallery(context, file)
    if (saved) {
        callback.onSuccess(context.getString(R.string.body_file_saved_to_gallery))
    } else {
        callback.onFailed(context.getString(R.string.body_file_remove_fail))
    }
}
