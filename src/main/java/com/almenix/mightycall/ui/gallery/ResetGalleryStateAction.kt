/*
 * Zero-argument action that sets the activity's gallery state back to INITIAL.
 */
package com.almenix.mightycall.ui.gallery

internal class ResetGalleryStateAction(
  private val activity: GalleryActivity
) : () -> Unit {
  override fun invoke() {
    activity.viewModel.setGalleryState(GalleryFileState.INITIAL)
  }
}
