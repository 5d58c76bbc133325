/*
 * Renders a single-line underlined phone-number field with a label, and no error, icons or visual
 * transformation. It takes a `TextFieldValue` rather than a `String`, so the caller controls
 * selection and cursor as well as text and gets both back through `onEditChange`.
 */
package com.almenix.mightycall.ui.compose.components.inputs

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.MaterialTheme
import androidx.compose.material.ProvideTextStyle
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import com.almenix.mightycall.ui.theme.mightyGray04

@Composable
fun InputPhoneUnderlined(
    editLabel: String,
    editText: TextFieldValue,
    editable: Boolean,
    onEditChange: (TextFieldValue) -> Unit
) {
    // Text inside this block, including the typed value, defaults to `mightyGray04`.
    ProvideTextStyle(TextStyle(color = mightyGray04)) {
        // The transparent unfocused indicator shows the underline only while focused. The
        // background uses the theme background, so an unfocused field blends into the screen.
        TextField(
            value = editText,
            onValueChange = onEditChange,
            modifier = Modifier.fillMaxWidth(),
            readOnly = !editable,
            colors = TextFieldDefaults.textFieldColors(
                backgroundColor = MaterialTheme.colors.background,
                focusedIndicatorColor = MaterialTheme.colors.primary,
                unfocusedIndicatorColor = Color.Transparent
            ),
            label = {
                Text(
                    text = editLabel,
                    style = MaterialTheme.typography.subtitle1
                )
            },
            singleLine = true,
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Phone
            )
        )
    }
}
