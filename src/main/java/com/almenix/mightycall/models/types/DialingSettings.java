package com.almenix.mightycall.models.types;

/**
 * POJO class for DialingSettings object
 * 
 * 
 */
public class DialingSettings implements MightyCallType {

	/**
	 * Known ringMode values. setRingMode accepts any string, so ringMode may hold neither.
	 */
	public static final String SIMULTANEOUSLY = "simultaneous";
	public static final String SEQUENTIALLY = "sequential";

	private String ringMode;
	/**
	 * Plain int status whose values are not fixed here.
	 */
	private int result;

	/**
	 * @return the result
	 */
	public int getResult() {
		return result;
	}

	/**
	 * @return the ringMode
	 */
	public String getRingMode() {
		return ringMode;
	}

	/**
	 * @param result
	 *            the result to set
	 */
	public void setResult(int result) {
		this.result = result;
	}

	/**
	 * @param ringMode
	 *            the ringMode to set
	 */
	public void setRingMode(String ringMode) {
		this.ringMode = ringMode;
	}
}
