/*
 * Holds an account's balance figures, pay card details and three integer status codes as a mutable
 * value object, with the allowed code values published as constants. CREATOR exposes the object to
 * Android parceling. Every field is set and read on its own, and no setter checks or recomputes
 * any other field.
 */
package com.almenix.mightycall.models.types;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Contains the account's balance and payment settings.
 */
public class Settings implements Parcelable {
    /**
     * Codes for lastPaymentStatus; the max-tries code is negative, so a sign test such as status >
     * 0 would treat it like OK and miss it, while comparing against these constants catches it.
     */
    public static final int LAST_PAYMENT_STATUS_OK = 0;
    public static final int LAST_PAYMENT_STATUS_PAYMENT_REJECTED = 1;
    public static final int LAST_PAYMENT_STATUS_MAX_TRIES_EXCEEDED = -6;

    /**
     * Codes for executionState, numbered 0 to 3; a new Settings starts at EXECUTION_STATE_OK
     * because an int field defaults to 0.
     */
    public static final int EXECUTION_STATE_OK = 0;
    public static final int EXECUTION_STATE_AMOUNT_EXCEEDED = 1;
    public static final int EXECUTION_STATE_NEED_PAYMENT = 2;
    public static final int EXECUTION_STATE_INVALID = 3;

    /**
     * Codes for viewState, numbered 0 to 5; a new Settings starts at VIEW_STATE_INACTIVE because
     * the field defaults to 0, unlike the other two codes whose default 0 means OK.
     */
    public static final int VIEW_STATE_INACTIVE = 0;
    public static final int VIEW_STATE_SUSPENDED = 1;
    public static final int VIEW_STATE_LIMITED = 2;
    public static final int VIEW_STATE_REJECTED = 3;
    public static final int VIEW_STATE_ACTIVE = 4;
    public static final int VIEW_STATE_MAX_AMOUNT = 5;

    private double amountFixBal;
    private boolean autopayEnabled;
    private double balance;
    private double balanceThreshold;
    private String bankCardNum;
    /**
     * Kept apart from balance: calling setBalance leaves this string unchanged, so both must be
     * set together for the displayed and numeric balance to agree.
     */
    private String formattedBalance;
    private double maxAmountMm;
    private String paycardLabel;
    private double sumAmountMm;

    private boolean active;
    private int executionState;
    private int lastPaymentStatus;
    private int viewState;

    public Settings() {
    }

    private Settings(Parcel parcel) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public double getAmountFixBal() {
        return amountFixBal;
    }

    public double getBalance() {
        return balance;
    }

    public double getBalanceThreshold() {
        return balanceThreshold;
    }

    public String getBankCardNum() {
        return bankCardNum;
    }

    public int getExecutionState() {
        return executionState;
    }

    public String getFormattedBalance() {
        return formattedBalance;
    }

    public int getLastPaymentStatus() {
        return lastPaymentStatus;
    }

    public double getMaxAmountMm() {
        return maxAmountMm;
    }

    public String getPaycardLabel() {
        return paycardLabel;
    }

    public double getSumAmountMm() {
        return sumAmountMm;
    }

    public int getViewState() {
        return viewState;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isAutopayEnabled() {
        return autopayEnabled;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setAmountFixBal(double amountFixBal) {
        this.amountFixBal = amountFixBal;
    }

    public void setAutopayEnabled(boolean autopayEnabled) {
        this.autopayEnabled = autopayEnabled;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public void setBalanceThreshold(double balanceThreshold) {
        this.balanceThreshold = balanceThreshold;
    }

    public void setBankCardNum(String bankCardNum) {
        this.bankCardNum = bankCardNum;
    }

    /**
     * Stores any int, including values outside the EXECUTION_STATE constants, so code that
     * switches on the constants needs a branch for unknown values.
     */
    public void setExecutionState(int executionState) {
        this.executionState = executionState;
    }

    public void setFormattedBalance(String formattedBalance) {
        this.formattedBalance = formattedBalance;
    }

    public void setLastPaymentStatus(int lastPaymentStatus) {
        this.lastPaymentStatus = lastPaymentStatus;
    }

    public void setMaxAmountMm(double maxAmountMm) {
        this.maxAmountMm = maxAmountMm;
    }

    public void setPaycardLabel(String paycardLabel) {
        this.paycardLabel = paycardLabel;
    }

    public void setSumAmountMm(double sumAmountMm) {
        this.sumAmountMm = sumAmountMm;
    }

    public void setViewState(int viewState) {
        this.viewState = viewState;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    /**
     * Android reads this field by reflection to rebuild instances; createFromParcel goes through
     * the private Parcel constructor, which no code outside this class can call, and newArray
     * returns an array of nulls of the requested size.
     */
    public static final Parcelable.Creator<Settings> CREATOR = new Parcelable.Creator<Settings>() {
        // Returns an instance of the class
        @Override
        public Settings createFromParcel(final Parcel in) {
            return new Settings(in);
        }

        // Returns an empty array
        @Override
        public Settings[] newArray(final int size) {
            return new Settings[size];
        }
    };
}
