/*
 * Holds one page of a contact listing read by Gson: the contacts plus the current page, page count
 * and record count. Its getters are protected, so ContactsData in the same package can reach them.
 */
package com.almenix.mightycall.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;

public class Contacts {

    @SerializedName("currentPage")
    private int currentPage;

    @SerializedName("contacts")
    private ArrayList<Contact> mContacts;

    @SerializedName("pages")
    private int pages;

    @SerializedName("records")
    private int records;

    protected int getPages() {
        return pages;
    }

    protected int getRecords() {
        return records;
    }

    protected int getCurrentPage() {
        return currentPage;
    }

    protected ArrayList<Contact> getContactsList() {
        return mContacts;
    }

    /**
     * Sorts the given list in place by Contact.compareTo and returns that same list.
     */
    private ArrayList<Contact> sortContactsList(ArrayList<Contact> list) {
        Collections.sort(list);
        return list;
    }
}
