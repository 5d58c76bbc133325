/*
 * Parses a page of callback history: the total "count" and each object in the "calls" array,
 * passed in order to a shared CallbackHistoryParser. The current offset is copied into each new
 * CallBackListData when parse runs.
 */
package com.almenix.mightycall.network.json;

import com.almenix.mightycall.models.types.CallBackListData;
import com.almenix.mightycall.models.types.CallbackHistory;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CallbackListParser extends AbstractParser<CallBackListData> {

    /**
     * Unlike the other list parsers, this offset can change after construction through setOffset.
     */
    private int offset;

    public CallbackListParser(final int offset) {
        this.offset = offset;
    }

    /**
     * Affects only later parse calls; results already returned keep the offset they were built
     * with.
     */
    public void setOffset(int offset) {
        this.offset = offset;
    }

    //CallbackHistoryParser is used to parse json from array
    private static final CallbackHistoryParser subParser = new CallbackHistoryParser();

    @Override
    public CallBackListData parse(JSONObject json) throws JSONException {

        final CallBackListData mCallBackList = new CallBackListData(offset);
        final ArrayList<CallbackHistory> mCallsList = new ArrayList<>();

        if (json.has("count")) {
            mCallBackList.setCount(json.getInt("count"));
        }

        if (json.has("calls")) {
            // When "calls" is absent, setCallbackList is never called; a value that is not an
            // array fails the cast.
            final JSONArray arrayItems = (JSONArray)json.get("calls");

            for (int i = 0, arraySize = arrayItems.length(); i < arraySize; ++i) {
                final JSONObject arrayItem = (JSONObject)arrayItems.get(i);
                mCallsList.add(subParser.parse(arrayItem));
            }

            mCallBackList.setCallbackList(mCallsList);
        }
        return mCallBackList;
    }
}
