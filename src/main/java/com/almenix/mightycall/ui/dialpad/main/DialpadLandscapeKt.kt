/*
 * Lays out the dialpad for landscape as two equal-width columns. The left column holds number
 * entry, the business number picker, the add-contact button and the action pad, and the right
 * column holds the keypad. The keypad and the action pad both send pressed keys to
 * viewModel.processKey together with the activity. Country, business-number and add-contact clicks
 * go through the helper. A connecting dialog is drawn with the layout whenever the call state is
 * CALL_TRYING or the view model reports progress.
 */
package com.almenix.mightycall.ui.dialpad.main

import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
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
fun DialpadLandscape(
    activity: AppCompatActivity?,
    viewModel: DialpadViewModel,
    helper: DialpadHelper,
    businessNumber: String,
    businessNumbers: HashMap<String, String>,
    dialpadState: DialpadState
) {
    // Collecting progress as state makes this composable recompose when the flag changes, so the
    // connecting dialog appears and disappears with it.
    val isInProgress by viewModel.progress.collectAsState()
    if (dialpadState == DialpadState.CALL_TRYING
        || isInProgress
    ) ConnectingDialog()
    // Unlike the portrait layout, the size is fixed to SMALL here instead of passed in, and the
    // keypad and the action pad share it.
    val dialpadSize = KeypadSize.SMALL

    Row(
        modifier = Modifier.fillMaxSize()
    ) {
        // Left side: Number Entry, Business Number, Add Contact, Action Pad
        Column(
            modifier = Modifier.weight(0.5f, true),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            NumberEntry(
                model = viewModel,
                onClickCountry = { helper.selectCountry(viewModel) }
            )
            BusinessNumberUI(
                bNumber = businessNumber,
                bNumbers = businessNumbers,
                onClickSelect = { helper.selectBusinessNumber() }
            )
            // The number is read from viewModel.number when the button is clicked, not when the
            // screen is composed, so it holds whatever has been typed by then.
            AddContactsButton(
                model = viewModel,
                onClick = { helper.addContact(activity, viewModel.number.value) }
            )

            // fillMaxHeight lets this row take the height left in the column below the controls
            // above it.
            Row(modifier = Modifier.fillMaxHeight()) {
                ActionPad(
                    model = viewModel,
                    size = dialpadSize,
                    onClick = { keypadKey -> viewModel.processKey(keypadKey, activity) }
                )
            }
        }

        // Right side: Keypad
        Column(
            modifier = Modifier.weight(0.5f, true),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Spacer(modifier = Modifier.height(8.dp))

            Keypad(
                size = dialpadSize,
                onClick = { keypadKey -> viewModel.processKey(keypadKey, activity) }
            )

            Spacer(modifier = Modifier.height(8.dp))
        }
    }
}
