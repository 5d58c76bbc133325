package com.almenix.mightycall.ui.compose.components;

import N9.a_2;

import P8.w_2;

public enum ImeState {
    Opened,
    Closed;

    /**
     * Created once at class load; getEntries returns this same object.
     */
    private static final a_2<ImeState> ENTRIES = w_2.z(values());

    public static a_2<ImeState> getEntries() {
        return ENTRIES;
    }
}
