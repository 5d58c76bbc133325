/*
 * Renders a full-width button with 8dp rounded corners and the theme's primary color, whose label
 * is read from a string resource and shown in upper case.
 */
package com.almenix.mightycall.ui.compose.components.buttons

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.almenix.mightycall.ui.theme.mightyGray01

private const val TAG = "ActionButton"

@Composable
fun ActionButton(title: Int, onClick: () -> Unit, buttonModifier: Modifier) {
    val colors = ButtonDefaults.buttonColors(
        backgroundColor = MaterialTheme.colors.primary,
    )
    Button(
        onClick = onClick,
        shape = RoundedCornerShape(8.dp),
        colors = colors,
        modifier = buttonModifier.fillMaxWidth(),
    ) {
        Text(
            modifier = Modifier,
            text = stringResource(title).uppercase(),
            style = MaterialTheme.typography.button.copy(mightyGray01),
        )
    }
}
