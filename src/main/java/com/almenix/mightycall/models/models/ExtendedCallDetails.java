/*
 * Details block of an extended call record: bn, type and widget_name strings plus the nested
 * caller object.
 */
package com.almenix.mightycall.models.models;

import com.google.gson.annotations.SerializedName;

public class ExtendedCallDetails {
    @SerializedName("bn")
    public String bn;

    @SerializedName("type")
    public String type;

    @SerializedName("widget_name")
    public String widgetName;

    @SerializedName("caller")
    public ExtendedCallCaller caller;
}
