package com.almenix.mightycall.util;

import android.os.Parcel;

/**
 * Strings in parcels may be null; the parcel keeps the null.
 */
public final class ParcelUtils {

    private ParcelUtils() {
    }

    public static String readStringFromParcel(Parcel source) {
        return source.readString();
    }

    public static void writeStringToParcel(Parcel dest, String value) {
        dest.writeString(value);
    }
}
