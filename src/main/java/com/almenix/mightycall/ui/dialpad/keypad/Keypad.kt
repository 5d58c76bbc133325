/*
 * Draws a phone dial pad of four rows with three keys each, sized by KeypadSize, and reports
 * presses through one callback. The size is read once and turned into row spacing, key spacing and
 * the drawables for the asterisk and number keys. Each key's lambda passes the KeypadKey it
 * receives on to onClick unchanged, so callers see keys and never button internals. The keys stay
 * in a fixed order: 1–3, 4–6, 7–9, then asterisk, 0 and number.
 */
package com.almenix.mightycall.ui.dialpad.keypad

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.almenix.mightycall.R

@Composable
fun Keypad(size: KeypadSize, onClick: (KeypadKey) -> Unit) {
    // Vertical gap between rows in dp: REGULAR gives 10, MEDIUM 8 and SMALL 4, so smaller pads
    // stack more tightly.
    val spacing = when (size) {
        KeypadSize.REGULAR -> 10
        KeypadSize.MEDIUM -> 8
        KeypadSize.SMALL -> 4
    }
    // Gap between keys within a row, shared by all four rows; REGULAR and MEDIUM both use 20dp and
    // only SMALL narrows it to 8.
    val horizontalSpaceBetweenKeys = when (size) {
        KeypadSize.REGULAR, KeypadSize.MEDIUM -> 20
        KeypadSize.SMALL -> 8
    }
    // REGULAR uses the 24-suffixed asterisk drawable, while MEDIUM and SMALL share the 20-suffixed
    // one; the number-key icon below follows the same split.
    val iconKeyAsterisk = when (size) {
        KeypadSize.REGULAR -> R.drawable.ic_keypad_asterisk_24
        KeypadSize.MEDIUM, KeypadSize.SMALL -> R.drawable.ic_keypad_asterisk_20
    }
    val iconKeyNumber = when (size) {
        KeypadSize.REGULAR -> R.drawable.ic_keypad_number_24
        KeypadSize.MEDIUM, KeypadSize.SMALL -> R.drawable.ic_keypad_number_20
    }
    // The column fills the width and centers each row, so rows that only wrap their keys sit in
    // the middle.
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(spacing.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Row(
            modifier = Modifier,
            horizontalArrangement = Arrangement.spacedBy(horizontalSpaceBetweenKeys.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Arguments are the digit label, the letter sub-label, two keys and the size; the "1"
            // key has an empty sub-label and, like 1–9, passes the same key twice.
            KeypadButton("1", "", KeypadKey.KEY_1, KeypadKey.KEY_1, size) { event -> onClick(event) }
            KeypadButton(
                "2",
                "ABC",
                KeypadKey.KEY_2,
                KeypadKey.KEY_2,
                size
            ) { event -> onClick(event) }
            KeypadButton(
                "3",
                "DEF",
                KeypadKey.KEY_3,
                KeypadKey.KEY_3,
                size
            ) { event -> onClick(event) }
        }
        Row(
            modifier = Modifier,
            horizontalArrangement = Arrangement.spacedBy(horizontalSpaceBetweenKeys.dp),
            verticalAlignment = Alignment.Top
        ) {
            KeypadButton(
                "4",
                "GHI",
                KeypadKey.KEY_4,
                KeypadKey.KEY_4,
                size
            ) { event -> onClick(event) }
            KeypadButton(
                "5",
                "JKL",
                KeypadKey.KEY_5,
                KeypadKey.KEY_5,
                size
            ) { event -> onClick(event) }
            KeypadButton(
                "6",
                "MNO",
                KeypadKey.KEY_6,
                KeypadKey.KEY_6,
                size
            ) { event -> onClick(event) }
        }
        Row(
            modifier = Modifier,
            horizontalArrangement = Arrangement.spacedBy(horizontalSpaceBetweenKeys.dp),
            verticalAlignment = Alignment.Top
        ) {
            KeypadButton(
                "7",
                "PQRS",
                KeypadKey.KEY_7,
                KeypadKey.KEY_7,
                size
            ) { event -> onClick(event) }
            KeypadButton(
                "8",
                "TUV",
                KeypadKey.KEY_8,
                KeypadKey.KEY_8,
                size
            ) { event -> onClick(event) }
            KeypadButton(
                "9",
                "WXYZ",
                KeypadKey.KEY_9,
                KeypadKey.KEY_9,
                size
            ) { event -> onClick(event) }
        }
        Row(
            modifier = Modifier,
            horizontalArrangement = Arrangement.spacedBy(horizontalSpaceBetweenKeys.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Asterisk and number are icon-only keys built with KeypadButtonSingle, which takes a
            // drawable and a single key.
            KeypadButtonSingle(
                iconKeyAsterisk,
                KeypadKey.KEY_ASTERISK,
                size
            ) { event -> onClick(event) }
            // The "0" button is the only one given two different keys, KEY_0 and KEY_PLUS, with
            // "+" as its sub-label.
            KeypadButton(
                "0",
                "+",
                KeypadKey.KEY_0,
                KeypadKey.KEY_PLUS,
                size
            ) { event -> onClick(event) }
            KeypadButtonSingle(
                iconKeyNumber,
                KeypadKey.KEY_NUMBER,
                size
            ) { event -> onClick(event) }
        }
    }
}

/**
 * Renders the REGULAR layout with a handler that ignores every press.
 */
@Composable
fun KeypadPreview() {
    Keypad(KeypadSize.REGULAR) { }
}
