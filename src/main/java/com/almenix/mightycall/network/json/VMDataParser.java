/*
 * Copies the fields of one voicemail JSON object onto a new VMData, setting only the keys that are
 * present.
 */
package com.almenix.mightycall.network.json;

import com.almenix.mightycall.models.types.VMData;

import org.json.JSONException;
import org.json.JSONObject;

public class VMDataParser extends AbstractParser<VMData>
{

	@Override
	public VMData parse(JSONObject json) throws JSONException
	{
		VMData vmData = new VMData();

		if (json.has("id"))
		{
			vmData.setId(json.getString("id"));
		}
		if (json.has("caller"))
		{
			vmData.setCaller(json.getString("caller"));
		}
		if (json.has("started"))
		{
			// started is read as a long, so a non-numeric value throws JSONException.
			vmData.setStarted(json.getLong("started"));
		}
		if (json.has("duration"))
		{
			vmData.setDuration(json.getString("duration"));
		}
		if (json.has("status"))
		{
			vmData.setStatus(json.getString("status"));
		}

		if (json.has("voicemaillink"))
		{
			vmData.setVoicemaillink(json.getString("voicemaillink"));
		}

		// Only message filters the "null" text; the other string fields store whatever getString
		// returns.
		if (json.has("message"))
		{
			String message = json.getString("message");
			if (!message.equals("null"))
			{
				vmData.setMessage(message);
			}
		}

		if (json.has("actionGuid"))
		{
			String actionGuid = json.getString("actionGuid");
			// An empty actionGuid is skipped, so the field is set only for a non-empty value.
			if (actionGuid != null && actionGuid.length() > 0)
			{
				vmData.setActionGuid(json.getString("actionGuid"));
			}

		}

		return vmData;
	}

}
