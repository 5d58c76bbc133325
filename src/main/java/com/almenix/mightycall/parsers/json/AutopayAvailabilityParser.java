/*
 * Returns the response's available flag, or false when the key is absent; an unreadable value
 * throws JSONException.
 */
package com.almenix.mightycall.parsers.json;

import org.json.JSONException;
import org.json.JSONObject;

public class AutopayAvailabilityParser extends AbstractParser<Boolean>{

	@Override
	public Boolean parse(JSONObject json) throws JSONException {
		if(json.has("available")){
			return json.getBoolean("available");
		}
		return false;
	}

}
