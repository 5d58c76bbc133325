/*
 * Reads a blacklist response into a BlackList: the result code is stored whenever it is present,
 * and the phone numbers are read, as strings in array order, only when that code is 200.
 */
package com.almenix.mightycall.network.json;

import com.almenix.mightycall.models.types.BlackList;
import com.almenix.mightycall.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlackListParser extends AbstractParser <BlackList>
{
    private static final String RESULT = "result";
    private static final String PHONES = "phones";

    @Override
    public BlackList parse(JSONObject json) throws JSONException {
        Log.d("JSON", json.toString());
        BlackList mBlackList = new BlackList();

        ArrayList<String> list = new ArrayList<>();
        if (json.has(RESULT)) {
            int result = json.getInt(RESULT);
            mBlackList.setResult(result);
            // For any other code, or when "phones" is absent, setPhones is never called, so the
            // phone list keeps BlackList's default.
            if (result == 200 && json.has(PHONES)) {
                JSONArray jsonArray = json.getJSONArray(PHONES);
                for (int i = 0; i < jsonArray.length(); i++) {
                    list.add(jsonArray.getString(i));
                }
                mBlackList.setResult(result);
                mBlackList.setPhones(list);
            }
        }
        return mBlackList;
    }
}
