/*
 * Parses a page of the call list: the total "count" and each object in the "calls" array, passed
 * in order to the shared CallDataParser. The offset given to the constructor is handed to the
 * CallListData so the page knows where it starts.
 */
package com.almenix.mightycall.network.json;

import com.almenix.mightycall.models.types.CallData;
import com.almenix.mightycall.models.types.CallListData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * CallListParser JSON parser
 */
public class CallListParser extends AbstractParser<CallListData> {

    /**
     * Fixed at construction; each parse call creates a new CallListData with this same offset.
     */
    private final int mOffset;

    /**
     * CallDataParser is used to parse json from array
     */
    private static final CallDataParser mSubParser = new CallDataParser();

    /**
     * The offset is stored only; this parser does not check its range.
     */
    public CallListParser(final int offset) {
        mOffset = offset;
    }

    @Override
    public CallListData parse(JSONObject json) throws JSONException {

        final CallListData mCallList = new CallListData(mOffset);
        final ArrayList<CallData> mCallsList = new ArrayList<CallData>();

        if (json.has("count")) {
            mCallList.setCount(json.getInt("count"));
        }

        if (json.has("calls")) {
            // The list is set only when "calls" exists; otherwise setCallsList is never called and
            // the result keeps its default. A non-array value fails the cast.
            final JSONArray arrayItems = (JSONArray)json.get("calls");
            final int arraySize = arrayItems.length();

            for (int i = 0; i < arraySize; ++i) {
                final JSONObject arrayItem = (JSONObject)arrayItems.get(i);
                mCallsList.add(mSubParser.parse(arrayItem));
            }
            mCallList.setCallsList(mCallsList);
        }
        return mCallList;
    }
}
