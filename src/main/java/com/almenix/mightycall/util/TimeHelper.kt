package com.almenix.mightycall.util

import android.content.Context
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object TimeHelper {

    /**
     * The zone of the server's times ("...'Z'").
     */
    val DEFAULT_TIME_ZONE: TimeZone = TimeZone.getTimeZone("UTC")

    /**
     * The server writes seven fraction digits; SimpleDateFormat reads "S" as milliseconds, so
     * the fraction is cut to three digits for parsing and padded back for formatting.
     */
    private const val SEVEN_DIGIT_FRACTION = ".SSSSSSS"

    fun getCurrentDateAndTime(format: String, timeZone: TimeZone?, locale: Locale): String =
        format(Date(), format, timeZone, locale)

    fun getDateAndTimeInRequiredFormat(millis: Long, format: String, timeZone: TimeZone?): String =
        format(Date(millis), format, timeZone, Locale.getDefault())

    /**
     * Date and time of the device now, for reports.
     */
    fun getTime(): String = format(Date(), "yyyy-MM-dd HH:mm:ss", null, Locale.US)

    /**
     * The time the app was first installed, in the device's zone; now when it cannot be read.
     */
    fun getFirstInstallAppDateAndTime(context: Context, format: String, locale: Locale): String {
        val installed = try {
            context.packageManager.getPackageInfo(context.packageName, 0).firstInstallTime
        } catch (e: Exception) {
            System.currentTimeMillis()
        }
        return format(Date(installed), format, null, locale)
    }

    /**
     * Reads [date] written as [fromFormat] in [fromTimeZone] and writes it as [toFormat] in
     * [toTimeZone] (the device's zone when null). Null when the date is null or does not parse.
     */
    fun changeDateAndTimeFormat(
        date: String?,
        fromFormat: String,
        toFormat: String,
        fromTimeZone: TimeZone?,
        toTimeZone: TimeZone?
    ): String? {
        val parsed = parse(date ?: return null, fromFormat, fromTimeZone) ?: return null
        return format(parsed, toFormat, toTimeZone, Locale.getDefault())
    }

    /**
     * [date] written as [format] in the server's zone; 0 when it does not parse.
     */
    fun convertDateAndTimeToMilliseconds(date: String?, format: String): Long =
        date?.let { parse(it, format, DEFAULT_TIME_ZONE)?.time } ?: 0L

    /**
     * A Windows zone name ("Eastern Standard Time") becomes its IANA id; a known IANA id stays
     * as it is; anything else gives null.
     */
    fun translateTimeZone(timeZoneId: String?): String? {
        if (timeZoneId.isNullOrBlank()) return null
        android.icu.util.TimeZone.getIDForWindowsID(timeZoneId, null)?.let { return it }
        return if (TimeZone.getAvailableIDs().contains(timeZoneId)) timeZoneId else null
    }

    private fun parse(date: String, format: String, timeZone: TimeZone?): Date? {
        var text = date
        var pattern = format
        if (pattern.contains(SEVEN_DIGIT_FRACTION)) {
            pattern = pattern.replace(SEVEN_DIGIT_FRACTION, ".SSS")
            text = text.replace(Regex("\\.(\\d{1,3})\\d*")) { m -> "." + m.groupValues[1].padEnd(3, '0') }
        }
        return try {
            SimpleDateFormat(pattern, Locale.US).apply { timeZone?.let { setTimeZone(it) } }.parse(text)
        } catch (e: ParseException) {
            null
        }
    }

    private fun format(date: Date, format: String, timeZone: TimeZone?, locale: Locale): String {
        if (format.contains(SEVEN_DIGIT_FRACTION)) {
            val (head, tail) = format.split(SEVEN_DIGIT_FRACTION, limit = 2)
            val padded = if (tail.startsWith("'")) "'0000" + tail.substring(1) else "'0000'$tail"
            return format(date, "$head.SSS$padded", timeZone, locale)
        }
        return SimpleDateFormat(format, locale).apply { timeZone?.let { setTimeZone(it) } }.format(date)
    }
}
