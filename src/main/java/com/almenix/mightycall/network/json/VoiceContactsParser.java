/*
 * Converts between voice contact JSON and VoiceContacts. parse reads a contacts array into
 * VoiceContact objects, and objectToJSON writes them back under the same key names.
 */
package com.almenix.mightycall.network.json;

import com.almenix.mightycall.models.types.VoiceContact;
import com.almenix.mightycall.models.types.VoiceContacts;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoiceContactsParser extends AbstractParser<VoiceContacts>
{
	private static final String CONTACTS = "contacts";

	private static final String ADDRESS_TYPE = "AddressType";

	private static final String PHONE = "Phone";

	private static final String TIMEOUT = "Timeout";

	private static final String ISON = "IsOn";

	private static final String RESULT = "result";

	private static final String ISONOFF_ENABLED = "IsonOffEnabled";


	@Override
	public VoiceContacts parse(JSONObject json) throws JSONException
	{
		VoiceContacts voiceContacts = new VoiceContacts();
		// The result code is set to 200 on every call, whatever the JSON holds.
		voiceContacts.setResult(200);

		// Each array element becomes one contact in array order, and fields whose keys are missing
		// stay unset on that contact; without a contacts key the holder gets no contacts.
		if (json.has(CONTACTS))
		{
			JSONArray contacts = json.getJSONArray(CONTACTS);

			for (int i = 0; i < contacts.length(); i++)
			{
				JSONObject contactObj = contacts.getJSONObject(i);
				VoiceContact contact = new VoiceContact();

				if (contactObj.has(ADDRESS_TYPE))
				{
					contact.setAddressType(contactObj.getInt(ADDRESS_TYPE));
				}
				if (contactObj.has(PHONE))
				{
					contact.setPhone(contactObj.getString(PHONE));
				}
				if (contactObj.has(TIMEOUT))
				{
					contact.setTimeout(contactObj.getInt(TIMEOUT));
				}

				if (contactObj.has(ISON))
				{
					contact.setOn(contactObj.getBoolean(ISON));
				}
				if (contactObj.has(ISONOFF_ENABLED))
				{
					contact.setOnOffEnabled(contactObj.getBoolean(ISONOFF_ENABLED));
				}
				voiceContacts.addVoiceContact(contact);
			}
		}
		return voiceContacts;
	}


	/**
	 * Produces the body that mirrors the format parse reads, with one object per contact inside a
	 * contacts array.
	 */
	public static JSONObject objectToJSON(VoiceContacts voiceContacts) throws JSONException
	{
		List<VoiceContact> voiceContactsList = voiceContacts.getVoiceContacts();
		// A null or empty list yields an empty object with no contacts key, rather than an empty
		// array.
		if (voiceContactsList == null || voiceContactsList.size() == 0)
		{
			return new JSONObject();
		}
		else
		{
			JSONArray voiceContactsJSONArray = new JSONArray();
			for (VoiceContact contact : voiceContactsList)
			{
				// Only four keys are written; IsonOffEnabled, which parse reads, is not included
				// in the output.
				JSONObject contactJSON = new JSONObject();
				contactJSON.put(PHONE, contact.getPhone());
				contactJSON.put(TIMEOUT, contact.getTimeout());
				contactJSON.put(ADDRESS_TYPE, contact.getAddressType());
				contactJSON.put(ISON, contact.isOn());

				voiceContactsJSONArray.put(contactJSON);
			}
			JSONObject contactsJSON = new JSONObject();
			contactsJSON.put(CONTACTS, voiceContactsJSONArray);

			return contactsJSON;

		}
	}

}
