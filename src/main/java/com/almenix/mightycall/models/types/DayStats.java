/*
 * Holds a count paired with a date and a day of the week, both kept as unparsed strings.
 */
package com.almenix.mightycall.models.types;

public class DayStats {
	/**
	 * Stays zero until setCount is called.
	 */
	private int mCount;
	private String mDate;
	private String mDayOfWeek;

	public int getCount() {
		return mCount;
	}

	public String getDate() {
		return mDate;
	}

	public String getDayOfWeek() {
		return mDayOfWeek;
	}

	public void setCount(int aCount) {
		mCount = aCount;
	}

	public void setDate(String aDate) {
		mDate = aDate;
	}

	public void setDayOfWeek(String aDayOfWeek) {
		mDayOfWeek = aDayOfWeek;
	}

}
