/*
 * Draws a 42dp round button in the theme's snow color that shows the given emoji as centered text
 * and calls onClick when the text is tapped; the semantics tag lets UI tests find it.
 */
package com.almenix.mightycall.ui.dialpad.numberentry

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.almenix.mightycall.ui.theme.countryFlag
import com.almenix.mightycall.ui.theme.mightySnow

@Composable
fun CountryButton(emoji: String, onClick: () -> Unit) {
    Surface(modifier = Modifier
        .semantics {
            // UI tests look up the button by this tag, so renaming it breaks those lookups.
            this.testTag = "country_button"
        }
        .size(42.dp)
        .width(42.dp),
        shape = CircleShape,
        color = mightySnow,
        elevation = 0.dp) {
        // The click handler sits on the Text, not the Surface, so only the text's bounds take
        // taps; the 6dp top padding lowers the flag inside the circle.
        Text(text = emoji,
            modifier = Modifier
                .fillMaxWidth(1f)
                .padding(top = 6.dp)
                .clickable { onClick() },
            style = countryFlag, textAlign = TextAlign.Center)
    }
}
