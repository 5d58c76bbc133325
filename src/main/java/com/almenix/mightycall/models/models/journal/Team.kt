/*
 * Groups three lists taken from the users, groups and vmboxes JSON keys and exposes them through
 * read-only getters; the users key fills journalAgents. The lists are written to a Parcel in a
 * fixed order and read back in that same order.
 */
package com.almenix.mightycall.models.models.journal

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

open class Team() : Parcelable {

    @SerializedName("users")
    private var journalAgents: ArrayList<JournalAgent>? = null

    @SerializedName("groups")
    private var journalGroups: ArrayList<JournalGroup>? = null

    @SerializedName("vmboxes")
    private var journalVMBoxes: ArrayList<JournalVMBox>? = null

    /**
     * Each list is created before readTypedList fills it, so all three getters return non-null
     * lists after unparceling. Reading in a different order from writeToParcel would hand one
     * list's data to another type's CREATOR.
     */
    constructor(parcel: Parcel) : this() {
        journalAgents = ArrayList()
        parcel.readTypedList(journalAgents!!, JournalAgent.CREATOR)
        journalGroups = ArrayList()
        parcel.readTypedList(journalGroups!!, JournalGroup.CREATOR)
        journalVMBoxes = ArrayList()
        parcel.readTypedList(journalVMBoxes!!, JournalVMBox.CREATOR)
    }

    override fun describeContents(): Int {
        TODO("Not yet implemented")
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(journalAgents)
        parcel.writeTypedList(journalGroups)
        parcel.writeTypedList(journalVMBoxes)
    }

    fun getJournalAgentList(): ArrayList<JournalAgent>? {
        return journalAgents
    }

    fun getJournalGroupList(): ArrayList<JournalGroup>? {
        return journalGroups
    }

    fun getJournalVMBoxList(): ArrayList<JournalVMBox>? {
        return journalVMBoxes
    }

    companion object CREATOR : Parcelable.Creator<Team> {
        override fun createFromParcel(parcel: Parcel): Team {
            return Team(parcel)
        }

        override fun newArray(size: Int): Array<Team?> {
            return arrayOfNulls(size)
        }
    }
}
