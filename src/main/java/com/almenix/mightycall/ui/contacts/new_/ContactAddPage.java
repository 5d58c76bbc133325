/*
 * Lists the two pages of the add-contact flow and exposes them, in declaration order, through a
 * cached Kotlin EnumEntries list.
 */
package com.almenix.mightycall.ui.contacts.new_;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ContactAddPage {
    ADD_CONTACT,
    SAVE_TO;

    private static final EnumEntries<ContactAddPage> entries = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<ContactAddPage> getEntries() {
        return entries;
    }
}
