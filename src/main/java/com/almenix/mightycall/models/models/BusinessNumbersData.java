/*
 * Gson model of the data block in a business-numbers reply: a list of BusinessNumber items plus a
 * total count. Either one stays null when its key is absent.
 */
package com.almenix.mightycall.models.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BusinessNumbersData {

    @SerializedName("phoneNumbers")
    public final List<BusinessNumber> phoneNumbers = null;

    @SerializedName("total")
    public Integer total;

    @Override
    public String toString() {
        return "BusinessNumbersData{" +
                "phoneNumbers=" + phoneNumbers +
                ", total=" + total +
                '}';
    }
}
