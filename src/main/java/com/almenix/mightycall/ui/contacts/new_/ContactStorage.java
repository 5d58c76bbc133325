/*
 * Tells where a contact is stored, OWN or NATIVE, and caches the constants as a Kotlin EnumEntries
 * list.
 */
package com.almenix.mightycall.ui.contacts.new_;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ContactStorage {
    OWN,
    NATIVE;

    private static final EnumEntries<ContactStorage> entries = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<ContactStorage> getEntries() {
        return entries;
    }
}
