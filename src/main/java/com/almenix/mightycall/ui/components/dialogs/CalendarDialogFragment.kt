/*
 * Wraps a platform date picker that reports to a listener and can keep the picked day in its own
 * preferences file. The day, month and year fields hold the pick between dialog openings and seed
 * the picker. answered tracks whether this opening already told the listener something, so
 * onDismiss sends the "closed without choosing" call only when nothing else was sent.
 * saveCurrentDate and getSavedDate move the pick to and from preferences, and resetCurrentDate
 * clears them without needing an instance.
 */
package com.almenix.mightycall.ui.components.dialogs

import android.app.DatePickerDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.almenix.mightycall.R
import com.almenix.mightycall.configuration.ConfigurationManager
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Date picker for the journal filter. A picked day goes to the listener as dd.MM.yyyy; "clear"
 * reverts the date, and closing the dialog keeps the date chosen before. Days older than the
 * journal search window cannot be picked.
 */
class CalendarDialogFragment(private var listener: CalendarDialogListener?) : DialogFragment() {

    /**
     * A fragment built this way, as the system does when it recreates one, has no listener and
     * reports nothing.
     */
    constructor() : this(null)

    interface CalendarDialogListener {
        fun onClickButton(date: String?, select: Boolean)
    }

    /**
     * Month is zero-based as in Calendar; all three are null until a day is picked and again after
     * resetCalendar.
     */
    private var day: Int? = null
    private var month: Int? = null
    private var year: Int? = null
    /**
     * Reset on each dialog creation; the pick and clear callbacks set it before the dialog
     * dismisses.
     */
    private var answered = false

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        val calendar = Calendar.getInstance()
        val dialog = DatePickerDialog(
            context,
            { _, pickedYear, pickedMonth, pickedDay ->
                year = pickedYear
                month = pickedMonth
                day = pickedDay
                answered = true
                listener?.onClickButton(formatDate(pickedDay, pickedMonth, pickedYear), false)
            },
            year ?: calendar.get(Calendar.YEAR),
            month ?: calendar.get(Calendar.MONTH),
            day ?: calendar.get(Calendar.DAY_OF_MONTH)
        )
        val now = System.currentTimeMillis()
        dialog.datePicker.maxDate = now
        // Only today and the journalSearchMaxDays days before it can be chosen: with 30, the
        // earliest is 2,592,000,000 ms before now.
        dialog.datePicker.minDate = now - TimeUnit.DAYS.toMillis(ConfigurationManager.journalSearchMaxDays)
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, context.getString(R.string.calendar_clear)) { _, _ ->
            resetCalendar()
            answered = true
            // True marks a clear, while a pick sends false with the date and a plain close sends
            // false with null.
            listener?.onClickButton(null, true)
        }
        answered = false
        return dialog
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        if (!answered) {
            listener?.onClickButton(null, false)
        }
    }

    /**
     * The day saved by saveCurrentDate, as dd.MM.yyyy, or null when none is saved.
     */
    fun getSavedDate(context: Context): String? {
        val preferences = context.getSharedPreferences(CALENDAR_PREFERENCES, Context.MODE_PRIVATE)
        // Only the day key is checked; a missing month or year falls back to the defaults below.
        if (!preferences.contains(CALENDAR_PREFERENCES_DAY_KEY)) return null
        return formatDate(
            preferences.getInt(CALENDAR_PREFERENCES_DAY_KEY, 1),
            preferences.getInt(CALENDAR_PREFERENCES_MONTH_KEY, 0),
            preferences.getInt(CALENDAR_PREFERENCES_YEAR_KEY, 1970)
        )
    }

    /**
     * Keeps the picked day for the next time the filters open; with no day picked the saved one
     * is forgotten.
     */
    fun saveCurrentDate(context: Context) {
        val pickedDay = day
        val pickedMonth = month
        val pickedYear = year
        // The picker sets all three together, so one null means nothing is picked.
        if (pickedDay == null || pickedMonth == null || pickedYear == null) {
            resetCurrentDate(context)
            return
        }
        context.getSharedPreferences(CALENDAR_PREFERENCES, Context.MODE_PRIVATE).edit()
            .putInt(CALENDAR_PREFERENCES_DAY_KEY, pickedDay)
            .putInt(CALENDAR_PREFERENCES_MONTH_KEY, pickedMonth)
            .putInt(CALENDAR_PREFERENCES_YEAR_KEY, pickedYear)
            .apply()
    }

    fun resetCalendar() {
        day = null
        month = null
        year = null
    }

    companion object {
        private const val CALENDAR_PREFERENCES = "Calendar"
        private const val CALENDAR_PREFERENCES_DAY_KEY = "day"
        private const val CALENDAR_PREFERENCES_MONTH_KEY = "month"
        private const val CALENDAR_PREFERENCES_YEAR_KEY = "year"

        /**
         * Month comes in zero-based and is printed plus one: day 5, month 11 gives "05.12."
         * followed by the four-digit year.
         */
        private fun formatDate(day: Int, month: Int, year: Int): String =
            String.format(Locale.US, "%02d.%02d.%04d", day, month + 1, year)

        /**
         * Forgets the date the calendar last showed.
         */
        fun resetCurrentDate(context: Context) {
            context.getSharedPreferences(CALENDAR_PREFERENCES, Context.MODE_PRIVATE).edit()
                .remove(CALENDAR_PREFERENCES_DAY_KEY)
                .remove(CALENDAR_PREFERENCES_MONTH_KEY)
                .remove(CALENDAR_PREFERENCES_YEAR_KEY)
                .apply()
        }
    }
}
