package com.almenix.mightycall.ui.compose.components.bottommenu;

import N9.a_2;

import P8.w_2;

public enum BottomMenuEvent {
    MENU,
    JOURNAL,
    CONTACTS;

    /**
     * Created once at class load; getEntries returns this same object.
     */
    private static final a_2<BottomMenuEvent> ENTRIES = w_2.z(values());

    public static a_2<BottomMenuEvent> getEntries() {
        return ENTRIES;
    }
}
