/*
 * Parses one call record into a CallData, copying each known field when its key is present. The
 * parties field holds a JSON array as text, and setParties parses it and folds it into a list of
 * Participant values, merging repeated entries for the same user. The parser has no fields, and
 * CallListParser calls it once for each element of its calls array.
 */
package com.almenix.mightycall.parsers.json;

import com.almenix.mightycall.models.types.CallData;
import com.almenix.mightycall.models.types.Participant;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CallDataParser extends AbstractParser<CallData> {
	@Override
	public CallData parse(JSONObject object) throws JSONException
	{
		CallData data = new CallData();
		
		if(object.has("id"))
			data.setId(object.getString("id"));
		
		if(object.has("caller"))
			data.setCaller(object.getString("caller"));
		
		if(object.has("connectingto"))
			data.setConnectingto(object.getString("connectingto"));
		
		if(object.has("direction"))
			data.setDirection(object.getString("direction"));
		
		if(object.has("started"))
			data.setStarted(object.getLong("started"));

		if(object.has("duration"))
			data.setDuration(object.getString("duration"));	
		
		if(object.has("status"))
			data.setStatus(object.getString("status"));

		if(object.has("callrecordinglink"))
			data.setCallrecordinglink(object.getString("callrecordinglink"));
		
		if(object.has("actionNumber")){
			data.setActionNumber(object.getString("actionNumber"));
		}
		
		if(object.has("actionGuid")){	
			// An empty actionGuid is skipped. accessPoint below is skipped when it reads as null
			// in any letter case.
			if( (object.getString("actionGuid")!=null) && (object.getString("actionGuid").length()>0))
				data.setActionGuid(object.getString("actionGuid"));
		}
		
		if(object.has("accessPoint")&&!"null".equalsIgnoreCase(object.getString("accessPoint"))){
			data.setAccessPoint(object.getString("accessPoint"));
		}
			
		// Always set, so the result carries an empty list when parties is missing or is exactly
		// the lowercase text null.
		ArrayList<Participant> parties = new ArrayList<Participant>();
		
		if(object.has("parties")){
			String xmlParties = object.getString("parties");
			if (!xmlParties.equals("null"))
				setParties(parties,xmlParties);
		}
		
		data.setParties(parties);
		
		return data;
	}

	private void setParties(ArrayList<Participant> parties,String xmlParties) throws JSONException {
		// The text is parsed again as a JSON array. Malformed text throws JSONException out of
		// parse.
		JSONArray jParties = new JSONArray(xmlParties);
		
		for (int i = 0; i < jParties.length(); i++) {
			JSONObject el = jParties.getJSONObject(i);
			
			Participant item = new Participant();
			
			if(el.has("callStatus")){
		        try
		        {
		        	// A callStatus or direction that is not an int is ignored, and the participant
		        	// keeps its default.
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
			// Only user entries already in the list are compared, and the loop does not stop at a
			// match. A matching user id, ignoring case, raises the count from 0 to 2 or by one
			// after that, and a call status of 1 on the newcomer is copied onto the kept entry. A
			// matching phone alone only drops the newcomer. Example: three entries with UserId u7
			// yield one participant with count 3.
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
			}		}
	}	
}
