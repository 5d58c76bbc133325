/*
 * Pulls the "status" string from a response, and returns an empty string when the key is missing.
 */
package com.almenix.mightycall.parsers.json;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceContactsPutParser extends AbstractParser<String>
{
    private static final String STATUS = "status";

    public VoiceContactsPutParser()
    {
        super();
    }

    @Override
    public String parse(JSONObject json) throws JSONException
    {
        if(json.has(STATUS)) return json.getString(STATUS);
        else return "";
    }
}
