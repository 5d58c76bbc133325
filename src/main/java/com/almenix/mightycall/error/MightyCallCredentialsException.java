/*
 * A MightyCallException subtype that carries only a detail message and no extra value.
 */
package com.almenix.mightycall.error;

public class MightyCallCredentialsException extends MightyCallException {
	private static final long serialVersionUID = 1L;

	public MightyCallCredentialsException(String detailMessage) {
		super(detailMessage);
	}

}
