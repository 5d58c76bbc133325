/*
 * Holds autopay settings and a paycard together and lets both travel through an Android Parcel.
 * The write method and the Parcel constructor handle the two fields in the same order, and CREATOR
 * rebuilds instances through that constructor.
 */
package com.almenix.mightycall.models.types;

import android.os.Parcel;
import android.os.Parcelable;

public class AutopayState implements MightyCallType, Parcelable {

        private Settings settings;

        private Paycard paycard;

        public AutopayState(){
                super();
        }

        /**
         * Reads settings before paycard, matching writeToParcel; swapping the order on either side
         * would hand each field the other's data. Each nested object is resolved with its own
         * class's loader.
         */
        public AutopayState(Parcel source){
                settings = source.readParcelable(Settings.class.getClassLoader());
                paycard = source.readParcelable(Paycard.class.getClassLoader());
        }
        
        public Paycard getPaycard() {
                return paycard;
        }

        public Settings getSettings(){
                return settings;
        }
        public void setPaycard(final Paycard paycard){
                this.paycard = paycard;
        }

        public void setSettings(final Settings settings){
                this.settings = settings;
        }

        @Override
        public int describeContents() {
                return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
                // This order must mirror the Parcel constructor.
                dest.writeParcelable(settings, flags);
                dest.writeParcelable(paycard, flags);
        }


        public static final Creator<AutopayState> CREATOR = new Creator<AutopayState>() {
                @Override
                public AutopayState createFromParcel(Parcel parcel) {
                        // Hands the parcel to the constructor that reads both fields.
                        return new AutopayState(parcel);
                }

                @Override
                public AutopayState[] newArray(int i) {
                        return new AutopayState[i];
                }
        };
}
