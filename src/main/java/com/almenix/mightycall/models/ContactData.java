/*
 * Wraps one Contact that Gson reads from a response's "data" object.
 */
package com.almenix.mightycall.models;

import com.google.gson.annotations.SerializedName;

public class ContactData {

    @SerializedName("data")
    private Contact contact;

    public Contact getContact() {
        return contact;
    }
}
