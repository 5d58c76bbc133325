/*
 * Draws a send icon inside an IconButton, picking one of four drawables from the isEnabled and
 * isLocked flags and passing taps to the caller; a preview shows all four combinations.
 */
package com.almenix.mightycall.ui.compose.components.buttons

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.almenix.mightycall.R
import com.almenix.mightycall.ui.theme.MainTheme

@Composable
fun MessageSendButton(
    isEnabled: Boolean,
    isLocked: Boolean,
    onClick: () -> Unit
) {
    // The fixed test tag lets UI tests find this button.
    val modifier = Modifier.semantics {
        this.testTag = "mms_button_send"
    }

    IconButton(
        modifier = modifier,
        onClick = { onClick() },
        enabled = isEnabled
    ) {
        // A disabled button shows a grey icon and an enabled one a red icon, and isLocked false
        // picks the unlock variant: enabled and unlocked gives ic_envelope_unlock_red, while
        // enabled and locked falls to the else branch.
        val iconId = when {
            isEnabled.not() && isLocked.not() -> R.drawable.ic_envelope_unlock_grey
            isEnabled && isLocked.not() -> R.drawable.ic_envelope_unlock_red
            isEnabled.not() && isLocked -> R.drawable.ic_envelope_grey
            else -> R.drawable.ic_envelope_red
        }

        Image(
            modifier = Modifier
                .size(16.dp)
                .clip(RoundedCornerShape(8.dp)),
            painter = painterResource(id = iconId),
            contentDescription = null
        )
    }

}

@Composable
@Preview
fun PreviewIMessageSendButton() {
    MainTheme {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            MessageSendButton(false, false) {

            }
            MessageSendButton(false, true) {

            }
            MessageSendButton(true, false) {

            }
            MessageSendButton(true, true) {

            }
        }
    }
}
