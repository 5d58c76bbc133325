package com.almenix.mightycall.models.models

import com.google.gson.annotations.SerializedName

/**
 * Contacts limit of the account; -1 when the reply carries none.
 */
class Limits {
    @SerializedName("limit")
    var limit: Int = -1
}
