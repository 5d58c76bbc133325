/*
 * Holds a ring mode string and an int result. The two constants hold the ring-mode strings
 * "sequential" and "simultaneous", though setRingMode stores any string.
 */
package com.almenix.mightycall.types;

public class DialingSettings implements MightyCallType {

	public static final String SEQUENTIALLY = "sequential";
	public static final String SIMULTANEOUSLY = "simultaneous";

	private String ringMode;
	private int result;

	public String getRingMode() {
		return ringMode;
	}

	public void setRingMode(String ringMode) {
		this.ringMode = ringMode;
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

}
