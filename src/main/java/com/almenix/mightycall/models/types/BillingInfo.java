package com.almenix.mightycall.models.types;

import android.os.Parcel;
import android.os.Parcelable;

import com.almenix.mightycall.util.ParcelUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Billing snapshot passed between components as a Parcelable. writeToParcel and the Parcel
 * constructor use one fixed field order, so a change on one side must be made on the other.
 */
public class BillingInfo implements MightyCallType, Parcelable {

	/**
	 * Each instance has its own formatter because SimpleDateFormat keeps mutable state and is not
	 * thread-safe. The pattern carries milliseconds and a numeric zone offset such as +0300.
	 */
	final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
	private String planCode;
	private String state;
	private String planName;
	private boolean annualPlan;
	private boolean recurlyBillingType;
	private boolean longDistanceCallsEnabled;
	private boolean internationalsCallsEnabled;
	private double price;
	private Date trialTillDate;
	private Date paidTillDate;
	private ArrayList<Addon> addons;
	private double balance;
	private long minutesUsed;
	private long minutesIncluded;

	/**
	 * The flags argument is ignored, so this reads exactly like CREATOR does.
	 */
	public BillingInfo(Parcel source, int flags) {
		this(source);
	}

	/**
	 * Starts with an empty addons list, so getAddons is non-null until setAddons replaces it.
	 */
	public BillingInfo() {
		addons = new ArrayList<Addon>();
	}

	private BillingInfo(Parcel source) {

		// Read order: three strings, four flags, two doubles, two longs, two date strings, then
		// the addon list. A new field must sit at the same position here and in writeToParcel.
		planName = source.readString();
		planCode = source.readString();
		state = source.readString();
		// Flags travel as ints, and any positive value reads as true: 1 gives true, 0 gives false.
		recurlyBillingType = source.readInt() > 0 ? true : false;
		annualPlan = source.readInt() > 0 ? true : false;
		longDistanceCallsEnabled = source.readInt() > 0 ? true : false;
		internationalsCallsEnabled = source.readInt() > 0 ? true : false;
		price = source.readDouble();
		balance = source.readDouble();
		minutesUsed = source.readLong();
		minutesIncluded = source.readLong();
		// A string that does not match dateFormat is only logged. The date stays null and reading
		// goes on with the next field.
		try {
			paidTillDate = dateFormat.parse(source.readString());

		} catch (ParseException e) {
			e.printStackTrace();
		}
		try {
			trialTillDate = dateFormat.parse(source.readString());

		} catch (ParseException e) {
			e.printStackTrace();
		}

		// The list is created here and filled in place, so an empty stored list gives an empty,
		// non-null addons.
		addons = new ArrayList<Addon>();
		source.readTypedList(this.addons, Addon.CREATOR);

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
	 * @return the addons
	 */
	public ArrayList<Addon> getAddons() {
		return addons;
	}

	/**
	 * @return the balance
	 */
	public double getBalance() {
		return balance;
	}

	/**
	 * @return the minutesIncluded
	 */
	public long getMinutesIncluded() {
		return minutesIncluded;
	}

	/**
	 * @return the minutesUsed
	 */
	public long getMinutesUsed() {
		return minutesUsed;
	}

	/**
	 * @return the paidTillDate
	 */
	public Date getPaidTillDate() {
		return paidTillDate;
	}

	/**
	 * @return the planCode
	 */
	public String getPlanCode() {
		return planCode;
	}

	/**
	 * @return the planName
	 */
	public String getPlanName() {
		return planName;
	}

	/**
	 * @return the price
	 */
	public double getPrice() {
		return price;
	}

	/**
	 * @return the state
	 */
	public String getState() {
		return state;
	}

	/**
	 * @return the trialTillDate
	 */
	public Date getTrialTillDate() {
		return trialTillDate;
	}

	/**
	 * @return the annualPlan
	 */
	public boolean isAnnualPlan() {
		return annualPlan;
	}

	/**
	 * @return the internationalsCallsEnabled
	 */
	public boolean isInternationalsCallsEnabled() {
		return internationalsCallsEnabled;
	}

	/**
	 * @return the longDistanceCallsEnabled
	 */
	public boolean isLongDistanceCallsEnabled() {
		return longDistanceCallsEnabled;
	}

	/**
	 * @return the recurlyBillingType
	 */
	public boolean isRecurlyBillingType() {
		return recurlyBillingType;
	}

	/**
	 * @param addons
	 *            the addons to set
	 */
	public void setAddons(ArrayList<Addon> addons) {
		this.addons = addons;
	}

	/**
	 * @param annualPlan
	 *            the annualPlan to set
	 */
	public void setAnnualPlan(boolean annualPlan) {
		this.annualPlan = annualPlan;
	}

	/**
	 * @param balance
	 *            the balance to set
	 */
	public void setBalance(double balance) {
		this.balance = balance;
	}

	/**
	 * @param internationalsCallsEnabled
	 *            the internationalsCallsEnabled to set
	 */
	public void setInternationalsCallsEnabled(boolean internationalsCallsEnabled) {
		this.internationalsCallsEnabled = internationalsCallsEnabled;
	}

	/**
	 * @param longDistanceCallsEnabled
	 *            the longDistanceCallsEnabled to set
	 */
	public void setLongDistanceCallsEnabled(boolean longDistanceCallsEnabled) {
		this.longDistanceCallsEnabled = longDistanceCallsEnabled;
	}

	/**
	 * @param minutesIncluded
	 *            the minutesIncluded to set
	 */
	public void setMinutesIncluded(long minutesIncluded) {
		this.minutesIncluded = minutesIncluded;
	}

	/**
	 * @param minutesUsed
	 *            the minutesUsed to set
	 */
	public void setMinutesUsed(long minutesUsed) {
		this.minutesUsed = minutesUsed;
	}

	/**
	 * @param paidTillDate
	 *            the paidTillDate to set
	 */
	public void setPaidTillDate(Date paidTillDate) {
		this.paidTillDate = paidTillDate;
	}

	/**
	 * @param planCode
	 *            the planCode to set
	 */
	public void setPlanCode(String planCode) {
		this.planCode = planCode;
	}

	/**
	 * @param planName
	 *            the planName to set
	 */
	public void setPlanName(String planName) {
		this.planName = planName;
	}

	/**
	 * @param price
	 *            the price to set
	 */
	public void setPrice(double price) {
		this.price = price;
	}

	/**
	 * @param recurlyBillingType
	 *            the recurlyBillingType to set
	 */
	public void setRecurlyBillingType(boolean recurlyBillingType) {
		this.recurlyBillingType = recurlyBillingType;
	}

	/**
	 * @param state
	 *            the state to set
	 */
	public void setState(String state) {
		this.state = state;
	}

	/**
	 * @param trialTillDate
	 *            the trialTillDate to set
	 */
	public void setTrialTillDate(Date trialTillDate) {
		this.trialTillDate = trialTillDate;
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

		// Each write must match the Parcel constructor's read at the same position.
		ParcelUtils.writeStringToParcel(dest, planName);
		ParcelUtils.writeStringToParcel(dest, planCode);
		ParcelUtils.writeStringToParcel(dest, state);
		// Written as 1 or 0 to match the read side's "greater than zero" test.
		dest.writeInt(recurlyBillingType ? 1 : 0);
		dest.writeInt(annualPlan ? 1 : 0);
		dest.writeInt(longDistanceCallsEnabled ? 1 : 0);
		dest.writeInt(internationalsCallsEnabled ? 1 : 0);
		dest.writeDouble(price);
		dest.writeDouble(balance);
		dest.writeLong(minutesUsed);
		dest.writeLong(minutesIncluded);
		if (paidTillDate != null) {
			ParcelUtils.writeStringToParcel(dest, dateFormat.format(paidTillDate));
		}
		if (trialTillDate != null) {
			ParcelUtils.writeStringToParcel(dest, dateFormat.format(trialTillDate));
		}
		// Addons go last. Each writes itself and is read back through Addon.CREATOR.
		dest.writeTypedList(addons);

	}

	public static final Parcelable.Creator<BillingInfo> CREATOR = new Parcelable.Creator<BillingInfo>() {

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
		public BillingInfo createFromParcel(Parcel source) {
			return new BillingInfo(source);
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
		public BillingInfo[] newArray(int size) {
			return new BillingInfo[size];
		}
	};
}
