/*
 * One page of a contact listing read by Gson: the page's contacts plus total records, current page
 * number and page count.
 */
package com.almenix.mightycall.models.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;

@SuppressWarnings({"unused", "WeakerAccess"})
public class Contacts {

    @SerializedName("contacts")
    private ArrayList<Contact> mContacts;

    @SerializedName("records")
    private int records;

    @SerializedName("currentPage")
    private int currentPage;

    @SerializedName("pages")
    private int pages;

    public ArrayList<Contact> getContactsList() {
        return mContacts;
    }

    public int getRecords() {
        return records;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getPages() {
        return pages;
    }

    // Sorts in place with Contact.compareTo and returns the same list; a null list or null element
    // throws NullPointerException.
    private ArrayList<Contact> sortContactsList(ArrayList<Contact> contacts) {
        Collections.sort(contacts);
        return contacts;
    }

}
