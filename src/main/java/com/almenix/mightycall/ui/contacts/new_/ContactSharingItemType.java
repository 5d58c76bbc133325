package com.almenix.mightycall.ui.contacts.new_;

import N9.a_2;

import P8.w_2;

/**
 * Kinds of item offered when sharing a contact. entries is built once, from values().
 */
public enum ContactSharingItemType {
    PHONE,
    EMAIL,
    COMMENT;

    private static final a_2<ContactSharingItemType> entries = w_2.z(values());

    public static a_2<ContactSharingItemType> getEntries() {
        return entries;
    }
}
