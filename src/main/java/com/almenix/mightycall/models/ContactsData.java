/*
 * Wraps the Contacts page found under "data" and passes its list and counts through, so callers
 * need not check the inner object themselves.
 */
package com.almenix.mightycall.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ContactsData {

    @SerializedName("data")
    private Contacts contacts;

    public Contacts getContactsData() {
        return contacts;
    }

    /**
     * Each accessor falls back when "data" was absent: null for the list and 0 for each count, so
     * 0 pages cannot be told apart from a missing page.
     */
    public ArrayList<Contact> getContactsList() {
        if (contacts != null)
            return contacts.getContactsList();
        return null;
    }

    public int getPages() {
        if (contacts != null)
            return contacts.getPages();
        return 0;
    }

    public int getRecords() {
        if (contacts != null)
            return contacts.getRecords();
        return 0;
    }

    public int getCurrentPage() {
        if (contacts != null)
            return contacts.getCurrentPage();
        return 0;
    }
}
