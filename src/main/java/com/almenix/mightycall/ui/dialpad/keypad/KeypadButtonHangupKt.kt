/*
 * Draws a round pink hang-up button for the dialpad, sized by KeypadSize, and calls onClick when
 * the area inside it is tapped. A preview shows the MEDIUM size.
 */
package com.almenix.mightycall.ui.dialpad.keypad

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.almenix.mightycall.R
import com.almenix.mightycall.ui.theme.mightyPink

@Composable
fun KeypadButtonHangup(size: KeypadSize, onClick: () -> Unit) {
    // Diameter in dp, used for both width and height so the Surface stays a circle. For example,
    // REGULAR gives 56 by 56.
    val width = when (size) {
        KeypadSize.REGULAR -> 56
        KeypadSize.MEDIUM -> 54
        KeypadSize.SMALL -> 48
    }

    Surface(
        modifier = Modifier
            .semantics { testTag = "dialpad_button_hangup" }
            .width(width.dp)
            .height(width.dp),
        shape = CircleShape,
        color = mightyPink,
        elevation = 0.dp,
    ) {
        // The click handler is on the image, which fills the whole Surface, so a tap anywhere in
        // the button's bounds calls onClick. ContentScale.Inside leaves the icon at its own size
        // and only scales it down if it is larger than the button.
        Image(
            painter = painterResource(R.drawable.ic_phone_callback_24),
            contentDescription = null,
            modifier = Modifier
                .fillMaxSize()
                .clickable { onClick() },
            contentScale = ContentScale.Inside,
        )
    }
}

@Preview
@Composable
fun KeypadHangupPreview() {
    KeypadButtonHangup(KeypadSize.MEDIUM) {}
}
