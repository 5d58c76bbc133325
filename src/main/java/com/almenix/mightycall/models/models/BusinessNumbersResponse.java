/*
 * Top-level Gson model of the business-numbers reply. It pairs the data block with an isSuccess
 * flag, and both stay null if their keys are missing.
 */
package com.almenix.mightycall.models.models;

import com.google.gson.annotations.SerializedName;

public class BusinessNumbersResponse {

    @SerializedName("data")
    public BusinessNumbersData data;

    @SerializedName("isSuccess")
    public Boolean isSuccess;

    @Override
    public String toString() {
        return "BusinessNumbersResponse{" +
                "data=" + data +
                ", isSuccess=" + isSuccess +
                '}';
    }
}
