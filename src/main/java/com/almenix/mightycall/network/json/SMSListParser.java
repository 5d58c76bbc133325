/*
 * Parses a page of SMS messages: the total "count" and each object in the "messages" array, passed
 * in order to a shared SMSParser. The offset fixed at construction is handed to every SMSListData
 * it builds.
 */
package com.almenix.mightycall.network.json;

import com.almenix.mightycall.models.types.SMSData;
import com.almenix.mightycall.models.types.SMSListData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SMSListParser JSON parser
 */
public class SMSListParser extends AbstractParser<SMSListData> {

    /**
     * Final; a different offset needs a new parser.
     */
    private final int mOffset;

    /**
     * SMSParser is used to parse json from array
     */
    private static final SMSParser mSubParser = new SMSParser();

    public SMSListParser(final int offset) {
        mOffset = offset;
    }

    @Override
    public SMSListData parse(JSONObject json) throws JSONException {

        final SMSListData mSMSList = new SMSListData(mOffset);
        final ArrayList<SMSData> mMessageLList = new ArrayList<SMSData>();

        if (json.has("count")) {
            mSMSList.setCount(json.getInt("count"));
        }

        if (json.has("messages")) {
            // The list is set only when "messages" exists; a value that is not an array, or
            // elements that are not objects, fail the casts.
            final JSONArray arrayItems = (JSONArray)json.get("messages");
            final int arraySize = arrayItems.length();

            for (int i = 0; i < arraySize; ++i) {
                final JSONObject arrayItem = (JSONObject)arrayItems.get(i);
                mMessageLList.add(mSubParser.parse(arrayItem));
            }
            mSMSList.setSMSList(mMessageLList);
        }
        return mSMSList;
    }
}
