package com.almenix.mightycall.ui.dialpad.bottomsheets;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Action options available for each of the options we show in the bottomsheet
 */
public enum CallMethodAction {
    /**
     * Declaration order sets ordinal() and the order of entries, so reordering changes anything
     * that relies on either.
     */
    IP,
    MIXED,
    SIM;
    
    private static final EnumEntries<CallMethodAction> $ENTRIES = EnumEntriesKt.enumEntries(values());
    
    CallMethodAction() {
    }
    
    public static EnumEntries<CallMethodAction> getEntries() {
        return $ENTRIES;
    }
}
