package com.almenix.mightycall.util.ext

import android.telephony.PhoneNumberUtils
import android.telephony.TelephonyManager
import android.text.TextUtils
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import java.util.Locale

private val phoneUtil: PhoneNumberUtil by lazy { PhoneNumberUtil.getInstance() }

/**
 * Keeps the digits and a leading '+', or with [digitsOnly] the digits alone unless [retainPlus] is
 * asked for. "+1 (555) 010-0199" gives "+15550100199", or "15550100199" with digitsOnly.
 */
@JvmOverloads
fun String.stripPhoneNumber(digitsOnly: Boolean = false, retainPlus: Boolean = !digitsOnly): String {
    val digits = filter { it.isDigit() }
    return if (retainPlus && trimStart().startsWith("+")) "+$digits" else digits
}

/**
 * The number as it is dialed over SIP: digits, '+', '*' and '#' are kept, separators dropped.
 */
fun String.stripPhoneNumberForSIP(): String = filter { it.isDigit() || it == '+' || it == '*' || it == '#' }

fun String.stripSeparators(): String = PhoneNumberUtils.stripSeparators(this) ?: ""

/**
 * An extension of the team: up to 4 digits, no '+'.
 */
fun String.isInternalNumber(): Boolean {
    val digits = stripPhoneNumber()
    return !trim().startsWith("+") && digits.isNotEmpty() && digits.length < 5
}

/**
 * A number written with '+' and a country code that is a possible number of that country.
 */
fun String.isInternationalNumber(): Boolean {
    if (!trim().startsWith("+")) return false
    return try {
        phoneUtil.isPossibleNumber(phoneUtil.parse(this, null))
    } catch (e: NumberParseException) {
        false
    }
}

/**
 * Service codes such as "*72" or "#31#" are kept as typed.
 */
fun String.isSpecialNumber(): Boolean = contains('*') || contains('#')

/**
 * A possible number of the North American plan (country code 1), with or without '+1' or '1'.
 */
fun String.isUSNumber(): Boolean {
    return try {
        val number = phoneUtil.parse(this, "US")
        number.countryCode == 1 && phoneUtil.isPossibleNumber(number)
    } catch (e: NumberParseException) {
        false
    }
}

/**
 * A valid number for the country of the network (or SIM), US when neither is known.
 */
fun String.isValidPhoneNumber(telephonyManager: TelephonyManager?): Boolean {
    val iso = telephonyManager?.networkCountryIso?.takeIf { it.isNotBlank() }
        ?: telephonyManager?.simCountryIso?.takeIf { it.isNotBlank() }
        ?: "US"
    return try {
        phoneUtil.isValidNumber(phoneUtil.parse(this, iso.uppercase(Locale.US)))
    } catch (e: NumberParseException) {
        false
    }
}

/**
 * Digits with the usual phone separators, '+', '*' or '#', and at least one digit.
 */
fun String.isAnyPhoneNumber(): Boolean =
    any { it.isDigit() } && all { it.isDigit() || it in "+-() .*#" }

/**
 * For logs: all digits but the last four become '*'.
 */
fun String?.maskPhoneNumber(): String? {
    if (this == null) return null
    val total = count { it.isDigit() }
    var seen = 0
    return map { c -> if (c.isDigit() && ++seen <= total - 4) '*' else c }.joinToString("")
}

/**
 * A phone number as the app shows it: digits with '+' and the separators formatPhoneNumber writes
 * ("+1 267-555-0133", "(267) 555-0133"); a name or an address with letters is not.
 */
fun String.isNumeric(): Boolean = any { it.isDigit() } && all { it.isDigit() || it in "+ -()" }

fun String.capitalize(): String =
    replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString() }

/**
 * "US" gives the flag made of the two regional indicator letters.
 */
fun String.countryCodeToFlagEmoji(): String {
    val code = uppercase(Locale.US)
    if (code.length != 2 || !code.all { it in 'A'..'Z' }) return ""
    return code.map { String(Character.toChars(0x1F1E6 + (it - 'A'))) }.joinToString("")
}

fun String?.toSafeString(): String = this ?: ""

/**
 * ".jpeg" and upper-case ".JPG" endings become ".jpg".
 */
fun String.fixJpgExtension(): String = replace(Regex("\\.(jpe?g)$", RegexOption.IGNORE_CASE), ".jpg")

/**
 * Avatars come as "///host/path"; those become https URLs.
 */
fun String.avatarUrl(): String = if (contains("///")) "https://" + substring(3) else this

fun List<String>.joinToString(separator: String = ", "): String = TextUtils.join(separator, this)
