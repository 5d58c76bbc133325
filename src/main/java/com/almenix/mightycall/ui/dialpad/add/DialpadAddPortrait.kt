/*
 * Composes the portrait add/transfer dialpad as one column of three blocks: the active call with a
 * divider, the number entry, and the pads. Keys from the keypad and the action pad go to
 * model.processKey(key, activity), and the number entry's country tap calls
 * helper.selectCountry(model). The size given by the caller is passed to both pads unchanged.
 */
package com.almenix.mightycall.ui.dialpad.add

import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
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
 * The number to add or transfer to: the call under way on top, then the number entry, then the
 * keypad and the action pad.
 */
@Composable
fun DialpadAddPortrait(
    activity: AppCompatActivity?,
    model: DialpadViewModel,
    helper: DialpadHelper,
    size: KeypadSize
) {
    // SpaceBetween with three children pushes the header to the top and the pads to the bottom,
    // leaving NumberEntry in the middle with the spare height split around it.
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The header block is an 8dp gap, the active line's row when there is one, and a divider.
        Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
            Spacer(modifier = Modifier.height(8.dp))
            // activeLine is read from the application's sipManager while composing; when it is
            // null, only the gap and divider remain.
            MightyCallApplication.getInstance().sipManager.sipLines.activeLine?.let { PartiesItemLine(it) }
            Divider(color = mightyGray03)
        }
        NumberEntry(model) { helper.selectCountry(model) }
        // The pads block is the keypad, a 12dp gap, and the action pad. Both use the same size and
        // send keys to processKey with the activity, which may be null.
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Spacer(modifier = Modifier.height(8.dp))
            Keypad(size) { key -> model.processKey(key, activity) }
            Spacer(modifier = Modifier.height(12.dp))
            ActionPad(model, size) { key -> model.processKey(key, activity) }
        }
    }
}
