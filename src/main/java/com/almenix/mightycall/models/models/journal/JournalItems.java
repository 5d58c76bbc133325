package com.almenix.mightycall.models.models.journal;

import H9.r_2;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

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
     * A null list is returned unchanged without calling r_2.R. Otherwise the same list reference
     * is passed to r_2.R and then returned.
     */
    private final ArrayList<JournalItem> sortJournalItems(ArrayList<JournalItem> arrayList) {
        if (arrayList != null) {
            r_2.R(arrayList);
        }
        return arrayList;
    }
}
