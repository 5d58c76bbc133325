/*
 * Local and wire model of one address-book contact: Gson fills it from server JSON, Realm stores
 * it under contactId, and getJSONString writes the editable fields back. Phones and emails live
 * only in the channels list, so the display name, sort key and device-contact match all derive
 * their values by scanning it. compareTo orders contacts for display by one chosen key per
 * contact, while equals(NativeContact) decides whether a device contact matches this one. The
 * updated and state strings are kept raw and interpreted only when asked.
 */
package com.almenix.mightycall.models.models;

import com.google.gson.annotations.SerializedName;
import com.almenix.mightycall.managers.PhoneNumberHelper;
import com.almenix.mightycall.models.types.NativeContact;
import com.almenix.mightycall.util.TimeHelper;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"unused", "WeakerAccess"})
public class Contact extends RealmObject implements Comparable {

    private static final String DELETED_STATE = "deleted";
    // The 'Z' is a quoted literal, so no zone is read from the string; getUpdatedTimestamp sets
    // the zone on the formatter instead.
    private static final String DATE_TEMPLATE = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    // Realm primary key, so at most one stored contact carries a given id.
    @SerializedName("contactId")
    @PrimaryKey
    private String contactId;

    @SerializedName("etag")
    private String etag;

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

    // Holds every phone and email of the contact; getPhones and equals(NativeContact) treat a null
    // list differently from an empty one.
    @SerializedName("channels")
    private RealmList<ContactChannel> channels;

    // Raw server state; only a case-insensitive "deleted" has meaning here, through isDeleted.
    @SerializedName("state")
    private String state;

    public Contact() {
    }

    // Each side picks one key: last name, else first name (both rank 1), else phone (rank 3), else
    // email (rank 2), else none (-1). The first* values come from the argument and the second*
    // values from this. Equal ranks fall through to a case-insensitive ascending compare, so this
    // "adams" against the argument "Brown" gives a negative result and this sorts first.
    public int compareTo(Contact contact) {
        String firstSubString = "";
        String secondSubString = "";
        int firstField = -1;
        int secondField = -1;

        if (contact.getLastName() != null && contact.getLastName().length() > 0) {
            firstSubString = contact.getLastName();
            firstField = 1;
        } else if (contact.getFirstName() != null && contact.getFirstName().length() > 0) {
            firstSubString = contact.getFirstName();
            firstField = 1;
        } else if (contact.getPhone() != null && contact.getPhone().length() > 0) {
            firstSubString = contact.getPhone();
            firstField = 3;
        } else if (contact.getEmail() != null && contact.getEmail().length() > 0) {
            firstSubString = contact.getEmail();
            firstField = 2;
        }
        if (this.getLastName() != null && this.getLastName().length() > 0) {
            secondSubString = this.getLastName();
            secondField = 1;
        } else if (this.getFirstName() != null && this.getFirstName().length() > 0) {
            secondSubString = this.getFirstName();
            secondField = 1;
        } else if (this.getPhone() != null && this.getPhone().length() > 0) {
            secondSubString = this.getPhone();
            secondField = 3;
        } else if (this.getEmail() != null && this.getEmail().length() > 0) {
            secondSubString = this.getEmail();
            secondField = 2;
        }

        // Any case with a missing key on either side is settled here, before ranks are compared;
        // the last two branches handle a keyless side against a name-keyed one.
        if (firstField == -1 && secondField == -1) {
            return 0;
        } else if (firstField == -1 && secondField > 1) {
            return -1;
        } else if (secondField == -1 && firstField > 1) {
            return 1;
        } else if (firstField == -1) {
            return 1;
        } else if (secondField == -1) {
            return -1;
        }
        // Higher rank sorts first: phone-keyed contacts, then email-keyed ones, then those with no
        // key (above), then name-keyed ones.
        if (firstField < secondField) {
            return -1;
        } else if (firstField > secondField) {

            return 1;
        }
        // Lowercasing makes "Lee" and "lee" compare equal, so a stable sort such as
        // Collections.sort keeps their input order.
        return secondSubString.toLowerCase().compareTo(firstSubString.toLowerCase());
    }

    // Returns true when the strings differ; null and empty count as equal
    private boolean equalStrings(String firstString, String secondString) {
        // Non-null values are compared case-sensitively, so "Ann" and "ann" count as different.
        if (firstString == null && secondString == null) {
            return false;
        } else if (firstString != null && secondString != null) {
            return !firstString.equals(secondString);
        } else if (firstString != null && firstString.length() == 0) {
            return false;
        } else
            return secondString == null || secondString.length() != 0;
    }

    // Overloads Object.equals rather than overriding it, so it runs only where the argument's
    // static type is NativeContact. Names and the first email must match under equalStrings before
    // the phones decide the result.
    public boolean equals(NativeContact deviceContact) {
        if (deviceContact == null) {
            return false;
        }
        if (equalStrings(deviceContact.getGivenName(), this.getFirstName())) {
            return false;
        }
        if (equalStrings(deviceContact.getFamilyName(), this.getLastName())) {
            return false;
        }
        if (equalStrings(deviceContact.getMiddleName(), this.getPatronymic())) {
            return false;
        }
        if (equalStrings(deviceContact.getEmail(), this.getEmail())) {
            return false;
        }
        // Only this contact's numbers are filtered, and the kept strings keep their '+', so each
        // device number must match one of them character for character; order does not matter once
        // both lists are sorted.
        if (deviceContact.getPhones() != null && this.getPhones() != null) {
            ArrayList<String> devicePhones = deviceContact.getPhones();
            ArrayList<String> oldPhones = this.getPhones();
            ArrayList<String> clearNumbers = new ArrayList<>();
            for (String num : oldPhones) {
                if (num != null && num.length() > 0) {
                    String forCheck = num.charAt(0) == '+'
                            ? num.substring(1)
                            : num;
                    // Length counts characters after one leading '+' is dropped: "+10000000000"
                    // leaves 11 and is kept, "5550000" leaves 7 and is dropped.
                    if (forCheck.length() >= 11 && forCheck.length() <= 15) {
                        clearNumbers.add(num);
                    }
                }
            }
            // Collections.sort works in place, including on the list returned by the device
            // contact's getPhones.
            Collections.sort(devicePhones);
            Collections.sort(clearNumbers);
            return devicePhones.equals(clearNumbers);
        } else if (deviceContact.getPhones() == null && (this.getPhones() == null || this.getPhones().size() == 0)) {
            return true;
        }
        return false;
    }

    public RealmList<ContactChannel> getChannels() {
        return channels;
    }

    public void setChannels(RealmList<ContactChannel> channels) {
        this.channels = channels;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    // Joins first name, patronymic and last name with single spaces and trims, so "Ann" and "Lee"
    // give "Ann Lee". With no name part it falls back to the formatted first phone, then the first
    // email, else null.
    public String getDisplayName() {
        String name = "";
        if (getFirstName() != null && getFirstName().length() > 0) {
            name += getFirstName() + " ";
        }
        if (getPatronymic() != null && getPatronymic().length() > 0) {
            name += getPatronymic() + " ";
        }
        if (getLastName() != null && getLastName().length() > 0) {
            name += getLastName();
        }
        if (name.trim().length() == 0) {
            if (getPhone() != null && getPhone().length() > 0) {
                name = PhoneNumberHelper.INSTANCE.formatPhoneNumber(getPhone());
            } else if (getEmail() != null && getEmail().length() > 0) {
                name = getEmail();
            } else {
                return null;
            }
            return name;
        }
        return name.trim();
    }

    // Returns the first non-empty email in channel order, skipping null channels; null when
    // channels is null or none has one.
    public String getEmail() {
        if (this.getChannels() == null) {
            return null;
        }
        for (ContactChannel contactChannel : this.getChannels()) {
            if (contactChannel != null && contactChannel.getEmail() != null && contactChannel.getEmail().length() > 0) {
                return contactChannel.getEmail();
            }
        }
        return null;
    }

    public String getEtag() {
        return etag;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    // Serializes only the editable fields; id, etag, dates and state are left out. org.json drops
    // a key put with a null value, so unset names or channel fields are omitted. A null channels
    // list omits "channels", while an empty list sends an empty array.
    public String getJSONString() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("firstName", this.getFirstName());
        obj.put("lastName", this.getLastName());
        obj.put("patronymic", this.getPatronymic());
        obj.put("comment", this.getComment());
        if (this.getChannels() != null) {
            JSONArray channels = new JSONArray();
            for (ContactChannel channel : this.getChannels()) {
                JSONObject channelObj = new JSONObject();
                channelObj.put("channelId", channel.getChannelId());
                channelObj.put("email", channel.getEmail());
                channelObj.put("phone", channel.getPhone());
                channels.put(channelObj);
            }
            obj.put("channels", channels);
        }
        return obj.toString();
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

    // Same scan as getEmail, for the first non-empty phone.
    public String getPhone() {
        if (this.getChannels() == null) {
            return null;
        }
        for (ContactChannel contactChannel : this.getChannels()) {
            if (contactChannel != null && contactChannel.getPhone() != null && contactChannel.getPhone().length() > 0) {
                return contactChannel.getPhone();
            }
        }
        return null;
    }

    // Unlike getPhone, tells no channels (null) apart from channels without phones (empty list);
    // equals(NativeContact) relies on that difference.
    public ArrayList<String> getPhones() {
        if (this.getChannels() == null) {
            return null;
        }
        ArrayList<String> phones = new ArrayList<>();
        for (ContactChannel contactChannel : this.getChannels()) {
            if (contactChannel != null && contactChannel.getPhone() != null && contactChannel.getPhone().length() > 0) {
                phones.add(contactChannel.getPhone());
            }
        }
        return phones;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getUpdated() {
        return updated;
    }

    public void setUpdated(String updated) {
        this.updated = updated;
    }

    // Returns epoch milliseconds in the TimeHelper default zone, or 0 when updated is null or does
    // not parse.
    public long getUpdatedTimestamp() {
        if (this.getUpdated() == null) {
            return 0;
        }
        // SimpleDateFormat is not thread-safe, and a new instance per call keeps it unshared.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_TEMPLATE, Locale.getDefault());
        simpleDateFormat.setTimeZone(TimeHelper.INSTANCE.getDEFAULT_TIME_ZONE());
        try {
            Date date = simpleDateFormat.parse(this.getUpdated());
            if (date != null) {
                return date.getTime();
            }
        } catch (ParseException ignored) {
        }
        return 0;
    }

    // Case-insensitive, so "Deleted" also counts; a null state means not deleted.
    public boolean isDeleted () {
        if (this.getState() == null) {
            return false;
        }
        return this.getState().equalsIgnoreCase(DELETED_STATE);
    }

    // Raw Comparable entry used by Collections.sort. A non-Contact argument throws
    // ClassCastException, and null throws NullPointerException inside compareTo(Contact).
    @Override
    public int compareTo(Object o) {
        return compareTo((Contact) o);
    }

    @Override
    public String toString() {
        return "Contact{" +
                "contactId='" + contactId + '\'' +
                ", etag='" + etag + '\'' +
                ", firstName='" + firstName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", patronymic='" + patronymic + '\'' +
                ", created='" + created + '\'' +
                ", updated='" + updated + '\'' +
                ", comment='" + comment + '\'' +
                ", channels=" + channels +
                ", state='" + state + '\'' +
                '}';
    }
}
