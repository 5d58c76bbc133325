package com.almenix.mightycall.ui.settings.diagnostics;

import N9.EnumEntries;

import P8.w_2;

/**
 * Phases of a diagnostics run.
 */
public enum DiagnosticsState {
    INITIAL,
    WORKING,
    COMPLETED;

    /**
     * Built once from values(), so entries keep declaration order.
     */
    private static final EnumEntries<DiagnosticsState> entries = w_2.enumEntries(values());

    public static EnumEntries<DiagnosticsState> getEntries() {
        return entries;
    }
}
