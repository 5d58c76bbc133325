/*
 * Holds one call's details and copies them through a Parcel: ids, numbers, direction, start time,
 * recording link, duration, status, access point and the participant list. Most fields are strings
 * written through ParcelUtils; the start time is a long, and the participants are a typed list
 * placed last. The private Parcel constructor and writeToParcel must list fields in the same
 * order.
 */
package com.almenix.mightycall.types;

import android.os.Parcel;
import android.os.Parcelable;

import com.almenix.mightycall.models.types.Participant;
import com.almenix.mightycall.util.ParcelUtils;

import java.util.ArrayList;

public class CallData implements MightyCallType, Parcelable {

    private String id;
    private String caller;
    private String connectingto;
    private String direction;
    private long started;
    private String callrecordinglink;
    private String actionNumber;
    private String actionGuid;
    private ArrayList<Participant> parties;
    private String duration;
    private String status;
    private String accessPoint;

    /**
     * Leaves every field null or zero, including parties, until the setters fill them.
     */
    public CallData() {
    }

    /**
     * Reads id, caller, connectingto, direction, started, callrecordinglink, actionNumber,
     * actionGuid, duration, status, accessPoint, then parties, which is the exact order
     * writeToParcel writes. Inserting or moving a field on one side only shifts every later value
     * into the wrong field.
     */
    private CallData(Parcel parcel) {
        id = ParcelUtils.readStringFromParcel(parcel);
        caller = ParcelUtils.readStringFromParcel(parcel);
        connectingto = ParcelUtils.readStringFromParcel(parcel);
        direction = ParcelUtils.readStringFromParcel(parcel);
        // started is the only numeric field. It is read as a long in fifth place and passed
        // through unchanged.
        started = parcel.readLong();
        callrecordinglink = ParcelUtils.readStringFromParcel(parcel);
        actionNumber = ParcelUtils.readStringFromParcel(parcel);
        actionGuid = ParcelUtils.readStringFromParcel(parcel);
        duration = ParcelUtils.readStringFromParcel(parcel);
        status = ParcelUtils.readStringFromParcel(parcel);
        accessPoint = ParcelUtils.readStringFromParcel(parcel);

        // Assigns a new list before filling it, so an object built from a Parcel has non-null
        // parties even when no participants were written.
        parties = new ArrayList<Participant>();
        parcel.readTypedList(parties, Participant.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCaller() {
        return caller;
    }

    public void setCaller(String caller) {
        this.caller = caller;
    }

    public String getConnectingto() {
        return connectingto;
    }

    public void setConnectingto(String connectingto) {
        this.connectingto = connectingto;
    }

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public long getStarted() {
        return started;
    }

    public void setStarted(long started) {
        this.started = started;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCallrecordinglink() {
        return callrecordinglink;
    }

    public void setCallrecordinglink(String callrecordinglink) {
        this.callrecordinglink = callrecordinglink;
    }

    /**
     * Writes fields in the order the private constructor reads them. duration and status are
     * strings here, so numeric values must already be text.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeStringToParcel(dest, id);
        ParcelUtils.writeStringToParcel(dest, caller);
        ParcelUtils.writeStringToParcel(dest, connectingto);
        ParcelUtils.writeStringToParcel(dest, direction);
        dest.writeLong(started);
        ParcelUtils.writeStringToParcel(dest, callrecordinglink);
        ParcelUtils.writeStringToParcel(dest, actionNumber);
        ParcelUtils.writeStringToParcel(dest, actionGuid);
        ParcelUtils.writeStringToParcel(dest, duration);
        ParcelUtils.writeStringToParcel(dest, status);
        ParcelUtils.writeStringToParcel(dest, accessPoint);

        // Participants go last as a typed list, with the count first and then each element written
        // through its own writeToParcel.
        dest.writeTypedList(parties);
    }

    /**
     * Lets Android rebuild CallData from a Parcel through the private constructor, and size arrays
     * of it.
     */
    public static final Creator<CallData> CREATOR = new Creator<CallData>() {
        public CallData createFromParcel(Parcel source) {
            return new CallData(source);
        }

        public CallData[] newArray(int size) {
            return new CallData[size];
        }
    };

    public String getActionNumber() {
        return actionNumber;
    }

    public void setActionNumber(String actionNumber) {
        this.actionNumber = actionNumber;
    }

    public String getActionGuid() {
        return actionGuid;
    }

    public void setActionGuid(String actionGuid) {
        this.actionGuid = actionGuid;
    }

    public ArrayList<Participant> getParties() {
        return parties;
    }

    public void setParties(ArrayList<Participant> parties) {
        this.parties = parties;
    }

    public String getAccessPoint() {
        return accessPoint;
    }

    public void setAccessPoint(String accessPoint) {
        this.accessPoint = accessPoint;
    }
}
