package com.almenix.mightycall.ui.components.dialogs

import android.content.Context

class CalendarDialogFragment {
    companion object {
        /**
         * Name of the calendar preferences and the keys for its date parts.
         */
        private const val CALENDAR_PREFERENCES = "Calendar"
        private const val CALENDAR_PREFERENCES_DAY_KEY = "day"
        private const val CALENDAR_PREFERENCES_MONTH_KEY = "month"
        private const val CALENDAR_PREFERENCES_YEAR_KEY = "year"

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
