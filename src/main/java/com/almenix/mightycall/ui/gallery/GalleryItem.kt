/*
 * Holds one gallery entry's remote URL, author and date, plus a file reference that may be null
 * and can be replaced.
 */
package com.almenix.mightycall.ui.gallery

import com.almenix.mightycall.preferences.storage.AppFile

class GalleryItem(
    val remoteUrl: String,
    val author: String,
    val date: String,
    var file: AppFile?
)
