/*
 * Contract for turning one JSON object into a typed result; implementations may throw
 * JSONException on fields they cannot read.
 */
package com.almenix.mightycall.parsers.json;

import org.json.JSONException;
import org.json.JSONObject;

public interface Parser<T> {
	T parse(JSONObject jsonObject) throws JSONException;
}
