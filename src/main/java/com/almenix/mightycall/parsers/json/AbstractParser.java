/*
 * Base class for parsers that turn one JSONObject into a T; subclasses supply parse.
 */
package com.almenix.mightycall.parsers.json;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractParser<T> implements Parser<T> {

	public AbstractParser() {
	}

	@Override
	public abstract T parse(JSONObject json) throws JSONException;

}
