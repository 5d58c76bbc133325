/*
 * Gson envelope whose "data" object holds a single contact.
 */
package com.almenix.mightycall.models.models;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings({"unused", "WeakerAccess"})
public class ContactData {

    @SerializedName("data")
    private Contact contact;

    public Contact getContact() {
        return contact;
    }

}
