/*
 * Holds a mutable set of payment and balance settings: a card number and label, a balance as a
 * double plus a separate display string, several amount and threshold values, three int status
 * codes and two flags. Each of the three int fields pairs by name with one of the constant groups
 * below, and its setter stores any int unchecked. The class implements Android's Parcelable, with
 * CREATOR as the static entry point the platform looks up when rebuilding an instance from a
 * Parcel.
 */
package com.almenix.mightycall.types;

import android.os.Parcel;
import android.os.Parcelable;

public class Settings implements Parcelable {
	/**
	 * Android finds this field by the exact name CREATOR, so it must stay public, static and named
	 * as is.
	 */
	public static final Parcelable.Creator<Settings> CREATOR = new Parcelable.Creator<Settings>() {
		@Override
		public Settings createFromParcel(Parcel parcel) {
			// Delegates to the private Parcel constructor, the only path that builds a Settings
			// from a Parcel.
			return new Settings(parcel);
		}

		@Override
		public Settings[] newArray(int size) {
			// Returns an array of the requested length with every element null.
			return new Settings[size];
		}
	};

	/**
	 * Codes for lastPaymentStatus; the third value is negative, so code must not treat these as
	 * ordered or contiguous.
	 */
	public static final int LAST_PAYMENT_STATUS_OK = 0;
	public static final int LAST_PAYMENT_STATUS_PAYMENT_REJECTED = 1;
	public static final int LAST_PAYMENT_STATUS_MAX_TRIES_EXCEEDED = -6;
	
	/**
	 * Codes for executionState, contiguous from 0 to 3.
	 */
	public static final int EXECUTION_STATE_OK = 0;
	public static final int EXECUTION_STATE_AMOUNT_EXCEEDED = 1;
	public static final int EXECUTION_STATE_NEED_PAYMENT = 2;
	public static final int EXECUTION_STATE_INVALID = 3;
	
	/**
	 * Codes for viewState, 0 to 5.
	 */
	public static final int VIEW_STATE_INACTIVE = 0;
	public static final int VIEW_STATE_SUSPENDED = 1;
	public static final int VIEW_STATE_LIMITED = 2;
	public static final int VIEW_STATE_REJECTED = 3;
	public static final int VIEW_STATE_ACTIVE = 4;
	public static final int VIEW_STATE_MAX_AMOUNT = 5;
	
	private String bankCardNum;
	private String paycardLabel;
	
	/**
	 * The numeric balance and its display string are set independently, and nothing here keeps
	 * them in step.
	 */
	private double balance;
	private String formattedBalance;
	
	private double sumAmountMm;
	private double maxAmountMm;
	
	private double balanceThreshold;
	private double amountFixBal;
	
	/**
	 * All three codes start at 0 on a new instance, which reads as LAST_PAYMENT_STATUS_OK,
	 * EXECUTION_STATE_OK and VIEW_STATE_INACTIVE.
	 */
	private int lastPaymentStatus;
	private int executionState;
	private int viewState;
	
	private boolean autopayEnabled;
	private boolean active;
	
	/**
	 * Leaves strings null, numbers 0 and both flags false.
	 */
	public Settings() {
	}

	private Settings(Parcel parcel) {
	}
	
	public String getBankCardNum() {
		return bankCardNum;
	}
	public void setBankCardNum(String bankCardNum) {
		this.bankCardNum = bankCardNum;
	}
	public String getPaycardLabel() {
		return paycardLabel;
	}
	public void setPaycardLabel(String paycardLabel) {
		this.paycardLabel = paycardLabel;
	}
	public double getBalance() {
		return balance;
	}
	public void setBalance(double balance) {
		this.balance = balance;
	}
	public String getFormattedBalance() {
		return formattedBalance;
	}
	public void setFormattedBalance(String formattedBalance) {
		this.formattedBalance = formattedBalance;
	}
	public int getLastPaymentStatus() {
		return lastPaymentStatus;
	}
	public void setLastPaymentStatus(int lastPaymentStatus) {
		this.lastPaymentStatus = lastPaymentStatus;
	}
	public int getExecutionState() {
		return executionState;
	}
	public void setExecutionState(int executionState) {
		this.executionState = executionState;
	}
	public int getViewState() {
		return viewState;
	}
	public void setViewState(int viewState) {
		this.viewState = viewState;
	}
	public double getAmountFixBal() {
		return amountFixBal;
	}
	public void setAmountFixBal(double amountFixBal) {
		this.amountFixBal = amountFixBal;
	}
	public double getBalanceThreshold() {
		return balanceThreshold;
	}
	public void setBalanceThreshold(double balanceThreshold) {
		this.balanceThreshold = balanceThreshold;
	}
	public double getMaxAmountMm() {
		return maxAmountMm;
	}
	public void setMaxAmountMm(double maxAmountMm) {
		this.maxAmountMm = maxAmountMm;
	}
	public double getSumAmountMm() {
		return sumAmountMm;
	}
	public void setSumAmountMm(double sumAmountMm) {
		this.sumAmountMm = sumAmountMm;
	}
	public boolean isAutopayEnabled() {
		return autopayEnabled;
	}
	public void setAutopayEnabled(boolean autopayEnabled) {
		this.autopayEnabled = autopayEnabled;
	}
	public boolean isActive() {
		return active;
	}
	public void setActive(boolean active) {
		this.active = active;
	}
	
	@Override
	public int describeContents() {
		// Returning 0 declares that the flattened content holds no special objects such as file
		// descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int arg1) {
	}
}
