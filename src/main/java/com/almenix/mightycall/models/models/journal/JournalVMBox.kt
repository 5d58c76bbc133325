/*
 * Holds the name and id of one entry in a Team's vmboxes list. Both values are set only by Gson or
 * by the Parcel constructor.
 */
package com.almenix.mightycall.models.models.journal

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class JournalVMBox() : Parcelable {

    @SerializedName("name")
    var name: String? = null
        private set

    @SerializedName("id")
    var id: String? = null
        private set

    /**
     * name is read before id, matching the order in writeToParcel.
     */
    constructor(parcel: Parcel) : this() {
        name = parcel.readString()
        id = parcel.readString()
    }

    override fun describeContents(): Int {
        TODO("Not yet implemented")
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(id)
    }

    companion object CREATOR : Parcelable.Creator<JournalVMBox> {
        override fun createFromParcel(parcel: Parcel): JournalVMBox {
            return JournalVMBox(parcel)
        }

        override fun newArray(size: Int): Array<JournalVMBox?> {
            return arrayOfNulls(size)
        }
    }
}
