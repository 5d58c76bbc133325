package com.almenix.mightycall.ui;

import N9.a_2;

import P8.w_2;

public enum RefreshState {
    NO, YES_VISIBLE, YES_INVISIBLE, YES_SKELETON;

    /**
     * Created once from values(); every getEntries call returns this instance.
     */
    private static final a_2 $ENTRIES = w_2.z(values());

    public static a_2<RefreshState> getEntries() {
        return $ENTRIES;
    }
}
