/*
 * Gson model of one business phone number as the server sends it. Each field is filled from the
 * JSON key named in its annotation, and a missing key leaves the field null.
 */
package com.almenix.mightycall.models.models;

import com.google.gson.annotations.SerializedName;

public class BusinessNumber {

    @SerializedName("number")
    public String number;

    /**
     * The flags are boxed Boolean rather than boolean, so an absent key reads as null, not false,
     * and unboxing one without a check can throw NullPointerException.
     */
    @SerializedName("isEnabled")
    public Boolean isEnabled;

    @SerializedName("isPrimary")
    public Boolean isPrimary;

    @SerializedName("isTollFree")
    public Boolean isTollFree;

    @SerializedName("isInternational")
    public Boolean isInternational;

    @SerializedName("smsMode")
    public String smsMode;

    @SerializedName("callRecordingMode")
    public String callRecordingMode;

    @SerializedName("description")
    public String description;

    @SerializedName("label")
    public String label;

    /**
     * String fields are wrapped in single quotes, and the flags and any nulls are printed bare.
     */
    @Override
    public String toString() {
        return "BusinessNumber{" +
                "number='" + number + '\'' +
                ", isEnabled=" + isEnabled +
                ", isPrimary=" + isPrimary +
                ", isTollFree=" + isTollFree +
                ", isInternational=" + isInternational +
                ", smsMode='" + smsMode + '\'' +
                ", callRecordingMode='" + callRecordingMode + '\'' +
                ", description='" + description + '\'' +
                ", label='" + label + '\'' +
                '}';
    }
}
