/*
 * A MightyCallException subtype carrying only a message, so getExtra returns null for it.
 */
package com.almenix.mightycall.error;

public class MightyCallParseException extends MightyCallException {
	private static final long serialVersionUID = 1L;

	public MightyCallParseException(String detailMessage) {
		super(detailMessage);
	}

}
