/*
 * Defines three keypad sizes, from REGULAR to SMALL, with a cached entries list; declaration order
 * gives them ordinals 0 to 2.
 */
package com.almenix.mightycall.ui.dialpad.keypad;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum KeypadSize {
    REGULAR,
    MEDIUM,
    SMALL;
    
    private static final EnumEntries<KeypadSize> $ENTRIES = EnumEntriesKt.enumEntries(values());
    
    KeypadSize() {
    }
    
    public static EnumEntries<KeypadSize> getEntries() {
        return $ENTRIES;
    }
}
