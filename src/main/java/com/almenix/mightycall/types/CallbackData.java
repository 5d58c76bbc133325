/*
 * Holds a callback request's client IP, widget id and name, call time and user list, and passes
 * them through a Parcel. Before writing, writeToParcel fills in a missing call time and user list,
 * which changes the object itself.
 */
package com.almenix.mightycall.types;

import android.os.Parcel;
import android.os.Parcelable;

import com.almenix.mightycall.util.ParcelUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CallbackData implements MightyCallType, Parcelable {

	private String ipAdress;
	private String widgetId;
	private String widgetName;
	private Date callTime;

	private ArrayList<User> users;

	final SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd'T'HH:mm:ss.SSSZ");

	public CallbackData() {
		users = new ArrayList<User>();
	}

	/**
	 * Reads fields in writeToParcel's order. Any exception while parsing the date string leaves
	 * callTime null, and reading moves on to the users.
	 */
	private CallbackData(Parcel parcel) {
		ipAdress = ParcelUtils.readStringFromParcel(parcel);
		widgetId = ParcelUtils.readStringFromParcel(parcel);
		widgetName = ParcelUtils.readStringFromParcel(parcel);

		try {
			callTime = dateFormat.parse(ParcelUtils
					.readStringFromParcel(parcel));
		} catch (Exception e) {

			e.printStackTrace();
		}

		users = new ArrayList<User>();
		parcel.readTypedList(users, User.CREATOR);

	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		ParcelUtils.writeStringToParcel(dest, ipAdress);
		ParcelUtils.writeStringToParcel(dest, widgetId);
		ParcelUtils.writeStringToParcel(dest, widgetName);
		// A null callTime is replaced by the current time and kept in the field. The reader
		// therefore always gets a parseable date, and this object now reports that time too.
		if (callTime == null)
			callTime = new Date();
		ParcelUtils.writeStringToParcel(dest, dateFormat.format(callTime));
		// A null user list is replaced by an empty one, which is also kept in the field.
		if (users == null)
			users = new ArrayList<User>();
		dest.writeTypedList(users);
	}

	public String getIpAdress() {
		return ipAdress;
	}

	public void setIpAdress(String ipAdress) {
		this.ipAdress = ipAdress;
	}

	public String getWidgetName() {
		return widgetName;
	}

	public void setWidgetName(String widgetName) {
		this.widgetName = widgetName;
	}

	public String getWidgetId() {
		return widgetId;
	}

	public void setWidgetId(String widgetId) {
		this.widgetId = widgetId;
	}

	public Date getCallTime() {
		return callTime;
	}

	public void setCallTime(Date callTime) {
		this.callTime = callTime;
	}

	public ArrayList<User> getUsers() {
		return users;
	}

	public void setUsers(ArrayList<User> users) {
		this.users = users;
	}

	public static final Creator<CallbackData> CREATOR = new Creator<CallbackData>() {
		public CallbackData createFromParcel(Parcel source) {
			return new CallbackData(source);
		}

		public CallbackData[] newArray(int size) {
			return new CallbackData[size];
		}
	};

}
