package com.almenix.mightycall.models.types;

import android.os.Parcel;
import android.os.Parcelable;

import com.almenix.mightycall.util.ParcelUtils;

/**
 * Contains information about a participant in an entity.
 */
public class Participant implements MightyCallType, Parcelable {
    /** Contains the corresponding call status of this participant */
    private int callStatus;
    /** Direction enum. */
    private int direction;
    /** Phone number of the participant. */
    private String phone;
    /** Name of the participant. */
    private String name;
    /** Call user id of the participant. */
    private String callUserId;
    /** Indicates if the participant is the logged in user or not. */
    private boolean isUser;
    /** Contains the count position of this participant */
    private int count;
    /**
     * Creates a new Participant.
     */
    public Participant() {
    }

    /**
     * Creates a new Participant from a parcel. This constructor is used when
     * un-parcelling the class.
     *
     * @param in
     *            the parcel of the class
     */
    public Participant(Parcel in) {
        // Read order must match writeToParcel exactly: callStatus, direction, phone, name,
        // callUserId, isUser, count. A change on only one side shifts every later field and
        // garbles the rest of the object.
        callStatus = in.readInt();
        direction = in.readInt();
        phone = ParcelUtils.readStringFromParcel(in);
        name = ParcelUtils.readStringFromParcel(in);
        callUserId = ParcelUtils.readStringFromParcel(in);
        // isUser travels as a string. Only "true", in any letter case, gives true. Any other
        // string, or a null read back, gives false.
        isUser = "true".equalsIgnoreCase(ParcelUtils.readStringFromParcel(in));
        count = in.readInt();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Gets the call status of this participant.
     *
     * @return the status of the call
     */
    public int getCallStatus() {
        return callStatus;
    }

    /**
     * Gets the call user id of the participant.
     *
     * @return the call user id
     */
    public String getCallUserId() {
        return callUserId;
    }

    /**
     * Gets the count position of this Participant.
     *
     * @return the count position of this participant
     */
    public int getCount() {
        return count;
    }

    /**
     * Gets the number corresponding to the direction of this participant.
     *
     * @return the direction of this participant
     */
    public int getDirection() {
        return direction;
    }

    /**
     * Gets the display name of the participant.
     *
     * @return the name of the participant, followed by the count in
     *         parentheses when the count is not zero
     */
    public String getDisplayName() {
        // With name "Ann" and count 2 this gives "Ann (2)". With count 0 it gives "Ann". A
        // negative count is shown too, and a null name with a nonzero count gives "null (2)".
        return count == 0 ? getName() : getName() + " (" + count + ")";
    }

    /**
     * Gets the name of this participant.
     *
     * @return the name of this participant
     */
    public String getName() {
        return name;
    }

    /**
     * Gets the phone number of the participant.
     *
     * @return the phone number of the participant
     */
    public String getPhone() {
        return phone;
    }

    /**
     * Returns whether the participant is the logged in user.
     *
     * @return true if the participant is the user, false otherwise
     */
    public boolean isUser() {
        return isUser;
    }

    /**
     * Sets the call status of the participant.
     *
     * @param callStatus
     *            the call status of the participant
     */
    public void setCallStatus(int callStatus) {
        this.callStatus = callStatus;
    }

    /**
     * Sets the call user id of the participant.
     *
     * @param callUserId
     *            the call user id of the participant
     */
    public void setCallUserId(String callUserId) {
        this.callUserId = callUserId;
    }

    /**
     * Sets the count position of this participant.
     *
     * @param count
     *            the count position of this participant
     */
    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Sets the direction of the participant.
     *
     * @param direction
     *            the direction of the participant
     */
    public void setDirection(int direction) {
        this.direction = direction;
    }

    /**
     * Sets the name of the participant.
     *
     * @param name
     *            the name of the participant
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Sets the phone number of the participant.
     *
     * @param phone
     *            the phone number of the participant
     */
    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Sets whether the participant is the user or not.
     *
     * @param isUser
     *            true if the participant is the user, false otherwise
     */
    public void setUser(boolean isUser) {
        this.isUser = isUser;
    }

    /**
     * Writes the Participant to a parcel. This method is used when parceling
     * the class.
     *
     * @param dest
     *            the destination parcel
     * @param flags
     *            any additional flags
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must stay in step with Participant(Parcel). Add a new field on both sides at
        // the same position.
        dest.writeInt(callStatus);
        dest.writeInt(direction);
        ParcelUtils.writeStringToParcel(dest, phone);
        ParcelUtils.writeStringToParcel(dest, name);
        ParcelUtils.writeStringToParcel(dest, callUserId);
        // The flag is written as the text "true" or "false" because the constructor reads it back
        // as a string. Switching to a byte here alone would break the read.
        ParcelUtils.writeStringToParcel(dest, isUser ? "true" : "false");
        dest.writeInt(count);
    }

    /**
     * Parcelable needs this to rebuild Participant instances and arrays from a parcel.
     */
    public static final Parcelable.Creator<Participant> CREATOR = new Parcelable.Creator<Participant>() {
        // Returns an instance of the class
        @Override
        public Participant createFromParcel(final Parcel in) {
            return new Participant(in);
        }

        // Returns an empty array
        @Override
        public Participant[] newArray(final int size) {
            return new Participant[size];
        }
    };
}
