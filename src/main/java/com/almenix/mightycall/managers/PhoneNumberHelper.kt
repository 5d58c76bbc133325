/*
 * Formats phone numbers and checks numbers typed by the user, showing an in-app notice for the
 * first rule a number breaks. Two overloads parse with libphonenumber against a region code; the
 * third groups digits by hand from the string's length, without parsing. The batch method runs
 * that third overload over a list. Shared state is two lazily created singletons, so no call order
 * is needed. Every formatter hands back its input unchanged when it cannot handle it.
 */
package com.almenix.mightycall.managers

import android.telephony.PhoneNumberUtils
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberFormat
import com.almenix.mightycall.MightyCallApplication
import com.almenix.mightycall.R
import com.almenix.mightycall.notifications.NotificationInternalHelper
import com.almenix.mightycall.util.ext.isNumeric
import com.almenix.mightycall.util.ext.stripPhoneNumber
import java.util.ArrayList

object PhoneNumberHelper {
    /**
     * Used only by checkPhoneNumber to resolve string resources and to show its notices.
     */
    private val application by lazy { MightyCallApplication.getInstance() }

    /**
     * A single shared libphonenumber instance, created on first use and used by both region-aware
     * overloads and by getRegionCode.
     */
    val phoneUtil: PhoneNumberUtil by lazy { PhoneNumberUtil.getInstance() }

    /**
     * Input made only of digits, '+', spaces, commas, parentheses and dashes is parsed against
     * regionCode and rendered in phoneNumberFormat. Any other input, or input that fails to parse,
     * comes back unchanged. A null regionCode never counts as RU, because Kotlin's nullable equals
     * returns false.
     */
    fun formatPhoneNumber(number: String?, regionCode: String?, phoneNumberFormat: PhoneNumberFormat?): String? {
        var formatNumber = number

        val isLessTenDigit = number != null && number.isNotEmpty() && number.matches("[0-9+ ,()-]+".toRegex())
        if (isLessTenDigit) {
            var numberWithoutLeadingZero: String? = number

            // For RU, a leading domestic '8' is dropped before parsing, so "8..." is read as a
            // national number.
            if (regionCode.equals("RU", ignoreCase = true) && number!!.startsWith("8")) {
                numberWithoutLeadingZero = numberWithoutLeadingZero!!.substring(1)
            }

            try {
                val phoneNumber = phoneUtil.parse(numberWithoutLeadingZero, regionCode)
                formatNumber = phoneUtil.format(phoneNumber, phoneNumberFormat)
            } catch (e: NumberParseException) {
                System.err.println("NumberParseException was thrown: " + e.toString())
            }

            // This checks the possibly trimmed input, not the formatted result. It applies when
            // that input is longer than 14 characters with an '8' at index 2 or 3, as in "+7 800
            // ...", where index 3 is '8'. The formatted value then loses its first two characters,
            // is trimmed and gets "+7 8" in front.
            if (regionCode.equals("RU", ignoreCase = true)) {
                if (numberWithoutLeadingZero!!.length > 14 &&
                    (numberWithoutLeadingZero[3] == '8' || numberWithoutLeadingZero[2] == '8')
                ) {
                    formatNumber = formatNumber?.substring(2)?.trim()
                    formatNumber = "+7 8$formatNumber"
                }
            }
        }

        return formatNumber
    }

    /**
     * Same character filter as above, but with no RU handling and always E.164 output. Unparseable
     * input is returned as given.
     */
    fun formatPhoneNumber(number: String?, regionCode: String?): String? {
        var formatNumber = number

        val isLessTenDigit = number != null && number.isNotEmpty() && number.matches("[0-9+ ,()-]+".toRegex())
        if (isLessTenDigit) {
            var numberWithoutLeadingZero: String? = number

            try {
                val phoneNumber = phoneUtil.parse(numberWithoutLeadingZero, regionCode)
                formatNumber = phoneUtil.format(phoneNumber, PhoneNumberFormat.E164)
            } catch (e: NumberParseException) {
                System.err.println("NumberParseException was thrown: " + e.toString())
            }
        }

        return formatNumber
    }

    /**
     * Groups digits locally by the length of format rather than by parsing. After
     * stripPhoneNumber, anything longer than 10 characters without a '+' gains one. That means
     * every format of 11 or more characters starts with '+'. Input that is empty or has other
     * characters returns the original number, not the stripped one.
     */
    fun formatPhoneNumber(number: String): String {
        val format: String
        var result = number.stripPhoneNumber()

        if (result.length > 10 && result[0] != '+') {
            format = "+$result"
        } else {
            format = result
        }
        if (format.isNotEmpty() && format.matches("[0-9+ ,()-]+".toRegex())) {
            // stripSeparators keeps only dialable characters. Grouping below still reads from
            // format, not from this stripped value.
            result = PhoneNumberUtils.stripSeparators(format)
            if (result.contains("-") || result.contains(")")) {
                return result
            } else {
                val startPlus = format.startsWith("+")
                // With a '+', the first two characters, such as "+1", form a country prefix
                // followed by a space.
                result = when (format.length) {
                    3 -> {
                        if (startPlus) {
                            format.substring(0, 2) + " " +
                                    format.substring(2, 3)
                        } else {
                            format
                        }
                    }
                    4 -> {
                        if (startPlus) {
                            format.substring(0, 2) + " " +
                                    format.substring(2, 4)
                        } else {
                            format.substring(0, 1) + " " +
                                    format.substring(1, 4)
                        }
                    }
                    5 -> {
                        if (startPlus) {
                            format.substring(0, 2) + " " +
                                    format.substring(2, 5)
                        } else {
                            format.substring(0, 1) + " " +
                                    format.substring(1, 4) +
                                    format.substring(4)
                        }
                    }
                    6 -> {
                        if (startPlus) {
                            format.substring(0, 2) + " " +
                                    format.substring(2, 5) + "-" +
                                    format.substring(5)
                        } else {
                            format.substring(0, 2) + "-" +
                                    format.substring(2)
                        }
                    }
                    // Without '+', seven characters split 3-4, so "5551234" becomes "555-1234".
                    7 -> {
                        if (startPlus) {
                            format.substring(0, 2) + " " +
                                    format.substring(2, 5) + "-" +
                                    format.substring(5)
                        } else {
                            format.substring(0, 3) + "-" +
                                    format.substring(3)
                        }
                    }
                    8 -> {
                        if (startPlus) {
                            format.substring(0, 2) + " " +
                                    format.substring(2, 5) + "-" +
                                    format.substring(5)
                        } else {
                            format.substring(0, 3) +
                                    format.substring(3, 6) + "-" +
                                    format.substring(6)
                        }
                    }
                    // Without '+', "5551234567" yields "555123-4567", since no separator goes
                    // between the first two groups. With '+', "+123456789" yields "+1 234-567-89".
                    9, 10 -> {
                        if (startPlus) {
                            format.substring(0, 2) + " " +
                                    format.substring(2, 5) + "-" +
                                    format.substring(5, 8) + "-" +
                                    format.substring(8)
                        } else {
                            format.substring(0, 3) +
                                    format.substring(3, 6) + "-" +
                                    format.substring(6)
                        }
                    }
                    11 -> {
                        if (startPlus) {
                            format.substring(0, 2) + " " +
                                    format.substring(2, 5) + "-" +
                                    format.substring(5, 8) + "-" +
                                    format.substring(8)
                        } else {
                            format.substring(0, 1) +
                                    format.substring(1, 4) +
                                    format.substring(4, 7) + "-" +
                                    format.substring(7)
                        }
                    }
                    // Always starts with '+' here. "+12345678901" becomes "+1 234-567-8901".
                    12 -> {
                        format.substring(0, 2) + " " +
                                format.substring(2, 5) + "-" +
                                format.substring(5, 8) + "-" +
                                format.substring(8)
                    }
                    // Here the country prefix takes three characters, for example "+44".
                    13 -> {
                        format.substring(0, 3) + " " +
                                format.substring(3, 6) + "-" +
                                format.substring(6, 9) + "-" +
                                format.substring(9)
                    }
                    // Here the country prefix takes four characters. Longer strings fall to else
                    // and come back ungrouped.
                    14 -> {
                        format.substring(0, 4) + " " +
                                format.substring(4, 7) + "-" +
                                format.substring(7, 10) + "-" +
                                format.substring(10)
                    }
                    else -> format
                }
            }
        } else {
            return number
        }
        return result
    }

    /**
     * Returns true when number equals savedNumber, without any checks. Otherwise the rules run in
     * order: length 1 to 8, length over 16, no leading '+', then not numeric. Only the first
     * failure shows a notice and returns false.
     */
    fun checkPhoneNumber(number: String, savedNumber: String): Boolean {
        var validateNumber = true

        // An unchanged number is accepted without further checks
        if (number != savedNumber) {
            if (number.length < 9 && number.isNotEmpty()) {
                validateNumber = false

                NotificationInternalHelper.showCroutonInfo(
                    application,
                    application.getString(R.string.error_not_full_number)
                )

                return validateNumber
            }

            if (number.length > 16) {
                validateNumber = false
                NotificationInternalHelper.showCroutonInfo(
                    application,
                    application.getString(R.string.error_maximum_symbol)
                )

                return validateNumber
            }

            if (number.isNotEmpty() && number[0] != '+') {
                validateNumber = false
                NotificationInternalHelper.showCroutonInfo(
                    application,
                    application.getString(R.string.error_prefix)
                )

                return validateNumber
            }

            if (number.isNotEmpty() && !number.isNumeric()) {
                validateNumber = false
                NotificationInternalHelper.showCroutonInfo(
                    application,
                    application.getString(R.string.error_not_numeric_number)
                )

                return validateNumber
            }

            // An empty new number fails silently. It skips every notice above, because each of
            // those checks requires a non-empty string or a length over 16.
            if (number.isEmpty()) {
                validateNumber = false
            }
        }
        return validateNumber
    }

    /**
     * Builds a new list in the same order from the single-argument overload. The input list is not
     * modified.
     */
    fun formatPhoneNumbers(phones: ArrayList<String>): ArrayList<String> {
        val formattedPhones = arrayListOf<String>()

        for (phone in phones) {
            formattedPhones.add(formatPhoneNumber(phone))
        }

        return formattedPhones
    }

    /**
     * Returns the country calling code for a region, so "US" gives 1, not a region string.
     */
    fun getRegionCode(region: String?): Int {
        return phoneUtil.getCountryCodeForRegion(region)
    }
}
