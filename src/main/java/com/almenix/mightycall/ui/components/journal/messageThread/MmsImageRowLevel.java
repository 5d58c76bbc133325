/*
 * Four positions an MMS image row can take, with an entries list cached once for the enum.
 */
package com.almenix.mightycall.ui.components.journal.messageThread;

import kotlin.enums.EnumEntriesKt;

import kotlin.enums.EnumEntries;

public enum MmsImageRowLevel {
    TOP,
    MEDIUM,
    BOTTOM,
    SINGLE;

    /**
     * Built once at class load from values(), so getEntries hands out one shared list in
     * declaration order.
     */
    private static final EnumEntries<MmsImageRowLevel> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<MmsImageRowLevel> getEntries() {
        return $ENTRIES;
    }
}
