/*
 * Holds one voicemail record as strings plus a start timestamp and lets it travel through Android
 * Parcels. Writing and reading go field by field in the same order (id, caller, started,
 * voicemaillink, duration, status, actionGuid, message), so the private Parcel constructor
 * rebuilds exactly what writeToParcel stored. Strings pass through the ParcelUtils helpers, while
 * started uses the Parcel's own long methods.
 */
package com.almenix.mightycall.models.types;

import android.os.Parcel;
import android.os.Parcelable;

import com.almenix.mightycall.util.ParcelUtils;

public class VMData implements MightyCallType, Parcelable {

    /**
     * Android uses CREATOR to rebuild instances from a Parcel and to size arrays of them. It is
     * the only caller of the private Parcel constructor in this file.
     */
    public static final Parcelable.Creator<VMData> CREATOR = new Parcelable.Creator<VMData>() {

        @Override
        public VMData createFromParcel(Parcel source) {
            return new VMData(source);
        }

        @Override
        public VMData[] newArray(int size) {
            return new VMData[size];
        }

    };
    private String id, caller, voicemaillink, duration, status, actionGuid, message;
    private long started;

    public VMData() {

    }

    /**
     * Reads must follow the order in writeToParcel exactly. Moving one line here without the
     * matching write would shift every later field, and started must stay the long read in the
     * third slot.
     */
    private VMData(Parcel in) {
        id = ParcelUtils.readStringFromParcel(in);
        caller = ParcelUtils.readStringFromParcel(in);
        started = in.readLong();
        voicemaillink = ParcelUtils.readStringFromParcel(in);
        duration = ParcelUtils.readStringFromParcel(in);
        status = ParcelUtils.readStringFromParcel(in);
        actionGuid = ParcelUtils.readStringFromParcel(in);
        message = ParcelUtils.readStringFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getActionGuid() {
        return actionGuid;
    }

    public String getCaller() {
        return caller;
    }

    public String getDuration() {
        return duration;
    }

    public String getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public long getStarted() {
        return started;
    }

    public String getStatus() {
        return status;
    }

    public String getVoicemaillink() {
        return voicemaillink;
    }

    public void setActionGuid(String actionGuid) {
        this.actionGuid = actionGuid;
    }

    public void setCaller(String caller) {
        this.caller = caller;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStarted(long started) {
        this.started = started;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setVoicemaillink(String voicemaillink) {
        this.voicemaillink = voicemaillink;
    }

    /**
     * Any field added to the class must be written here and read at the same position in the
     * Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeStringToParcel(dest, id);
        ParcelUtils.writeStringToParcel(dest, caller);
        dest.writeLong(started);
        ParcelUtils.writeStringToParcel(dest, voicemaillink);
        ParcelUtils.writeStringToParcel(dest, duration);
        ParcelUtils.writeStringToParcel(dest, status);
        ParcelUtils.writeStringToParcel(dest, actionGuid);
        ParcelUtils.writeStringToParcel(dest, message);
    }

}
