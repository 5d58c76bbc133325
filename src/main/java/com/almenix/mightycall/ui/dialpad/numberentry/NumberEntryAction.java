/*
 * Defines two number entry actions, a long click and a country click, exposed through an entries
 * list built once from values().
 */
package com.almenix.mightycall.ui.dialpad.numberentry;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Actions available on the number entry
 */
public enum NumberEntryAction {
    LONG_CLICK,
    COUNTRY_CLICK;
    
    private static final EnumEntries<NumberEntryAction> $ENTRIES = EnumEntriesKt.enumEntries(values());
    
    NumberEntryAction() {
    }
    
    public static EnumEntries<NumberEntryAction> getEntries() {
        return $ENTRIES;
    }
}
