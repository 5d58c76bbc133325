/*
 * Parses a page of calls into a CallListData built with the offset given at construction. It reads
 * count when present and passes each element of calls to a shared CallDataParser.
 */
package com.almenix.mightycall.parsers.json;

import com.almenix.mightycall.models.types.CallData;
import com.almenix.mightycall.models.types.CallListData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CallListParser extends AbstractParser<CallListData> {
	/**
	 * One static instance serves every CallListParser. CallDataParser has no fields, so sharing it
	 * carries no state from one parse to the next.
	 */
	private static final CallDataParser mSubParser = new CallDataParser();
	private int mOffset;
	
	public CallListParser(int offset) {
		mOffset = offset;
	}
	
	@Override
	public CallListData parse(JSONObject object) throws JSONException {
		CallListData result = new CallListData(mOffset);
		ArrayList<CallData> callsList = new ArrayList<CallData>();
		
        if(object.has("count")){
        	result.setCount(object.getInt("count"));
        }
         
        if (object.has("calls")) {
        	JSONArray calls = (JSONArray)object.get("calls");
            int length = calls.length();
             
            for (int i = 0; i < length; i++) {
            	JSONObject rset = (JSONObject)calls.get(i);
            	CallData data = mSubParser.parse(rset); 
            	callsList.add(data);
			}
            
            // Set only when calls is present. Without that key, the list of CallListData is left
            // untouched by this parser.
            result.setCallsList(callsList);
        }
        
		return result;
	}
}
