/*
 * Gson fills isSuccess from the SMS reply; null when absent.
 */
package com.almenix.mightycall.models.models

import com.google.gson.annotations.SerializedName

class SendSmsResponse {
    @SerializedName("isSuccess")
    var isSuccess: Boolean? = null
}
