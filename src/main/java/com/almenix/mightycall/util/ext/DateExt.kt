package com.almenix.mightycall.util.ext

import java.util.Calendar
import java.util.Date

/**
 * The given day (month as in [Calendar], 0 = January) at 00:00:00.000 in the zone of the device.
 */
fun Date.startOfDay(year: Int, month: Int, day: Int): Date = atDay(year, month, day, 0, 0, 0, 0)

/**
 * The given day (month as in [Calendar], 0 = January) at 23:59:59.999 in the zone of the device.
 */
fun Date.endOfDay(year: Int, month: Int, day: Int): Date = atDay(year, month, day, 23, 59, 59, 999)

private fun Date.atDay(year: Int, month: Int, day: Int, hour: Int, minute: Int, second: Int, millis: Int): Date {
    val calendar = Calendar.getInstance()
    calendar.time = this
    calendar.set(year, month, day, hour, minute, second)
    calendar.set(Calendar.MILLISECOND, millis)
    return calendar.time
}
