/*
 * Lays out the dialpad for portrait as one column split into two groups. SpaceBetween pushes the
 * number entry, business number picker and add-contact button to the top, and the keypad and
 * action pad to the bottom. The caller chooses the keypad size, which both pads share. Pressed
 * keys go to viewModel.processKey with the activity, and country, business-number and add-contact
 * clicks go through the helper. The connecting dialog shows while the call state is CALL_TRYING or
 * the view model reports progress.
 */
package com.almenix.mightycall.ui.dialpad.main

import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.almenix.mightycall.ui.dialpad.AddContactsButton
import com.almenix.mightycall.ui.dialpad.ConnectingDialog
import com.almenix.mightycall.ui.dialpad.DialpadHelper
import com.almenix.mightycall.ui.dialpad.DialpadState
import com.almenix.mightycall.ui.dialpad.DialpadViewModel
import com.almenix.mightycall.ui.dialpad.businessnumber.BusinessNumberUI
import com.almenix.mightycall.ui.dialpad.keypad.ActionPad
import com.almenix.mightycall.ui.dialpad.keypad.Keypad
import com.almenix.mightycall.ui.dialpad.keypad.KeypadSize
import com.almenix.mightycall.ui.dialpad.numberentry.NumberEntry
import java.util.HashMap

@Composable
fun DialpadPortrait(
    activity: AppCompatActivity?,
    viewModel: DialpadViewModel,
    helper: DialpadHelper,
    businessNumber: String,
    businessNumbers: HashMap<String, String>,
    dialpadState: DialpadState,
    dialpadSize: KeypadSize
) {
    // Collected as state, so each change to the progress flag recomposes this screen and re-checks
    // the dialog condition.
    val isInProgress by viewModel.progress.collectAsState()
    if (dialpadState == DialpadState.CALL_TRYING
        || isInProgress
    ) ConnectingDialog()

    // SpaceBetween puts all free height between the two inner groups, so the entry controls stay
    // at the top and the pads at the bottom whatever the screen height.
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Column(
            modifier = Modifier,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Number Entry
            Spacer(modifier = Modifier.height(8.dp))

            NumberEntry(
                model = viewModel,
                onClickCountry = { helper.selectCountry(viewModel) }
            )

            Spacer(modifier = Modifier.height(8.dp))

            // Business Number Label
            BusinessNumberUI(
                bNumber = businessNumber,
                bNumbers = businessNumbers,
                onClickSelect = { helper.selectBusinessNumber() }
            )

            // The add-contact click below reads viewModel.number only when tapped, so it passes
            // the number typed so far.
            Spacer(modifier = Modifier.height(8.dp))

            // Add Contact Button
            AddContactsButton(
                model = viewModel,
                onClick = { helper.addContact(activity, viewModel.number.value) }
            )
        }

        Column(
            modifier = Modifier,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Spacer(modifier = Modifier.height(8.dp))

            // Keypad
            Keypad(
                size = dialpadSize,
                onClick = { keypadKey -> viewModel.processKey(keypadKey, activity) }
            )

            Spacer(modifier = Modifier.height(12.dp))

            // Action Pad
            ActionPad(
                model = viewModel,
                size = dialpadSize,
                onClick = { keypadKey -> viewModel.processKey(keypadKey, activity) }
            )
        }
    }
}
