package com.almenix.mightycall.ui;

import N9.a_2;

import P8.w_2;

public enum NetworkBannerState {
    HIDDEN,
    CONNECTED,
    DISCONNECTED;

    /**
     * Built once from values(); getEntries returns this same object on every call.
     */
    private static final a_2 $ENTRIES = w_2.z(values());

    public static a_2<NetworkBannerState> getEntries() {
        return $ENTRIES;
    }
}
