/*
 * Renders one keypad key as a circular surface holding a drawable, and reports the given KeypadKey
 * when tapped.
 */
package com.almenix.mightycall.ui.dialpad.keypad

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.unit.dp
import com.almenix.mightycall.ui.theme.mightySnow

/**
 * A keypad key drawn as an icon only (* and #), the same circle as KeypadButton.
 */
@Composable
fun KeypadButtonSingle(
    @DrawableRes icon: Int,
    key: KeypadKey,
    size: KeypadSize,
    onClick: (KeypadKey) -> Unit,
) {
    // The diameter in dp per size is 68, 58 and 48. KeypadButtonDial is smaller at REGULAR and
    // MEDIUM and the same at SMALL.
    val width = when (size) {
        KeypadSize.REGULAR -> 68
        KeypadSize.MEDIUM -> 58
        KeypadSize.SMALL -> 48
    }

    Surface(
        modifier = Modifier
            .width(width.dp)
            .height(width.dp),
        shape = CircleShape,
        color = mightySnow,
        elevation = 0.dp,
    ) {
        // The tag and the click are on a Box that fills the circle. The tag is built from the enum
        // constant's name, so each key gets a distinct "dialpad_button_" tag, and a tap passes the
        // same key back.
        Box(
            modifier = Modifier
                .semantics { testTag = "dialpad_button_${key.name}" }
                .fillMaxSize()
                .clickable { onClick(key) },
            contentAlignment = Alignment.Center,
        ) {
            // The drawable keeps its own size and is centered by the Box.
            Image(painter = painterResource(icon), contentDescription = null)
        }
    }
}
