/*
 * Holds a business phone number and its label, which Gson loads and which travel through Parcels.
 * The number field is private: callers read it through bNumber and can replace it only with
 * setNumber, while label is a plain property. The Parcel constructor reads number and then label,
 * matching the order in writeToParcel.
 */
package com.almenix.mightycall.models.models.journal

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class JournalBusinessNumberInfo() : Parcelable {

    @SerializedName("number")
    private var number: String? = null

    @SerializedName("label")
    var label: String? = null

    val bNumber: String?
        get() = number

    fun setNumber(number: String?) {
        this.number = number
    }

    constructor(parcel: Parcel) : this() {
        number = parcel.readString()
        label = parcel.readString()
    }

    override fun describeContents(): Int {
        TODO("Not yet implemented")
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(number)
        dest.writeString(label)
    }


    companion object CREATOR : Parcelable.Creator<JournalBusinessNumberInfo> {
        override fun createFromParcel(parcel: Parcel): JournalBusinessNumberInfo {
            return JournalBusinessNumberInfo(parcel)
        }

        override fun newArray(size: Int): Array<JournalBusinessNumberInfo?> {
            return arrayOfNulls(size)
        }
    }
}
