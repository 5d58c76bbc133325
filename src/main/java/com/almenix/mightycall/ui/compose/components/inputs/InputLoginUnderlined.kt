/*
 * Renders the login field as a single-line outlined text input with an email keyboard, a floating
 * label, an optional key button and an error line beneath it. The caller owns the text: the field
 * shows editText and reports each edit through onEditChange. A local focus flag, together with the
 * error string, decides the icon tint. The error string also switches the field into its error
 * state.
 */
package com.almenix.mightycall.ui.compose.components.inputs

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.ProvideTextStyle
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.KeyboardType
import com.almenix.mightycall.ui.theme.mightyBluePrimary
import com.almenix.mightycall.ui.theme.mightyGray04
import com.almenix.mightycall.ui.theme.mightyGray06
import com.almenix.mightycall.ui.theme.mightyPink
import com.almenix.mightycall.ui.theme.mightyUnderlinedTextColors
import com.almenix.mightycall.ui.theme.outlinedTextLabel

/**
 * For login screen and secure there is a key icon instead of eye
 * when another new field will be there we can modify regular outlined edit
 */
@Composable
fun InputLoginUnderlined(
    editLabel: String,
    editText: String,
    editable: Boolean,
    error: String? = null,
    onClickLoadCredentials: (() -> Unit)? = null,
    onEditChange: (String) -> Unit
) {
    // Set by onFocusChanged on the field's modifier; each change recomposes the field and re-tints
    // the icon.
    var focused by remember { mutableStateOf(false) }
    // A null error becomes empty, so a single blank check drives both isError and the tint; a
    // whitespace-only error counts as no error.
    val errorText = error.orEmpty()
    // Error outranks focus: with the error "Invalid", a focused field still gets pink, while no
    // error and no focus gives gray.
    val colorInputIcon =
        if (errorText.isNotBlank()) mightyPink
        else if (focused) mightyBluePrimary else mightyGray04
    // Applied to the text field rather than the column, so focus tracks the field itself;
    // edit_login is its test tag.
    val modifier = Modifier
        .onFocusChanged { focused = it.isFocused }
        .semantics(mergeDescendants = false) { testTag = "edit_login" }
        .fillMaxWidth()
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        ProvideTextStyle (value = TextStyle(mightyGray06)) {
            // Typing only appears if onEditChange feeds the new text back into editText. When
            // editable is false, readOnly blocks edits.
            OutlinedTextField(
                value = editText,
                onValueChange = onEditChange,
                modifier = modifier,
                readOnly = !editable,
                label = { Text(text = editLabel, style = outlinedTextLabel) },
                trailingIcon = {
                    if (onClickLoadCredentials != null) {
                        // The key button exists only when a callback is given; otherwise the
                        // trailing slot stays empty.
                        IconButton(onClick = onClickLoadCredentials) {
                            Icon(
                                painter = painterResource(id = com.almenix.mightycall.R.drawable.ic_compose_key),
                                null,
                                tint = colorInputIcon
                            )
                        }
                    }
                },
                isError = errorText.isNotBlank(),
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Email
                ),
                singleLine = true,
                colors = mightyUnderlinedTextColors()
            )
        }
        // Called even when errorText is empty, tagged error_login.
        TextFieldError(
            error = errorText,
            tag = "error_login"
        )
    }
}
