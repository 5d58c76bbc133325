/*
 * Contact model with separate name parts, a display name, phones, email, extension and photo. When
 * a name part was never set, its getter derives it by splitting the display name on spaces. The
 * phone getter falls back to the first entry of the phones list. compareTo sorts by those derived
 * values, placing name, phone and email-only contacts with special rules. The parcel form carries
 * only the native ID, display name and photo URI, so every other field is lost across a parcel.
 */
package com.almenix.mightycall.models.types;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.almenix.mightycall.util.ParcelUtils;
import com.almenix.mightycall.util.ext.StringExtKt;

import java.util.ArrayList;

public class NativeContact implements Parcelable, Comparable<NativeContact> {

    private String
        familyName,
        givenName,
        middleName,
        guid,
        mDisplayContactName,
        extension,
        email,
        phoneNumber,
        nativeContactID,
        updated;

    /**
     * setPhones stores a copy, so later changes to the caller's list do not show here.
     */
    private ArrayList<String> phones;

    private Uri photoUri;

    public NativeContact() {
        // Empty constructor
    }

    /**
     * Picks a sort key for each side in the order family name, given name, phone, email, using the
     * derived getters. When both sides have a name, they are compared case-insensitively. For
     * example, "Brown" against given name "alice" compares "brown" with "alice" and returns a
     * positive value.
     */
    @Override
    public int compareTo(final NativeContact o) {
        final String thatStr;
        // True when the other side's key is a family or given name, not only a surname.
        boolean surNameProvided = false;
        boolean isEmail = false;
        if (null != o.getFamilyName() && o.getFamilyName().length() > 0) {
            thatStr = o.getFamilyName();
            surNameProvided = true;
        } else if (null != o.getGivenName() && o.getGivenName().length() > 0) {
            thatStr = o.getGivenName();
            surNameProvided = true;
        } else if (null != o.getPhoneNumber() && o.getPhoneNumber().length() > 0) {
            thatStr = o.getPhoneNumber();
        } else if (null != o.getEmail() && o.getEmail().length() > 0) {
            isEmail = true;
            thatStr = o.getEmail();
        } else {
            // The other contact has no usable field, so its key is empty.
            thatStr = "";
        }
        // This side's key is picked in the same order; it stays empty when this contact has no
        // usable field.
        String thisStr = "";
        if (null != getFamilyName() && getFamilyName().length() > 0) {
            thisStr = getFamilyName();
            if (surNameProvided) {
                return thisStr.toLowerCase().compareTo(thatStr.toLowerCase());
            }
        } else if (null != getGivenName() && getGivenName().length() > 0) {
            thisStr = getGivenName();
            if (surNameProvided) {
                return thisStr.toLowerCase().compareTo(thatStr.toLowerCase());
            }
        } else if (null != getPhoneNumber() && getPhoneNumber().length() > 0) {
            thisStr = getPhoneNumber();
        } else if (null != getEmail() && getEmail().length() > 0) {
            // This contact has only an email. It compares by email against another email-only
            // contact, goes before named contacts and other non-numeric keys, and goes after
            // numeric keys.
            final String thisEmail = getEmail();
            if (isEmail) {
                return thisEmail.toLowerCase().compareTo(thatStr.toLowerCase());
            } else if (surNameProvided) {
                return -1;
            } else if (null != thatStr && StringExtKt.isNumeric(thatStr)) {
                return 1;
            } else {
                return -1;
            }
        }
        // Reached only when the other contact is email-only and this one has a phone, a name or
        // nothing.
        if (isEmail) {
            // Numbers go before e-mail-only contacts, names after them
            if (null != thisStr && StringExtKt.isNumeric(thisStr)) {
                return -1;
            }
            return 1;
        }
        // Plain case-insensitive compare covers a name against a phone, or two phones. Digits sort
        // before letters, so "555" comes before "smith".
        return thisStr.toLowerCase().compareTo(thatStr.toLowerCase());
    }

    /**
     * The name passes through setContactDisplayName, so it gets an upper-cased first letter.
     */
    public NativeContact(final NameEntry nameEntry) {
        setContactDisplayName(nameEntry.getName());
        phoneNumber = nameEntry.getPhone();
    }

    public String getDisplayContactName() {
        return mDisplayContactName;
    }

    public String getEmail() {
        return email;
    }

    public String getExtension() {
        return extension;
    }

    /**
     * Without a stored family name, all words after the second form the family name. "John Ronald
     * Smith Jr" gives "Smith Jr", "John Smith" gives "Smith", and a single word gives null.
     */
    public String getFamilyName() {
        if (null != familyName) {
            return familyName;
        } else if (null != mDisplayContactName && mDisplayContactName.length() > 0) {
            final String[] words = mDisplayContactName.split(" ");
            if (words.length > 2) {
                final StringBuilder familyNameBuilder = new StringBuilder();
                for (int i = 2; i < words.length; i++) {
                    familyNameBuilder.append(" ").append(words[i]);
                }
                return familyNameBuilder.toString().trim();
            } else if (words.length == 2) {
                return words[1];
            }
        }
        return familyName;
    }

    /**
     * Without a stored given name, the first space-separated word is used, so "Mary Ann Lee" gives
     * "Mary". A display name of only spaces splits to no words and is returned whole.
     */
    public String getGivenName() {
        if (null != givenName) {
            return givenName;
        } else if (null != mDisplayContactName && mDisplayContactName.length() > 0) {
            final String[] words = mDisplayContactName.split(" ");
            if (words.length > 0) {
                return words[0].trim();
            } else {
                return mDisplayContactName;
            }
        }
        return givenName;
    }

    public String getGuid() {
        return guid;
    }

    /**
     * A middle name is derived only from three or more words, taking the second. "Mary Ann Lee"
     * gives "Ann", and "Mary Lee" gives null.
     */
    public String getMiddleName() {
        if (null != middleName) {
            return middleName;
        } else if (null != mDisplayContactName && mDisplayContactName.length() > 0) {
            final String[] words = mDisplayContactName.split(" ");
            if (words.length > 2) {
                return words[1].trim();
            } else {
                return middleName;
            }
        }
        return middleName;
    }

    public String getNativeContactID() {
        return nativeContactID;
    }

    /**
     * Falls back to the first entry of phones when no single number was set; it returns null when
     * neither is set.
     */
    public String getPhoneNumber() {
        if (null != phoneNumber) {
            return phoneNumber;
        } else if (null != phones && phones.size() > 0) {
            return phones.get(0);
        }
        return phoneNumber;
    }

    public ArrayList<String> getPhones() {
        return phones;
    }

    public Uri getPhotoUri() {
        return photoUri;
    }

    public String getUpdated() {
        return updated;
    }

    /**
     * Long.parseLong throws NumberFormatException when updated is null or not a whole number.
     */
    public long getUpdatedTimestamp() {
        return Long.parseLong(updated);
    }

    /**
     * Upper-cases only the first character, so "alice smith" is stored as "Alice smith". Null and
     * empty values are stored unchanged.
     */
    public void setContactDisplayName(final String displayContactName) {
        if (null == displayContactName || displayContactName.isEmpty()) {
            mDisplayContactName = displayContactName;
        } else {
            this.mDisplayContactName = displayContactName.substring(0, 1).toUpperCase() + displayContactName.substring(1);
        }
    }

    public void setEmail(final String email) {
        this.email = email;
    }

    public void setExtension(final String extension) {
        this.extension = extension;
    }

    public void setFamilyName(final String familyName) {
        this.familyName = familyName;
    }

    public void setGivenName(final String givenName) {
        this.givenName = givenName;
    }

    public void setGuid(final String guid) {
        this.guid = guid;
    }

    public void setMiddleName(final String middleName) {
        this.middleName = middleName;
    }

    public void setNativeContactID(final String nativeContactID) {
        this.nativeContactID = nativeContactID;
    }

    public void setPhoneNumber(final String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setPhones(final ArrayList<String> phoneNumbers) {
        if (null != phoneNumbers) {
            phones = new ArrayList<>(phoneNumbers);
        } else {
            phones = null;
        }
    }

    public void setPhotoUri(final Uri photoUri) {
        this.photoUri = photoUri;
    }

    public void setUpdated(final String updated) {
        this.updated = updated;
    }

    /**
     * Omits phones, phoneNumber, photoUri and updated.
     */
    @Override
    public String toString() {
        return "NativeContact{" +
                "nativeContactID='" + nativeContactID + '\'' +
                ", givenName='" + givenName + '\'' +
                ", middleName='" + middleName + '\'' +
                ", familyName='" + familyName + '\'' +
                ", mDisplayContactName='" + mDisplayContactName + '\'' +
                ", extension='" + extension + '\'' +
                ", guid='" + guid + '\'' +
                ", email='" + email + '\'' +
                '}';
    }

    // -- Part for parcelable

    private NativeContact(final Parcel in) {
        // Reads the three strings in the same order writeToParcel writes them.
        nativeContactID = ParcelUtils.readStringFromParcel(in);
        mDisplayContactName = ParcelUtils.readStringFromParcel(in);
        final String photoUriString = ParcelUtils.readStringFromParcel(in);
        // A null string means no photo was written, so photoUri stays null.
        photoUri = null != photoUriString ? Uri.parse(photoUriString) : null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        ParcelUtils.writeStringToParcel(dest, nativeContactID);
        ParcelUtils.writeStringToParcel(dest, mDisplayContactName);
        ParcelUtils.writeStringToParcel(dest, null != photoUri ? photoUri.toString() : null);
    }

    /**
     * Android calls this to rebuild contacts from parcels through the private constructor.
     */
    public static final Creator<NativeContact> CREATOR = new Creator<NativeContact>() {
        @Override
        public NativeContact createFromParcel(final Parcel in) {
            return new NativeContact(in);
        }

        @Override
        public NativeContact[] newArray(final int size) {
            return new NativeContact[size];
        }
    };
}
