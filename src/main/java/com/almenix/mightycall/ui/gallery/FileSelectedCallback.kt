/*
 * Turns a file-picker result into view-model updates: it stores the file, then marks the gallery
 * SUCCESS, or ERROR when the file is null.
 */
package com.almenix.mightycall.ui.gallery

import com.almenix.mightycall.preferences.storage.AppFile

internal class FileSelectedCallback(
  private val activity: GalleryActivity
) : (AppFile?, String?) -> Unit {
  override fun invoke(file: AppFile?, type: String?) {
    activity.viewModel.setAppFile(file)
    activity.viewModel.setGalleryState(if (file == null) GalleryFileState.ERROR else GalleryFileState.SUCCESS)
  }
}
