/*
 * Holds the call-list filter: a period code, a start/end date range, a type code and five status
 * flags. The period and both dates are stored in the default SharedPreferences through the
 * Preferences helpers, and are read back from there when a Filter is built. The type and status
 * flags live only in memory. The constructor sets the shared calendar's time zone from the current
 * user before loading the dates, because the default range is computed in that zone. resetFilter
 * goes back to the thirty-day period and the default range.
 */
package com.almenix.mightycall.types;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.almenix.mightycall.MightyCallApplication;
import com.almenix.mightycall.models.types.User;
import com.almenix.mightycall.preferences.Preferences;
import com.almenix.mightycall.util.MightyCallUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class Filter {

    /**
     * Period codes held in filterByPeriod; setFilterByPeriod stores them and resetFilter falls
     * back to FILTER_TIME_LAST_THIRTY_DAYS.
     */
    public static final int FILTER_TIME_ALL = 0;
    public static final int FILTER_TIME_LAST_SEVEN_DAYS = 1;
    public static final int FILTER_TIME_LAST_THIRTY_DAYS = 2;
    public static final int FILTER_TIME_THIS_WEEK = 3;
    public static final int FILTER_TIME_THIS_MONTH = 4;
    public static final int FILTER_TIME_PERIOD = 5;
    /**
     * Type codes for filterByType; no value 2 is defined. filterByType starts at 0,
     * FILTER_TYPE_ALL, and is not stored.
     */
    public static final int FILTER_TYPE_ALL = 0;
    public static final int FILTER_TYPE_UNREAD = 1;
    public static final int FILTER_TYPE_INCOMING = 3;
    public static final int FILTER_TYPE_OUTGOING = 4;
    private Context context;
    private int filterByPeriod;
    private int filterByType;
    private Date startDate;
    private Date endDate = new Date();
    /**
     * Used by both loadStartDate and loadEndDate to build the default bounds. Its zone is set
     * once, in the constructor, and each load call resets its time first, so leftover field values
     * from the other call do not leak through.
     */
    private Calendar calendar;
    private boolean filterConnectedStatus;
    private boolean filterCanceledStatus;
    private boolean filterMissedStatus;
    private boolean filterDroppedStatus;
    private boolean filterVoiceMailStatus;

    public Filter(Context context) {
        this.context = context;

        // Calendar.getInstance starts in the device's default zone, and it stays there when the
        // user has neither a zone id nor a zone name.
        calendar = Calendar.getInstance();

        final MightyCallApplication application = MightyCallApplication.getInstance();
        // Zone order: the translated zone id first, then the user's raw time zone, then UTC. With
        // no application or no user, UTC is used. TimeZone.getTimeZone returns GMT for an ID it
        // does not recognise.
        if (application != null && application.getUser() != null) {
            User user = application.getUser();
            if (user.getTimeZoneid() != null) {
                String tzID = MightyCallUtils.translateTimeZone(user.getTimeZoneid());
                if (tzID != null) {
                    calendar.setTimeZone(TimeZone.getTimeZone(tzID));
                } else {
                    if (user.getTimeZone() != null) {
                        calendar.setTimeZone(TimeZone.getTimeZone(application.
                                getUser().getTimeZone()));
                    } else {
                        calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
                    }
                }
            } else {
                if (user.getTimeZone() != null) {
                    calendar.setTimeZone(TimeZone.getTimeZone(application.
                            getUser().getTimeZone()));
                }
            }
        } else {
            calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
        }

        // This must come after the zone is set, because the default bounds are taken from local
        // midnight and end of day in the calendar's zone.
        startDate = loadStartDate();
        endDate = loadEndDate();

        // Every status starts selected for each new Filter, whatever was chosen on an earlier
        // instance.
        filterConnectedStatus = true;
        filterCanceledStatus = true;
        filterMissedStatus = true;
        filterDroppedStatus = true;
        filterVoiceMailStatus = true;

        filterByPeriod = loadFilterByPeriod();
    }

    /**
     * Stores the thirty-day period and removes both stored dates, then reloads them so the default
     * range applies. The type and status flags are left unchanged.
     */
    public void resetFilter() {
        setFilterByPeriod(FILTER_TIME_LAST_THIRTY_DAYS);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        Preferences.removeFilterDatesEnd(editor);
        Preferences.removeFilterDatesStart(editor);

        // Reloading after the removal recomputes the default bounds from the current time rather
        // than keeping the old range.
        startDate = loadStartDate();
        endDate = loadEndDate();
    }

    public int getFilterByPeriod() {
        return filterByPeriod;
    }

    /**
     * Updates the field and writes the code through the Preferences helper, so a later Filter
     * built with the same context starts from this period.
     */
    public void setFilterByPeriod(int filterByPeriod) {
        this.filterByPeriod = filterByPeriod;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        Preferences.setFilterTimePeriod(editor, filterByPeriod);
    }

    public int loadFilterByPeriod() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return Preferences.getFilterTimePeriod(preferences);
    }

    /**
     * A stored value of 0 means no saved start. The default is one second past midnight today in
     * the calendar's zone, moved back one month; milliseconds keep the current time's value.
     * Example: 15 March 14:20 gives 15 February 00:00:01. Calendar.add clamps the day, so 31 March
     * gives the last day of February.
     */
    public Date loadStartDate() {
        Date date = new Date();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        Long time = Preferences.getFilterDateStart(preferences);
        if (time == 0l) {
            calendar.setTime(date);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 1);
            calendar.add(Calendar.MONTH, -1);
            return calendar.getTime();
        } else {
            return new Date(time);
        }
    }

    /**
     * With no saved end (stored value 0), returns today at 23:59:59 in the calendar's zone,
     * keeping the milliseconds of now. With the default start, this spans one month back to the
     * end of today.
     */
    public Date loadEndDate() {
        Date date = new Date();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        Long time = Preferences.getFilterDateEnd(preferences);
        if (time == 0l) {
            calendar.setTime(date);
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.SECOND, 59);
            return calendar.getTime();
        } else {
            return new Date(time);
        }
    }

    public Date getStartDate() {
        return startDate;
    }

    /**
     * Stores the date so that a later loadStartDate returns it instead of the default.
     */
    public void setStartDate(Date startDate) {
        this.startDate = startDate;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        Preferences.setFilterDatesStart(editor, startDate);
    }

    public Date getEndDate() {
        return endDate;
    }

    /**
     * Stores the date so that a later loadEndDate returns it instead of the default.
     */
    public void setEndDate(Date endDate) {
        this.endDate = endDate;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        Preferences.setFilterDatesEnd(editor, endDate);
    }

    public int getFilterByType() {
        return filterByType;
    }

    /**
     * Kept only in memory; a new Filter starts at FILTER_TYPE_ALL.
     */
    public void setFilterByType(int filterByType) {
        this.filterByType = filterByType;
    }

    public boolean isFilterVoiceMailStatus() {
        return filterVoiceMailStatus;
    }

    public void setFilterVoiceMailStatus(boolean filterVoiceMailStatus) {
        this.filterVoiceMailStatus = filterVoiceMailStatus;
    }

    public boolean isFilterConnectedStatus() {
        return filterConnectedStatus;
    }

    public void setFilterConnectedStatus(boolean filterConnectedStatus) {
        this.filterConnectedStatus = filterConnectedStatus;
    }

    public boolean isFilterCanceledStatus() {
        return filterCanceledStatus;
    }

    public void setFilterCanceledStatus(boolean filterCanceledStatus) {
        this.filterCanceledStatus = filterCanceledStatus;
    }

    public boolean isFilterMissedStatus() {
        return filterMissedStatus;
    }

    public void setFilterMissedStatus(boolean filterMissedStatus) {
        this.filterMissedStatus = filterMissedStatus;
    }

    public boolean isFilterDroppedStatus() {
        return filterDroppedStatus;
    }

    public void setFilterDroppedStatus(boolean filterDroppedStatus) {
        this.filterDroppedStatus = filterDroppedStatus;
    }
}
