/*
 * Lists the keypad buttons: digit keys, KEY_PLUS, KEY_ASTERISK, KEY_NUMBER, and edit and call
 * keys, with entries cached when the class loads.
 */
package com.almenix.mightycall.ui.dialpad.keypad;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum KeypadKey {
    KEY_1,
    KEY_2,
    KEY_3,
    KEY_4,
    KEY_5,
    KEY_6,
    KEY_7,
    KEY_8,
    KEY_9,
    /**
     * KEY_0 comes after KEY_9, so a digit's ordinal is not its value: KEY_1 has ordinal 0 and
     * KEY_0 has ordinal 9.
     */
    KEY_0,
    KEY_PLUS,
    KEY_BACKSPACE,
    KEY_CLEAR,
    KEY_DIAL,
    KEY_ASTERISK,
    KEY_NUMBER,
    KEY_COMPOSE,
    KEY_HANGUP;
    
    private static final EnumEntries<KeypadKey> $ENTRIES = EnumEntriesKt.enumEntries(values());
    
    KeypadKey() {
    }
    
    public static EnumEntries<KeypadKey> getEntries() {
        return $ENTRIES;
    }
}
