/*
 * Draws the actions of the gallery top bar: a download icon tinted with M_2.a_5.current.d() and a
 * dropdown menu. The menu's open state, label and click action all read the shared appFile and
 * menuExpanded state. The item reads Save for image files and Open for every other case. Dismissal
 * goes through MenuDismissAction, and nothing in this class sets menuExpanded to true.
 */
package com.almenix.mightycall.ui.gallery

import O.M_2
import Q.c_2
import androidx.compose.foundation.background
import androidx.compose.material.DropdownMenu
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.almenix.mightycall.R
import com.almenix.mightycall.preferences.storage.AppFile
import com.almenix.mightycall.preferences.storage.AppFileType
import q0.y_2

class TopBarActions(
    private val appFile: State<AppFile?>,
    private val menuExpanded: MutableState<Boolean>,
    private val activity: GalleryActivity
) {
    @Composable
    operator fun invoke() {
        // Top bar actions composable
        Icon(
            c_2.a(),
            stringResource(id = R.string.action_download_file),
            tint = M_2.a_5.current.d()
        )
        // A null file gives a null type, so it falls to the Open label. Because appFile is State,
        // the label is recomputed on recomposition whenever the file changes.
        val dropDownMenuItemName = if (appFile.value?.type == AppFileType.IMAGE)
            stringResource(id = R.string.title_menu_save)
        else
            stringResource(id = R.string.title_menu_open)
        // Wrapping the dismiss callback in remember keeps one MenuDismissAction instance across
        // recompositions instead of building a new one each time.
        DropdownMenu(
            expanded = menuExpanded.value,
            onDismissRequest = remember { MenuDismissAction(menuExpanded) },
            modifier = Modifier.background(y_2.b)
        ) {
            // Dropdown menu items composable
            with(
                DropdownMenuContent(
                    menuExpanded,
                    appFile,
                    activity,
                    dropDownMenuItemName
                )
            ) {
                // this@DropdownMenu is the ColumnScope receiver that DropdownMenuContent's scoped
                // invoke needs in order to be called.
                this@DropdownMenu.invoke()
            }
        }
    }
}
