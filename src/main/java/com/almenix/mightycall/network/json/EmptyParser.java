/*
 * Ignores its input and always returns TRUE.
 */
package com.almenix.mightycall.network.json;

import org.json.JSONObject;

public class EmptyParser extends AbstractParser<Boolean> {

    @Override
    public Boolean parse(JSONObject json) {
        return Boolean.TRUE;
    }
}
