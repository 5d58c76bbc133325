package com.almenix.mightycall.ui.settings.diagnostics;

import N9.EnumEntries;

import P8.w_2;

/**
 * Whether the diagnostics progress button is running.
 */
public enum ProgressButtonState {
    STOPPED,
    STARTED;

    /**
     * Built once from values(), so entries keep declaration order.
     */
    private static final EnumEntries<ProgressButtonState> entries = w_2.enumEntries(values());

    public static EnumEntries<ProgressButtonState> getEntries() {
        return entries;
    }
}
