/*
 * Wraps a single payment URL string so it can be returned as a MightyCallType and passed between
 * components through a Parcel. CREATOR rebuilds an instance through the private constructor, which
 * reads that one string.
 */
package com.almenix.mightycall.types;

import android.os.Parcel;
import android.os.Parcelable;

import com.almenix.mightycall.util.ParcelUtils;

public class PaymentURL implements MightyCallType, Parcelable {

    private String stringURL;

    private PaymentURL(Parcel parcel) {
        stringURL = parcel.readString();
    }

    public PaymentURL() {

    }

    public static final Creator<PaymentURL> CREATOR = new Creator<PaymentURL>() {
        @Override
        public PaymentURL createFromParcel(Parcel source) {
            return new PaymentURL(source);
        }

        @Override
        public PaymentURL[] newArray(int size) {
            return new PaymentURL[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeStringToParcel(dest, stringURL);
    }

    public String getStringURL() {
        return stringURL;
    }

    public void setStringURL(String stringURL) {
        this.stringURL = stringURL;
    }
}
