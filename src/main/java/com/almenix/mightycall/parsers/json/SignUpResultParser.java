/*
 * Reads the "login" string of a sign-up reply into a SignUpResult. A missing key leaves it unset,
 * and because no check is made a JSON null is stored as the text "null".
 */
package com.almenix.mightycall.parsers.json;

import com.almenix.mightycall.types.SignUpResult;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpResultParser extends AbstractParser<SignUpResult> {

	/**
	 * Name parameter for json reply.
	 */
	public static final String LOGIN = "login";

	@Override
	public SignUpResult parse(JSONObject jsonObject) throws JSONException {
		SignUpResult signUpResult = new SignUpResult();
		if (jsonObject.has(LOGIN)) {
			signUpResult.setLogin(jsonObject.getString(LOGIN));
		}
		return signUpResult;
	}
}
