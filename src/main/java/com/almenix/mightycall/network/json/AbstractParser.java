/*
 * Base class for parsers that turn one JSONObject into a T, possibly throwing JSONException.
 */
package com.almenix.mightycall.network.json;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractParser<T> implements Parser<T> {
    
    @Override
    public abstract T parse(JSONObject jsonObject) throws JSONException;

}
