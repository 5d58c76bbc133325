/*
 * Ignores the reply and always returns true, so a caller gets a success value without any fields
 * being read; it never actually throws.
 */
package com.almenix.mightycall.parsers.json;

import org.json.JSONException;
import org.json.JSONObject;

public class EmptyParser extends AbstractParser<Boolean> {

    @Override
    public Boolean parse(JSONObject jsonObject) throws JSONException {
        return true;
    }
}
