/*
 * Maps one activity JSON object onto an ActivityM. parse accepts either the object itself or a
 * wrapper that holds it under an activity key. parseInternal then copies fields one at a time,
 * skipping absent keys and, for most string fields, the literal text null. The type and state
 * strings become integer codes. A nested callback object goes through parseCallBackData. The notes
 * and messages fields are read as text and re-parsed as JSON arrays by setNotes and setMessages.
 * When no notescount is sent, the note count is derived from the parsed notes.
 */
package com.almenix.mightycall.parsers.json;

import com.almenix.mightycall.types.ActivityM;
import com.almenix.mightycall.types.CallbackData;
import com.almenix.mightycall.types.Message;
import com.almenix.mightycall.types.Note;
import com.almenix.mightycall.types.User;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityParser extends AbstractParser<ActivityM> {

	/**
	 * JSON key names and the literal values the parser compares against. Several constants share
	 * one key: created and updated serve activities, messages and notes alike, and attachments
	 * serves both activities and messages.
	 */
	private static final String STATE = "state";
	private static final String BNUMBER = "bnumber";
	private static final String RNUMBER = "rnumber";
	private static final String REMAIL = "remail";
	private static final String EXTERNALMSGID = "externalmsgid";

	/**
	 * Text treated as no value. Checks against it use equals, so they are case-sensitive, unlike
	 * the equalsIgnoreCase checks on actionGuid, callback and the callback fields.
	 */
	private static final String NULL_VALUE = "null";
	private static final String VMLINK = "vmlink";
	private static final String VMDURATION = "vmduration";
	private static final String MESSAGES= "messages";
	private static final String NOTES = "notes";
	private static final String UPDATED = "updated";
	private static final String CREATED = "created";
	private static final String ACTION_GUID = "actionGuid";
	private static final String FACEBOOKPAGEID = "facebookpageid";
	private static final String AGE = "age";
	private static final String MESSAGES_UPDATED = "updated";
	private static final String MESSAGES_CREATED = "created";
	private static final String MESSAGES_SENDER_ID = "senderid";
	private static final String MESSAGES_SENDER_NAME = "sendername";
	private static final String MESSAGES_EXT_MESSAGE_ID = "extmessageid";
	private static final String MESSAGES_SENDER_LOGIN = "senderlogin";
	private static final String MESSAGES_MESSAGE = "message";
	private static final String MESSAGES_RECIPIENT_ID = "recipientid";


	private static final String MESSAGES_IS_READ = "isread";
	private static final String MESSAGES_MSG_TYPE = "msgtype";
	private static final String MESSAGES_IS_DELETED = "isdeleted";
	private static final String MESSAGES_ATTACHMENTS = "attachments";
	private static final String RMESSAGE = "rmessage";
	private static final String NOTES_NOTE = "note";
	private static final String NOTES_LOGIN = "login";
	private static final String NOTES_CREATED = "created";
	private static final String NOTES_COUNT = "notescount";
	private static final String NOTES_ISAUTONOTE = "isautonote";
	
	/**
	 * Callback keys are capitalized, unlike the lower-case activity keys, so the two sets cannot
	 * be swapped.
	 */
	private static final String WIDGET_NAME = "WidgetName";
	private static final String WIDGET_ID = "WidgetId";
	private static final String IP_ADRESS = "Ip";
	private static final String CALL_TIME = "CallTime";
	private static final String USERS = "Users";
	private static final String USER_GUID = "Guid";
	private static final String USER_NAME = "Name";
		
	
	/**
	 * State strings, which parseInternal maps to 3, 2 and 1 respectively.
	 */
	private static final String STATE_CLOSED = "closed";
	private static final String STATE_NEW = "new";
	private static final String STATE_ASSIGNED = "assigned";
	
	private static final String ACTIVITY = "activity";
	
	private static final String TYPE = "type";
	/**
	 * Type strings, which parseInternal maps to integer codes in the range 0 to 10.
	 */
	private static final String TYPE_SMS_THREAD = "smsthread";
	private static final String TYPE_FBCONVERSATION = "facebookconversation";
	private static final String TYPE_FBPOST = "facebookpost";
	private static final String TYPE_TWITTERDM = "twitterdirectmessage";
	private static final String TYPE_TWITTERMENTION = "twittermention";
	private static final String TYPE_FOLLOWUP = "emailfollowup";
	private static final String TYPE_ACTIONITEM = "actionitem";
	private static final String TYPE_VOICEMAIL = "voicemail";
	private static final String TYPE_MISSEDCALL = "missedcall";
	private static final String TYPE_CALLME = "callme";
	private static final String TYPE_EMAILME = "emailme";

	private static final String ACTIVITY_CAN_BE_GRABBED = "canbegrabbed";
	private static final String ACTIVITY_ID = "activityid";
	private static final String RNAME = "rname";
	private static final String CALLBACK = "callback";
	private static final String ASSIGNED_TO = "assignedto";
	private static final String ATTACHMENTS = "attachments";


	public ActivityParser() {
	}

	@Override
	public ActivityM parse(JSONObject jsonObject) throws JSONException {
		// A wrapper with an activity key is unwrapped first; any other object is treated as the
		// activity itself.
		if (jsonObject.has(ACTIVITY)) {

			JSONObject object = jsonObject.getJSONObject(ACTIVITY);
			return parseInternal(object);
		}
		return parseInternal(jsonObject);
	}
	
	/**
	 * Fills a new ActivityM from object. The note and message lists and the notes count are always
	 * set. Every other field is set only when its key is present and, for strings, not the null
	 * text. Numeric and boolean fields have no null-text check, so a value that getLong, getInt or
	 * getBoolean cannot convert throws JSONException out of parse.
	 */
	private ActivityM parseInternal(JSONObject object) throws JSONException{
		ActivityM activity = new ActivityM();
		List<Note> noteModels = new ArrayList<Note>();
		ArrayList<Message> msgModels = new ArrayList<Message>();
		if (object.has(ACTIVITY_ID)) {
			activity.setActivityId(object.getString(ACTIVITY_ID));
		}
		if (object.has(ACTIVITY_CAN_BE_GRABBED)) {
			activity.setCanbegrabbed(object.getBoolean(ACTIVITY_CAN_BE_GRABBED));
		}
		if (object.has(CREATED)) {
			activity.setCreated(object.getLong(CREATED));
		}
		// actionGuid and callback are compared with null ignoring case. After that check the
		// callback key must hold an object, or getJSONObject throws.
		if (object.has(ACTION_GUID) && (!"null".equalsIgnoreCase(object.getString(ACTION_GUID)))) {
			activity.setActionGuid(object.getString(ACTION_GUID));
		}
		if (object.has(CALLBACK) && (!"null".equalsIgnoreCase(object.getString(CALLBACK)))) {
			
				activity.setCallback(parseCallBackData(object.getJSONObject(CALLBACK)));
		}
		if (object.has(UPDATED)) {
			activity.setUpdated(object.getLong(UPDATED));
		}
		
		if (object.has(TYPE)) {
			String type = object.getString(TYPE);
			// Unrecognised type text keeps value 0, which is the same code as emailme. For
			// smsthread the first if sets 10, and since no branch of the chain below matches
			// smsthread, 10 stands.
			int value = 0;
			if (!type.equals(NULL_VALUE)) {
				
				if (type.equals(TYPE_SMS_THREAD)) {
					value = 10;
				}
				if (type.equals(TYPE_CALLME)) {
					value = 1;
				} else if (type.equals(TYPE_MISSEDCALL)) {
					value = 2;
				} else if (type.equals(TYPE_VOICEMAIL)) {
					value = 3;
				} else if (type.equals(TYPE_ACTIONITEM)) {
					value = 4;
				} else if (type.equals(TYPE_TWITTERDM)) {
					value = 7;
				} else if (type.equals(TYPE_TWITTERMENTION)) {
					value = 6;
				} else if (type.equals(TYPE_FOLLOWUP)) {
					value = 5;
				} else if (type.equals(TYPE_EMAILME)) {
					value = 0;
				} else if (type.equals(TYPE_FBPOST)) {
					value = 9;
				} 
				else if (type.equals(TYPE_FBCONVERSATION)) {
					value = 8;
				}
				activity.setType(value);
			}
		}
		if (object.has(STATE)) {
			String state = object.getString(STATE);
			if (!state.equals(NULL_VALUE)) {
				// Unknown state text yields 0. For example, assigned gives 1, new gives 2 and
				// closed gives 3.
				int value = 0;
				if (state.equals(STATE_ASSIGNED)) {
					value = 1;
				} else if (state.equals(STATE_NEW)) {
					value = 2;
				} else if (state.equals(STATE_CLOSED)) {
					value = 3;
				}
				activity.setState(value);
			}
		}
		if (object.has(RNUMBER)) {
			String value = object.getString(RNUMBER);
			if (!value.equals(NULL_VALUE)) {
				activity.setRNumber(value);
			}
		}
		if (object.has(BNUMBER)) {
			String value = object.getString(BNUMBER);
			if (!value.equals(NULL_VALUE)) {
				activity.setBNumber(value);
			}
		}
		
		if (object.has(RNUMBER)) {
			String value = object.getString(RNUMBER);
			if (!value.equals(NULL_VALUE)) {
				activity.setRNumber(value);
			}
		}

		if (object.has(REMAIL)) {
			String value = object.getString(REMAIL);
			if (!value.equals(NULL_VALUE)) {
				activity.setREmail(value);
			}
		}

		if (object.has(EXTERNALMSGID)) {
			String value = object.getString(EXTERNALMSGID);
			if (!value.equals(NULL_VALUE)) {
				activity.setExternalMsgId(value);
			}
		}
		if (object.has(FACEBOOKPAGEID)) {
			String value = object.getString(FACEBOOKPAGEID);
			if (!value.equals(NULL_VALUE)) {
				activity.setFacebookPageId(value);
			}
		}
		
		if (object.has(AGE)) {
			String value = object.getString(AGE);
			if (!value.equals(NULL_VALUE)) {
				activity.setAge(value);
			}
		}
		
		// Attachment entries are cast to String, so a non-string element throws
		// ClassCastException. An empty array leaves attachments unset rather than setting an empty
		// list.
		if(object.has(ATTACHMENTS)){
			JSONArray jarr = object.getJSONArray(ATTACHMENTS);
			if(jarr !=null && jarr.length() > 0){
				ArrayList<String> attach = new ArrayList<String>();
				for(int i=0; i<jarr.length(); i++){
					attach.add((String)jarr.get(i));
				}
				activity.setAttachments(attach);
			}
		}

		if (object.has(RNAME)) {
			String value = object.getString(RNAME);
			if (!value.equals(NULL_VALUE)) {
				activity.setRName(value);
			}
		}

		if (object.has(RMESSAGE)) {
			String value = object.getString(RMESSAGE);
			if (!value.equals(NULL_VALUE)) {
				activity.setRMessage(value);
			}
		}
		
		if (object.has(VMLINK)) {
			String linkUrl = object.getString(VMLINK);
			if (!linkUrl.equals(NULL_VALUE)) {
				activity.setVMLink(linkUrl);
			}
		}
		// vmduration has no null-text check; getInt throws JSONException if the value cannot be
		// read as a number.
		if (object.has(VMDURATION)) {
				activity.setVMDuration(object.getInt(VMDURATION));
		}
		
		if (object.has(ASSIGNED_TO)) {
			String value = object.getString(ASSIGNED_TO);
			if (!value.equals(NULL_VALUE)) {
				activity.setAssignedTo(value);
			}
		}

		// notes and messages are read as text and re-parsed into JSONArrays by setNotes and
		// setMessages, which append to the lists created at the top of this method.
		if (object.has(NOTES)) {
			String value = object.getString(NOTES);
			if (!value.equals(NULL_VALUE)) {
				setNotes(noteModels, value);
			}
		}
		if (object.has(MESSAGES)) {
			String value = object.getString(MESSAGES);
			if (!value.equals(NULL_VALUE)) {
				setMessages(msgModels, value);
			}
		}
		// Both lists are set even when empty, so the activity always receives a list for each.
		activity.setMessages(msgModels);
		activity.setNotes(noteModels);

		if (object.has(NOTES_COUNT)) {
			activity.setNotesCount(object.getInt(NOTES_COUNT));
		}else{// no notescount node: count only the non-auto notes
			// For example, five parsed notes with two marked auto give a count of 3; with no notes
			// the count is 0.
			int autoNoteCount =0;
			for(Note note: noteModels){
				if(note.isAutoNote()){
					autoNoteCount = autoNoteCount + 1;
				}
			}
			activity.setNotesCount(noteModels.size() - autoNoteCount);
		}

		return activity;
	}
	/**
	 * Parse all activities callback data.
	 * @param jsonObject the {@link JSONObject} containing call back data
	 * @return CallbackData object
	 * @throws JSONException
	 */
	private CallbackData parseCallBackData(JSONObject jsonObject) throws JSONException{
		// Builds the callback details. Each field is set only when present and not null text;
		// otherwise it stays at the CallbackData defaults.
		CallbackData activityCallbackData = new CallbackData();

		if (jsonObject.has(WIDGET_NAME) && (!"null".equalsIgnoreCase(jsonObject.getString(WIDGET_NAME)))) {
			activityCallbackData.setWidgetName(jsonObject.getString(WIDGET_NAME));
		}
		if (jsonObject.has(WIDGET_ID) && (!"null".equalsIgnoreCase(jsonObject.getString(WIDGET_ID)))) {
			activityCallbackData.setWidgetId(jsonObject.getString(WIDGET_ID));
		}
		if (jsonObject.has(IP_ADRESS) && (!"null".equalsIgnoreCase(jsonObject.getString(IP_ADRESS)))) {
			activityCallbackData.setIpAdress(jsonObject.getString(IP_ADRESS));
		}
		// CallTime is tried first as epoch milliseconds. If getLong fails, a string of the form
		// /Date(ms)/ is unpacked instead.
		if (jsonObject.has(CALL_TIME)) {
			String dateVal = jsonObject.getString(CALL_TIME);
			if (!"null".equalsIgnoreCase(dateVal) && dateVal!=null && dateVal.length() > 0) {
				try {
					activityCallbackData.setCallTime(new Date(jsonObject.getLong(CALL_TIME)));
				}catch(JSONException exe){
					//parse to java date format 
					if (dateVal.startsWith("/Date(")) {
						// Index 6 is just past the /Date( prefix and endInd is where )/ starts, so
						// /Date(1500)/ yields the substring 1500. If that substring does not parse
						// as a long, the call time stays unset.
						int startInd = 6;
						int endInd = dateVal.indexOf(")/");
						try{
							dateVal = dateVal.substring(startInd, endInd);
							activityCallbackData.setCallTime(new Date(Long.parseLong(dateVal)));
						}catch(NumberFormatException ex){
				
						}
					}
				}
			}
		}

		// Each Users entry becomes a User. It carries its Guid, or its Name as first name only
		// when Guid is absent. Entries with neither key are still added, as empty users.
		if (jsonObject.has(USERS) && (!"null".equalsIgnoreCase(jsonObject.getString(USERS)))) {
			
			ArrayList<User> userList = new ArrayList<User>();
			JSONArray jsonArray = jsonObject.getJSONArray(USERS);
			for (int i=0; i< jsonArray.length(); i++ ) {
				JSONObject userObject = jsonArray.getJSONObject(i);
				User user = new User();
				if(userObject.has(USER_GUID)){
					user.setUserGuid(userObject.getString(USER_GUID));
				}else if(userObject.has(USER_NAME)){
					user.setFirstName(userObject.getString(USER_NAME));
				}
				userList.add(user);
			}
			activityCallbackData.setUsers(userList);
			
		}

	

		return activityCallbackData;
	}
	
	/**
	 * Parses messagesStr as a JSON array and appends one Message per element to msgs, in array
	 * order. Malformed text or a non-object element throws JSONException.
	 */
	private void setMessages(List<Message> msgs, String messagesStr) throws JSONException {
		JSONArray array = new JSONArray(messagesStr);
		int size = array.length();
		for (int i = 0; i < size; i++) {
			JSONObject object = array.getJSONObject(i);
			Message message = new Message();		
			// A timestamp that getLong cannot read is ignored and left unset, instead of aborting
			// the whole message list.
			if (object.has(MESSAGES_CREATED)) {
				try {
					message.setCreated(object.getLong(MESSAGES_CREATED));
				} catch (Exception e) {
				}
			}
			if (object.has(MESSAGES_UPDATED)) {
				try {
					message.setUpdated(object.getLong(MESSAGES_UPDATED));
				} catch (Exception e) {
				}
			}
			if (object.has(MESSAGES_SENDER_ID)) {
				String senderId = object.getString(MESSAGES_SENDER_ID);
				if (!senderId.equals(NULL_VALUE)) {
					message.setSernderId(senderId);
				}
			}
			
			if (object.has(MESSAGES_SENDER_NAME)) {
				String value = object.getString(MESSAGES_SENDER_NAME);
				if (!value.equals(NULL_VALUE)) {
					message.setSenderName(value);
				}
			}
			
			if (object.has(MESSAGES_EXT_MESSAGE_ID)) {
				String value = object.getString(MESSAGES_EXT_MESSAGE_ID);
				if (!value.equals(NULL_VALUE)) {
					message.setExtMessageId(value);
				}
			}

			if (object.has(MESSAGES_MESSAGE)) {
				String value = object.getString(MESSAGES_MESSAGE);
				if (!value.equals(NULL_VALUE)) {
					message.setMessage(value);
				}
			}
			
			if (object.has(MESSAGES_SENDER_LOGIN)) {
				String value = object.getString(MESSAGES_SENDER_LOGIN);
				if (!value.equals(NULL_VALUE)) {
					message.setSenderLogin(value);
				}
			}
			
			if (object.has(MESSAGES_RECIPIENT_ID)) {
				String value = object.getString(MESSAGES_RECIPIENT_ID);
				if (!value.equals(NULL_VALUE)) {
					message.setRecipientid(value);
				}
			}
			if (object.has(MESSAGES_MSG_TYPE)) {
				String value = object.getString(MESSAGES_MSG_TYPE);
				if (!value.equals(NULL_VALUE)) {
					message.setMsgtype(value);
				}
			}
			// isdeleted and isread are read as text, so only true, in any case, gives true. Any
			// other text, such as false or 1, gives false.
			if (object.has(MESSAGES_IS_DELETED)) {
				String value = object.getString(MESSAGES_IS_DELETED);
				if (!value.equals(NULL_VALUE)) {
					message.setDeleted("true".equalsIgnoreCase(value) ? true : false);
				}
			}
			if (object.has(MESSAGES_IS_READ)) {
				String value = object.getString(MESSAGES_IS_READ);
				if (!value.equals(NULL_VALUE)) {
					message.setRead("true".equalsIgnoreCase(value) ? true : false);
				}
			}
			
			// Unlike most fields, a JSONException here is swallowed, such as when attachments is
			// not an array. A non-string element still throws ClassCastException, which this catch
			// does not handle.
			if(object.has(MESSAGES_ATTACHMENTS)){
				try{
					JSONArray jarr = object.getJSONArray(MESSAGES_ATTACHMENTS);
					if(jarr !=null && jarr.length() > 0){
						ArrayList<String> attach = new ArrayList<String>();
						for(int j=0; j<jarr.length(); j++){
							attach.add((String)jarr.get(j));
						}
						message.setAttachments(attach);
					}
				} catch(JSONException e){
					
				}
				
			}

			msgs.add(message);
		}

	}
	
	/**
	 * Follows the same pattern as setMessages for notes: each array element becomes a Note
	 * appended to notes in array order.
	 */
	private void setNotes(List<Note> notes, String notesString)
			throws JSONException {
		JSONArray array = new JSONArray(notesString);
		int size = array.length();
		for (int i = 0; i < size; i++) {
			JSONObject object = array.getJSONObject(i);
			Note note = new Note();
			// As with messages, a created value that getLong cannot read is skipped instead of
			// failing the parse.
			if (object.has(NOTES_CREATED)) {
				try {
					note.setCreated(object.getLong(NOTES_CREATED));
				} catch (Exception e) {
				}
			}
			if (object.has(NOTES_LOGIN)) {
				String senderId = object.getString(NOTES_LOGIN);
				if (!senderId.equals(NULL_VALUE)) {
					note.setLogin(senderId);
				}
			}
			
			if (object.has(NOTES_NOTE)) {
				String value = object.getString(NOTES_NOTE);
				if (!value.equals(NULL_VALUE)) {
					note.setNote(value);
				}
			}
			
			// isautonote is trimmed and compared ignoring case, so " TRUE " counts as true. Empty
			// text leaves the flag unset, while any other text gives false.
			if (object.has(NOTES_ISAUTONOTE)) {
				String value = object.getString(NOTES_ISAUTONOTE);
				if(value!=null && value.length()>0 && !value.equals("null")){
					note.setAutoNote(value.trim().equalsIgnoreCase("true") ? true : false);
				}
			}

			notes.add(note);

		}

	}
	
}
