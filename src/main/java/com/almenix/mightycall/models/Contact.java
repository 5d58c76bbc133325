/*
 * Models a contact stored with Realm and read from JSON by Gson, whose phones and emails live in a
 * list of ContactChannel entries. Display name, first phone or email, update time and deletion
 * flag are all worked out from the stored fields on each call. compareTo orders contacts by last
 * name, then first name, then phone, then email. getJSONString writes names, comment and channels
 * out as JSON. equals(NativeContact) checks a device contact against this one, field by field and
 * then by phone list.
 */
package com.almenix.mightycall.models;

import com.google.gson.annotations.SerializedName;
import com.almenix.mightycall.types.NativeContact;
import com.almenix.mightycall.util.MightyCallUtils;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Contact extends RealmObject implements Comparable<Contact>{

    /**
     * The 'Z' is quoted, so it is matched as a plain letter and carries no zone, which is why
     * getUpdatedTimestamp sets UTC itself.
     */
    private static final String DATE_TEMPLATE = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    private static final String DELETED_STATE = "deleted";

    @SerializedName("etag")
    private String etag;

    /**
     * Realm primary key, so each stored Contact has its own contactId.
     */
    @SerializedName("contactId")
    @PrimaryKey
    private String contactId;

    @SerializedName("firstName")
    private String firstName;

    @SerializedName("lastName")
    private String lastName;

    @SerializedName("patronymic")
    private String patronymic;

    @SerializedName("created")
    private String created;

    @SerializedName("updated")
    private String updated;

    @SerializedName("comment")
    private String comment;

    /**
     * The only source of phones and emails: getPhone, getPhones and getEmail read nothing else.
     */
    @SerializedName("channels")
    private RealmList<ContactChannel> channels;

    @SerializedName("state")
    private String state;

    public String getEtag() {
        return etag;
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getPatronymic() {
        return patronymic;
    }

    public void setPatronymic(String patronymic) {
        this.patronymic = patronymic;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getUpdated() {
        return updated;
    }

    public void setUpdated(String updated) {
        this.updated = updated;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public RealmList<ContactChannel> getChannels() {
        return channels;
    }

    public void setChannels(RealmList<ContactChannel> channels) {
        this.channels = channels;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    /**
     * Joins the non-empty first name, patronymic and last name with single spaces and trims the
     * result; e.g. first "Ann", empty patronymic and last "Lee" give "Ann Lee". With no name parts
     * it falls back to the first phone, then the first email, and returns null when neither
     * exists.
     */
    public String getDisplayName() {
        String displayName = "";
        if (getFirstName() != null && getFirstName().length() > 0) {
            displayName += getFirstName();
            displayName += " ";
        }

        if (getPatronymic() != null && getPatronymic().length() > 0) {
            displayName += getPatronymic();
            displayName += " ";
        }

        if (getLastName() != null && getLastName().length() > 0) {
            displayName += getLastName();
        }

        if (displayName.trim().length() == 0) {
            if (getPhone() != null && getPhone().length() > 0) {
                return getPhone();
            } else if (getEmail() != null && getEmail().length() > 0) {
                return getEmail();
            } else {
                return null;
            }
        } else {
            return displayName.trim();
        }
    }

    /**
     * Returns the first channel's non-empty phone in list order; null when channels is null or no
     * channel has one.
     */
    public String getPhone() {
        if (getChannels() == null)
            return null;

        for (ContactChannel contactChannel : getChannels()) {
            if (contactChannel != null && contactChannel.getPhone() != null && contactChannel.getPhone().length() > 0)
                return contactChannel.getPhone();
        }

        return null;
    }

    /**
     * Collects every non-empty phone in channel order; returns null when channels is null but an
     * empty list when channels exist without phones, two cases equals(NativeContact) checks apart.
     */
    public ArrayList<String> getPhones() {
        if (getChannels() == null)
            return null;

        ArrayList<String> phones = new ArrayList<>();

        for (ContactChannel contactChannel : getChannels()) {
            if (contactChannel != null && contactChannel.getPhone() != null && contactChannel.getPhone().length() > 0)
                phones.add(contactChannel.getPhone());
        }

        return phones;
    }

    /**
     * Same rule as getPhone, applied to email.
     */
    public String getEmail() {
        if (getChannels() == null)
            return null;

        for (ContactChannel contactChannel : getChannels()) {
            if (contactChannel != null && contactChannel.getEmail() != null && contactChannel.getEmail().length() > 0)
                return contactChannel.getEmail();
        }

        return null;
    }

    /**
     * Reads updated as a UTC time and returns milliseconds since the epoch; returns 0 when updated
     * is null or does not match DATE_TEMPLATE, so callers cannot tell those cases from the epoch
     * itself.
     */
    public long getUpdatedTimestamp() {
        if (getUpdated() == null)
            return 0;

        // The zone must be set before parse, or the text would be read in the device's default
        // zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_TEMPLATE, Locale.getDefault());
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            Date date = simpleDateFormat.parse(getUpdated());

            if (date != null)
                return date.getTime();
        } catch (ParseException ignore) {

        }
        return 0;
    }

    public boolean isDeleted() {
        if (getState() == null)
            return false;

        return getState().equalsIgnoreCase(DELETED_STATE);
    }

    /**
     * Orders by one key per contact: last name, else first name, else first phone, else first
     * email. Most pairings compare the keys as lowercased text; e.g. last name "Smith" against
     * phone "+123" compares "smith" with "+123" and is positive, since 's' follows '+'.
     */
    @Override
    public int compareTo(Contact o) {
        // The flags record which kind of key o supplied; when o has no key, otherValue stays empty
        // and both flags end false.
        boolean emailUsed = false;
        boolean nameUsed = true;
        String otherValue = "";
        if (o.getLastName() != null && o.getLastName().length() > 0) {
            otherValue = o.getLastName();
        } else if (o.getFirstName() != null && o.getFirstName().length() > 0) {
            otherValue = o.getFirstName();
        } else if (o.getPhone() != null && o.getPhone().length() > 0) {
            nameUsed = false;
            otherValue = o.getPhone();
        } else if (o.getEmail() != null && o.getEmail().length() > 0) {
            nameUsed = false;
            emailUsed = true;
            otherValue = o.getEmail();
        } else {
            nameUsed = false;
        }

        String thisValue = "";
        if (getLastName() != null && getLastName().length() > 0) {
            thisValue = getLastName();
            if (nameUsed)
                return thisValue.toLowerCase().compareTo(otherValue.toLowerCase());
        } else if (getFirstName() != null && getFirstName().length() > 0) {
            thisValue = getFirstName();
            if (nameUsed)
                return thisValue.toLowerCase().compareTo(otherValue.toLowerCase());
        } else if (getPhone() != null && getPhone().length() > 0) {
            thisValue = getPhone();
        } else if (getEmail() != null && getEmail().length() > 0) {
            // This side uses an email: against another email it compares text, against a name on o
            // it returns -1, and otherwise it returns 1 when o's key is numeric per
            // MightyCallUtils.isNumeric and -1 when not.
            thisValue = getEmail();
            if (emailUsed)
                return thisValue.toLowerCase().compareTo(otherValue.toLowerCase());
            if (nameUsed)
                return -1;
            if (MightyCallUtils.isNumeric(otherValue))
                return 1;
            return -1;
        }

        // Only o supplied an email: this sorts before it when its own key is numeric per
        // MightyCallUtils.isNumeric, and after it otherwise, a name included.
        if (emailUsed) {
            if (MightyCallUtils.isNumeric(thisValue)) {
                return -1;
            }
            return 1;
        }

        return thisValue.toLowerCase().compareTo(otherValue.toLowerCase());
    }

    /**
     * org.json drops a key whose value is null, so absent names or comment leave no entry;
     * contactId, etag, state and the dates are not written.
     */
    public String getJSONString() throws JSONException {
        JSONObject jsonContact = new JSONObject();
        jsonContact.put("firstName", getFirstName());
        jsonContact.put("lastName", getLastName());
        jsonContact.put("patronymic", getPatronymic());
        jsonContact.put("comment", getComment());
        // A null channel list leaves the key out, while an empty list writes an empty array.
        if (getChannels() != null) {
            JSONArray channels = new JSONArray();
            for (ContactChannel channel : getChannels()) {
                JSONObject object = new JSONObject();
                object.put("channelId", channel.getChannelId());
                object.put("email", channel.getEmail());
                object.put("phone", channel.getPhone());
                channels.put(object);
            }
            jsonContact.put("channels", channels);
        }
        return jsonContact.toString();
    }

    /**
     * Overloads rather than overrides Object.equals, so code comparing Objects never calls it.
     * Names and first email match through equalStrings, where null matches an empty string; the
     * phones then decide the result.
     */
    public boolean equals(NativeContact nativeContact) {
        if (nativeContact == null)
            return false;

        if (!equalStrings(nativeContact.getGivenName(), getFirstName()))
            return false;

        if (!equalStrings(nativeContact.getFamilyName(), getLastName()))
            return false;

        if (!equalStrings(nativeContact.getMiddleName(), getPatronymic()))
            return false;

        if (!equalStrings(nativeContact.getEmail(), getEmail()))
            return false;

        // Both sides have phone lists: this contact's phones are filtered, both lists are sorted,
        // and list equality then needs the same phones in the same counts, duplicates included.
        if (nativeContact.getPhones() != null && getPhones() != null) {
            ArrayList<String> contactPhones = nativeContact.getPhones();

            ArrayList<String> phones = new ArrayList<>();
            // Only phones of 11 to 15 characters (leading '+' not counted) take part in the comparison
            for (String phone : getPhones()) {
                if (phone != null && phone.length() > 0) {
                    String normalizedPhone = phone;
                    // The '+' is skipped only for the length test; the phone is added as it
                    // stands, e.g. "+12345678901" has 11 characters after the '+' and is kept with
                    // its '+'.
                    if (normalizedPhone.charAt(0) == '+') {
                        normalizedPhone = phone.substring(1);
                    }

                    if (normalizedPhone.length() >= 11 && normalizedPhone.length() <= 15) {
                        phones.add(phone);
                    }
                }
            }
            // Sorting both lists means the order of phones has no effect on the result.
            Collections.sort(contactPhones);
            Collections.sort(phones);
            return contactPhones.equals(phones);
        } else if (nativeContact.getPhones() == null && (getPhones() == null || getPhones().size() == 0)) {
            return true;
        }

        return false;
    }

    /**
     * Two nulls match, two strings match only when equal, and null matches the empty string; e.g.
     * null against "" is true, null against "Ann" is false.
     */
    private boolean equalStrings(String str1, String str2) {
        if (str1 == null && str2 == null)
            return true;

        if (str1 != null && str2 != null) {
            return str1.equals(str2);
        }

        if (str1 != null && str1.length() == 0)
            return true;

        return str2 != null && str2.length() == 0;

    }
}
