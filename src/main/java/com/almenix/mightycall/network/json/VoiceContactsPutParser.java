/*
 * Extracts the status string from a voice contacts update response, returning an empty string when
 * the key is absent.
 */
package com.almenix.mightycall.network.json;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceContactsPutParser extends AbstractParser<String>
{
	private static final String STATUS = "status";

	@Override
	public String parse(JSONObject json) throws JSONException
	{
		if (json.has(STATUS))
		{
			return json.getString(STATUS);
		}

		return "";
	}
}
