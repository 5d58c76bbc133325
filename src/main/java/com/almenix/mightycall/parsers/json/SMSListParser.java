/*
 * Builds an SMSListData page from a reply: the total "count", plus each object of the "messages"
 * array handed to SMSParser one by one in array order. The offset given to the constructor is
 * stamped on every result this instance produces.
 */
package com.almenix.mightycall.parsers.json;

import com.almenix.mightycall.models.types.SMSData;
import com.almenix.mightycall.models.types.SMSListData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SMSListParser extends AbstractParser<SMSListData> {

    /**
     * One instance is shared by every list parser; SMSParser declares no fields, so sharing it
     * carries no per-call state.
     */
    private static final SMSParser mSubParser = new SMSParser();
    private int mOffset = 0;

    public SMSListParser(int offset) {
        mOffset = offset;
    }

    @Override
    public SMSListData parse(JSONObject jsonObject) throws JSONException {
        SMSListData smsListData = new SMSListData(mOffset);

        ArrayList<SMSData> smsList = new ArrayList<SMSData>();

        if (jsonObject.has("count")) {
            smsListData.setCount(jsonObject.getInt("count"));
        }

        if (jsonObject.has("messages")) {
            // These casts, here and in the loop, throw ClassCastException rather than
            // JSONException if "messages" is not an array or an element is not an object.
            JSONArray messages = (JSONArray) jsonObject.get("messages");

            int length = messages.length();
            for (int i = 0; i < length; ++i) {
                JSONObject message = (JSONObject) messages.get(i);
                smsList.add(mSubParser.parse(message));
            }
            // An empty array sets an empty list, while a missing "messages" key leaves the list
            // unset.
            smsListData.setSMSList(smsList);
        }

        return smsListData;
    }
}
