/*
 * Turns one activity JSON object, either bare or wrapped under an "activity" key, into an
 * ActivityM. parse unwraps the wrapper and hands the object to parseInternal, which copies each
 * known key onto the model only when it is present and maps the type and state strings to integer
 * codes. It delegates nested data: the callback object goes to parseCallBackData, and the notes
 * and messages arrays go to setNotes and setMessages, which append into lists that parseInternal
 * creates and then attaches. A JSONException from a required conversion aborts the whole parse,
 * while some per-item date and attachment errors are swallowed so the item is still kept.
 */
package com.almenix.mightycall.network.json;

import com.almenix.mightycall.models.types.ActivityM;
import com.almenix.mightycall.models.types.CallbackData;
import com.almenix.mightycall.models.types.Message;
import com.almenix.mightycall.models.types.Note;
import com.almenix.mightycall.models.types.User;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parser for parsing the activity items
 */
public class ActivityParser extends AbstractParser<ActivityM> {
	
	/**
	 * These keys are read from the nested callback object and its Users entries and use
	 * capitalised names, unlike the lowercase activity keys below; JSON key lookups are
	 * case-sensitive, so the two groups cannot be swapped.
	 */
	private static final String CALL_TIME = "CallTime";
	private static final String IP_ADRESS = "Ip";
	private static final String WIDGET_NAME = "WidgetName";
	private static final String WIDGET_ID = "WidgetId";
	private static final String USER_GUID = "Guid";
	private static final String USER_NAME = "Name";
	private static final String USERS = "Users";
	
	private static final String ACTIVITY 					= "activity";
	private static final String ACTIVITY_CAN_BE_GRABBED 	= "canbegrabbed";
	private static final String CREATED 					= "created";
	private static final String UPDATED 					= "updated";
	private static final String TYPE 						= "type";
	private static final String TYPE_EMAILME 				= "emailme";
	private static final String TYPE_CALLME 				= "callme";
	private static final String TYPE_MISSEDCALL 			= "missedcall";
	private static final String TYPE_VOICEMAIL 				= "voicemail";
	private static final String TYPE_FOLLOWUP 				= "emailfollowup";
	private static final String TYPE_ACTIONITEM 			= "actionitem";
	private static final String TYPE_TWITTERMENTION			= "twittermention";
	private static final String TYPE_TWITTERDM				= "twitterdirectmessage";
	private static final String TYPE_FBCONVERSATION			= "facebookconversation";
	private static final String TYPE_FBPOST					= "facebookpost";
	private static final String TYPE_SMS_THREAD		         = "smsthread";
	private static final String STATE_NEW 					= "new";
	private static final String STATE_ASSIGNED 				= "assigned";
	private static final String STATE_CLOSED 				= "closed";
	private static final String STATE 						= "state";
	private static final String RNUMBER 					= "rnumber";
	private static final String BNUMBER 					= "bnumber";
	private static final String REMAIL 						= "remail";
	private static final String AGE 						= "age";
	private static final String ACTIVITY_ID 				= "activityid";
	private static final String ATTACHMENTS 				= "attachments";
	private static final String RNAME 						= "rname";
	private static final String RMESSAGE 					= "rmessage";
	private static final String VMLINK 						= "vmlink";
	private static final String VMDURATION 					= "vmduration";
	private static final String ASSIGNED_TO 				= "assignedto";
	private static final String NOTES 						= "notes";
	private static final String MESSAGES 					= "messages";
	/**
	 * Several keys share the same text (created, updated, attachments) because they are looked up
	 * on different objects: the activity, each message and each note.
	 */
	private static final String MESSAGES_CREATED 			= "created";
	private static final String MESSAGES_UPDATED 			= "updated";
	private static final String MESSAGES_SENDER_ID 			= "senderid";
	private static final String MESSAGES_SENDER_NAME 		= "sendername";
	private static final String MESSAGES_EXT_MESSAGE_ID 	= "extmessageid";
	private static final String MESSAGES_MESSAGE 			= "message";	
	private static final String MESSAGES_MSG_TYPE 			= "msgtype";	
	private static final String MESSAGES_SENDER_LOGIN 		= "senderlogin";
	private static final String MESSAGES_RECIPIENT_ID 		= "recipientid";
	private static final String MESSAGES_IS_DELETED			= "isdeleted";
	private static final String MESSAGES_IS_READ 			= "isread";	
	private static final String MESSAGES_ATTACHMENTS 		= "attachments";
	private static final String NOTES_CREATED 				= "created";
	private static final String NOTES_LOGIN 				= "login";
	private static final String NOTES_NOTE 					= "note";
	private static final String NOTES_ISAUTONOTE 			= "isautonote";
	private static final String NOTES_COUNT					= "notescount";
	private static final String EXTERNALMSGID 				= "externalmsgid";
	private static final String FACEBOOKPAGEID 				= "facebookpageid";
	/**
	 * Text compared against string values so that a literal null is treated as absent; the
	 * callback and actionGuid checks ignore case, while the other checks match it exactly.
	 */
	private static final String NULL_VALUE					= "null";
	private static final String ACTION_GUID				    = "actionGuid";
	private static final String CALLBACK                    = "callback";
	

	@Override
	public ActivityM parse(JSONObject json) throws JSONException {
		// Accepts both a response that wraps the activity under "activity" and the activity object
		// itself; only one level is unwrapped.
		if (json.has(ACTIVITY)) {
			json = json.getJSONObject(ACTIVITY);
		}
		return parseInternal(json);
	}

    /**
     * Builds the CallbackData for an activity's callback object; each field stays unset when its
     * key is missing or its text is null in any letter case, and a CallbackData is returned even
     * if no key matches.
     */
    private CallbackData parseCallBackData (JSONObject json) throws JSONException{
        CallbackData data = new CallbackData();
        if ((json.has(WIDGET_NAME)) && !json.getString(WIDGET_NAME).equalsIgnoreCase(NULL_VALUE)){
            data.setWidgetName(json.getString(WIDGET_NAME));
        }
        if ((json.has(WIDGET_ID)) && !json.getString(WIDGET_ID).equalsIgnoreCase(NULL_VALUE)){
            data.setWidgetId(json.getString(WIDGET_ID));
        }
        if ((json.has(IP_ADRESS)) && !json.getString(IP_ADRESS).equalsIgnoreCase(NULL_VALUE)){
            data.setIpAdress(json.getString(IP_ADRESS));
        }
        if (json.has(CALL_TIME)){
            String callDate = json.getString (CALL_TIME);
            if (!callDate.equalsIgnoreCase(NULL_VALUE) && (callDate != null) && (callDate.length() > 0)){
                try {
                    // CallTime may arrive as epoch milliseconds, either as a number or as numeric
                    // text, which getLong accepts directly; any other text makes getLong throw and
                    // falls through to the wrapped format below.
                    data.setCallTime(new Date(json.getLong(CALL_TIME)));
                } catch (JSONException e) {
                    // Fall back to the "/Date(millis)/" format
                    if (callDate.startsWith("/Date(")){
                        try {
                            // Takes the digits between the 6-character prefix and the closing
                            // ")/", e.g. "/Date(1500000000000)/" gives substring(6, 19) =
                            // "1500000000000"; text that is not a plain long makes parseLong
                            // throw, and the call time stays unset after the stack trace is
                            // printed.
                            String timeStr = callDate.substring(6, callDate.indexOf(")/"));
                            data.setCallTime(new Date(Long.parseLong(timeStr)));
                        } catch (NumberFormatException ex) {
                            ex.printStackTrace();
                        }

                    }
                }
            }
        }
        // Each entry becomes one User in array order. A Guid takes precedence, and Name is used as
        // the first name only when no Guid key exists, so an entry with both keeps just the Guid,
        // and one with neither still adds an empty User.
        if ((json.has(USERS)) && !json.getString(USERS).equalsIgnoreCase(NULL_VALUE)){
            ArrayList <User> resultUsers = new ArrayList<User>();
            JSONArray users = json.getJSONArray(USERS);
            for (int p=0; p<users.length();p++){
                JSONObject responseObject = users.getJSONObject(p);
                User user = new User ();
                if (responseObject.has(USER_GUID)){
                    user.setUserGuid(responseObject.getString(USER_GUID));
                } else if (responseObject.has(USER_NAME)){
                    user.setFirstName(responseObject.getString(USER_NAME));
                }
                resultUsers.add(user);
            }
            data.setUsers(resultUsers);
        }
        return data;
    }

	/**
	 * Reads a bare activity object. Notes and messages start as empty lists and are always
	 * attached, so callers get empty lists rather than nothing when those keys are absent or null.
	 */
	private ActivityM parseInternal(JSONObject parent) throws JSONException {

		ActivityM activity = new ActivityM();
		ArrayList<Note> notes = new ArrayList<Note>();
        ArrayList<Message> messages = new ArrayList<Message>();
        if (parent.has(ACTIVITY_ID)) {
			activity.setActivityId(parent.getString(ACTIVITY_ID));
		}
		if (parent.has(ACTIVITY_CAN_BE_GRABBED)) {
			activity.setCanbegrabbed(parent.getBoolean(ACTIVITY_CAN_BE_GRABBED));
		}

		if (parent.has(CREATED)) {
			activity.setCreated(parent.getLong(CREATED));
		}
        if ((parent.has(ACTION_GUID)) && !parent.getString(ACTION_GUID).equalsIgnoreCase(NULL_VALUE)){
            activity.setActionGuid(parent.getString(ACTION_GUID));
        }
        // The callback value is first read as text only to rule out null; a present value whose
        // text is not null must be a JSON object, or getJSONObject throws.
        if ((parent.has(CALLBACK)) && !parent.getString(CALLBACK).equalsIgnoreCase(NULL_VALUE)){
            JSONObject callbackDataJSON = parent.getJSONObject(CALLBACK);
            activity.setCallback(parseCallBackData(callbackDataJSON));
        }
		if (parent.has(UPDATED)) {
			activity.setUpdated(parent.getLong(UPDATED));
		}
		if (parent.has(TYPE)) {
			String value = parent.getString(TYPE);
			if (!value.equals(NULL_VALUE)) {
				// Type codes: emailme 0, callme 1, missedcall 2, voicemail 3, actionitem 4,
				// emailfollowup 5, twittermention 6, twitterdirectmessage 7, facebookconversation
				// 8, facebookpost 9, smsthread 10. Matching is exact and case-sensitive, so
				// "CallMe" or any unknown type stores -1.
				int type = -1;
                switch (value) {
                    case TYPE_CALLME:
                        type = 1;
                        break;
                    case TYPE_EMAILME:
                        type = 0;
                        break;
                    case TYPE_MISSEDCALL:
                        type = 2;
                        break;
                    case TYPE_VOICEMAIL:
                        type = 3;
                        break;
                    case TYPE_ACTIONITEM:
                        type = 4;
                        break;
                    case TYPE_FOLLOWUP:
                        type = 5;
                        break;
                    case TYPE_TWITTERMENTION:
                        type = 6;
                        break;
                    case TYPE_TWITTERDM:
                        type = 7;
                        break;
                    case TYPE_FBCONVERSATION:
                        type = 8;
                        break;
                    case TYPE_FBPOST:
                        type = 9;
                        break;
                    case TYPE_SMS_THREAD:
                        type = 10;
                        break;
                }
				activity.setType(type);
			}
		}
		if (parent.has(STATE)) {
			String value = parent.getString(STATE);
			if (!value.equals(NULL_VALUE)) {
				// State codes: assigned 1, new 2, closed 3; any other text, including case
				// variants such as "New", stores 0.
				int state = 0;
                switch (value) {
                    case STATE_NEW:
                        state = 2;
                        break;
                    case STATE_ASSIGNED:
                        state = 1;
                        break;
                    case STATE_CLOSED:
                        state = 3;
                        break;
                }
				activity.setState(state);
			}
		}
		if (parent.has(RNUMBER)) {
			String value = parent.getString(RNUMBER);
			if (!value.equals(NULL_VALUE)) {
				activity.setRNumber(value);
			}
		}
        if (parent.has(BNUMBER)) {
            String value = parent.getString(BNUMBER);
            if (!value.equals(NULL_VALUE)) {
                activity.setBNumber(value);
            }
        }
        if (parent.has(RNUMBER)) {
            String value = parent.getString(RNUMBER);
            if (!value.equals(NULL_VALUE)) {
                activity.setRNumber(value);
            }
        }
        if (parent.has(REMAIL)) {
			String value = parent.getString(REMAIL);
			if (!value.equals(NULL_VALUE)) {
				activity.setREmail(value);
			}
		}
		if (parent.has(EXTERNALMSGID)) {
			String value = parent.getString(EXTERNALMSGID);
			if (!value.equals(NULL_VALUE)) {
				activity.setExternalMsgId(value);
			}
		}
		if (parent.has(FACEBOOKPAGEID)) {
			String value = parent.getString(FACEBOOKPAGEID);
			if (!value.equals(NULL_VALUE)) {
				activity.setFacebookPageId(value);
			}
		}
		if (parent.has(AGE)) {
			String value = parent.getString(AGE);
			if (!value.equals(NULL_VALUE)) {
				activity.setAge(value);
			}
		}

		// Attachments are a list of link strings, and each element must be a string because it is
		// cast directly; an empty array leaves the activity's attachments unset rather than
		// setting an empty list.
		if (parent.has(ATTACHMENTS)){
			JSONArray array = parent.getJSONArray(ATTACHMENTS);
			if (array!=null && array.length()>0){
				ArrayList<String> attachments = new ArrayList<String>();
				for (int i=0;i<array.length();i++){
					String link = (String) array.get(i);
					attachments.add(link);
				}
				activity.setAttachments(attachments);
			}
		}
		
		if (parent.has(RNAME)) {
			String value = parent.getString(RNAME);
			if (!value.equals(NULL_VALUE)) {
				activity.setRName(value);
			}
		}
		if (parent.has(RMESSAGE)) {
			String value = parent.getString(RMESSAGE);
			if (!value.equals(NULL_VALUE)) {
				activity.setRMessage(value);
			}
		}
		if (parent.has(VMLINK)) {
			String value = parent.getString(VMLINK);
			if (!value.equals(NULL_VALUE)) {
				activity.setVMLink(value);
			}
		}
		// VMDuration has no null check, so when present it must be a number or numeric text; a
		// JSON null here makes getInt throw.
		if (parent.has(VMDURATION)) {
			activity.setVMDuration(parent.getInt(VMDURATION));
		}
		if (parent.has(ASSIGNED_TO)) {
			String value = parent.getString(ASSIGNED_TO);
			if (!value.equals(NULL_VALUE)) {
				activity.setAssignedTo(value);
			}
		}
		// Notes and messages are read as text and reparsed into arrays by setNotes and
		// setMessages, which append to the lists created at the top of this method.
		if (parent.has(NOTES)) {
			String value = parent.getString(NOTES);
			if (!value.equals(NULL_VALUE)) {
				setNotes(notes, value);
			}
		}
        if (parent.has(MESSAGES)) {
			String value = parent.getString(MESSAGES);
			if (!value.equals(NULL_VALUE)) {
				setMessages(messages, value);
			}
		}
		activity.setMessages(messages);
		activity.setNotes(notes);
		// A server-provided notescount wins; otherwise the count leaves out auto notes, e.g. 5
		// parsed notes of which 2 are auto give 3.
		if (parent.has(NOTES_COUNT)) {
			activity.setNotesCount(parent.getInt(NOTES_COUNT));
		}
		else{
			// Count only notes that are not auto-generated
			int countWithoutAuto = 0;
			for (Note note:notes){
				if (note.isAutoNote()){
					countWithoutAuto++;
				}
			}
			activity.setNotesCount(notes.size()-countWithoutAuto);
		}
		return activity;
	}
	
	/**
	 * Parses data as a JSON array and appends one Message per element, in order, to messages.
	 * Every element must be an object, or getJSONObject throws and the rest of the activity parse
	 * stops; each message is added even when some of its fields could not be read.
	 */
	private void setMessages(List<Message> messages, String data) throws JSONException{

		JSONArray array = new JSONArray(data);

		for (int i = 0; i < array.length(); i++) {
			JSONObject jsonObject = array.getJSONObject(i);
			Message message = new Message();
			if (jsonObject.has(MESSAGES_CREATED)) {
				// A created or updated value that is not a number is silently ignored and leaves
				// that time unset.
				try{
					message.setCreated(jsonObject.getLong(MESSAGES_CREATED));
				}catch(Exception e){					
				}
			}
			if (jsonObject.has(MESSAGES_UPDATED)) {
				try{
					message.setUpdated(jsonObject.getLong(MESSAGES_UPDATED));
				}catch(Exception e){					
				}
			}
			if (jsonObject.has(MESSAGES_SENDER_ID)) {
				String val = jsonObject.getString(MESSAGES_SENDER_ID);
				if (!val.equals(NULL_VALUE))
					message.setSenderId(val);
			}
			if (jsonObject.has(MESSAGES_SENDER_NAME)) {
				String val = jsonObject.getString(MESSAGES_SENDER_NAME);
				if (!val.equals(NULL_VALUE))
					message.setSenderName(val);
			}
			if (jsonObject.has(MESSAGES_EXT_MESSAGE_ID)) {
				String val = jsonObject.getString(MESSAGES_EXT_MESSAGE_ID);
				if (!val.equals(NULL_VALUE))
					message.setExtMessageId(val);
			}
			if (jsonObject.has(MESSAGES_MESSAGE)) {
				String val = jsonObject.getString(MESSAGES_MESSAGE);
				if (!val.equals(NULL_VALUE))
					message.setMessage(val);
			}
			if (jsonObject.has(MESSAGES_SENDER_LOGIN)) {
				String val = jsonObject.getString(MESSAGES_SENDER_LOGIN);
				if (!val.equals(NULL_VALUE))
					message.setSenderLogin(val);
			}
			if (jsonObject.has(MESSAGES_RECIPIENT_ID)) {
				String val = jsonObject.getString(MESSAGES_RECIPIENT_ID);
				if (!val.equals(NULL_VALUE))
					message.setRecipientid(val);
			}
			if (jsonObject.has(MESSAGES_MSG_TYPE)) {
				String val = jsonObject.getString(MESSAGES_MSG_TYPE);
				if (!val.equals(NULL_VALUE))
					message.setMsgtype(val);
			}
			// isdeleted and isread become true only for the text true in any case; other text such
			// as 1 or yes sets them to false.
			if (jsonObject.has(MESSAGES_IS_DELETED)) {
				String val = jsonObject.getString(MESSAGES_IS_DELETED);
				if (!val.equals(NULL_VALUE))
					message.setDeleted("true".equalsIgnoreCase(val));
			}
			if (jsonObject.has(MESSAGES_IS_READ)) {
				String val = jsonObject.getString(MESSAGES_IS_READ);
				if (!val.equals(NULL_VALUE))
					message.setRead("true".equalsIgnoreCase(val));
			}
			if (jsonObject.has(MESSAGES_ATTACHMENTS)) {
				// Attachment errors are printed and only drop this message's attachments; as with
				// the activity, an empty array leaves them unset.
				try {
					JSONArray array2 = jsonObject.getJSONArray(MESSAGES_ATTACHMENTS);
					if (array2 != null && array2.length() > 0) {
						ArrayList<String> attachments = new ArrayList<String>();
						for (int j = 0; j < array2.length(); j++) {
							String link = (String) array2.get(j);
							attachments.add(link);
						}
						message.setAttachments(attachments);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			messages.add(message);
		}
	}
	
	/**
	 * Parses data as a JSON array and appends one Note per element, in order; an unreadable
	 * created value is ignored as in setMessages, and a non-object element throws.
	 */
	private void setNotes(List<Note> notes, String data) throws JSONException{
		JSONArray array = new JSONArray(data);
		for (int i = 0; i < array.length(); i++) {
			JSONObject jsonObject = array.getJSONObject(i);
			Note note = new Note();
			if (jsonObject.has(NOTES_CREATED)) {
				try{
					note.setCreated(jsonObject.getLong(NOTES_CREATED));
				}catch(Exception e){					
				}
			}
			if (jsonObject.has(NOTES_LOGIN)) {
				String val = jsonObject.getString(NOTES_LOGIN);
				if (!val.equals(NULL_VALUE))
					note.setLogin(val);
			}
			if (jsonObject.has(NOTES_NOTE)) {
				String val = jsonObject.getString(NOTES_NOTE);
				if (!val.equals(NULL_VALUE))
					note.setNote(val);
			}
			if (jsonObject.has(NOTES_ISAUTONOTE)) {
				String val = jsonObject.getString(NOTES_ISAUTONOTE);
				// isautonote is trimmed before comparison, so " TRUE " counts as true; empty text
				// leaves the flag unset, and any other text sets it to false.
				if (val!=null && val.length()>0 && !val.equals(NULL_VALUE))
					note.setAutoNote(val.trim().equalsIgnoreCase("true"));
			}
			notes.add(note);
		}
	}

}
