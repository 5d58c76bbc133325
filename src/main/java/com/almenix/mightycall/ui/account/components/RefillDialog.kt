package com.almenix.mightycall.ui.account.components

import A0.c_2
import A0.g_2
import C.d_2
import J.V_2
import J.W_2
import J0.v0_2
import O.D2_2
import O.E_2
import O.K2_2
import O.M_2
import O.t2_2
import O.t_2
import W0.v_2
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.b
import androidx.compose.foundation.layout.m
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.almenix.mightycall.R
import com.almenix.mightycall.ui.theme.DialogButton
import com.almenix.mightycall.ui.theme.dialog_confirm_button
import com.almenix.mightycall.ui.theme.dialog_dismiss_button
import com.almenix.mightycall.ui.theme.dialog_message
import com.almenix.mightycall.ui.theme.subtitle2_normal
import j0.h_2
import j0.b_2
import q0.y_2

/**
 * Confirming does not hide the dialog; the caller controls that through show.
 */
@Composable
fun RefillDialog(
    show: Boolean,
    onConfirm: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    // Last amount reported by the field, passed unchanged to onConfirm. It stays "" until the
    // content reports, and it lives outside the show check, so it persists while the dialog is
    // hidden.
    val moneyAmount = remember { mutableStateOf("") }

    if (show) {
        val modifier = h_2.a_2.x.b(1f)
        t_2.a(
            onDismiss = onDismiss,
            confirmButton = {
                DialogButton(
                    R.string.confirm_button,
                    dialog_confirm_button.a(color = M_2.a_5.current.d()),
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
                K2_2.b(text = A0.d_2.r(R.string.refill_balance))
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
    val keyboardController = v0_2.n_3.current
    // Kept across configuration changes
    val amountText = g_2.A {
        mutableStateOf("")
    }
    // Read once per composition; the same snapshot is shown in the field and reported upward.
    val text = amountText.value
    // The "0" placeholder shows only while the text is empty, and the empty string is still what
    // gets reported.
    D2_2.b(
        value = text,
        onValueChange = {
            amountText.value = it
        },
        colors = t2_2.g(
            backgroundColor = y_2.f,
            focusedBorderColor = M_2.a_5.current.d(),
            unfocusedBorderColor = M_2.a_5.current.d()
        ),
        placeholder = {
            K2_2.b(text = "0")
        },
        keyboardActions = V_2(onDone = { keyboardController?.c() }),
        keyboardOptions = W_2(
            keyboardType = KeyboardType.Number,
            imeAction = ImeAction.Done
        ),
        singleLine = true,
        textStyle = dialog_message.a(
            fontSize = c_2.v(16),
            fontWeight = v_2.C,
        ),
    )
    // A preset replaces the whole field text rather than appending to it.
    RefillDialogButtons {
        amountText.value = it
    }
    // Runs on every recomposition, so moneyAmount follows the field after both typing and preset
    // taps, and may be empty.
    textFieldValue.invoke(text)
}

@Composable
private fun RefillDialogButtons(onTextChange: (String) -> Unit) {
    val modifier = h_2.a_2.x
    Row(
        modifier = modifier.b(1f),
        horizontalArrangement = d_2.a,
        verticalAlignment = b_2.a_2.j
    ) {
        // Only the digits are passed on; "$" appears in the label alone, so onConfirm never
        // receives a currency sign.
        E_2.b(
            onClick = { onTextChange("5") },
            content = {
                K2_2.b(
                    text = B4.q_2.n("$", "5"),
                    style = subtitle2_normal
                )
            }
        )
        A0.d_2.b(modifier = h_2.a_2.x.m(4.dp))
        E_2.b(
            onClick = { onTextChange("10") },
            content = {
                K2_2.b(
                    text = B4.q_2.n("$", "10"),
                    style = subtitle2_normal
                )
            }
        )
        A0.d_2.b(modifier = h_2.a_2.x.m(4.dp))
        E_2.b(
            onClick = { onTextChange("20") },
            content = {
                K2_2.b(
                    text = B4.q_2.n("$", "20"),
                    style = subtitle2_normal
                )
            }
        )
    }
}

@Composable
private fun RefillDialogContent(textFieldValue: (String) -> Unit) {
    val modifier = h_2.a_2.x
    Column(
        modifier = modifier,
        verticalArrangement = d_2.c,
        horizontalAlignment = b_2.a_2.m
    ) {
        K2_2.b(
            text = A0.d_2.r(R.string.refill_your_balance_amount),
            style = dialog_message.a(
                fontSize = c_2.v(16),
                fontWeight = v_2.C,
            )
        )
        EnterAmountTextField(textFieldValue)
    }
}
