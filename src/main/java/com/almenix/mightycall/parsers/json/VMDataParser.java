/*
 * Copies the fields of one voicemail JSON object into a VMData, setting only the keys that are
 * present.
 */
package com.almenix.mightycall.parsers.json;

import com.almenix.mightycall.models.types.VMData;

import org.json.JSONException;
import org.json.JSONObject;

public class VMDataParser extends AbstractParser<VMData>
{
    @Override
    public VMData parse(JSONObject json) throws JSONException
    {
        VMData vmData = new VMData();
        if(json.has("id")) vmData.setId(json.getString("id"));
        if(json.has("caller")) vmData.setCaller(json.getString("caller"));
        // The start time is read as a long, while duration stays a string.
        if(json.has("started")) vmData.setStarted(json.getLong("started"));
        if(json.has("duration")) vmData.setDuration(json.getString("duration"));
        if(json.has("status")) vmData.setStatus(json.getString("status"));
        if(json.has("voicemaillink")) vmData.setVoicemaillink(json.getString("voicemaillink"));
        // Only the message is checked for the literal "null"; the other string fields are stored
        // as sent.
        if(json.has("message"))
        {
            String strMessage = json.getString("message");
            if(!strMessage.equals("null")) vmData.setMessage(strMessage);
        }
        // The action id is set only when it is present and non-empty, so an empty string leaves
        // the VMData default.
        if(json.has("actionGuid") && json.getString("actionGuid") != null && json.getString("actionGuid").length() > 0) vmData.setActionGuid(json.getString("actionGuid"));
        return vmData;
    }
}
