/*
 * Holds an account's plan, price, balance, minute usage, calling permissions, date limits and
 * add-ons, and flattens them into a Parcel and back. Dates travel as strings formatted with the
 * object's own pattern, booleans as 1 or 0 ints, and add-ons as a typed list. The private Parcel
 * constructor must read fields in exactly the order writeToParcel writes them.
 */
package com.almenix.mightycall.types;

import android.os.Parcel;
import android.os.Parcelable;

import com.almenix.mightycall.models.types.Addon;
import com.almenix.mightycall.util.ParcelUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class BillingInfo implements MightyCallType, Parcelable {

	private String state;
	private boolean recurlyBillingType;
	private String planCode;

	private Date paidTillDate;
	private boolean annualPlan;
	private String planName;

	private double price;
	private double balance;
	private boolean longDistanceCallsEnabled;
	private boolean internationalsCallsEnabled;
	private long minutesUsed;
	private long minutesIncluded;
	private Date trialTillDate;

	private ArrayList<Addon> addons;

	/**
	 * This is the pattern for the date strings in the Parcel: seconds, then .SSS milliseconds,
	 * then Z, a numeric zone offset such as +0000, so a round trip keeps the instant to the
	 * millisecond.
	 */
	final SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd'T'HH:mm:ss.SSSZ");

	/**
	 * Starts with an empty add-on list, so getAddons returns a list rather than null on a freshly
	 * built object.
	 */
	public BillingInfo() {
		addons = new ArrayList<Addon>();
	}

	/**
	 * Reads three strings, four flags, two doubles, two longs, two date strings, then the add-on
	 * list. Any change here needs the same change in writeToParcel.
	 */
	private BillingInfo(Parcel parcel) {
		planName = parcel.readString();
		planCode = parcel.readString();
		state = parcel.readString();
		// Any positive int counts as true, which matches the 1 or 0 written for each flag.
		recurlyBillingType = parcel.readInt() > 0 ? true : false;
		annualPlan = parcel.readInt() > 0 ? true : false;

		longDistanceCallsEnabled = parcel.readInt() > 0 ? true : false;
		internationalsCallsEnabled = parcel.readInt() > 0 ? true : false;

		price = parcel.readDouble();
		balance = parcel.readDouble();
		minutesUsed = parcel.readLong();
		minutesIncluded = parcel.readLong();

		// A date string that fails to parse leaves the field null and only prints the stack trace.
		// The string has already been consumed, so later reads stay aligned.
		try {
			paidTillDate = dateFormat.parse(parcel.readString());
		} catch (ParseException e) {
			e.printStackTrace();
		}

		try {
			trialTillDate = dateFormat.parse(parcel.readString());
		} catch (ParseException e) {
			e.printStackTrace();
		}

		addons = new ArrayList<Addon>();
		// Fills a fresh list, using Addon.CREATOR to rebuild each element.
		parcel.readTypedList(addons, Addon.CREATOR);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		ParcelUtils.writeStringToParcel(dest, planName);
		ParcelUtils.writeStringToParcel(dest, planCode);
		ParcelUtils.writeStringToParcel(dest, state);
		// Flags go out as 1 or 0 in field order: billing type, annual plan, long-distance,
		// international.
		dest.writeInt(recurlyBillingType ? 1 : 0);
		dest.writeInt(annualPlan ? 1 : 0);
		dest.writeInt(longDistanceCallsEnabled ? 1 : 0);
		dest.writeInt(internationalsCallsEnabled ? 1 : 0);
		dest.writeDouble(price);
		dest.writeDouble(balance);
		dest.writeLong(minutesUsed);
		dest.writeLong(minutesIncluded);

		// Dates are written as formatted strings, paid-till before trial-till, which matches the
		// read order.
		ParcelUtils
				.writeStringToParcel(dest, dateFormat.format(paidTillDate));
		ParcelUtils.writeStringToParcel(dest,
				dateFormat.format(trialTillDate));

		// Writes the element count first and then each add-on, as readTypedList expects.
		dest.writeTypedList(addons);
	}

	public boolean isRecurlyBillingType() {
		return recurlyBillingType;
	}

	public void setRecurlyBillingType(boolean recurlyBillingType) {
		this.recurlyBillingType = recurlyBillingType;
	}

	public boolean isAnnualPlan() {
		return annualPlan;
	}

	public void setAnnualPlan(boolean annualPlan) {
		this.annualPlan = annualPlan;
	}

	public String getPlanName() {
		return planName;
	}

	public void setPlanName(String planName) {
		this.planName = planName;
	}

	public String getPlanCode() {
		return planCode;
	}

	public void setPlanCode(String planCode) {
		this.planCode = planCode;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public Date getPaidTillDate() {
		return paidTillDate;
	}

	public void setPaidTillDate(Date paidTillDate) {
		this.paidTillDate = paidTillDate;
	}

	public Date getTrialTillDate() {
		return trialTillDate;
	}

	public void setTrialTillDate(Date trialTillDate) {
		this.trialTillDate = trialTillDate;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public double getBalance() {
		return balance;
	}

	public void setBalance(double balance) {
		this.balance = balance;
	}

	public boolean isLongDistanceCallsEnabled() {
		return longDistanceCallsEnabled;
	}

	public void setLongDistanceCallsEnabled(boolean longDistanceCallsEnabled) {
		this.longDistanceCallsEnabled = longDistanceCallsEnabled;
	}

	public boolean isInternationalsCallsEnabled() {
		return internationalsCallsEnabled;
	}

	public void setInternationalsCallsEnabled(boolean internationalsCallsEnabled) {
		this.internationalsCallsEnabled = internationalsCallsEnabled;
	}

	public long getMinutesUsed() {
		return minutesUsed;
	}

	public void setMinutesUsed(long minutesUsed) {
		this.minutesUsed = minutesUsed;
	}

	public long getMinutesIncluded() {
		return minutesIncluded;
	}

	public void setMinutesIncluded(long minutesIncluded) {
		this.minutesIncluded = minutesIncluded;
	}

	public ArrayList<Addon> getAddons() {
		return addons;
	}

	public void setAddons(ArrayList<Addon> addons) {
		this.addons = addons;
	}

	public static final Creator<BillingInfo> CREATOR = new Creator<BillingInfo>() {
		public BillingInfo createFromParcel(Parcel source) {
			return new BillingInfo(source);
		}

		public BillingInfo[] newArray(int size) {
			return new BillingInfo[size];
		}
	};

}
