package com.almenix.mightycall.models.types;

import java.util.ArrayList;
import java.util.List;

/**
 * POJO class for call list data object
 * 
 * 
 */

public class CallListData implements MightyCallType {

	/**
	 * Starts empty rather than null, but setCallsList accepts null.
	 */
	private List<CallData> mCallsList = new ArrayList<>(0);
	/**
	 * Final and set only by the constructor, so a page keeps the offset it was requested with.
	 */
	private final int mOffset;
	private int mCount;

	public CallListData(int aOffset) {
		mOffset = aOffset;
	}

	/**
	 * @return the callsList
	 */
	public List<CallData> getCallsList() {
		return mCallsList;
	}

	/**
	 * @return the count
	 */
	public int getCount() {
		return mCount;
	}

	/**
	 * @return the offset
	 */
	public int getOffset() {
		return mOffset;
	}

	/**
	 * @param callsList
	 *            the callsList to set
	 */
	public void setCallsList(List<CallData> callsList) {
		this.mCallsList = callsList;
	}

	/**
	 * @param count
	 *            the count to set
	 */
	public void setCount(int count) {
		this.mCount = count;
	}

}
