/*
 * A MightyCallException subtype built from a message alone, so its extra stays null.
 */
package com.almenix.mightycall.error;

public class MightyCallError extends MightyCallException {
	private static final long serialVersionUID = 1L;

	public MightyCallError(String detailMessage) {
		super(detailMessage);
	}

}
