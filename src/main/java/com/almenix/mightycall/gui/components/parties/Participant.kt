package com.almenix.mightycall.gui.components.parties

import android.net.Uri

/**
 * One party of a call as the parties line shows it: name, phone and an optional avatar.
 */
class Participant(var name: String?, var phone: String?) {
    var avatar: Uri? = null

    constructor() : this(null, null)
}
