/*
 * Converts voice forwarding contacts both ways: objectToJSON writes a VoiceContacts as a
 * "contacts" array for sending, and parse reads the same shape back. Each contact carries a phone,
 * timeout, address type and on flag. Parse also reads an on/off-enabled flag, which objectToJSON
 * does not write.
 */
package com.almenix.mightycall.parsers.json;

import com.almenix.mightycall.models.types.VoiceContact;
import com.almenix.mightycall.models.types.VoiceContacts;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoiceContactsParser extends AbstractParser<VoiceContacts>
{
    private static final String CONTACTS = "contacts";
    private static final String RESULT = "result";
    private static final String PHONE = "Phone";
    private static final String TIMEOUT = "Timeout";
    private static final String ADDRESS_TYPE = "AddressType";
    private static final String ISON = "IsOn";
    private static final String ISONOFF_ENABLED = "IsonOffEnabled";

    /**
     * A null or empty contact list yields an empty object with no "contacts" key at all, not an
     * empty array.
     */
    public static JSONObject objectToJSON(VoiceContacts object) throws JSONException
    {
        List<VoiceContact> contacts = object.getVoiceContacts();
        if(contacts != null && contacts.size() != 0)
        {
            JSONArray jsonArr = new JSONArray();
            for(VoiceContact contact: contacts)
            {
                JSONObject jsonContact = new JSONObject();
                jsonContact.put(PHONE, contact.getPhone());
                jsonContact.put(TIMEOUT, contact.getTimeout());
                jsonContact.put(ADDRESS_TYPE, contact.getAddressType());
                // Only four fields are written per contact. IsonOffEnabled is read by parse but
                // never emitted here.
                jsonContact.put(ISON, contact.isOn());
                jsonArr.put(jsonContact);
            }
            JSONObject json = new JSONObject();
            json.put(CONTACTS, jsonArr);
            return json;
        }
        else return new JSONObject();
    }

    @Override
    public VoiceContacts parse(JSONObject json) throws JSONException
    {
        VoiceContacts object = new VoiceContacts();
        // The result is set to 200 whatever the JSON holds, since this parser is reached only with
        // a parsed body.
        object.setResult(200);
        if(json.has(CONTACTS))
        {
            JSONArray jsonArr = json.getJSONArray(CONTACTS);
            for(int i=0; i<jsonArr.length(); i++)
            {
                JSONObject jsonContact = jsonArr.getJSONObject(i);
                VoiceContact contact = new VoiceContact();
                // Each field is optional, so a contact entry missing a key keeps VoiceContact's
                // default for it.
                if(jsonContact.has(ADDRESS_TYPE)) contact.setAddressType(jsonContact.getInt(ADDRESS_TYPE));
                if(jsonContact.has(PHONE)) contact.setPhone(jsonContact.getString(PHONE));
                if(jsonContact.has(TIMEOUT)) contact.setTimeout(jsonContact.getInt(TIMEOUT));
                if(jsonContact.has(ISON)) contact.setOn(jsonContact.getBoolean(ISON));
                if(jsonContact.has(ISONOFF_ENABLED)) contact.setOnOffEnabled(jsonContact.getBoolean(ISONOFF_ENABLED));
                object.addVoiceContact(contact);
            }
        }
        return object;
    }
}
