/*
 * Reads the optional result code and presence text of a VoIP request response into a
 * VoipRequestResult; absent keys leave the matching field unset.
 */
package com.almenix.mightycall.network.json;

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
		VoipRequestResult result = new VoipRequestResult();

		// getInt throws if result is present but not numeric.
		if (json.has(RESULT))
			result.setResult(json.getInt(RESULT));
		if (json.has(PRESENCE))
			result.setPresence(json.getString(PRESENCE));

		return result;
	}
}
