package com.almenix.mightycall.models.models

import com.google.gson.annotations.SerializedName

/**
 * One party of a call with the CRM contacts found for it.
 */
class ExtendedParties {
    @SerializedName("phone")
    var phone: String = ""

    @SerializedName("contacts")
    var contacts: MutableList<ExtendedPartiesContact>? = null
}
