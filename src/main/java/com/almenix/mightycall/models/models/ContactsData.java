/*
 * Envelope whose "data" object holds one page of contacts, with getters that pass through to that
 * page.
 */
package com.almenix.mightycall.models.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

@SuppressWarnings({"unused", "WeakerAccess"})
public class ContactsData {

    @SerializedName("data")
    private Contacts contacts;

    public Contacts getContactsData() {
        return contacts;
    }

    // When "data" is absent these return null or 0, so a missing page reads like an empty one with
    // zero records and pages.
    public ArrayList<Contact> getContactsList() {
        return contacts != null ? contacts.getContactsList() : null;
    }

    public int getRecords() {
        return contacts != null ? contacts.getRecords() : 0;
    }

    public int getCurrentPage() {
        return contacts != null ? contacts.getCurrentPage() : 0;
    }

    public int getPages() {
        return contacts != null ? contacts.getPages() : 0;
    }

}
