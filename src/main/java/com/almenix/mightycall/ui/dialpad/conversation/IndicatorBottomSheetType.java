/*
 * Defines two bottom sheet kinds, MAX_LEVEL and BAD_LEVEL, with their entries cached once when the
 * class loads.
 */
package com.almenix.mightycall.ui.dialpad.conversation;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Which type of bottomsheet are we currently showing?
 */
public enum IndicatorBottomSheetType {
    MAX_LEVEL,
    BAD_LEVEL;
    
    /**
     * The entries follow declaration order, so MAX_LEVEL has ordinal 0 and BAD_LEVEL has ordinal
     * 1.
     */
    private static final EnumEntries<IndicatorBottomSheetType> $ENTRIES = EnumEntriesKt.enumEntries(values());
    
    IndicatorBottomSheetType() {
    }
    
    public static EnumEntries<IndicatorBottomSheetType> getEntries() {
        return $ENTRIES;
    }
}
