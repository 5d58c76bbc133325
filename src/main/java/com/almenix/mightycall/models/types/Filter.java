/*
 * Holds a filter's period code, type code, five status flags and a start/end date range. The
 * constructor first sets a shared Calendar's time zone from the current user, then loads the dates
 * and period from default shared preferences. Period and date setters write through to
 * preferences. The type code and status flags live only in memory. resetFilter returns the period
 * to thirty days and the dates to their computed defaults.
 */
package com.almenix.mightycall.models.types;

import android.content.Context;
import android.content.SharedPreferences;

import com.almenix.mightycall.MightyCallApplication;
import com.almenix.mightycall.preferences.Preferences;
import com.almenix.mightycall.util.TimeHelper;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import androidx.preference.PreferenceManager;

public class Filter
{

	/**
	 * Period codes handed to setFilterByPeriod and persisted through Preferences; resetFilter
	 * falls back to FILTER_TIME_LAST_THIRTY_DAYS.
	 */
	public final static int FILTER_TIME_ALL = 0;
	public final static int FILTER_TIME_LAST_SEVEN_DAYS = 1;
	public final static int FILTER_TIME_LAST_THIRTY_DAYS = 2;
	public final static int FILTER_TIME_THIS_WEEK = 3;
	public final static int FILTER_TIME_THIS_MONTH = 4;
	public final static int FILTER_TIME_PERIOD = 5;

	/**
	 * Type codes for setFilterByType; filterByType is never set in the constructor, so a new
	 * Filter starts at 0, FILTER_TYPE_ALL.
	 */
	public final static int FILTER_TYPE_ALL = 0;
	public final static int FILTER_TYPE_UNREAD =1;
	public final static int FILTER_TYPE_INCOMING = 3;
	public final static int FILTER_TYPE_OUTGOING = 4;
	

	public boolean isFilterVoiceMailStatus() {
		return filterVoiceMailStatus;
	}

	public void setFilterVoiceMailStatus(boolean filterVoiceMailStatus) {
		this.filterVoiceMailStatus = filterVoiceMailStatus;
	}

	public boolean isFilterMissedStatus() {
		return filterMissedStatus;
	}

	public void setFilterMissedStatus(boolean filterMissedStatus) {
		this.filterMissedStatus = filterMissedStatus;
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

	public boolean isFilterDroppedStatus() {
		return filterDroppedStatus;
	}

	public void setFilterDroppedStatus(boolean filterDroppedStatus) {
		this.filterDroppedStatus = filterDroppedStatus;
	}

	private Date startDate, endDate;
	private boolean filterCanceledStatus, filterConnectedStatus, filterMissedStatus, filterDroppedStatus, filterVoiceMailStatus;
	/**
	 * Shared and mutated by loadStartDate and loadEndDate; its time zone decides where the default
	 * day boundaries fall.
	 */
	private final Calendar calendar;
	private int filterByType, filterByPeriod;
	private final Context context;


	public Filter(final Context context)
	{
		this.context = context;

		calendar = Calendar.getInstance();

		final MightyCallApplication application = MightyCallApplication.getInstance();
		// Zone precedence: translated zone id, then the raw time zone string, then TimeHelper's
		// default. A user with neither id nor zone leaves the device zone from
		// Calendar.getInstance().
		if (null == application || null == application.getUser())
		{
			calendar.setTimeZone(TimeHelper.INSTANCE.getDEFAULT_TIME_ZONE());
		}
		else
		{
			final User user = application.getUser();
			if (null != user.getTimeZoneid())
			{
				if (null != TimeHelper.INSTANCE.translateTimeZone(user.getTimeZoneid()))
				{
					calendar.setTimeZone(TimeZone.getTimeZone(TimeHelper.INSTANCE.translateTimeZone(user.getTimeZoneid())));
				}
				else if (null != user.getTimeZone())
				{
					calendar.setTimeZone(TimeZone.getTimeZone(application.getUser().getTimeZone()));
				}
				else
				{
					calendar.setTimeZone(TimeHelper.INSTANCE.getDEFAULT_TIME_ZONE());
				}
			}
			else if (null != user.getTimeZone())
			{
				calendar.setTimeZone(TimeZone.getTimeZone(application.getUser().getTimeZone()));
			}
		}

		// Must run after the zone is set, because the default dates are computed in the calendar's
		// zone.
		startDate = loadStartDate();
		endDate = loadEndDate();

		// Status flags are not persisted, so each new Filter starts with all five on.
		filterConnectedStatus = true;
		filterCanceledStatus = true;
		filterMissedStatus = true;
		filterDroppedStatus = true;
		filterVoiceMailStatus = true;

		filterByPeriod = loadFilterByPeriod();
	}

	public int getFilterByType()
	{
		return filterByType;
	}

	public void setFilterByType(final int filterByType)
	{
		this.filterByType = filterByType;
	}

	public int getFilterByPeriod()
	{
		return filterByPeriod;
	}

	public void setFilterByPeriod(final int filterByPeriod)
	{
		this.filterByPeriod = filterByPeriod;
		// Unlike the type code, the period is saved so the next Filter's constructor reads it
		// back.
		Preferences.setFilterTimePeriod(PreferenceManager.getDefaultSharedPreferences(context).edit(), this.filterByPeriod);
	}

	public Date loadStartDate()
	{
		final Date date = new Date();
		final long millis = Preferences.getFilterDateStart(PreferenceManager.getDefaultSharedPreferences(context));
		// Zero means no stored start, giving 00:00:01 today minus one month; on 15 March that is
		// 15 February at 00:00:01.
		if (0 == millis)
		{
			calendar.setTime(date);
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 1);
			calendar.add(Calendar.MONTH, -1);
			return calendar.getTime();
		}
		else
		{
			return new Date(millis);
		}
	}

	public void setStartDate(final Date newDate)
	{
		startDate = newDate;
		Preferences.setFilterDatesStart(PreferenceManager.getDefaultSharedPreferences(context).edit(), startDate);
	}

	public Date getStartDate()
	{
		return startDate;
	}

	public Date loadEndDate()
	{
		final Date date = new Date();
		final long millis = Preferences.getFilterDateEnd(PreferenceManager.getDefaultSharedPreferences(context));
		// Zero means no stored end, giving today at 23:59:59 in the calendar's zone.
		if (0 == millis)
		{
			calendar.setTime(date);
			calendar.set(Calendar.HOUR_OF_DAY, 23);
			calendar.set(Calendar.MINUTE, 59);
			calendar.set(Calendar.SECOND, 59);
			return calendar.getTime();
		}
		else
		{
			return new Date(millis);
		}
	}

	public void setEndDate(final Date newDate)
	{
		endDate = newDate;
		Preferences.setFilterDatesEnd(PreferenceManager.getDefaultSharedPreferences(context).edit(), endDate);
	}

	public Date getEndDate()
	{
		return endDate;
	}

	public int loadFilterByPeriod()
	{
		return Preferences.getFilterTimePeriod(PreferenceManager.getDefaultSharedPreferences(context));
	}

	public void resetFilter()
	{
		// Saves the period first, then removes both stored dates, then reloads; with no stored
		// millis read back, the loaders return the computed defaults.
		setFilterByPeriod(FILTER_TIME_LAST_THIRTY_DAYS);
		final SharedPreferences.Editor preferences = PreferenceManager.getDefaultSharedPreferences(context).edit();
		Preferences.removeFilterDatesEnd(preferences);
		Preferences.removeFilterDatesStart(preferences);
		startDate = loadStartDate();
		endDate = loadEndDate();
	}
}
