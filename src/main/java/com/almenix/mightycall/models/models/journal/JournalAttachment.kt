/*
 * Describes a file attached to a journal entry: its link, name and size, plus three flags, all
 * loaded by Gson and passed through Parcels. Outside code can only read these values, and the link
 * is exposed as url. The Parcel layout is three nullable values followed by three booleans, so the
 * constructor must read them in the order writeToParcel writes them.
 */
package com.almenix.mightycall.models.models.journal

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.almenix.mightycall.util.ext.readBool
import com.almenix.mightycall.util.ext.writeBool

class JournalAttachment() : Parcelable {
    @SerializedName("isImage")
    var isImage: Boolean? = false
        private set

    @SerializedName("isSupportedFormat")
    var isSupportedFormat: Boolean? = true
        private set

    // Starts with the initial isImage value
    @SerializedName("isStorageExpired")
    var isStorageExpired: Boolean? = isImage
        private set

    @SerializedName("link")
    private var link: String? = null

    val url: String?
        get() = link

    @SerializedName("fileName")
    var fileName: String? = null
        private set

    @SerializedName("fileSize")
    var fileSize: Long? = null
        private set

    /**
     * Each flag comes back non-null here, because writeToParcel turns null into false before
     * writing it.
     */
    constructor(parcel: Parcel) : this() {
        // Read back with readValue to match writeValue in writeToParcel
        link = parcel.readValue(String::class.java.classLoader) as String?
        fileName = parcel.readValue(String::class.java.classLoader) as String?
        fileSize = parcel.readValue(Long::class.java.classLoader) as Long?
        isImage = parcel.readBool()
        isSupportedFormat = parcel.readBool()
        isStorageExpired = parcel.readBool()
    }

    override fun describeContents(): Int {
        TODO("Not yet implemented")
    }

    override fun toString(): String {
        return "\n" +
                "Att(fileName=$fileName, " +
                "fileSize=$fileSize" +
                ")"
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // writeValue tags each value with its type, so a null link, name or size comes back as
        // null.
        dest.writeValue(link)
        dest.writeValue(fileName)
        dest.writeValue(fileSize)
        // The nullable flags are collapsed with == true, so null and false both travel as false.
        // For example, an isImage of null is read back as false.
        dest.writeBool(isImage == true)
        dest.writeBool(isSupportedFormat == true)
        dest.writeBool(isStorageExpired == true)
    }

    companion object CREATOR : Parcelable.Creator<JournalAttachment> {
        override fun createFromParcel(parcel: Parcel): JournalAttachment {
            return JournalAttachment(parcel)
        }

        override fun newArray(size: Int): Array<JournalAttachment?> {
            return arrayOfNulls(size)
        }
    }
}
