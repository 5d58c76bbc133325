/*
 * Holds one voicemail entry that Gson fills from the "text", "duration" and nested "recording"
 * JSON fields, and passes it between Android components as a Parcel. The nested record stays
 * private: getLink and getRecordingId read through it and give null when it is absent. The parcel
 * constructor reads text, duration and then the record, in the same order that writeToParcel
 * writes them.
 */
package com.almenix.mightycall.models.models.journal

import android.os.Build
import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class VoiceMail() : Parcelable {
    @SerializedName("text")
    var text: String? = null

    @SerializedName("duration")
    var duration: String? = null
        /**
         * Outside this class the value is set only by Gson, through reflection, or by the parcel
         * constructor.
         */
        private set

    @SerializedName("recording")
    private var recordData: VoiceMailRecordData? = null

    constructor(parcel: Parcel) : this() {
        text = parcel.readString()
        duration = parcel.readString()
        // From API 33 the typed readParcelable overload is used, and older releases fall back to
        // the class-loader-only variant.
        recordData = if (Build.VERSION.SDK_INT >= 33) {
            parcel.readParcelable(
                VoiceMailRecordData::class.java.classLoader,
                VoiceMailRecordData::class.java
            )
        } else {
            parcel.readParcelable<VoiceMailRecordData>(VoiceMailRecordData::class.java.classLoader)
        }
    }

    fun getLink(): String? {
        return recordData?.link
    }

    fun getRecordingId(): String? {
        return recordData?.recordingId
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(text)
        dest.writeString(duration)
        dest.writeParcelable(recordData, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<VoiceMail> {
        override fun createFromParcel(parcel: Parcel): VoiceMail {
            return VoiceMail(parcel)
        }

        override fun newArray(size: Int): Array<VoiceMail?> {
            return arrayOfNulls(size)
        }
    }
}
