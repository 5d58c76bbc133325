/*
 * Enumerates refresh modes: one no-refresh value and three active variants. getEntries returns the
 * cached entry list built once from values().
 */
package com.almenix.mightycall.ui;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum RefreshState {
    NO, YES_VISIBLE, YES_INVISIBLE, YES_SKELETON;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<RefreshState> getEntries() {
        return $ENTRIES;
    }
}
