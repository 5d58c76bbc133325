package com.almenix.mightycall.ui.contacts.new_;

import N9.a_2;

import P8.w_2;

/**
 * Pages of the add-contact flow. entries is built once, from values().
 */
public enum ContactAddPage {
    ADD_CONTACT,
    SAVE_TO;

    private static final a_2<ContactAddPage> entries = w_2.z(values());

    public static a_2<ContactAddPage> getEntries() {
        return entries;
    }
}
