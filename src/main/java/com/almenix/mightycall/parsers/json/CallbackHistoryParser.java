/*
 * Parses one callback record into a CallbackHistory. String fields are copied when present unless
 * they read as the text null, and status and started are read as numbers. The parties text is
 * parsed as a JSON array and folded into Participant values, with the same merging of repeated
 * users as CallDataParser. CallbackListParser calls it once for each element of its calls array.
 */
package com.almenix.mightycall.parsers.json;

import com.almenix.mightycall.models.types.CallbackHistory;
import com.almenix.mightycall.models.types.Participant;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CallbackHistoryParser extends AbstractParser<CallbackHistory>{
	
	@Override
	public CallbackHistory parse(JSONObject object) throws JSONException {
		CallbackHistory history = new CallbackHistory();
		
		// Each string is read once and compared case-insensitively with null, so NULL or Null are
		// skipped too. The widget value is stored as the widget name.
		if (object.has("clientNumber")) {
            String clientNumber = object.getString("clientNumber");

            if (!"null".equalsIgnoreCase(clientNumber))
            	history.setClientNumber(clientNumber);
        }

        if (object.has("clientIp")) {
            String clientIp = object.getString("clientIp");

            if (!"null".equalsIgnoreCase(clientIp))
            	history.setClientIp(clientIp);
        }

        if (object.has("businessNumber")) {
            String businessNumber = object.getString("businessNumber");

            if (!"null".equalsIgnoreCase(businessNumber))
            	history.setBusinessNumber(businessNumber);
        }

        if (object.has("widget")) {
            String widget = object.getString("widget");

            if (!"null".equalsIgnoreCase(widget))
            	history.setWidgetName(widget);
        }

        // status and started have no null check, so a JSON null or non-numeric value makes getInt
        // or getLong throw and ends the whole parse.
        if (object.has("status"))
        	history.setStatus(object.getInt("status"));

        if (object.has("duration")) {
            String duration = object.getString("duration");

            if (!"null".equalsIgnoreCase(duration))
            	history.setDuration(duration);
        }

        if (object.has("callrecordinglink")) {
            String callrecordinglink = object.getString("callrecordinglink");

            if (!"null".equalsIgnoreCase(callrecordinglink))
            	history.setCallrecordinglink(callrecordinglink);
        }

        if (object.has("users")) {
            String users = object.getString("users");

            if (!"null".equalsIgnoreCase(users))
            	history.setUsers(users);
        }

        if (object.has("started"))
        	history.setStarted(object.getLong("started"));

        
        // Always set, and empty when parties is missing or is exactly the lowercase text null.
        // Unlike the string fields above, this check is case-sensitive.
        ArrayList<Participant> parties = new ArrayList<Participant>();
		
		if(object.has("parties")){
			String xmlParties = object.getString("parties");
			if (!xmlParties.equals("null"))
				setParties(parties,xmlParties);
		}

		history.setParties(parties);
		return history;
	}
	
	private void setParties(ArrayList<Participant> parties,String xmlParties) throws JSONException {
		// Malformed parties text throws JSONException, which propagates out of parse.
		JSONArray jParties = new JSONArray(xmlParties);

		for (int i = 0; i < jParties.length(); i++) {
			JSONObject el = jParties.getJSONObject(i);

			Participant item = new Participant();
			if(el.has("callStatus")){
		        try
		        {
		        	// A callStatus or direction that is not an int is swallowed, and the
		        	// participant keeps its default.
		        	item.setCallStatus(el.getInt("callStatus"));
		        }
		        catch (Exception e)
		        {
		        }
			}

			if(el.has("direction")){
			    try
			    {
			    	item.setDirection(el.getInt("direction"));
			    }
			    catch (Exception e)
			    {
			    }
			}

			if(el.has("phoneName"))
			{
				JSONObject phoneNameT=(JSONObject) el.get("phoneName");
	
				if(phoneNameT.has("Phone"))
					item.setPhone(phoneNameT.getString("Phone"));
	
				if(phoneNameT.has("Name"))
					item.setName(phoneNameT.getString("Name"));
	
				if(phoneNameT.has("IsUser"))
					item.setUser(phoneNameT.getBoolean("IsUser"));
	
				if(phoneNameT.has("UserId"))	
					item.setCallUserId(phoneNameT.getString("UserId"));
			}

			// A participant already listed as a user is not added again
			boolean isExist = false;
			// Every user entry already in the list is checked. With the same user id, ignoring
			// case, the count goes from 0 to 2 and then up by one each time, and a call status of
			// 1 on the newcomer is copied over. With a different user id but the same phone, the
			// newcomer is dropped and the count is not changed.
			for (Participant user : parties) {
				if (user.isUser())
					if (user.getCallUserId().equalsIgnoreCase(item.getCallUserId()))
					{
						user.setCount(user.getCount()==0 ? 2 : user.getCount()+1);
						if(item.getCallStatus()==1)
							user.setCallStatus(1);
						isExist=true;
					}
					else if (user.getPhone().equalsIgnoreCase(item.getPhone()))
					{
						isExist=true;
					}							
			}

			if (!isExist)
			{
				parties.add(item);
			}		
		}

	}
}
