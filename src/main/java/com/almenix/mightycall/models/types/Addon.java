package com.almenix.mightycall.models.types;

import android.os.Parcel;
import android.os.Parcelable;

import com.almenix.mightycall.util.ParcelUtils;

public class Addon implements MightyCallType, Parcelable {

        private String name, label;

        private double price;

        private int quantity, includedMonthlyMinutes, monthlyMinutesLeft;

        public Addon() {
                super();
        }

        public Addon(Parcel source, int flags){
                this(source);
        }

        /**
         * Reads only name, label, price and quantity, in the order writeToParcel writes them.
         * includedMonthlyMinutes and monthlyMinutesLeft are not in the parcel and come back as 0
         * after a round trip.
         */
        private Addon(Parcel source){
                name = source.readString();
                label = source.readString();
                price = source.readDouble();
                quantity = source.readInt();
        }

        /**
         * @return Get the number of minutes that are included in this plan to calculate the usage of the period.
         */
        public int getIncludedMonthlyMinutes() {
                return includedMonthlyMinutes;
        }

        /**
         * @return Get user friendly label that describes the preference.
         */
        public String getLabel() {
                return label;
        }

        /**
         * @return Get the remaining minutes left for this plan.
         */
        public int getMonthlyMinutesLeft() {
                return monthlyMinutesLeft;
        }

        /**
         * @return Get the name of the preference.
         */
        public String getName() {
                return name;
        }

        /**
         * @return Get the price per quantity.
         */
        public double getPrice() {
                return price;
        }

        /**
         * @return Get the number of preferences.
         */
        public int getQuantity() {
                return quantity;
        }

        /**
         * Set the number of minutes included in the account.
         */
        public void setIncludedMonthlyMinutes(final int includedMonthlyMinutes) {
                this.includedMonthlyMinutes = includedMonthlyMinutes;
        }

        /**
         * Set the label that describes the preference.
         */
        public void setLabel(final String label) {
                this.label = label;
        }

        /**
         * Set the minutes left in the account.
         */
        public void setMonthlyMinutesLeft(final int monthlyMinutesLeft) {
                this.monthlyMinutesLeft = monthlyMinutesLeft;
        }

        /**
         * Set the name of the preference.
         */
        public void setName(final String name) {
                this.name = name;
        }

        /**
         * Set the price for the preference.
         */
        public void setPrice(final double price) {
                this.price = price;
        }

        /**
         * Set the number of quantities for the this preference.
         */
        public void setQuantity(final int quantity) {
                this.quantity = quantity;
        }

        @Override
        public int describeContents() {
                return 0;
        }

        /**
         * Write order must match the private Parcel constructor: name, label, price, then
         * quantity. Changing one side without the other misaligns every later field.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
                ParcelUtils.writeStringToParcel(dest,name);
                ParcelUtils.writeStringToParcel(dest,label);
                dest.writeDouble(price);
                dest.writeInt(quantity);
        }

        public static final Creator<Addon> CREATOR = new Creator<Addon>() {
                @Override
                public Addon createFromParcel(Parcel parcel) {
                        // Passes 0 for flags, which the Addon(Parcel, int) constructor ignores
                        // before delegating.
                        return new Addon(parcel, 0);
                }

                @Override
                public Addon[] newArray(int i) {
                        return new Addon[i];
                }
        };
}
