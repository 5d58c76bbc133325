/*
 * Draws the options icon and the dropdown, whose visibility follows menuExpanded. Dismissing the
 * dropdown resets that flag through a remembered handler.
 */
package com.almenix.mightycall.ui.contacts.new_

import Q.c_2
import androidx.compose.material.DropdownMenu
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.almenix.mightycall.ui.theme.MightyBluePrimary

@Composable
internal fun MenuPopupContent(menuExpanded: MutableState<Boolean>, activity: ContactViewActivity) {
    Icon(
        c_2.a(),
        contentDescription = null,
        tint = MightyBluePrimary
    )
    // remember keeps one dismiss lambda across recompositions, bound to the first menuExpanded
    // instance.
    DropdownMenu(
        expanded = menuExpanded.value,
        onDismissRequest = remember { menuDismiss(menuExpanded) }
    ) {
        DropdownMenuContent(activity, menuExpanded)
    }
}
