/*
 * Draws one round dialpad key with a large title above a one-line subtitle, and picks its sizes
 * from KeypadSize. A short tap reports shortKey and a long press reports longKey through the same
 * onClick callback, so the caller can tell the two gestures apart only by the key it receives. The
 * test tag is built from the title, so each key can be found in UI tests as dialpad_button_
 * followed by its title.
 */
package com.almenix.mightycall.ui.dialpad.keypad

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import com.almenix.mightycall.ui.theme.mightyBluePrimary
import com.almenix.mightycall.ui.theme.mightySnow
import com.almenix.mightycall.ui.theme.typographyMain

/**
 * The opt-in is needed for combinedClickable, which the Compose foundation library marks as
 * experimental.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun KeypadButton(
    title: String,
    subtitle: String,
    shortKey: KeypadKey,
    longKey: KeypadKey,
    size: KeypadSize,
    onClick: (KeypadKey) -> Unit,
) {
    // Diameter in dp for the circle. At REGULAR (68 vs 56) and MEDIUM (58 vs 54) the key is larger
    // than the hang-up button, and at SMALL both are 48.
    val width = when (size) {
        KeypadSize.REGULAR -> 68
        KeypadSize.MEDIUM -> 58
        KeypadSize.SMALL -> 48
    }

    // The title and subtitle sizes shrink along with the key, for example MEDIUM uses 26sp over
    // 9sp.
    val titleFontSize = when (size) {
        KeypadSize.REGULAR -> 32.sp
        KeypadSize.MEDIUM -> 26.sp
        KeypadSize.SMALL -> 20.sp
    }

    val subtitleFontSize = when (size) {
        KeypadSize.REGULAR -> 10.sp
        KeypadSize.MEDIUM -> 9.sp
        KeypadSize.SMALL -> 8.sp
    }

    Surface(
        modifier = Modifier
            .width(width.dp)
            .height(width.dp),
        shape = CircleShape,
        color = mightySnow,
        elevation = 0.dp,
    ) {
        // The gestures are attached to the Column that fills the circle, not to the Surface. When
        // shortKey equals longKey, as in the preview, both gestures send the same key.
        Column(
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
            modifier = Modifier
                .semantics { testTag = "dialpad_button_$title" }
                .fillMaxSize()
                .combinedClickable(
                    onLongClick = { onClick(longKey) },
                    onClick = { onClick(shortKey) },
                ),
        ) {
            Text(
                text = title,
                style = typographyMain.h4.copy(
                    color = mightyBluePrimary,
                    fontSize = titleFontSize,
                ),
            )
            // The subtitle is limited to one line so a letter group such as WXYZ does not wrap
            // inside the small circle.
            Text(
                text = subtitle,
                style = typographyMain.overline.copy(
                    color = mightyBluePrimary,
                    fontSize = subtitleFontSize,
                    letterSpacing = 0.05.em,
                ),
                maxLines = 1,
            )
        }
    }
}

@Preview
@Composable
fun KeypadButtonPreview() {
    KeypadButton(
        title = "8",
        subtitle = "WXYZ",
        shortKey = KeypadKey.KEY_8,
        longKey = KeypadKey.KEY_8,
        size = KeypadSize.SMALL,
    ) {}
}
