/*
 * Parses one page of voicemails into a VMListData tagged with the offset given at construction.
 * Each entry is delegated to a shared VMDataParser.
 */
package com.almenix.mightycall.parsers.json;

import com.almenix.mightycall.models.types.VMData;
import com.almenix.mightycall.models.types.VMListData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VMListParser extends AbstractParser<VMListData>
{
    private final static VMDataParser mSubParser = new VMDataParser();
    /**
     * The offset is not read from the JSON. The caller supplies it so the result records which
     * page it came from.
     */
    private int mOffset;

    public VMListParser(int offset)
    {
        mOffset = offset;
    }

    @Override
    public VMListData parse(JSONObject json) throws JSONException
    {
        VMListData vmListData = new VMListData(mOffset);
        ArrayList<VMData> vmList = new ArrayList<VMData>();

        // The count is stored as sent and is not checked against the number of entries in the
        // array.
        if(json.has("count")) vmListData.setCount(json.getInt("count"));
        if(json.has("voicemails"))
        {
            JSONArray vmArray = (JSONArray)json.get("voicemails");
            int length = vmArray.length();
            for(int i=0; i<length; i++)
            {
                JSONObject subJson = (JSONObject)vmArray.get(i);
                VMData vmData = mSubParser.parse(subJson);
                vmList.add(vmData);
            }
            // The list is attached only when "voicemails" exists, so a response without it keeps
            // VMListData's default list.
            vmListData.setVMList(vmList);
        }
        return vmListData;
    }
}
