/*
 * Holds one private log tag string for the journal items view model.
 */
package com.almenix.mightycall.ui.journal;

public final class JournalItemsViewModelKt {
    private static final String TAG = "JournalItemsViewModel";
}
