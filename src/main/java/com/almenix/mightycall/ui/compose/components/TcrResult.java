/*
 * Two outcomes, dismiss or learn more, with their entries list cached at class load for reuse.
 */
package com.almenix.mightycall.ui.compose.components;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum TcrResult {
    DISMISS,
    LEARN_MORE;

    private static final EnumEntries<TcrResult> ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<TcrResult> getEntries() {
        return ENTRIES;
    }
}
