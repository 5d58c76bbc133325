/*
 * Renders a labeled outlined text field with an error caption below it, in one of two modes chosen
 * by clickable. In clickable mode the field is read-only and acts as a button: tapping the column
 * or focusing the field calls onEditChange with the current text unchanged, so the caller decides
 * what happens next. Otherwise it is an ordinary field whose edits flow straight to onEditChange
 * and whose trailing icon follows a locally remembered focus flag. Both modes pass the same error
 * string and label to TextFieldError.
 */
package com.almenix.mightycall.ui.compose.components.inputs

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.ProvideTextStyle
import androidx.compose.material.Text
import androidx.compose.material.MaterialTheme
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.almenix.mightycall.ui.theme.mightyBluePrimary
import com.almenix.mightycall.ui.theme.mightyGray06
import com.almenix.mightycall.ui.theme.mightyOutlinedTextColorsNormal
import com.almenix.mightycall.ui.theme.mightyOutlinedTextColorsReadOnly
import com.almenix.mightycall.ui.theme.mightyPink
import com.almenix.mightycall.ui.theme.outlinedTextLabel

@Composable

fun InputTextOutlined(
    editLabel: String,
    editText: String,
    editable: Boolean,
    clickable: Boolean = false,
    multiLine: Boolean = false,
    error: String? = null,
    showLeadingIcon: Boolean = false,
    leadingIcon: @Composable (() -> Unit)? = null,
    showTrailingIcon: Boolean = false,
    trailingIcon: @Composable (() -> Unit)? = null,
    onEditChange: ((String) -> Unit)
) {

    // A null error becomes an empty string so both isError and TextFieldError receive a String; a
    // whitespace-only message such as "  " also counts as no error because isNotBlank is used.
    val err = error ?: ""

    // In clickable mode the callback never carries new text, only the current editText, so it
    // serves as a tap signal rather than an edit.
    if (clickable) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { onEditChange.invoke(editText) },
        ) {
            ProvideTextStyle(TextStyle(color = mightyBluePrimary)) {
                // readOnly is forced true and onValueChange ignores input, so typing cannot change
                // the value; here editable only chooses the color set.
                OutlinedTextField(
                    modifier = Modifier.semantics {
                        // Pairs with the "error <label>" description in TextFieldError, so both
                        // nodes can be found by the same label.
                        contentDescription = "input $editLabel"
                    }.fillMaxWidth().onFocusChanged { focus ->
                        if (focus.isFocused) {
                            // Gaining focus also fires the callback, so the field reacts even when
                            // it is reached without a click on the column.
                            onEditChange.invoke(editText)
                        }
                    },
                    readOnly = true,
                    value = editText,
                    onValueChange = {},
                    label = {
                        Text(
                            text = editLabel,
                            style = outlinedTextLabel,
                        )
                    },
                    leadingIcon = if (showLeadingIcon) leadingIcon else null,
                    trailingIcon = if (showTrailingIcon) trailingIcon else null,
                    isError = err.isNotBlank(),
                    colors = if (editable) mightyOutlinedTextColorsNormal() else mightyOutlinedTextColorsReadOnly(),
                    singleLine = !multiLine
                )
            }
            // Composed even when err is empty, in which case it shows empty text.
            TextFieldError(
                error = err,
                tag = editLabel
            )
        }

    } else {
        // Focus is tracked locally because only this mode hides the trailing icon while unfocused;
        // the flag starts false, so the icon is hidden until the field gains focus.
        var isFocused by remember { mutableStateOf(false) }
        Column(
            modifier = Modifier
                .fillMaxWidth()

        ) {
            ProvideTextStyle(TextStyle(color = mightyGray06)) {
                // readOnly follows editable, and onEditChange receives every edited value
                // directly.
                OutlinedTextField(
                    modifier = Modifier.semantics {
                        contentDescription = "input $editLabel"
                    }.fillMaxWidth().onFocusChanged { focus ->
                        isFocused = focus.isFocused
                    },
                    readOnly = !editable,
                    value = editText,
                    onValueChange = onEditChange,
                    label = {
                        Text(
                            text = editLabel,
                            style = outlinedTextLabel,
                        )
                    },
                    leadingIcon = if (showLeadingIcon) leadingIcon else null,
                    // The trailing icon is only shown while the field has focus
                    trailingIcon = if (isFocused && showTrailingIcon) trailingIcon else null,
                    isError = err.isNotBlank(),
                    colors = if (editable) mightyOutlinedTextColorsNormal() else mightyOutlinedTextColorsReadOnly(),
                    singleLine = !multiLine
                )
            }
            TextFieldError(
                error = err,
                tag = editLabel
            )
        }
    }


}

/**
 * Shows the error in the theme's caption style recolored pink at 12sp, inset 16dp on each side,
 * with a content description built from the tag.
 */
@Composable
fun TextFieldError(
    error: String,
    tag: String
) {
    Text(
        error,
        Modifier
            .fillMaxWidth()
            .semantics {
                contentDescription = "error $tag"
            }
            .padding(start = 16.dp, end = 16.dp),
        style = MaterialTheme.typography
            .caption
            .copy(
                color = mightyPink,
                fontSize = 12.sp
            )
    )
}
