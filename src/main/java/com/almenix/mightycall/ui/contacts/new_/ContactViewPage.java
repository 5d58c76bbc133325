/*
 * Enumerates the four pages of the contact view screen (viewing, editing, history and sharing) and
 * caches them as a Kotlin EnumEntries list in declaration order.
 */
package com.almenix.mightycall.ui.contacts.new_;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ContactViewPage {
    VIEW_CONTACT,
    EDIT_CONTACT,
    HISTORY,
    SHARE_CONTACT;

    private static final EnumEntries<ContactViewPage> entries = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<ContactViewPage> getEntries() {
        return entries;
    }
}
