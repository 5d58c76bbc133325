/*
 * Gson-mapped entry holding a reseller's "name" and "address" strings, each null when its JSON key
 * is missing.
 */
package com.almenix.mightycall.models.models.configuration;

import com.google.gson.annotations.SerializedName;

public final class Reseller {
    public static final int $stable = 8;
    @SerializedName("address")
    private String address;
    @SerializedName("name")
    private String name;


    public final String getAddress() {
        return this.address;
    }

    public final String getName() {
        return this.name;
    }
}
