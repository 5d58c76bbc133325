/*
 * Pairs a type string with a name, both loaded from JSON by Gson and passed between components as
 * a Parcelable. The Parcel constructor reads type and then name, the same order writeToParcel
 * writes them. Swapping the order on only one side would exchange the two values.
 */
package com.almenix.mightycall.models.models.journal

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class JournalAgentInfo() : Parcelable {
    @SerializedName("type")
    var type: String? = null

    @SerializedName("name")
    var name: String? = null
    constructor(parcel: Parcel) : this() {
        type = parcel.readString()
        name = parcel.readString()
    }

    override fun describeContents(): Int {
        TODO("Not yet implemented")
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(type)
        dest.writeString(name)
    }


    companion object CREATOR : Parcelable.Creator<JournalAgentInfo> {
        override fun createFromParcel(parcel: Parcel): JournalAgentInfo {
            return JournalAgentInfo(parcel)
        }

        override fun newArray(size: Int): Array<JournalAgentInfo?> {
            return arrayOfNulls(size)
        }
    }
}
