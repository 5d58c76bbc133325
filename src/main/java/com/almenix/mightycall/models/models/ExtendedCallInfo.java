/*
 * Top-level extended call record from JSON: call id, start time and origin as raw strings, with
 * the details block nested.
 */
package com.almenix.mightycall.models.models;

import com.google.gson.annotations.SerializedName;

public class ExtendedCallInfo {
    @SerializedName("details")
    public ExtendedCallDetails details;

    @SerializedName("callid")
    public String callId;

    @SerializedName("starttime")
    public String startTime;

    @SerializedName("origin")
    public String origin;
}
