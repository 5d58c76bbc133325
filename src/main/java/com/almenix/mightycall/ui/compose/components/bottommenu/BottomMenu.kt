/*
 * Draws the bottom navigation bar: a full-width gray row with a main button followed by journal
 * and contacts buttons. With a view model, the row reads the selected fragment and presence status
 * from its flows and forwards each tap to the caller as a BottomMenuEvent. Without one, it shows
 * fixed sample state and ignores taps.
 */
package com.almenix.mightycall.ui.compose.components.bottommenu

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.tooling.preview.Preview
import com.almenix.mightycall.R
import com.almenix.mightycall.routing.Router
import com.almenix.mightycall.ui.MainViewModel
import com.almenix.mightycall.ui.theme.mightyGray02

@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun BottomMenu(model: MainViewModel?, onClick: (bme: BottomMenuEvent) -> Unit) {
    Row(
        modifier = Modifier
            .semantics(mergeDescendants = false) { testTagsAsResourceId = true }
            .then(Modifier.fillMaxWidth())
            .background(mightyGray02, RectangleShape),
        verticalAlignment = Alignment.CenterVertically
    ) {
        if (model != null) {
            // collectAsState recomposes the row on every emission, so the highlight follows
            // navigation. A button is selected only when the fragment matches its own; any other
            // fragment leaves both journal and contacts unselected.
            val selectedFragment by model.selectedFragment.collectAsState()
            val presenceStatus by model.presenceStatus.collectAsState()
            BottomMenuButtonMain(
                status = presenceStatus,
                onClick = { onClick(BottomMenuEvent.MENU) }
            )
            BottomMenuButton(
                imageId = R.drawable.journal,
                text = stringResource(id = R.string.menu_journal),
                selected = selectedFragment == Router.MCFragments.JOURNAL,
                layoutId = "id_bottom_menu_journal",
                onClick = { onClick(BottomMenuEvent.JOURNAL) }
            )
            BottomMenuButton(
                imageId = R.drawable.contact,
                text = stringResource(id = R.string.menu_contacts),
                selected = selectedFragment == Router.MCFragments.CONTACTS,
                layoutId = "id_bottom_menu_contacts",
                onClick = { onClick(BottomMenuEvent.CONTACTS) }
            )
        } else {
            // Fixed sample state for the null-model case: status true, journal selected, contacts
            // not, and every tap does nothing.
            BottomMenuButtonMain(
                status = true,
                onClick = { }
            )
            BottomMenuButton(
                imageId = R.drawable.journal,
                text = stringResource(id = R.string.menu_journal),
                selected = true,
                layoutId = "id_bottom_menu_journal",
                onClick = { }
            )
            BottomMenuButton(
                imageId = R.drawable.contact,
                text = stringResource(id = R.string.menu_contacts),
                selected = false,
                layoutId = "id_bottom_menu_contacts",
                onClick = { }
            )
        }

    }
}

@Preview(showBackground = true)
@Composable
fun BottomMenuPreview() {
    // Passing null picks the static branch, so the preview needs no view model or flows.
    BottomMenu(null, onClick = {})
}
