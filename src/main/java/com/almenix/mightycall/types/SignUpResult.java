/*
 * Carries a login returned from sign-up; getLogin gives an empty string rather than null when none
 * was set.
 */
package com.almenix.mightycall.types;

public class SignUpResult implements MightyCallType {
	private static final String EMPTY_STRING = "";

	private String mLogin;

	public String getLogin() {
		return mLogin == null ? EMPTY_STRING : mLogin;
	}

	public void setLogin(String login) {
		this.mLogin = login;
	}
}
