/*
 * Checked base exception that can carry an extra string besides its message. The extra stays null
 * unless the two-argument constructor sets it.
 */
package com.almenix.mightycall.error;

public class MightyCallException extends Exception {
	private static final long serialVersionUID = 1L;
	private String mExtra;

	public MightyCallException(String detailMessage) {
		super(detailMessage);
	}

	public MightyCallException(String detailMessage, String extra) {
		super(detailMessage);
		mExtra = extra;
	}

	public String getExtra() {
		return mExtra;
	}
}
