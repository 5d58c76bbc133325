/*
 * Two-state toggle for a progress button: STOPPED or STARTED.
 */
package com.almenix.mightycall.ui.settings.diagnostics;

import kotlin.enums.EnumEntries;

import kotlin.enums.EnumEntriesKt;

public enum ProgressButtonState {
    STOPPED,
    STARTED;

    /**
     * Built once from values(), so the entries keep declaration order.
     */
    private static final EnumEntries<ProgressButtonState> entries = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<ProgressButtonState> getEntries() {
        return entries;
    }
}
