/*
 * Defines the dialpad layout variants, one landscape and three portrait sizes, from LANDSCAPE
 * (ordinal 0) to PORTRAIT_SMALL (ordinal 3), with entries cached once.
 */
package com.almenix.mightycall.ui.dialpad.main;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum DialpadVariant {
    LANDSCAPE,
    PORTRAIT_LARGE,
    PORTRAIT_MEDIUM,
    PORTRAIT_SMALL;
    
    private static final EnumEntries<DialpadVariant> $ENTRIES = EnumEntriesKt.enumEntries(values());
    
    DialpadVariant() {
    }
    
    public static EnumEntries<DialpadVariant> getEntries() {
        return $ENTRIES;
    }
}
