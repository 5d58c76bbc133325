/*
 * Holds a journal entry's recording id, duration, link and status, filled by Gson from the
 * recording object and carried in a Parcel as four strings.
 */
package com.almenix.mightycall.models.models.journal

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class JournalRecordData() : Parcelable {

    @SerializedName("recordingId")
    var recordingId: String? = null

    @SerializedName("duration")
    var duration: String? = null

    @SerializedName("link")
    var link: String? = null

    @SerializedName("status")
    var status: String? = null

    /**
     * Reads the four strings in the order writeToParcel writes them, so any change must be made on
     * both sides.
     */
    constructor(parcel: Parcel) : this() {
        recordingId = parcel.readString()
        duration = parcel.readString()
        link = parcel.readString()
        status = parcel.readString()
    }

    override fun describeContents(): Int {
        TODO("Not yet implemented")
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(recordingId)
        parcel.writeString(duration)
        parcel.writeString(link)
        parcel.writeString(status)
    }

    companion object CREATOR : Parcelable.Creator<JournalRecordData> {
        override fun createFromParcel(parcel: Parcel): JournalRecordData {
            return JournalRecordData(parcel)
        }

        override fun newArray(size: Int): Array<JournalRecordData?> {
            return arrayOfNulls(size)
        }
    }
}
