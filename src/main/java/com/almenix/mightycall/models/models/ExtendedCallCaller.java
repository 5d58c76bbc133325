/*
 * Caller block of extended call details: a type string and validated flag.
 */
package com.almenix.mightycall.models.models;

import com.google.gson.annotations.SerializedName;

public class ExtendedCallCaller {
    @SerializedName("type")
    public String type;

    @SerializedName("validated")
    public boolean validated;
}
