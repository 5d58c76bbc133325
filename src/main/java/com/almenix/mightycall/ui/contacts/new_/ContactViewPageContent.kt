/*
 * Draws the contact screen's top bar as one full-width row holding a back button, a single-line
 * title, an edit button and an options button that hosts the dropdown menu. The shared
 * menuExpanded state is passed down to the menu. The options button toggles it, and the menu items
 * and the dismiss handler set it back to false.
 */
package com.almenix.mightycall.ui.contacts.new_

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.almenix.mightycall.R
import com.almenix.mightycall.ui.theme.MightyBluePrimary
import com.almenix.mightycall.ui.theme.MightyGray06
import com.almenix.mightycall.ui.theme.ToolbarBackButton
import com.almenix.mightycall.ui.theme.TypographyMain

/**
 * menuExpanded should be the same state instance across recompositions, because the remembered
 * toggle handler keeps the instance it captured on first composition.
 */
@Composable
internal fun ContactViewPageContent(
    activity: ContactViewActivity,
    menuExpanded: MutableState<Boolean>
) {
    // The title's weight(1f) takes whatever width the back, edit and options buttons leave. A long
    // title is therefore cut to one line with an ellipsis instead of pushing the buttons off the
    // row.
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // Back button
        ToolbarBackButton(onClick = { activity.viewModel.finishActivity() })
        // Title
        Text(
            modifier = Modifier
                .weight(1f)
                .semantics(false, ContactFullNameSemantics)
                .padding(start = 16.dp),
            text = stringResource(id = R.string.dialog_edit_contact),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = TypographyMain.h6.copy(color = MightyGray06, fontWeight = FontWeight.SemiBold)
        )
        // Edit button
        IconButton(
            onClick = editContactClick(activity),
            modifier = Modifier.semantics(false, ContactEditButtonSemantics)
        ) {
            // The pencil icon has no content description, so tests find this button by its test
            // tag.
            Icon(
                painter = painterResource(id = R.drawable.ic_pencil),
                contentDescription = null,
                tint = MightyBluePrimary
            )
        }
        // Menu button
        IconButton(
            onClick = remember { menuToggleClick(menuExpanded) },
            modifier = Modifier.semantics(false, AppbarOptionsButtonSemantics)
        ) {
            // The options icon and its dropdown are composed inside this button, so the menu is
            // anchored to it.
            MenuPopupContent(menuExpanded, activity)
        }
    }
}
