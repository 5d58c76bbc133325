package com.almenix.mightycall.models.models

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

/**
 * The CRM token reply. expires_in is its lifetime and created_in its issue time, both in seconds.
 */
class CRMToken {
    @SerializedName("access_token")
    var access_token: String? = null

    @SerializedName("refresh_token")
    var refresh_token: String? = null

    @SerializedName("expires_in")
    var expires_in: Long = 0

    @SerializedName("created_in")
    var created_in: Long = 0

    /**
     * The JSON form, which is how the token is stored and read back.
     */
    override fun toString(): String {
        return Gson().toJson(this)
    }
}
