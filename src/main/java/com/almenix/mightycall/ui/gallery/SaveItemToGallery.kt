/*
 * Suspending activity extension that saves a file through the storage manager and shows a success
 * or failure crouton, depending on the returned flag.
 */
package com.almenix.mightycall.ui.gallery

import com.almenix.mightycall.R
import com.almenix.mightycall.notifications.NotificationInternalHelper
import com.almenix.mightycall.preferences.storage.AppFile

suspend fun GalleryActivity.saveItemToGallery(item: AppFile) {
    // Suspends until the storage manager reports whether the save succeeded.
    val saved = app.storageManager.saveImagesToGallery(app, item)
    if (saved) {
        NotificationInternalHelper.showCroutonSuccess(this, getString(R.string.body_file_saved_to_gallery))
    } else {
        NotificationInternalHelper.showCroutonFail(this, getString(R.string.body_file_remove_fail))
    }
}
