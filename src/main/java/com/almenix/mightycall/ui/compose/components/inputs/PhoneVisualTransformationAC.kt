package com.almenix.mightycall.ui.compose.components.inputs

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation
import com.google.i18n.phonenumbers.PhoneNumberUtil
import java.util.Locale

/**
 * Shows the typed number formatted as you type (libphonenumber), for the device's country when it
 * has no "+". The text itself is left as typed.
 */
class PhoneVisualTransformationAC(
    private val region: String = Locale.getDefault().country.ifEmpty { "US" }
) : VisualTransformation {

    override fun filter(text: AnnotatedString): TransformedText {
        val raw = text.text
        val formatter = PhoneNumberUtil.getInstance().getAsYouTypeFormatter(region)
        var formatted = ""
        raw.forEach { formatted = formatter.inputDigit(it) }
        return TransformedText(AnnotatedString(formatted), DigitOffsetMapping(raw, formatted))
    }

    /**
     * Maps a cursor position by the count of digits and '+' before it, which both texts share.
     */
    private class DigitOffsetMapping(private val original: String, private val transformed: String) : OffsetMapping {

        override fun originalToTransformed(offset: Int): Int =
            positionAfter(transformed, countSignificant(original, offset))

        override fun transformedToOriginal(offset: Int): Int =
            positionAfter(original, countSignificant(transformed, offset))

        private fun isSignificant(c: Char) = c.isDigit() || c == '+'

        private fun countSignificant(text: String, end: Int): Int =
            text.take(end.coerceIn(0, text.length)).count { isSignificant(it) }

        private fun positionAfter(text: String, count: Int): Int {
            if (count == 0) return 0
            var seen = 0
            text.forEachIndexed { index, c ->
                if (isSignificant(c) && ++seen == count) return index + 1
            }
            return text.length
        }
    }
}
