package com.almenix.mightycall.models.models.journal;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;

public final class JournalItems {
    /**
     * Gson fills this field from the JSON key "requests", so renaming the field does not change
     * the wire name.
     */
    @SerializedName("requests")
    private ArrayList<JournalItem> journalItems;

    public static final int $stable = 8;

    public final ArrayList<JournalItem> getJournalItems() {
        return journalItems;
    }

    /**
     * A null list is returned unchanged. Otherwise the same list is sorted in place and then
     * returned.
     */
    private final ArrayList<JournalItem> sortJournalItems(ArrayList<JournalItem> arrayList) {
        if (arrayList != null) {
            Collections.sort(arrayList);
        }
        return arrayList;
    }
}
