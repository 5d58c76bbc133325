package com.almenix.mightycall.models.types;

import android.os.Parcel;
import android.os.Parcelable;

import com.almenix.mightycall.util.ParcelUtils;

import java.util.ArrayList;

/**
 * POJO class for callback history object
 * 
 * 
 */
public class CallbackHistory implements MightyCallType, Parcelable {

	/**
	 * Callback history entry. users is a single string here, not a list.
	 */
	private String clientNumber;
	private String clientIp;
	private String businessNumber;
	private String users;
	private String widgetName;
	private String duration;
	private long started;
	private String callrecordinglink;
	/**
	 * Numeric status, unlike the string status in CallData.
	 */
	private int status;
	private ArrayList<Participant> parties;

	/**
	 * The flags argument is ignored, so this reads exactly like CREATOR does.
	 */
	public CallbackHistory(Parcel source, int flags) {
		this(source);
	}

	private CallbackHistory(Parcel source) {

		// Order: six strings, started, callrecordinglink, status, then parties. It must mirror
		// writeToParcel, or every later field is misread.
		clientNumber = ParcelUtils.readStringFromParcel(source);
		clientIp = ParcelUtils.readStringFromParcel(source);
		businessNumber = ParcelUtils.readStringFromParcel(source);
		users = ParcelUtils.readStringFromParcel(source);
		widgetName = ParcelUtils.readStringFromParcel(source);
		duration = ParcelUtils.readStringFromParcel(source);
		started = source.readLong();
		callrecordinglink = ParcelUtils.readStringFromParcel(source);
		status = source.readInt();
		// parties always comes back as a list, empty if nothing was stored.
		parties = new ArrayList<Participant>();
		source.readTypedList(this.parties, Participant.CREATOR);
	}

	/**
	 * Leaves every field null or zero, parties included.
	 */
	public CallbackHistory() {

	}

	/**
	 * @return the businessNumber
	 */
	public String getBusinessNumber() {
		return businessNumber;
	}

	/**
	 * @return the callrecordinglink
	 */
	public String getCallrecordinglink() {
		return callrecordinglink;
	}

	/**
	 * @return the clientIp
	 */
	public String getClientIp() {
		return clientIp;
	}

	/**
	 * @return the clientNumber
	 */
	public String getClientNumber() {
		return clientNumber;
	}

	/**
	 * @return the duration
	 */
	public String getDuration() {
		return duration;
	}

	/**
	 * @return the parties
	 */
	public ArrayList<Participant> getParties() {
		return parties;
	}

	/**
	 * @return the started
	 */
	public long getStarted() {
		return started;
	}

	/**
	 * @return the status
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * @return the users
	 */
	public String getUsers() {
		return users;
	}

	/**
	 * @return the widgetName
	 */
	public String getWidgetName() {
		return widgetName;
	}

	/**
	 * @param businessNumber
	 *            the businessNumber to set
	 */
	public void setBusinessNumber(String businessNumber) {
		this.businessNumber = businessNumber;
	}

	/**
	 * @param callrecordinglink
	 *            the callrecordinglink to set
	 */
	public void setCallrecordinglink(String callrecordinglink) {
		this.callrecordinglink = callrecordinglink;
	}

	/**
	 * @param clientIp
	 *            the clientIp to set
	 */
	public void setClientIp(String clientIp) {
		this.clientIp = clientIp;
	}

	/**
	 * @param clientNumber
	 *            the clientNumber to set
	 */
	public void setClientNumber(String clientNumber) {
		this.clientNumber = clientNumber;
	}

	/**
	 * @param duration
	 *            the duration to set
	 */
	public void setDuration(String duration) {
		this.duration = duration;
	}

	/**
	 * @param parties
	 *            the parties to set
	 */
	public void setParties(ArrayList<Participant> parties) {
		this.parties = parties;
	}

	/**
	 * @param started
	 *            the started to set
	 */
	public void setStarted(long started) {
		this.started = started;
	}

	/**
	 * @param status
	 *            the status to set
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * @param users
	 *            the users to set
	 */
	public void setUsers(String users) {
		this.users = users;
	}

	/**
	 * @param widgetName
	 *            the widgetName to set
	 */
	public void setWidgetName(String widgetName) {
		this.widgetName = widgetName;
	}

	/**
	 * Describe the kinds of special objects contained in this Parcelable
	 * instance's marshaled representation. For example, if the object will
	 * include a file descriptor in the output of {@link #writeToParcel(Parcel,
	 * int)}, the return value of this method must include the
	 * {@link #CONTENTS_FILE_DESCRIPTOR} bit.
	 *
	 * @return a bitmask indicating the set of special object types marshaled by
	 *         this Parcelable object instance.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Flatten this object in to a Parcel.
	 *
	 * @param dest
	 *            The Parcel in which the object should be written.
	 * @param flags
	 *            Additional flags about how the object should be written. May
	 *            be 0 or {@link #PARCELABLE_WRITE_RETURN_VALUE}.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {

		// Must match the Parcel constructor's order. status is written as an int between
		// callrecordinglink and parties.
		ParcelUtils.writeStringToParcel(dest, clientNumber);
		ParcelUtils.writeStringToParcel(dest, clientIp);
		ParcelUtils.writeStringToParcel(dest, businessNumber);
		ParcelUtils.writeStringToParcel(dest, users);
		ParcelUtils.writeStringToParcel(dest, widgetName);
		ParcelUtils.writeStringToParcel(dest, duration);
		dest.writeLong(started);
		ParcelUtils.writeStringToParcel(dest, callrecordinglink);
		dest.writeInt(status);
		// Parties go last and are read back with Participant.CREATOR.
		dest.writeTypedList(parties);

	}

	public static final Parcelable.Creator<CallbackHistory> CREATOR = new Parcelable.Creator<CallbackHistory>() {

		/**
		 * Create a new instance of the Parcelable class, instantiating it from
		 * the given Parcel whose data had previously been written by
		 * {@link Parcelable#writeToParcel Parcelable.writeToParcel()}.
		 * 
		 * @param source
		 *            The Parcel to read the object's data from.
		 * @return Returns a new instance of the Parcelable class.
		 */
		@Override
		public CallbackHistory createFromParcel(Parcel source) {
			return new CallbackHistory(source);
		}

		/**
		 * Create a new array of the Parcelable class.
		 * 
		 * @param size
		 *            Size of the array.
		 * @return Returns an array of the Parcelable class, with every entry
		 *         initialized to null.
		 */
		@Override
		public CallbackHistory[] newArray(int size) {
			return new CallbackHistory[size];
		}
	};

}
