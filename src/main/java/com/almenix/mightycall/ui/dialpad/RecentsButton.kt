/*
 * Renders one centered text button whose tap calls Router.openJournal(). It takes no parameters,
 * so the screen that composes it decides when it appears.
 */
package com.almenix.mightycall.ui.dialpad

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.unit.dp
import com.almenix.mightycall.R
import com.almenix.mightycall.routing.Router
import com.almenix.mightycall.ui.theme.mightyBluePrimary

/**
 * Stands where the add-contact button goes when there is no number to add: opens the recent
 * calls (the journal tab).
 */
@Composable
fun RecentsButton() {
    // The column is full width with a fixed 36dp height, and the button is centered in it both
    // ways.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .height(36.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // "recents_button" is the tag UI tests look for. Content color is set to mightyBluePrimary
        // here instead of coming from the theme.
        TextButton(
            onClick = { Router.openJournal() },
            modifier = Modifier.semantics { testTag = "recents_button" },
            colors = ButtonDefaults.textButtonColors(contentColor = mightyBluePrimary),
        ) {
            Text(text = stringResource(R.string.dialpad_recents))
        }
    }
}
