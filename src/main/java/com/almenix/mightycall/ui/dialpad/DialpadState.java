/*
 * Lists the dialpad states and exposes them as an EnumEntries list that is built once.
 */
package com.almenix.mightycall.ui.dialpad;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Top-level states of the dialpad.
 */
public enum DialpadState {
    DEFAULT,
    CALL_TRYING,
    INCOMING_CALL,
    IN_CALL,
    IN_CALL_SECOND_LINE,
    EXTENSION,
    CONFERENCE_CALL,
    ADD_CALL,
    TRANSFER_CALL;
    
    /**
     * The list is built once from values(), which returns a fresh array on each call, so
     * getEntries avoids repeated copying; it keeps declaration order.
     */
    private static final EnumEntries<DialpadState> $ENTRIES = EnumEntriesKt.enumEntries(values());
    
    DialpadState() {
    }
    
    public static EnumEntries<DialpadState> getEntries() {
        return $ENTRIES;
    }
}
