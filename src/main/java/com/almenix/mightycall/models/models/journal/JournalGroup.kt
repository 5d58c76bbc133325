/*
 * Carries a journal group's name and id, filled by Gson from the "name" and "id" JSON keys and
 * sent between Android components as a Parcel.
 */
package com.almenix.mightycall.models.models.journal

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class JournalGroup() : Parcelable {
    @SerializedName("name")
    var name: String? = null
        private set

    @SerializedName("id")
    var id: String? = null
        private set

    /**
     * Reads name then id, the same order writeToParcel writes them; changing either order alone
     * would swap the two values. A null string written to the parcel comes back as null.
     */
    constructor(parcel: Parcel) : this() {
        name = parcel.readString()
        id = parcel.readString()
    }

    override fun describeContents(): Int {
        TODO("Not yet implemented")
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeString(id)
    }

    companion object CREATOR : Parcelable.Creator<JournalGroup> {
        override fun createFromParcel(parcel: Parcel): JournalGroup {
            return JournalGroup(parcel)
        }

        /**
         * Builds an array of the requested size with every slot null.
         */
        override fun newArray(size: Int): Array<JournalGroup?> {
            return arrayOfNulls(size)
        }
    }
}
