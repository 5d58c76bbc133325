/*
 * Renders a single-line outlined phone-number field with a label, optional leading and trailing
 * icons, and an error line beneath it. The caller owns the text: it passes `editText` in and
 * receives every edit through `onEditChange`. The only state kept here is whether the field has
 * focus, which decides whether the trailing icon appears. `PhoneVisualTransformationAC` formats
 * only the displayed text, and `TextFieldError` draws the message under the field.
 */
package com.almenix.mightycall.ui.compose.components.inputs

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.ProvideTextStyle
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.KeyboardType
import com.almenix.mightycall.ui.theme.mightyGray06
import com.almenix.mightycall.ui.theme.mightyOutlinedTextColorsNormal
import com.almenix.mightycall.ui.theme.outlinedTextLabel

@Composable
fun InputPhoneOutlined(
    editLabel: String,
    editText: String,
    editable: Boolean,
    error: String? = null,
    showLeadingIcon: Boolean = false,
    leadingIcon: @Composable (() -> Unit)? = null,
    showTrailingIcon: Boolean = false,
    trailingIcon: @Composable (() -> Unit)? = null,
    onEditChange: (String) -> Unit
) {
    // A null error becomes an empty string so both `isError` and `TextFieldError` get a non-null
    // value. Only text with a non-whitespace character marks the field as an error, so " " shows
    // no error state.
    val err = error ?: ""
    // Remembered so focus survives recomposition; it starts false, so a trailing icon never shows
    // before the field is first focused.
    var isFocused by remember { mutableStateOf(false) }

    Column(
        modifier = Modifier.fillMaxWidth()
    ) {
        // Text inside this block, including the typed value, defaults to `mightyGray06`.
        ProvideTextStyle(TextStyle(color = mightyGray06)) {
            OutlinedTextField(
                value = editText,
                onValueChange = onEditChange,
                modifier = Modifier
                    .semantics { contentDescription = "input $editLabel" }
                    .fillMaxWidth()
                    .onFocusChanged {
                        // Each focus change writes the state, which recomposes the field and adds
                        // or removes the trailing icon.
                        isFocused = it.isFocused
                    },
                readOnly = !editable,
                leadingIcon = if (showLeadingIcon) leadingIcon else null,
                // The trailing icon is only shown while the field has focus
                trailingIcon = if (isFocused && showTrailingIcon) trailingIcon else null,
                visualTransformation = PhoneVisualTransformationAC(),
                isError = err.isNotBlank(),
                colors = mightyOutlinedTextColorsNormal(),
                label = {
                    Text(
                        text = editLabel,
                        style = outlinedTextLabel
                    )
                },
                singleLine = true,
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Phone
                )
            )
        }

        // Placed inside the same `Column` so the message sits directly below the field at full
        // width.
        TextFieldError(err, editLabel)
    }
}
