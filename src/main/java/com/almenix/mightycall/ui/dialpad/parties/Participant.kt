/*
 * Holds a call participant's name, phone and validated flag, plus an avatar and contact list that
 * stay null until set. The no-argument constructor gives empty strings and false.
 */
package com.almenix.mightycall.ui.dialpad.parties

import android.net.Uri
import com.almenix.mightycall.models.models.ExtendedPartiesContact

class Participant(
    var name: String,
    var phone: String,
    var validated: Boolean
) {
    var avatar: Uri? = null
    var contacts: MutableList<ExtendedPartiesContact>? = null

    constructor() : this("", "", false)

    override fun toString(): String {
        return "Participant(name='$name', phone='$phone', validated=$validated, avatar=$avatar, contacts=$contacts)"
    }

}
