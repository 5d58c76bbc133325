/*
 * Lists the three network banner states. getEntries exposes them as an entry list in declaration
 * order, built once.
 */
package com.almenix.mightycall.ui;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum NetworkBannerState {
    HIDDEN,
    CONNECTED,
    DISCONNECTED;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<NetworkBannerState> getEntries() {
        return $ENTRIES;
    }
}
