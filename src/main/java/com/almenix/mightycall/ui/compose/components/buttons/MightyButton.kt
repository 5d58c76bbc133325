/*
 * Provides a text button with 8dp rounded corners in two styles: filled, with the app's button
 * colors and a gray label, or transparent, with the transparent color set and a blue primary
 * label.
 */
package com.almenix.mightycall.ui.compose.components.buttons

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.almenix.mightycall.ui.theme.mightyBluePrimary
import com.almenix.mightycall.ui.theme.mightyButtonColors
import com.almenix.mightycall.ui.theme.mightyButtonTransparentColors
import com.almenix.mightycall.ui.theme.mightyGray01

@Composable
fun MightyButton(
    text: String,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    transparent: Boolean = false,
    onClick: () -> Unit
) {
    // The transparent flag sets both these container colors and the label color below, so the two
    // always change together.
    val colors = if (transparent.not()) {
        mightyButtonColors()
    } else {
        mightyButtonTransparentColors()
    }
    TextButton(
        modifier = modifier,
        enabled = enabled,
        shape = RoundedCornerShape(8.dp),
        colors = colors,
        onClick = onClick
    ) {
        Text(
            text = text,
            style = MaterialTheme.typography.button.copy(
                if (transparent.not()) mightyGray01 else mightyBluePrimary
            )
        )
    }
}
