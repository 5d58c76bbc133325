/*
 * Wraps the single "state" string that Gson reads from JSON, and parcels it as that one string.
 * writeToParcel and the parcel constructor each handle only this field, so a new field must be
 * added to both in the same order.
 */
package com.almenix.mightycall.models.models.journal

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class WorkFlowState() : Parcelable {
    @SerializedName("state")
    var state: String? = null

    constructor(parcel: Parcel) : this() {
        state = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(state)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<WorkFlowState> {
        override fun createFromParcel(parcel: Parcel): WorkFlowState {
            return WorkFlowState(parcel)
        }

        override fun newArray(size: Int): Array<WorkFlowState?> {
            return arrayOfNulls(size)
        }
    }
}
