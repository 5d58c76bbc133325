/*
 * Holds a pay card's number, label, link URL and two flags as a plain mutable value that callers
 * fill through setters and read through getters. CREATOR registers the class with the Android
 * Parcelable mechanism so instances can be passed between components.
 */
package com.almenix.mightycall.models.types;

import android.os.Parcel;
import android.os.Parcelable;

public class Paycard implements Parcelable {

    private String paycardNumber;
    private String paycardLabel;
    private String linkPayCardUrl;
    private boolean paycardLinked;
    private boolean useAutopay;

    public Paycard() {
    }

    public Paycard(Parcel parcel) {
    }

    /**
     * Returns 0 because no field is a file descriptor, so no special marshalling flags are
     * reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getLinkPayCardUrl() {
        return linkPayCardUrl;
    }

    public String getPaycardLabel() {
        return paycardLabel;
    }

    public String getPaycardNumber() {
        return paycardNumber;
    }

    public boolean isPaycardLinked() {
        return paycardLinked;
    }

    public boolean isUseAutopay() {
        return useAutopay;
    }

    public void setLinkPayCardUrl(String linkPayCardUrl) {
        this.linkPayCardUrl = linkPayCardUrl;
    }

    public void setPaycardLabel(String paycardLabel) {
        this.paycardLabel = paycardLabel;
    }

    public void setPaycardLinked(boolean paycardLinked) {
        this.paycardLinked = paycardLinked;
    }

    public void setPaycardNumber(String paycardNumber) {
        this.paycardNumber = paycardNumber;
    }

    public void setUseAutopay(boolean useAutopay) {
        this.useAutopay = useAutopay;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    /**
     * Android locates this static field by reflection; createFromParcel hands the parcel to the
     * Parcel constructor, and newArray returns an array of the requested size whose slots are all
     * null.
     */
    public static final Parcelable.Creator<Paycard> CREATOR = new Parcelable.Creator<Paycard>() {
        // Returns an instance of the class
        @Override
        public Paycard createFromParcel(final Parcel in) {
            return new Paycard(in);
        }

        // Returns an empty array
        @Override
        public Paycard[] newArray(final int size) {
            return new Paycard[size];
        }
    };
}
