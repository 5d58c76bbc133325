/*
 * Two keyboard states, opened or closed, with their entries list cached at class load.
 */
package com.almenix.mightycall.ui.compose.components;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ImeState {
    Opened,
    Closed;

    private static final EnumEntries<ImeState> ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<ImeState> getEntries() {
        return ENTRIES;
    }
}
