package com.almenix.mightycall.ui.contacts.new_;

import N9.a_2;

import P8.w_2;

/**
 * Where a contact is stored. entries is built once, from values().
 */
public enum ContactStorage {
    OWN,
    NATIVE;

    private static final a_2<ContactStorage> entries = w_2.z(values());

    public static a_2<ContactStorage> getEntries() {
        return entries;
    }
}
