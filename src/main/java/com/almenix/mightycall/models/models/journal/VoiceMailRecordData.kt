/*
 * Holds the recordingId and link of a voicemail's nested "recording" object, which Gson fills and
 * other classes can only read. It is parceled as two strings, recordingId first and link second,
 * and the parcel constructor must read them in that order or the two values swap.
 */
package com.almenix.mightycall.models.models.journal

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class VoiceMailRecordData() : Parcelable {

    @SerializedName("recordingId")
    var recordingId: String? = null
        private set

    @SerializedName("link")
    var link: String? = null
        private set

    constructor(parcel: Parcel) : this() {
        recordingId = parcel.readString()
        link = parcel.readString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(recordingId)
        dest.writeString(link)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<VoiceMailRecordData> {
        override fun createFromParcel(parcel: Parcel): VoiceMailRecordData {
            return VoiceMailRecordData(parcel)
        }

        override fun newArray(size: Int): Array<VoiceMailRecordData?> {
            return arrayOfNulls(size)
        }
    }
}
