package com.almenix.mightycall.ui.compose.components;

import N9.a_2;

import P8.w_2;

public enum TcrResult {
    DISMISS,
    LEARN_MORE;

    /**
     * Created once at class load; getEntries returns this same object.
     */
    private static final a_2<TcrResult> ENTRIES = w_2.z(values());

    public static a_2<TcrResult> getEntries() {
        return ENTRIES;
    }
}
