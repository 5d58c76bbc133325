package com.almenix.mightycall.models.types;

import android.os.Parcel;
import android.os.Parcelable;

import com.almenix.mightycall.util.ParcelUtils;

/**
 * Contains all the information pertinent to an SMS.
 */
@Deprecated
public class SMSData implements MightyCallType, Parcelable {
    private String id;
    private String callerPhone;
    private String calledPhone;
    private String direction;
    private String message;
    private boolean read;
    private long created;
    /**
     * Creates a new SMSData from a Parcel.
     * @param in the parcel to read from
     */
    private SMSData(Parcel in) {
        // Read order must mirror writeToParcel: the five strings id, callerPhone, calledPhone,
        // direction and message, then the read byte, then created.
        id = ParcelUtils.readStringFromParcel(in);
        callerPhone = ParcelUtils.readStringFromParcel(in);
        calledPhone = ParcelUtils.readStringFromParcel(in);
        direction = ParcelUtils.readStringFromParcel(in);
        message = ParcelUtils.readStringFromParcel(in);
        // read travels as one byte. Any nonzero byte reads as true, and writeToParcel only ever
        // writes 1 or 0.
        read = in.readByte() != 0;
        // created is a raw long. This class fixes no unit or time base for it.
        created = in.readLong();
    }
    /**
     * Creates a new SMSData.
     */
    public SMSData() {
    }
    @Override
    public int describeContents() {
        return 0;
    }
    /**
     * @return the calledPhone
     */
    public String getCalledPhone() {
        return calledPhone;
    }
    /**
     * @return the callerPhone
     */
    public String getCallerPhone() {
        return callerPhone;
    }
    /**
     * @return the created
     */
    public long getCreated() {
        return created;
    }
    /**
     * @return the direction
     */
    public String getDirection() {
        return direction;
    }
    /**
     * @return the id
     */
    public String getId() {
        return id;
    }
    /**
     * @return the message
     */
    public String getMessage() {
        return message;
    }
    /**
     * @return the read
     */
    public boolean isRead() {
        return read;
    }
    /**
     * @param calledPhone the calledPhone to set
     */
    public void setCalledPhone(String calledPhone) {
        this.calledPhone = calledPhone;
    }
    /**
     * @param callerPhone the callerPhone to set
     */
    public void setCallerPhone(String callerPhone) {
        this.callerPhone = callerPhone;
    }
    /**
     * @param created the created to set
     */
    public void setCreated(long created) {
        this.created = created;
    }
    /**
     * @param direction the direction to set
     */
    public void setDirection(String direction) {
        this.direction = direction;
    }
    /**
     * @param id the id to set
     */
    public void setId(String id) {
        this.id = id;
    }
    /**
     * @param message the message to set
     */
    public void setMessage(String message) {
        this.message = message;
    }
    /**
     * @param read the read to set
     */
    public void setRead(boolean read) {
        this.read = read;
    }
    /**
     * Keep this order and these types in step with SMSData(Parcel). Writing the flag as anything
     * other than a single byte would misalign created.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeStringToParcel(dest, id);
        ParcelUtils.writeStringToParcel(dest, callerPhone);
        ParcelUtils.writeStringToParcel(dest, calledPhone);
        ParcelUtils.writeStringToParcel(dest, direction);
        ParcelUtils.writeStringToParcel(dest, message);
        dest.writeByte((byte) (read ? 1 : 0));
        dest.writeLong(created);
    }
    /**
     * Describes the class for a Parcel.
     */
    public static final Parcelable.Creator<SMSData> CREATOR = new Parcelable.Creator<SMSData>() {
        // The Parcel constructor is private, so this creator is the only way to rebuild an SMSData
        // from a parcel.
        public SMSData createFromParcel(Parcel in) {
            return new SMSData(in);
        }
        
        public SMSData[] newArray(int size) {
            return new SMSData[size];
        }
    };
}
