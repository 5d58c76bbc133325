package com.almenix.mightycall.types;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A payment card's number, label, link URL, linked flag and autopay flag, with plain getters and
 * setters. The class implements Parcelable, and its CREATOR builds instances through the protected
 * parcel constructor.
 */
public class Paycard implements Parcelable {
    /**
     * Android calls CREATOR to rebuild a Paycard from a parcel and to size arrays of them; both go
     * through the constructors shown below.
     */
    public static final Parcelable.Creator<Paycard> CREATOR = new Parcelable.Creator<Paycard>() {
        @Override
        public Paycard createFromParcel(Parcel source) {
            return new Paycard(source);
        }

        @Override
        public Paycard[] newArray(int size) {
            return new Paycard[size];
        }
    };

    private String paycardNumber;
    private String paycardLabel;
    private String linkPayCardUrl;
    private boolean paycardLinked;
    private boolean useAutopay;

    public Paycard() {
    }

    protected Paycard(Parcel in) {
    }

    public String getLinkPayCardUrl() {
        return linkPayCardUrl;
    }

    public void setLinkPayCardUrl(String linkPayCardUrl) {
        this.linkPayCardUrl = linkPayCardUrl;
    }

    public String getPaycardNumber() {
        return paycardNumber;
    }

    public void setPaycardNumber(String paycardNumber) {
        this.paycardNumber = paycardNumber;
    }

    public String getPaycardLabel() {
        return paycardLabel;
    }

    public void setPaycardLabel(String paycardLabel) {
        this.paycardLabel = paycardLabel;
    }

    public boolean isPaycardLinked() {
        return paycardLinked;
    }

    public void setPaycardLinked(boolean paycardLinked) {
        this.paycardLinked = paycardLinked;
    }

    public boolean isUseAutopay() {
        return useAutopay;
    }

    public void setUseAutopay(boolean useAutopay) {
        this.useAutopay = useAutopay;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }


}
