/*
 * A device address-book contact: ids, display name, photo, phone numbers, email and name parts.
 * When a given, middle or family name is not set explicitly, it is derived by splitting the
 * display name on spaces, and compareTo sorts on these derived values. Parcelling carries only the
 * id, the display name and the photo URI.
 */
package com.almenix.mightycall.types;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.almenix.mightycall.util.MightyCallUtils;
import com.almenix.mightycall.util.ParcelUtils;

import java.util.ArrayList;

public class NativeContact implements Parcelable, Comparable<NativeContact> {

    private String nativeContactID;
    private String updated;
    private String mDisplayContactName;
    private String guid;
    private Uri photoUri;
    private String phoneNumber;
    private String extension;
    private ArrayList<String> phones;
    private String email;
    private String givenName;
    private String familyName;
    private String middleName;

    public NativeContact() {

    }

    /**
     * Goes through the setters, so the name is capitalised the same way as any other display name.
     */
    public NativeContact(MightyCallUtils.NameEntry nameEntry) {
        setContactDisplayName(nameEntry.getName());
        setPhoneNumber(nameEntry.getPhone());
    }

    /**
     * Reads the three values in writeToParcel's order. All other fields keep their defaults on the
     * rebuilt object.
     */
    private NativeContact(Parcel parcel) {
        nativeContactID = ParcelUtils.readStringFromParcel(parcel);
        mDisplayContactName = ParcelUtils.readStringFromParcel(parcel);
        String photo = ParcelUtils.readStringFromParcel(parcel);
        photoUri = photo != null ? Uri.parse(photo) : null;
    }

    /**
     * Upper-cases only the first character: "anna lee" becomes "Anna lee". Null and "" are stored
     * unchanged.
     */
    public void setContactDisplayName(String contactDisplayName) {
        if (contactDisplayName == null || contactDisplayName.isEmpty()) {
            this.mDisplayContactName = contactDisplayName;
        } else {
            this.mDisplayContactName = contactDisplayName.substring(0, 1).toUpperCase() + contactDisplayName.substring(1);
        }

    }

    public String getNativeContactID() {
        return nativeContactID;
    }

    public void setNativeContactID(String nativeContactID) {
        this.nativeContactID = nativeContactID;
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

    public void setUpdated(String updated) {
        this.updated = updated;
    }

    public String getDisplayContactName() {
        return mDisplayContactName;
    }

    public Uri getPhotoUri() {
        return photoUri;
    }

    public void setPhotoUri(Uri photoUri) {
        this.photoUri = photoUri;
    }

    /**
     * An explicit phone number wins; otherwise the first entry of phones is used. Returns null
     * when both are absent or the list is empty.
     */
    public String getPhoneNumber() {
        if (phoneNumber != null) {
            return phoneNumber;
        }

        if (phones != null && phones.size() > 0) {
            return phones.get(0);
        }

        return phoneNumber;
    }

    public void setPhoneNumber(String phone) {
        this.phoneNumber = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeStringToParcel(dest, nativeContactID);
        ParcelUtils.writeStringToParcel(dest, mDisplayContactName);
        ParcelUtils.writeStringToParcel(dest, photoUri != null ? photoUri.toString() : null);
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public ArrayList<String> getPhones() {
        return phones;
    }

    /**
     * Copies the list, so later changes to the caller's list do not reach this contact. Null
     * clears the list.
     */
    public void setPhones(ArrayList<String> phones) {
        if (phones != null) {
            this.phones = new ArrayList<>(phones);
        } else this.phones = null;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    /**
     * Without an explicit value, returns the first space-separated word of the display name: "Mary
     * Ann Smith" gives "Mary".
     */
    public String getGivenName() {
        if (this.givenName != null) {
            return givenName;
        }

        if (this.mDisplayContactName != null && mDisplayContactName.length() > 0) {
            String nameParts[] = mDisplayContactName.split(" ");
            return nameParts[0].trim();
        }

        return givenName;
    }

    public void setGivenName(String givenName) {
        this.givenName = givenName;
    }

    /**
     * Without an explicit value, three or more words give everything from the third word on: "Mary
     * Ann van Dyke" gives "van Dyke". Two words give the second word, and one word gives null.
     */
    public String getFamilyName() {
        if (this.familyName != null) {
            return familyName;
        }

        if (this.mDisplayContactName != null && mDisplayContactName.length() > 0) {
            String nameParts[] = mDisplayContactName.split(" ");
            if (nameParts.length > 2) {
                String lastName = "";
                for (int i = 2; i < nameParts.length; i++) {
                    lastName = lastName + " " + nameParts[i];
                }
                return lastName.trim();
            } else if (nameParts.length == 2) {
                return nameParts[1];
            }
        }

        return familyName;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    /**
     * Without an explicit value, returns the second word only when there are three or more words:
     * "Mary Ann Smith" gives "Ann", and "John Smith" gives null.
     */
    public String getMiddleName() {
        if (this.middleName != null) {
            return middleName;
        }

        if (this.mDisplayContactName != null && mDisplayContactName.length() > 0) {
            String nameParts[] = mDisplayContactName.split(" ");
            if (nameParts.length > 2) {
                return nameParts[1].trim();
            }
        }

        return middleName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    /**
     * Turns brackets into dashes, then removes plus signs, spaces and dashes, and tests for digits
     * with an optional sign and decimal part. Example: "(555) 123-4567" becomes "5551234567", so
     * the result is true. compareTo uses MightyCallUtils.isNumeric, not this method.
     */
    public boolean isNumeric(String str) {
        String clean = str.replace('(', '-').replace(')', '-');
        clean = clean.replace("+", "");
        clean = clean.replace(" ", "");
        clean = clean.replace("-", "");
        return clean.matches("[-+]?\\d*\\.?\\d+");
    }

    /**
     * Each side's sort key is the first non-empty value among family name, given name, phone and
     * email. A family or given name sets targetFamily, and an email sets targetEmail. Because
     * given name is derived from the display name, any non-empty display name yields a name key.
     */
    @Override
    public int compareTo(NativeContact another) {
        String anotherString = "";
        boolean targetFamily = false;
        boolean targetEmail = false;

        if (another.getFamilyName() != null && another.getFamilyName().length() > 0) {
            anotherString = another.getFamilyName();
            targetFamily = true;
        } else if (another.getGivenName() != null && another.getGivenName().length() > 0) {
            targetFamily = true;
            anotherString = another.getGivenName();
        } else if (another.getPhoneNumber() != null && another.getPhoneNumber().length() > 0) {
            anotherString = another.getPhoneNumber();
        } else if (another.getEmail() != null && another.getEmail().length() > 0) {
            targetEmail = true;
            anotherString = another.getEmail();
        }

        String current = "";

        if (this.getFamilyName() != null && this.getFamilyName().length() > 0) {
            current = this.getFamilyName();

            // A name compared with a name is ordered case-insensitively. A name compared with a
            // phone or with no key drops to the final string comparison, and a name compared with
            // an email goes to the targetEmail branch.
            if (targetFamily) {
                return current.toLowerCase().compareTo(anotherString.toLowerCase());
            }

        } else if (this.getGivenName() != null && this.getGivenName().length() > 0) {
            current = this.getGivenName();
            if (targetFamily) {
                return current.toLowerCase().compareTo(anotherString.toLowerCase());
            }

        } else if (this.getPhoneNumber() != null && this.getPhoneNumber().length() > 0) {
            current = this.getPhoneNumber();

        } else if (this.getEmail() != null && this.getEmail().length() > 0) {
            // When this contact has only an email: it compares case-insensitively with another
            // email and sorts before any name. Against a phone, it sorts after when
            // MightyCallUtils.isNumeric accepts that phone, and before otherwise.
            current = this.getEmail();

            if (targetEmail) {
                return current.toLowerCase().compareTo(anotherString.toLowerCase());
            }

            if (targetFamily) {
                return -1;
            }

            if (MightyCallUtils.isNumeric(anotherString)) {
                //numbers go first
                return 1;
            } else {
                return -1;
            }

        }

        if (targetEmail) {
            if (MightyCallUtils.isNumeric(current)) {
                return -1;
            } else {
                return 1;
            }
        }

        // Remaining cases use plain lowercase string order. For example, "+15551234" against
        // "smith" is negative because '+' sorts before 's'.
        return current.toLowerCase().compareTo(anotherString.toLowerCase());

    }

    public static final Creator<NativeContact> CREATOR = new Creator<NativeContact>() {
        @Override
        public NativeContact createFromParcel(Parcel in) {
            return new NativeContact(in);
        }

        @Override
        public NativeContact[] newArray(int size) {
            return new NativeContact[size];
        }
    };
}
