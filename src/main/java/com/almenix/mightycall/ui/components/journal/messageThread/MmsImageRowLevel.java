package com.almenix.mightycall.ui.components.journal.messageThread;

import N9.a_2;

import P8.w_2;

public enum MmsImageRowLevel {
    TOP,
    MEDIUM,
    BOTTOM,
    SINGLE;

    /**
     * Built once at class load, so getEntries always returns this instance.
     */
    private static final a_2 $ENTRIES = w_2.z(values());

    public static a_2<MmsImageRowLevel> getEntries() {
        return $ENTRIES;
    }
}
