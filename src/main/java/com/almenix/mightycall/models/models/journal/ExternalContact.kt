/*
 * Holds one external contact record that Gson fills from JSON through the serialized names and
 * that Android components pass to each other as a Parcelable. A Parcel is read back by position,
 * so writeToParcel and the Parcel constructor must handle the four strings in the same order.
 * CREATOR is the entry point Android uses to rebuild the object.
 */
package com.almenix.mightycall.models.models.journal

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class ExternalContact() : Parcelable {
    @SerializedName("system")
    var system: String? = null

    @SerializedName("fullName")
    var fullName: String? = null

    @SerializedName("link")
    var link: String? = null

    @SerializedName("integrationCommitedDate")
    var integrationCommitedDate: String? = null

    /**
     * Reads system, fullName, link and integrationCommitedDate in exactly the order writeToParcel
     * writes them, and a string written as null comes back as null.
     */
    constructor(parcel: Parcel) : this() {
        system = parcel.readString()
        fullName = parcel.readString()
        link = parcel.readString()
        integrationCommitedDate = parcel.readString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(system)
        dest.writeString(fullName)
        dest.writeString(link)
        dest.writeString(integrationCommitedDate)
    }

    override fun describeContents(): Int {
        TODO("Not yet implemented")
    }

    override fun toString(): String {
        return "ExternalContact(system=$system, fullName=$fullName, link=$link, integrationCommitedDate=$integrationCommitedDate)"
    }

    companion object CREATOR : Parcelable.Creator<ExternalContact> {
        override fun createFromParcel(parcel: Parcel): ExternalContact {
            return ExternalContact(parcel)
        }

        override fun newArray(size: Int): Array<ExternalContact?> {
            return arrayOfNulls(size)
        }
    }
}
