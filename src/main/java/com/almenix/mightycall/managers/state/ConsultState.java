/*
 * Lists the four states of a consult, from the default state through dialing and connected to
 * hold.
 */
package com.almenix.mightycall.managers.state;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ConsultState {
    DEFAULT,
    DIALING,
    CONNECTED,
    HOLD;

    /**
     * Built once from values(), so getEntries returns the same list in declaration order.
     */
    private static final EnumEntries<ConsultState> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<ConsultState> getEntries() {
        return $ENTRIES;
    }
}
