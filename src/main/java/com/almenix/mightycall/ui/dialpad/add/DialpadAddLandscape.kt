/*
 * Lays out the add/transfer dialpad for wide screens as two equal columns. The keypad and the
 * action pad both send keys to model.processKey with the activity, and a country tap in the number
 * entry goes to helper.selectCountry. As a result, one view model drives both halves. The active
 * line on top is read from the application's sipManager while composing.
 */
package com.almenix.mightycall.ui.dialpad.add

import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.almenix.mightycall.MightyCallApplication
import com.almenix.mightycall.ui.dialpad.DialpadHelper
import com.almenix.mightycall.ui.dialpad.DialpadViewModel
import com.almenix.mightycall.ui.dialpad.keypad.ActionPad
import com.almenix.mightycall.ui.dialpad.keypad.Keypad
import com.almenix.mightycall.ui.dialpad.keypad.KeypadSize
import com.almenix.mightycall.ui.dialpad.numberentry.NumberEntry
import com.almenix.mightycall.ui.dialpad.parties.PartiesItemLine
import com.almenix.mightycall.ui.theme.mightyGray03

/**
 * Landscape form of DialpadAddPortrait: the call, the number entry and the action pad on the left,
 * the keypad on the right, both in the small size.
 */
@Composable
fun DialpadAddLandscape(
    activity: AppCompatActivity?,
    model: DialpadViewModel,
    helper: DialpadHelper
) {
    // The size is fixed to SMALL whatever the screen, unlike the portrait form, which takes its
    // size from the caller.
    val size = KeypadSize.SMALL
    Row(modifier = Modifier.fillMaxSize()) {
        // Both columns use weight 0.5 with fill true, so the row is split evenly between them.
        Column(modifier = Modifier.weight(0.5f, true), horizontalAlignment = Alignment.CenterHorizontally) {
            // When there is no active line, the row is left out and the divider sits at the top of
            // the column.
            MightyCallApplication.getInstance().sipManager.sipLines.activeLine?.let { PartiesItemLine(it) }
            Divider(color = mightyGray03)
            NumberEntry(model) { helper.selectCountry(model) }
            // The action pad uses the same handler as the keypad, so action keys and digits reach
            // processKey by one path; the activity may be null.
            ActionPad(model, size) { key -> model.processKey(key, activity) }
        }
        Column(modifier = Modifier.weight(0.5f, true), horizontalAlignment = Alignment.CenterHorizontally) {
            // 8dp spacers sit above and below the keypad in the right column.
            Spacer(modifier = Modifier.height(8.dp))
            Keypad(size) { key -> model.processKey(key, activity) }
            Spacer(modifier = Modifier.height(8.dp))
        }
    }
}
