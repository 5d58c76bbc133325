/*
 * Holds one callback call's record and copies it through a Parcel: client and business numbers,
 * client IP, users, widget name, duration, start time, recording link, status and participants.
 * Here users is a single string, not a list, and status is an int. The private constructor reads
 * fields in the order writeToParcel writes them.
 */
package com.almenix.mightycall.types;

import android.os.Parcel;
import android.os.Parcelable;

import com.almenix.mightycall.models.types.Participant;
import com.almenix.mightycall.util.ParcelUtils;

import java.util.ArrayList;

public class CallbackHistory implements MightyCallType, Parcelable {

	private String clientNumber;
	private String clientIp;
	private String businessNumber;
	private String users;
	private String widgetName;
	private String duration;
	private String callrecordinglink;
	private long started;
	/**
	 * Status is written and read as a plain int, and no values are checked.
	 */
	private int status;

	private ArrayList<Participant> parties;

	/**
	 * Leaves parties null and the other fields null or zero until they are set.
	 */
	public CallbackHistory() {
	}

	/**
	 * Reads six strings, started as a long, the recording link, status as an int, then the
	 * participants. Keep this identical to writeToParcel, because a Parcel carries no field names
	 * and a mismatch shifts every later value.
	 */
	private CallbackHistory(Parcel parcel) {
		clientNumber = ParcelUtils.readStringFromParcel(parcel);
		clientIp = ParcelUtils.readStringFromParcel(parcel);
		businessNumber = ParcelUtils.readStringFromParcel(parcel);
		users = ParcelUtils.readStringFromParcel(parcel);
		widgetName = ParcelUtils.readStringFromParcel(parcel);
		duration = ParcelUtils.readStringFromParcel(parcel);
		started = parcel.readLong();
		callrecordinglink = ParcelUtils.readStringFromParcel(parcel);
		status = parcel.readInt();

		// A new list is assigned before filling, so parties is non-null after reading even when no
		// participants came through.
		parties = new ArrayList<Participant>();
		parcel.readTypedList(parties, Participant.CREATOR);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Mirrors the constructor: started is written between duration and callrecordinglink, not
	 * grouped with the other strings.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		ParcelUtils.writeStringToParcel(dest, clientNumber);
		ParcelUtils.writeStringToParcel(dest, clientIp);
		ParcelUtils.writeStringToParcel(dest, businessNumber);
		ParcelUtils.writeStringToParcel(dest, users);
		ParcelUtils.writeStringToParcel(dest, widgetName);
		ParcelUtils.writeStringToParcel(dest, duration);
		dest.writeLong(started);
		ParcelUtils.writeStringToParcel(dest, callrecordinglink);
		dest.writeInt(status);

		// Participants go last, and Participant.CREATOR rebuilds them on the reading side.
		dest.writeTypedList(parties);
	}

	public long getStarted() {
		return started;
	}

	public void setStarted(long started) {
		this.started = started;
	}

	public String getClientNumber() {
		return clientNumber;
	}

	public void setClientNumber(String clientNumber) {
		this.clientNumber = clientNumber;
	}

	public String getClientIp() {
		return clientIp;
	}

	public void setClientIp(String clientIp) {
		this.clientIp = clientIp;
	}

	public String getBusinessNumber() {
		return businessNumber;
	}

	public void setBusinessNumber(String businessNumber) {
		this.businessNumber = businessNumber;
	}

	public String getUsers() {
		return users;
	}

	public void setUsers(String users) {
		this.users = users;
	}

	public String getWidgetName() {
		return widgetName;
	}

	public void setWidgetName(String widgetName) {
		this.widgetName = widgetName;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getCallrecordinglink() {
		return callrecordinglink;
	}

	public void setCallrecordinglink(String callrecordinglink) {
		this.callrecordinglink = callrecordinglink;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public ArrayList<Participant> getParties() {
		return parties;
	}

	public void setParties(ArrayList<Participant> parties) {
		this.parties = parties;
	}

	public static final Creator<CallbackHistory> CREATOR = new Creator<CallbackHistory>() {
		public CallbackHistory createFromParcel(Parcel source) {
			return new CallbackHistory(source);
		}

		public CallbackHistory[] newArray(int size) {
			return new CallbackHistory[size];
		}
	};

	
}
