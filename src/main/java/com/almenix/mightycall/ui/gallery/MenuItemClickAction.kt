/*
 * Handles a click on the menu item: it closes the menu first, then saves image files to the
 * gallery and opens any other file type through the activity's view model.
 */
package com.almenix.mightycall.ui.gallery

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.almenix.mightycall.preferences.storage.AppFile
import com.almenix.mightycall.preferences.storage.AppFileType

class MenuItemClickAction(
    private val menuExpanded: MutableState<Boolean>,
    private val appFile: State<AppFile?>,
    private val activity: GalleryActivity
) : () -> Unit {
    override fun invoke() {
        menuExpanded.value = false
        // When no file is loaded, the click only closes the menu.
        appFile.value?.also { af ->
            if (af.type == AppFileType.IMAGE) {
                activity.viewModel.saveFileToGallery(af)
            } else {
                activity.viewModel.openFile(af)
            }
        }
    }
}
