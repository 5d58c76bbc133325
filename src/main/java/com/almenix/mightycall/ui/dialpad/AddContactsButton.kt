/*
 * Shows a 36dp strip on the dialpad that fades in an "Add Contacts" button while the view model's
 * flag is true and a recents button while it is false. The flag is read from the view model's
 * state and drives both animations, so only that value decides which control the user sees. With
 * no view model, as in the preview, only the button is drawn and its clicks do nothing.
 */
package com.almenix.mightycall.ui.dialpad

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.almenix.mightycall.ui.theme.mightyGray01

@Composable
fun AddContactsButton(
    model: DialpadViewModel?,
    onClick: () -> Unit,
) {
    if (model != null) {
        // Each new value of the flag triggers recomposition, which starts the matching fade.
        val showAddContactsButton by model.showAddContactsButton.collectAsState()
        Box(
            modifier =
                Modifier
                    .semantics(mergeDescendants = false) { this.testTag = "add_contacts_button" }
                    .fillMaxWidth()
                    .height(36.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            // Both children sit at the Box's top-start corner, so during a switch the outgoing and
            // incoming controls overlap while they animate.
            AnimatedVisibility(
                visible = showAddContactsButton,
                enter = fadeIn(),
                exit = fadeOut(),
            ) { AddContactsButtonInternal(onClick) }
            // Uses AnimatedVisibility's default transitions, not the explicit fades used above.
            AnimatedVisibility(visible = !showAddContactsButton) { RecentsButton() }
        }
    }
    // Runs only when model is null; the click handler is a no-op.
    model ?: AddContactsButtonInternal {}
}

@Composable
private fun AddContactsButtonInternal(onClick: () -> Unit) {
    Column(
        modifier =
            Modifier
                .fillMaxWidth()
                .height(36.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Button(
            onClick = onClick,
            elevation = ButtonDefaults.elevation(defaultElevation = 0.dp),
            colors =
                ButtonDefaults.buttonColors(backgroundColor = mightyGray01),
        ) {
            Text(
                text = "Add Contacts",
            )
        }
    }
}

@Preview
@Composable
fun AddContactsButtonPreview() {
    // Passing null lets the preview render without building a view model.
    AddContactsButton(null) {}
}
