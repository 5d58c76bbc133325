/*
 * Builds the single item of the gallery dropdown menu: a row labelled with the given name whose
 * click runs MenuItemClickAction. That action closes the menu, then saves or opens the current
 * file.
 */
package com.almenix.mightycall.ui.gallery

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.almenix.mightycall.preferences.storage.AppFile

class DropdownMenuContent(
    private val menuExpanded: MutableState<Boolean>,
    private val appFile: State<AppFile?>,
    private val activity: GalleryActivity,
    private val dropDownMenuItemName: String
) {
    @Composable
    operator fun ColumnScope.invoke() {
        // Menu content composable
        DropdownMenuItem(
            onClick = MenuItemClickAction(menuExpanded, appFile, activity),
            content = {
                with(DropdownItemLabel(dropDownMenuItemName)) {
                    // this@DropdownMenuItem names the RowScope receiver of the item's content,
                    // which the label's RowScope-scoped invoke needs in order to be called.
                    this@DropdownMenuItem.invoke()
                }
            }
        )
    }
}
