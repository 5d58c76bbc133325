/*
 * Private string constants naming a preference store and the three keys that split a date into
 * day, month and year.
 */
package com.almenix.mightycall.ui.components.dialogs;

public final class CalendarDialogFragmentKt {
    private static final String CALENDAR_PREFERENCES = "Calendar";
    private static final String CALENDAR_PREFERENCES_DAY_KEY = "day";
    private static final String CALENDAR_PREFERENCES_MONTH_KEY = "month";
    private static final String CALENDAR_PREFERENCES_YEAR_KEY = "year";
}
