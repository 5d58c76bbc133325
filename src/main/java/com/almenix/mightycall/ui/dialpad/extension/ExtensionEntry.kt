/*
 * Shows the given extension string as a single-line text field that cannot be edited, in gray
 * Roboto with wide letter spacing. The landscape and portrait extension screens pass it the
 * current extension.
 */
package com.almenix.mightycall.ui.dialpad.extension

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.almenix.mightycall.ui.theme.mightyGray06
import com.almenix.mightycall.ui.theme.roboto

@Composable
fun ExtensionEntry(extension: String) {
    // The 8.sp letter spacing at a 20.sp size spreads the digits far apart, which is why the field
    // gets a fixed 270.dp width.
    val style = TextStyle(
        color = mightyGray06,
        fontSize = 20.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = roboto,
        letterSpacing = 8.sp
    )
    // With enabled = false, readOnly = true and an empty onValueChange, the text changes only
    // through the extension argument. The TextRange puts the caret after the last character, for
    // example at position 8 for "12345678".
    BasicTextField(
        modifier = Modifier
            .semantics { testTag = "extension_text_entry" }
            .padding(8.dp)
            .width(270.dp),
        enabled = false,
        readOnly = true,
        singleLine = true,
        value = TextFieldValue(
            extension,
            TextRange(extension.length)
        ),
        onValueChange = {},
        textStyle = style
    )
}

@Preview
@Composable
fun ExtensionEntryPreview() {
    ExtensionEntry("12345678")
}
