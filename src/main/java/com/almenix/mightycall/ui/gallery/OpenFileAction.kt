/*
 * Zero-argument action that hands the file it was built with to the view model's openFile.
 */
package com.almenix.mightycall.ui.gallery

import com.almenix.mightycall.preferences.storage.AppFile

internal class OpenFileAction(
  private val activity: GalleryActivity,
  private val file: AppFile
) : () -> Unit {
  override fun invoke() {
    activity.viewModel.openFile(file)
  }
}
