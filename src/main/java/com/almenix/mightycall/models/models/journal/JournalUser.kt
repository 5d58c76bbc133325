/*
 * Describes one user listed on a journal entry. Every property has a private setter, so values
 * come only from Gson, which sets fields by reflection, or from the Parcel constructor, and other
 * code can only read them.
 */
package com.almenix.mightycall.models.models.journal

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class JournalUser() : Parcelable {

    @SerializedName("id")
    var id: String? = null
        private set

    @SerializedName("agentRole")
    var agentRole: String? = null
        private set

    @SerializedName("name")
    var name: String? = null
        private set

    @SerializedName("extension")
    var extension: String? = null
        private set

    @SerializedName("forwardingNumber")
    var forwardingNumber: String? = null
        private set

    @SerializedName("role")
    var role: String? = null
        private set

    @SerializedName("email")
    var email: String? = null
        private set

    @SerializedName("type")
    var type: String? = null
        private set

    /**
     * Reads the eight strings in the order writeToParcel writes them. A mismatch would shift each
     * later value onto the wrong property.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readString()
        agentRole = parcel.readString()
        name = parcel.readString()
        extension = parcel.readString()
        forwardingNumber = parcel.readString()
        role = parcel.readString()
        email = parcel.readString()
        type = parcel.readString()
    }

    override fun describeContents(): Int {
        TODO("Not yet implemented")
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(agentRole)
        parcel.writeString(name)
        parcel.writeString(extension)
        parcel.writeString(forwardingNumber)
        parcel.writeString(role)
        parcel.writeString(email)
        parcel.writeString(type)
    }

    /**
     * JournalItem passes this CREATOR to readTypedList to rebuild its users list.
     */
    companion object CREATOR : Parcelable.Creator<JournalUser> {
        override fun createFromParcel(parcel: Parcel): JournalUser {
            return JournalUser(parcel)
        }

        override fun newArray(size: Int): Array<JournalUser?> {
            return arrayOfNulls(size)
        }
    }
}
