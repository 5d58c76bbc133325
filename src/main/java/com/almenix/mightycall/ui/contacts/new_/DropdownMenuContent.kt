/*
 * Fills the options dropdown with a delete item, plus an add-shortcut item only when the view
 * model holds a current contact. Each item lays out an icon, a 10 dp gap and a label in a row.
 * Every click handler receives menuExpanded, so each item closes the menu itself.
 */
package com.almenix.mightycall.ui.contacts.new_

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.almenix.mightycall.R
import com.almenix.mightycall.ui.theme.MightyBluePrimary

/**
 * Declared as a ColumnScope extension so its items stack vertically inside the DropdownMenu opened
 * by MenuPopupContent.
 */
@Composable
internal fun ColumnScope.DropdownMenuContent(activity: ContactViewActivity, menuExpanded: MutableState<Boolean>) {
    // Delete contact
    DropdownMenuItem(
        onClick = deleteContactClick(activity, menuExpanded),
        modifier = Modifier.semantics(false, MenuDeleteItemSemantics)
    ) {
        Row {
            Icon(
                painter = painterResource(id = R.drawable.ic_delete),
                contentDescription = null,
                tint = MightyBluePrimary
            )
            // This 10 dp gap matches the one in the shortcut item, which keeps icons and labels
            // aligned.
            Spacer(modifier = Modifier.width(10.dp))
            Text(text = stringResource(id = R.string.contact_delete))
        }
    }

    // Add shortcut (only when a contact is loaded)
    activity.viewModel.currentContact?.let {
        // The non-null contact is captured into the handler, so the shortcut uses the contact held
        // when the menu was composed.
        DropdownMenuItem(
            onClick = addShortcutClick(activity, it, menuExpanded),
            modifier = Modifier.semantics(false, MenuShortcutItemSemantics)
        ) {
            Row {
                Icon(
                    painter = painterResource(id = R.drawable.ic_call),
                    contentDescription = null,
                    tint = MightyBluePrimary
                )
                Spacer(modifier = Modifier.width(10.dp))
                Text(text = stringResource(id = R.string.contact_add_shortcut))
            }
        }
    }
}
