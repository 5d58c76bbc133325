/*
 * Holds one day's entry: the date and weekday as strings, plus an int count, mCout, that starts at
 * 0. It has no parceling.
 */
package com.almenix.mightycall.types;

public class DayStats {

	private String mDate;
	private String mDayOfWeek;
	private int mCout;

	public String getDate() {
		return mDate;
	}

	public void setDate(String date) {
		this.mDate = date;
	}

	public String getDayOfWeek() {
		return mDayOfWeek;
	}

	public void setDayOfWeek(String dayOfWeek) {
		this.mDayOfWeek = dayOfWeek;
	}

	public int getCout() {
		return mCout;
	}

	public void setCout(int cout) {
		this.mCout = cout;
	}

}
