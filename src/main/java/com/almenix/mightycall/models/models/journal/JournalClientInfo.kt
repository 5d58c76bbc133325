/*
 * Describes the client side of a journal entry: its address, type and widget name, plus the
 * external contacts resolved for it, all loaded by Gson and passed through Parcels. Callers get a
 * single contact through latestExternalContact instead of through the private latest field. The
 * Parcel layout is three strings, one nested ExternalContact and a typed list, read back in that
 * same order.
 */
package com.almenix.mightycall.models.models.journal

import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class JournalClientInfo() : Parcelable {

    @SerializedName("address")
    var address: String? = null

    @SerializedName("type")
    var type: String? = null

    @SerializedName("widgetName")
    var widgetName: String? = null

    @SerializedName("latestResolvedExternalContact")
    private var latestResolvedExternalContact: ExternalContact? = null

    @SerializedName("resolvedExternalContacts")
    var resolvedExternalContacts: ArrayList<ExternalContact>? = null

    /**
     * Uses the explicit latest contact if it is set. If it is null, falls back to the first entry
     * in the list, and gives null when the list is null or empty.
     */
    val latestExternalContact: ExternalContact?
        get() = latestResolvedExternalContact?: resolvedExternalContacts?.firstOrNull()

    constructor(parcel: Parcel) : this() {
        address = parcel.readString()
        type = parcel.readString()
        widgetName = parcel.readString()
        // The readParcelable overload that takes a class exists only on Tiramisu and later, so
        // older releases need the deprecated call without it.
        latestResolvedExternalContact = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            parcel.readParcelable(ExternalContact::class.java.classLoader, ExternalContact::class.java)
        } else {
            @Suppress("DEPRECATION") parcel.readParcelable(ExternalContact::class.java.classLoader)
        }

        // A new list is always assigned here, so resolvedExternalContacts is never null after
        // unparceling.
        resolvedExternalContacts = ArrayList<ExternalContact>().apply {
            parcel.readTypedList(this, ExternalContact.CREATOR)
        }
    }

    override fun describeContents(): Int {
        TODO("Not yet implemented")
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(address)
        dest.writeString(type)
        dest.writeString(widgetName)
        dest.writeParcelable(latestResolvedExternalContact, flags)
        dest.writeTypedList(resolvedExternalContacts)
    }


    companion object CREATOR : Parcelable.Creator<JournalClientInfo> {
        override fun createFromParcel(parcel: Parcel): JournalClientInfo {
            return JournalClientInfo(parcel)
        }

        override fun newArray(size: Int): Array<JournalClientInfo?> {
            return arrayOfNulls(size)
        }
    }
}
