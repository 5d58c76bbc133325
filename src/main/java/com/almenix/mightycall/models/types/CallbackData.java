package com.almenix.mightycall.models.types;

import android.os.Parcel;
import android.os.Parcelable;

import com.almenix.mightycall.util.ParcelUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Callback request passed as a Parcelable. Field order is shared by writeToParcel and the Parcel
 * constructor.
 */
public class CallbackData implements MightyCallType, Parcelable {

	/**
	 * Each instance has its own formatter because SimpleDateFormat is not thread-safe.
	 */
	final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

	private String ipAdress;
	private String widgetId;
	private String widgetName;
	private Date callTime;
	private ArrayList<User> users;

	public CallbackData(Parcel source, int flags) {
		this(source);
	}

	/**
	 * Reads ipAdress, widgetId and widgetName, then the time string, then the users list.
	 */
	private CallbackData(Parcel source) {

		ipAdress = ParcelUtils.readStringFromParcel(source);
		widgetId = ParcelUtils.readStringFromParcel(source);
		widgetName = ParcelUtils.readStringFromParcel(source);
		try {
			// A null time leaves callTime null. A malformed one is logged and also leaves it null.
			String time = ParcelUtils.readStringFromParcel(source);
			if (time != null) {
				callTime = dateFormat.parse(time);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// users is always non-null after reading.
		users = new ArrayList<User>();
		source.readTypedList(this.users, User.CREATOR);
	}

	/**
	 * Starts with an empty users list so getUsers is non-null until setUsers replaces it.
	 */
	public CallbackData() {
		users = new ArrayList<User>();
	}

	/**
	 * @return the callTime
	 */
	public Date getCallTime() {
		return callTime;
	}

	/**
	 * @return the ipAdress
	 */
	public String getIpAdress() {
		return ipAdress;
	}

	/**
	 * @return the users
	 */
	public ArrayList<User> getUsers() {
		return users;
	}

	/**
	 * @return the widgetId
	 */
	public String getWidgetId() {
		return widgetId;
	}

	/**
	 * @return the widgetName
	 */
	public String getWidgetName() {
		return widgetName;
	}

	/**
	 * @param callTime
	 *            the callTime to set
	 */
	public void setCallTime(Date callTime) {
		this.callTime = callTime;
	}

	/**
	 * @param ipAdress
	 *            the ipAdress to set
	 */
	public void setIpAdress(String ipAdress) {
		this.ipAdress = ipAdress;
	}

	/**
	 * @param users
	 *            the users to set
	 */
	public void setUsers(ArrayList<User> users) {
		this.users = users;
	}

	/**
	 * @param widgetId
	 *            the widgetId to set
	 */
	public void setWidgetId(String widgetId) {
		this.widgetId = widgetId;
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
		ParcelUtils.writeStringToParcel(dest, ipAdress);
		ParcelUtils.writeStringToParcel(dest, widgetId);
		ParcelUtils.writeStringToParcel(dest, widgetName);
		// A missing callTime is set to the current time on this object and kept, so getCallTime
		// afterwards returns the moment of writing, not null.
		if (callTime == null) {
			callTime = new Date();
		}
		ParcelUtils.writeStringToParcel(dest, dateFormat.format(callTime));
		// A null users list is replaced on this object by an empty one, so the reader always gets
		// a list.
		if (users == null) {
			users = new ArrayList<User>();
		}
		dest.writeTypedList(users);

	}

	public static final Parcelable.Creator<CallbackData> CREATOR = new Parcelable.Creator<CallbackData>() {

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
		public CallbackData createFromParcel(Parcel source) {
			return new CallbackData(source);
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
		public CallbackData[] newArray(int size) {
			return new CallbackData[size];
		}
	};

}
