/*
 * Reads a blocked-phones response. The result code is stored whenever it is present, and the phone
 * list is filled only when that code is 200 and a phones array is present.
 */
package com.almenix.mightycall.parsers.json;

import android.util.Log;

import com.almenix.mightycall.models.types.BlackList;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlackListParser extends AbstractParser<BlackList> {
    private static final String RESULT="result";
    private static final String PHONES="phones";
    @Override
    public BlackList parse(JSONObject object) throws JSONException {
        // Logs the whole response at debug level under the tag JSON before parsing.
        Log.d("JSON",object.toString());
        BlackList blackList = new BlackList();
        ArrayList<String> allPhone = new ArrayList<String>();

        if (object.has(RESULT)) {
            int result =object.getInt(RESULT);
            blackList.setResult(result);
            // Any other code, or a missing phones key, leaves the phones of the BlackList
            // untouched by this parser.
            if (result==200){
                if(object.has(PHONES)){
                    JSONArray phones =  object.getJSONArray(PHONES);
                        for(int i =0 ;i<phones.length();i++){
                            allPhone.add(phones.getString(i));
                        }
                    blackList.setResult(result);
                    blackList.setPhones(allPhone);
                }
            }
        }

        return blackList;

    }
}
