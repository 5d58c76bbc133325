/*
 * Package-visible string labels for the journal filters, grouped by prefix into date ranges,
 * request status, inbound and outbound call outcomes, and voicemail read state.
 */
package com.almenix.mightycall.ui.filters;

public final class JournalFiltersViewModelKt {
    static String DATE_TODAY = "Today";
    static String DATE_SEVEN_DAY = "7 days";
    /**
     * Holds the same text as the default date constant in the filters activity constants.
     */
    static String DATE_CUSTOM = "Custom";
    static String STATUS_OF_REQUEST_OPEN = "Open";
    static String STATUS_OF_REQUEST_RESOLVED = "Resolved";
    static String CALL_INBOUND_ACCEPTED = "Accepted";
    static String CALL_INBOUND_DROPPED = "Dropped";
    static String CALL_INBOUND_MISSED = "Missed";
    static String CALL_OUTBOUND_CONNECTED = "Connected";
    static String CALL_OUTBOUND_UNANSWERED = "Unanswered";
    static String VOICEMAIL_STATUS_UNREAD = "Unread";
    static String VOICEMAIL_STATUS_READ = "Read";
}
