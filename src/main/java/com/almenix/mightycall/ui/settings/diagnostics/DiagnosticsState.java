/*
 * Three-step lifecycle of a diagnostics run: INITIAL, WORKING, COMPLETED.
 */
package com.almenix.mightycall.ui.settings.diagnostics;

import kotlin.enums.EnumEntries;

import kotlin.enums.EnumEntriesKt;

public enum DiagnosticsState {
    INITIAL,
    WORKING,
    COMPLETED;

    /**
     * Built once from values(), so the entries keep declaration order.
     */
    private static final EnumEntries<DiagnosticsState> entries = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<DiagnosticsState> getEntries() {
        return entries;
    }
}
