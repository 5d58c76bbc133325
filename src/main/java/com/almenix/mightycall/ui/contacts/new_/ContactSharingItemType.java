/*
 * Names the three kinds of contact detail that can be shared (phone, email and comment) and keeps
 * them in a cached Kotlin EnumEntries list in declaration order.
 */
package com.almenix.mightycall.ui.contacts.new_;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ContactSharingItemType {
    PHONE,
    EMAIL,
    COMMENT;

    private static final EnumEntries<ContactSharingItemType> entries = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<ContactSharingItemType> getEntries() {
        return entries;
    }
}
