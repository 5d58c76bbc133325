/*
 * Shows a phone number as single-line, non-editable text and sends long presses to the caller
 * through an invisible overlay. The number is reformatted on each composition from the phone
 * argument, so no edit state is kept here. Numbers for which isSpecialNumber() is true are shown
 * unchanged. The caller sets the font size and letter spacing, and the modifier is applied to the
 * outer Box that holds both layers.
 */
package com.almenix.mightycall.ui.dialpad.numberentry

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.almenix.mightycall.managers.PhoneNumberHelper
import com.almenix.mightycall.ui.theme.MightyGray06
import com.almenix.mightycall.ui.theme.Roboto
import com.almenix.mightycall.util.ext.isSpecialNumber

@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun NumberTextField(
    phone: String,
    fontSize: TextUnit,
    letterSpacing: TextUnit,
    modifier: Modifier,
    onLongClick: () -> Unit,
) {
    // Only numbers that isSpecialNumber() does not flag go through
    // PhoneNumberHelper.formatPhoneNumber, so the length used for the selection is that of the
    // displayed string.
    val formatted = if (!phone.isSpecialNumber()) PhoneNumberHelper.formatPhoneNumber(phone) else phone
    // The selection is collapsed to the end of the formatted text. For example, an 11-character
    // result gives TextRange(11, 11).
    val tfv = TextFieldValue(
        text = formatted,
        selection = TextRange(formatted.length, formatted.length),
    )
    Box(modifier) {
        // onValueChange is a no-op and the field is disabled and read-only, so the shown text
        // changes only when phone changes.
        BasicTextField(
            value = tfv,
            onValueChange = { },
            modifier = Modifier,
            enabled = false,
            readOnly = true,
            singleLine = true,
            textStyle = TextStyle(
                color = MightyGray06,
                fontSize = fontSize,
                fontWeight = FontWeight.Medium,
                fontFamily = Roboto,
                letterSpacing = letterSpacing,
            ),
        )

        // Transparent overlay that receives the long click instead of the disabled text field
        Box(
            modifier = Modifier.matchParentSize().alpha(0f)
                .combinedClickable(
                    onLongClick = onLongClick,
                    onClick = {}
                )
        )
    }
}

/**
 * Renders the field with a sample international number, 8 dp padding and an empty long-click
 * handler.
 */
@Preview
@Composable
fun NumberTextFieldPreview() {
    NumberTextField(
        phone = "+12345678901",
        modifier = Modifier.padding(8.dp),
        onLongClick = {},
        fontSize = 20.sp,
        letterSpacing = 0.sp,
    )
}
