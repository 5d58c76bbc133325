/*
 * Contract for every parser here: map one JSONObject to a result of type T, or throw
 * JSONException.
 */
package com.almenix.mightycall.network.json;

import org.json.JSONException;
import org.json.JSONObject;

public interface Parser<T> {

    public T parse(JSONObject json)  throws JSONException;
}
