/*
 * Shows a balance top-up dialog: a text field takes an amount, three preset buttons fill it with
 * 5, 10 or 20, and confirming passes the entered text to the caller. The field keeps its own
 * saveable text and pushes it up through RefillDialogContent into the dialog's remembered state on
 * each composition. The confirm button reads that copy, so onConfirm gets the text from the
 * field's last composition, unparsed and possibly empty.
 */
package com.almenix.mightycall.ui.account.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.AlertDialog
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.almenix.mightycall.R
import com.almenix.mightycall.ui.theme.DialogButton
import com.almenix.mightycall.ui.theme.dialog_confirm_button
import com.almenix.mightycall.ui.theme.dialog_dismiss_button
import com.almenix.mightycall.ui.theme.dialog_message
import com.almenix.mightycall.ui.theme.subtitle2_normal

/**
 * Draws nothing when show is false. The caller owns visibility and must set show to false in
 * onConfirm or onDismiss to close the dialog.
 */
@Composable
fun RefillDialog(
    show: Boolean,
    onConfirm: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    // Declared outside the show check, so it is kept while the dialog is hidden. Only the field's
    // upward callback writes it.
    val moneyAmount = remember { mutableStateOf("") }

    if (show) {
        val modifier = Modifier.fillMaxWidth(1f)
        // Both onDismissRequest (back press or a tap outside) and the cancel button call
        // onDismiss.
        AlertDialog(
            onDismissRequest = onDismiss,
            confirmButton = {
                DialogButton(
                    R.string.confirm_button,
                    dialog_confirm_button.copy(color = MaterialTheme.colors.primary),
                    { onConfirm(moneyAmount.value) },
                )
            },
            modifier = modifier,
            dismissButton = {
                DialogButton(
                    R.string.cancel_button,
                    dialog_dismiss_button,
                    onDismiss,
                )
            },
            title = {
                Text(text = stringResource(R.string.refill_balance))
            },
            text = {
                RefillDialogContent(
                    textFieldValue = { moneyAmount.value = it },
                )
            },
        )
    }
}

@Composable
private fun EnterAmountTextField(textFieldValue: (String) -> Unit) {
    // May be null when no keyboard controller is available, hence the safe call on Done.
    val keyboardController = LocalSoftwareKeyboardController.current
    // Kept across configuration changes
    val amountText = rememberSaveable {
        // Starts empty, so the field shows the "0" placeholder until the user types or taps a
        // preset.
        mutableStateOf("")
    }
    // Read once, so the field and the upward report below use the same value for this composition.
    val text = amountText.value
    OutlinedTextField(
        value = text,
        onValueChange = {
            amountText.value = it
        },
        colors = TextFieldDefaults.outlinedTextFieldColors(
            backgroundColor = Color.Transparent,
            focusedBorderColor = MaterialTheme.colors.primary,
            unfocusedBorderColor = MaterialTheme.colors.primary
        ),
        placeholder = {
            Text(text = "0")
        },
        keyboardActions = KeyboardActions(onDone = { keyboardController?.hide() }),
        keyboardOptions = KeyboardOptions(
            keyboardType = KeyboardType.Number,
            imeAction = ImeAction.Done
        ),
        singleLine = true,
        textStyle = dialog_message.copy(
            fontSize = 16.sp,
            fontWeight = FontWeight.Normal,
        ),
    )
    // A preset replaces the whole text rather than adding to it. For example, typing "3" and then
    // tapping $10 leaves "10".
    RefillDialogButtons {
        amountText.value = it
    }
    // Runs on every composition of this field and copies the current text into the dialog's
    // moneyAmount. A keystroke or preset changes amountText, which triggers a recomposition that
    // sends the new value up.
    textFieldValue.invoke(text)
}

@Composable
private fun RefillDialogButtons(onTextChange: (String) -> Unit) {
    val modifier = Modifier
    // The buttons sit left-aligned with 4 dp gaps. Each passes the bare number, without the dollar
    // sign shown on its label.
    Row(
        modifier = modifier.fillMaxWidth(1f),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        TextButton(
            onClick = { onTextChange("5") },
            content = {
                Text(
                    text = "$" + "5",
                    style = subtitle2_normal
                )
            }
        )
        Spacer(modifier = Modifier.width(4.dp))
        TextButton(
            onClick = { onTextChange("10") },
            content = {
                Text(
                    text = "$" + "10",
                    style = subtitle2_normal
                )
            }
        )
        Spacer(modifier = Modifier.width(4.dp))
        TextButton(
            onClick = { onTextChange("20") },
            content = {
                Text(
                    text = "$" + "20",
                    style = subtitle2_normal
                )
            }
        )
    }
}

@Composable
private fun RefillDialogContent(textFieldValue: (String) -> Unit) {
    val modifier = Modifier
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = stringResource(R.string.refill_your_balance_amount),
            style = dialog_message.copy(
                fontSize = 16.sp,
                fontWeight = FontWeight.Normal,
            )
        )
        // Passes the parent's setter straight through. This column only adds the instruction text
        // above the field.
        EnterAmountTextField(textFieldValue)
    }
}
