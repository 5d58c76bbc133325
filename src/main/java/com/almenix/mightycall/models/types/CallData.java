package com.almenix.mightycall.models.types;

import android.os.Parcel;
import android.os.Parcelable;

import com.almenix.mightycall.util.ParcelUtils;

import java.util.ArrayList;

/**
 * Call record passed as a Parcelable. Every string goes through ParcelUtils on both sides, and
 * reads must follow writeToParcel field for field.
 */
public class CallData implements MightyCallType, Parcelable {

	private String id;
	private ArrayList<Participant> parties;
	private String caller;
	private String connectingto;
	private String direction;
	private long started;
	private String callrecordinglink;
	private String actionNumber;
	private String actionGuid;
	private String duration;
	private String status;
	private String accessPoint;

	/**
	 * The flags argument is ignored, so this reads exactly like CREATOR does.
	 */
	public CallData(Parcel source, int flags) {
		this(source);
	}

	private CallData(Parcel source) {

		// Order: id, caller, connectingto, direction, started, callrecordinglink, actionNumber,
		// actionGuid, duration, status, accessPoint, then parties. Reordering either side shifts
		// every field after it.
		id = ParcelUtils.readStringFromParcel(source);
		caller = ParcelUtils.readStringFromParcel(source);
		connectingto = ParcelUtils.readStringFromParcel(source);
		direction = ParcelUtils.readStringFromParcel(source);
		// started is the only numeric field and sits between the fourth and fifth strings.
		started = source.readLong();
		callrecordinglink = ParcelUtils.readStringFromParcel(source);
		actionNumber = ParcelUtils.readStringFromParcel(source);
		actionGuid = ParcelUtils.readStringFromParcel(source);
		// duration and status are strings here, while CallbackHistory keeps status as an int.
		duration = ParcelUtils.readStringFromParcel(source);
		status = ParcelUtils.readStringFromParcel(source);
		accessPoint = ParcelUtils.readStringFromParcel(source);
		// parties always comes back as a list, empty if nothing was stored.
		parties = new ArrayList<Participant>();
		source.readTypedList(this.parties, Participant.CREATOR);
	}

	/**
	 * Leaves every field null or zero, parties included, so getParties can return null on an
	 * object built here.
	 */
	public CallData() {

	}

	/**
	 * @return the accessPoint
	 */
	public String getAccessPoint() {
		return accessPoint;
	}

	/**
	 * @return the actionGuid
	 */
	public String getActionGuid() {
		return actionGuid;
	}

	/**
	 * @return the actionNumber
	 */
	public String getActionNumber() {
		return actionNumber;
	}

	/**
	 * @return the caller
	 */
	public String getCaller() {
		return caller;
	}

	/**
	 * @return the callrecordinglink
	 */
	public String getCallrecordinglink() {
		return callrecordinglink;
	}

	/**
	 * @return the connectingto
	 */
	public String getConnectingto() {
		return connectingto;
	}

	/**
	 * @return the direction
	 */
	public String getDirection() {
		return direction;
	}

	/**
	 * @return the duration
	 */
	public String getDuration() {
		return duration;
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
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
	public String getStatus() {
		return status;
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
	 * @param accessPoint the accessPoint to set
	 */
	public void setAccessPoint(String accessPoint) {
		this.accessPoint = accessPoint;
	}

	/**
	 * @param actionGuid the actionGuid to set
	 */
	public void setActionGuid(String actionGuid) {
		this.actionGuid = actionGuid;
	}

	/**
	 * @param actionNumber the actionNumber to set
	 */
	public void setActionNumber(String actionNumber) {
		this.actionNumber = actionNumber;
	}

	/**
	 * @param caller the caller to set
	 */
	public void setCaller(String caller) {
		this.caller = caller;
	}

	/**
	 * @param callrecordinglink the callrecordinglink to set
	 */
	public void setCallrecordinglink(String callrecordinglink) {
		this.callrecordinglink = callrecordinglink;
	}

	/**
	 * @param connectingto the connectingto to set
	 */
	public void setConnectingto(String connectingto) {
		this.connectingto = connectingto;
	}

	/**
	 * @param direction the direction to set
	 */
	public void setDirection(String direction) {
		this.direction = direction;
	}

	/**
	 * @param duration the duration to set
	 */
	public void setDuration(String duration) {
		this.duration = duration;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @param parties the parties to set
	 */
	public void setParties(ArrayList<Participant> parties) {
		this.parties = parties;
	}

	/**
	 * @param started the started to set
	 */
	public void setStarted(long started) {
		this.started = started;
	}

	/**
	 * @param status the status to set
	 */
	public void setStatus(String status) {
		this.status = status;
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

		// Must match the Parcel constructor's order exactly, including started after direction.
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
		// Parties go last. Each Participant writes itself and is read back with
		// Participant.CREATOR.
		dest.writeTypedList(parties);

	}

	public static final Parcelable.Creator<CallData> CREATOR = new Parcelable.Creator<CallData>() {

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
		public CallData createFromParcel(Parcel source) {
			return new CallData(source);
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
		public CallData[] newArray(int size) {
			return new CallData[size];
		}
	};
}
