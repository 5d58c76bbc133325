/*
 * Parses a page of callback records into a CallBackListData built with the current offset. It
 * reads count when present and passes each element of calls to a shared CallbackHistoryParser.
 */
package com.almenix.mightycall.parsers.json;

import com.almenix.mightycall.models.types.CallBackListData;
import com.almenix.mightycall.models.types.CallbackHistory;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CallbackListParser extends AbstractParser<CallBackListData> {
	private static final CallbackHistoryParser subParser=new CallbackHistoryParser();
	/**
	 * Read at each parse, so a setOffset call changes the offset of every later result but not of
	 * results already built.
	 */
	private int offset;
	
	public CallbackListParser(int offset) {
		this.offset=offset;
	}
	
	@Override
	public CallBackListData parse(JSONObject object) throws JSONException {
		CallBackListData result = new CallBackListData(this.offset);
		ArrayList<CallbackHistory> callBackList = new ArrayList<CallbackHistory>();
		
        if(object.has("count")){
        	result.setCount(object.getInt("count"));
        }
         
        if (object.has("calls")) {
        	// The cast throws ClassCastException if calls is not an array. callbackList is set
        	// only when calls is present.
        	JSONArray calls=(JSONArray)object.get("calls");
            int length = calls.length();
             
            for (int i = 0; i < length; i++) {
            	JSONObject rset = (JSONObject)calls.get(i);
            	CallbackHistory data = subParser.parse(rset); 
            	callBackList.add(data);
			}
            
            result.setCallbackList(callBackList);
        }
        
		return result;
	}
	
	public void setOffset(int offset){
		this.offset=offset;
	}
}
