/*
 * Reads the "ip" field of a reply as a string, and returns an empty string when the key is absent
 * or JSON null, so the result is never null.
 */
package com.almenix.mightycall.parsers.json;

import org.json.JSONException;
import org.json.JSONObject;

public class ExternalIPParser extends AbstractParser<String> {

	private static final String NULL_VALUE = "null";
	private static final String IP = "ip";

	@Override
	public String parse(JSONObject jsonObject) throws JSONException {
		String ipAddress = "";
		if (jsonObject.has(IP)) {
			String value = jsonObject.getString(IP);
			if (!value.equals(NULL_VALUE)) {
				ipAddress = value;
			}
		}

		return ipAddress;
	}
}
