/*
 * Reads an integer result code and a presence string into a VoipRequestResult, and leaves either
 * one at its default when its key is absent.
 */
package com.almenix.mightycall.parsers.json;

import com.almenix.mightycall.models.types.VoipRequestResult;

import org.json.JSONException;
import org.json.JSONObject;

public class VoipRequestParser extends AbstractParser<VoipRequestResult>
{
    private static final String PRESENCE = "presence";
    private static final String RESULT = "result";

    @Override
    public VoipRequestResult parse(JSONObject json) throws JSONException
    {
        VoipRequestResult voipRequestResult = new VoipRequestResult();
        // The result is read as an integer, so a value that cannot be read as a number throws a
        // JSONException.
        if(json.has(RESULT)) voipRequestResult.setResult(json.getInt(RESULT));
        if(json.has(PRESENCE)) voipRequestResult.setPresence(json.getString(PRESENCE));
        return voipRequestResult;
    }
}
