package com.almenix.mightycall.models.types;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of callback history. offset is where the page starts; count is kept apart from the
 * list.
 */
public class CallBackListData implements MightyCallType {

	/**
	 * Starts empty rather than null, but setCallbackList accepts null.
	 */
	private List<CallbackHistory> callbackList = new ArrayList<>(0);
	private int count;
	private int offset;

	/**
	 * Unlike CallListData, offset can be changed later through setOffset.
	 */
	public CallBackListData(int aOffset) {
		offset = aOffset;
	}

	/**
	 * @return the callbackList
	 */
	public List<CallbackHistory> getCallbackList() {
		return callbackList;
	}

	/**
	 * @return the count
	 */
	public int getCount() {
		return count;
	}

	/**
	 * @return the offset
	 */
	public int getOffset() {
		return offset;
	}

	/**
	 * @param callbackList
	 *            the callbackList to set
	 */
	public void setCallbackList(List<CallbackHistory> callbackList) {
		this.callbackList = callbackList;
	}

	/**
	 * @param count
	 *            the count to set
	 */
	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * @param offset
	 *            the offset to set
	 */
	public void setOffset(int offset) {
		this.offset = offset;
	}

}
