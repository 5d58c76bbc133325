/*
 * Draws one labelled radio option as a row. The whole row reacts to taps and reports them through
 * the caller's callback, while the selected state comes only from the caller. The component holds
 * no state of its own, so the parent must update selected inside onClick for a choice to appear.
 */
package com.almenix.mightycall.ui.compose.components.radio

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.material.MaterialTheme
import androidx.compose.material.RadioButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.almenix.mightycall.ui.theme.mightyRadioColors

@Composable
fun RadioRow(selected: Boolean,
             text: String,
             onClick: () -> Unit) {
    // The whole row is marked selectable with the radio-button role, so a tap anywhere on it calls
    // onClick. The content description includes the label, for example "radio_button Daily", which
    // makes each option unique.
    Row(
        modifier = Modifier
            .semantics { contentDescription = "radio_button $text" }
            .selectable(
                selected = selected,
                enabled = true,
                role = Role.RadioButton,
                onClick = { onClick() }
            )
            .padding(8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A null onClick leaves the button as a display-only element, so it does not take taps
        // away from the row's own handler.
        RadioButton(
            selected = selected,
            onClick = null,
            colors = mightyRadioColors()
        )
        // The label fills the remaining width, which stretches the row, and so the area that can
        // be tapped, across the full width.
        Text(
            modifier = Modifier.fillMaxWidth(1f),
            text = text,
            style = MaterialTheme.typography.body1
        )
    }
}
