/*
 * Renders a single-line password field with a trailing icon button that reveals or masks the text,
 * and an error line below it. The caller owns the text: each edit goes out through onEditChange,
 * and the field shows only what comes back in editText. The composable itself keeps two pieces of
 * state, focus and visibility. Focus, together with the error, picks the icon tint.
 */
package com.almenix.mightycall.ui.compose.components.inputs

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
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import com.almenix.mightycall.R
import com.almenix.mightycall.ui.theme.MightyBluePrimary
import com.almenix.mightycall.ui.theme.MightyGray04
import com.almenix.mightycall.ui.theme.MightyGray06
import com.almenix.mightycall.ui.theme.MightyPink
import com.almenix.mightycall.ui.theme.outlinedTextLabel
import com.almenix.mightycall.ui.theme.mightyUnderlinedTextColors

@Composable
fun InputPasswordUnderlined(
    editLabel: String,
    editText: String,
    editable: Boolean,
    error: String? = null,
    onEditChange: (String) -> Unit
){
    // Plain remember is enough because focus only affects the icon tint and does not need to
    // survive recreation.
    var isFocused by remember {
        mutableStateOf(false)
    }

    // This modifier goes on the text field rather than the Column, so the focus listener tracks
    // the field itself and tests can find it by the tag.
    val mod = Modifier
        .onFocusChanged {
            isFocused = it.isFocused
        }
        .semantics(mergeDescendants = false) {
            testTag = "edit_password"
        }
        .fillMaxWidth()

    // rememberSaveable keeps the user's reveal choice across configuration changes. The field
    // starts masked.
    var passwordVisible by rememberSaveable {
        mutableStateOf(false)
    }

    // Null is turned into an empty string, so a null error and a blank error behave the same. For
    // example, " " sets no error state and leaves the tint gray or blue.
    val err = error ?: ""

    // The order of the branches sets priority: an error wins over focus, so a focused field with
    // the error "Wrong password" gets a pink icon.
    val iconTint = when {
        err.isNotBlank() -> MightyPink
        isFocused -> MightyBluePrimary
        else -> MightyGray04
    }

    Column(modifier = Modifier.fillMaxWidth()) {
        ProvideTextStyle(
            value = TextStyle(color = MightyGray06)
        ) {
            // With editable false the field is read-only, but the visibility toggle stays
            // clickable. The text only changes if the caller passes the new value back as
            // editText.
            OutlinedTextField(
                modifier = mod,
                readOnly = !editable,
                value = editText,
                onValueChange = { onEditChange(it) },
                label = {
                    Text(
                        text = editLabel,
                        style = outlinedTextLabel
                    )
                },
                trailingIcon = {
                    //Show / Hidden password
                    IconButton(
                        onClick = {
                            passwordVisible = !passwordVisible
                        }
                    ) {
                        // Icon shown while the password is visible / hidden
                        val image = if (passwordVisible) {
                            painterResource(id = R.drawable.ic_password_visible)
                        } else {
                            painterResource(id = R.drawable.ic_password_hidden)
                        }

                        Icon(
                            painter = image,
                            contentDescription = null,
                            tint = iconTint
                        )

                    }
                },
                isError = err.isNotBlank(),
                visualTransformation = if (passwordVisible) VisualTransformation.None else PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(autoCorrectEnabled = false, keyboardType = KeyboardType.Password),
                singleLine = true,
                colors = mightyUnderlinedTextColors()
            )
        }

        // Gets the normalized string, so it is never passed null.
        TextFieldError(
            error = err,
            tag = "error_password"
        )
    }
}
