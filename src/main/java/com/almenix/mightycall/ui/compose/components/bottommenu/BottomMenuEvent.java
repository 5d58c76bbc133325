/*
 * Three bottom menu destinations, menu, journal and contacts; getEntries returns them in that
 * declared order from a cached list.
 */
package com.almenix.mightycall.ui.compose.components.bottommenu;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum BottomMenuEvent {
    MENU,
    JOURNAL,
    CONTACTS;

    private static final EnumEntries<BottomMenuEvent> ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<BottomMenuEvent> getEntries() {
        return ENTRIES;
    }
}
