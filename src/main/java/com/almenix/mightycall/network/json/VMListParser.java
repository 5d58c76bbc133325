/*
 * Builds one page of voicemails by passing each element of the voicemails array through a shared
 * VMDataParser and tagging the result with the offset given at construction.
 */
package com.almenix.mightycall.network.json;

import com.almenix.mightycall.models.types.VMData;
import com.almenix.mightycall.models.types.VMListData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VMListParser extends AbstractParser<VMListData>
{
	private static final VMDataParser mSubParser = new VMDataParser();
	/**
	 * Offset of the page being parsed, passed unchanged into each VMListData.
	 */
	private final int mOffset;

	public VMListParser(int offset)
	{
		mOffset = offset;
	}

	@Override
	public VMListData parse(JSONObject json) throws JSONException
	{
		VMListData vmListData = new VMListData(mOffset);

		ArrayList<VMData> vmList = new ArrayList<VMData>();

		// count is read from its own key, so it can differ from the number of voicemails in this
		// response.
		if (json.has("count"))
		{
			vmListData.setCount(json.getInt("count"));
		}

		// Without the voicemails key the list is never set; an element that is not an object fails
		// the cast.
		if (json.has("voicemails"))
		{
			JSONArray vmJsonList = (JSONArray) json.get("voicemails");
			int size = vmJsonList.length();
			for (int i = 0; i < size; i++)
			{
				JSONObject vmJsonObj = (JSONObject) vmJsonList.get(i);
				VMData vmData = mSubParser.parse(vmJsonObj);
				vmList.add(vmData);
			}
			vmListData.setVMList(vmList);
		}

		return vmListData;
	}

}
