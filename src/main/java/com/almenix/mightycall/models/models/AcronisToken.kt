/*
 * Holds the access_token that Gson reads from a token reply.
 */
package com.almenix.mightycall.models.models

import com.google.gson.annotations.SerializedName

class AcronisToken {
    @SerializedName("access_token")
    var access_token: String? = null
}
