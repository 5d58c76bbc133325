/*
 * Draws a green circular call button whose diameter follows KeypadSize. The icon is centered
 * inside and the whole circle takes taps.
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
import androidx.compose.ui.unit.dp
import com.almenix.mightycall.R
import com.almenix.mightycall.ui.theme.freshGreen

/**
 * The call button of the keypad, the size of the hang-up button.
 */
@Composable
fun KeypadButtonDial(size: KeypadSize, onClick: () -> Unit) {
    // The diameter in dp per size is 56 for regular, 54 for medium and 48 for small; for example,
    // SMALL gives a 48x48dp circle. These are smaller than KeypadButtonSingle's 68 and 58, and
    // equal at 48.
    val width = when (size) {
        KeypadSize.REGULAR -> 56
        KeypadSize.MEDIUM -> 54
        KeypadSize.SMALL -> 48
    }

    // Width and height use the same value, so CircleShape draws a circle. The test tag is on the
    // Surface.
    Surface(
        modifier = Modifier
            .semantics { testTag = "dialpad_button_dial" }
            .width(width.dp)
            .height(width.dp),
        shape = CircleShape,
        color = freshGreen,
        elevation = 0.dp,
    ) {
        // clickable is on the full-size image, so any point of the circle triggers onClick.
        // ContentScale.Inside never enlarges the icon and only shrinks it when it is larger than
        // the circle.
        Image(
            painter = painterResource(R.drawable.ic_call_button),
            contentDescription = null,
            modifier = Modifier
                .fillMaxSize()
                .clickable { onClick() },
            contentScale = ContentScale.Inside,
        )
    }
}
