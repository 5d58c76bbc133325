/*
 * Carries an agent's full name and id, which Gson reads from JSON and which travel between
 * components through Parcels. The setters are private, so outside code can only read the values.
 * They are set either by Gson through its field reflection or by the Parcel constructor, which
 * reads them in the order writeToParcel writes them.
 */
package com.almenix.mightycall.models.models.journal

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class JournalAgent() : Parcelable {
    @SerializedName("fullName")
    var fullName: String? = null
        private set

    @SerializedName("id")
    var id: String? = null
        private set
    constructor(parcel: Parcel) : this() {
        fullName = parcel.readString()
        id = parcel.readString()
    }

    override fun describeContents(): Int {
        TODO("Not yet implemented")
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(fullName)
        dest.writeString(id)
    }


    companion object CREATOR : Parcelable.Creator<JournalAgent> {
        override fun createFromParcel(parcel: Parcel): JournalAgent {
            return JournalAgent(parcel)
        }

        override fun newArray(size: Int): Array<JournalAgent?> {
            return arrayOfNulls(size)
        }
    }
}
