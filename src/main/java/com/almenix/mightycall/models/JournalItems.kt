/*
 * Gson wrapper for the "requests" array, which only deserialization fills. The sort helper orders
 * the list in place, newest first, and passes null through unchanged.
 */
package com.almenix.mightycall.models

import com.google.gson.annotations.SerializedName

class JournalItems {

    @SerializedName("requests")
    var journalItems: ArrayList<JournalItem>? = null
        private set

    private fun sortJournalItems(journalItems: ArrayList<JournalItem>?): ArrayList<JournalItem>? {
        if (journalItems != null) {
            journalItems.sort()
        }
        return journalItems
    }

}
