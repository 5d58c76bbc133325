/*
 * Keeps two private string constants, a calendar tag and a default date label of Custom.
 */
package com.almenix.mightycall.ui.filters;

public final class JournalFiltersActivityKt {
    private static final String CALENDAR_TAG = "Calendar";
    private static final String DEFAULT_DATE = "Custom";
}
