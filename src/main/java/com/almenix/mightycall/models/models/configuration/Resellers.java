/*
 * Wraps the JSON array under "resellers" as a list of Reseller; the getter returns that list
 * itself, or null without the key.
 */
package com.almenix.mightycall.models.models.configuration;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public final class Resellers {
    public static final int $stable = 8;
    @SerializedName("resellers")
    private ArrayList<Reseller> resellers;


    public final ArrayList<Reseller> getResellers() {
        return this.resellers;
    }
}
