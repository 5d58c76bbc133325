package com.almenix.mightycall.ui.contacts.new_;

import N9.a_2;

import P8.w_2;

/**
 * Pages of the contact view flow. entries is built once, from values().
 */
public enum ContactViewPage {
    VIEW_CONTACT,
    EDIT_CONTACT,
    HISTORY,
    SHARE_CONTACT;

    private static final a_2<ContactViewPage> entries = w_2.z(values());

    public static a_2<ContactViewPage> getEntries() {
        return entries;
    }
}
