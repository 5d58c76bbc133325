/*
 * Holds two nested parcelable objects, settings and paycard, and carries them between Android
 * components through a Parcel.
 */
package com.almenix.mightycall.types;

import android.os.Parcel;
import android.os.Parcelable;

public class AutopayState implements MightyCallType, Parcelable {


    private Settings settings;
    private Paycard paycard;

    /**
     * Leaves both fields null until the setters are called.
     */
    public AutopayState() {
    }

    /**
     * Reads the two values in the order writeToParcel writes them, settings then paycard, because
     * swapping either side would hand each field the other's data. Each value is rebuilt with its
     * own class's loader.
     */
    public AutopayState(Parcel in) {
        settings = in.readParcelable(Settings.class.getClassLoader());
        paycard = in.readParcelable(Paycard.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(settings, flags);
        dest.writeParcelable(paycard, flags);
    }

    public static final Parcelable.Creator<AutopayState> CREATOR = new Parcelable.Creator<AutopayState>() {
        @Override
        public AutopayState createFromParcel(Parcel source) {
            return new AutopayState(source);
        }

        @Override
        public AutopayState[] newArray(int size) {
            return new AutopayState[size];
        }
    };

    public Settings getSettings() {
        return settings;
    }

    public void setSettings(Settings settings) {
        this.settings = settings;
    }

    public Paycard getPaycard() {
        return paycard;
    }

    public void setPaycard(Paycard paycard) {
        this.paycard = paycard;
    }
}
