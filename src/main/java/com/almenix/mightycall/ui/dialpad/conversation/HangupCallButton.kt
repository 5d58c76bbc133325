/*
 * Wraps KeypadButtonHangup in a full-width, horizontally centred column with 16dp of bottom
 * padding. Any press is translated into KEY_HANGUP and passed to onClick.
 */
package com.almenix.mightycall.ui.dialpad.conversation

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.unit.dp
import com.almenix.mightycall.ui.dialpad.keypad.KeypadButtonHangup
import com.almenix.mightycall.ui.dialpad.keypad.KeypadKey
import com.almenix.mightycall.ui.dialpad.keypad.KeypadSize

@Composable
fun HangupCallButton(size: KeypadSize,onClick: (KeypadKey)->Unit)
{
    // The column spans the full width, so the button is centred whatever the parent's width.
    Column(
     modifier = Modifier
         .semantics(mergeDescendants = false) {
             // The test tag applies only to this column, because mergeDescendants is false.
             testTag = "hangup_call_button"
         }
         .fillMaxWidth(1f)
         .padding(top=0.dp, bottom=16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally)
     {
        // The size is passed straight through, so this button scales with the caller's keypad
        // size.
        KeypadButtonHangup(size) {
            onClick(KeypadKey.KEY_HANGUP)
        }
    }
}
