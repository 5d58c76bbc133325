/*
 * Value pairing a ringtone's display name with its Uri; equality compares both fields.
 */
package com.almenix.mightycall.ui.settings.ringtone

import android.net.Uri

data class InternalRingtone(
    val name: String,
    val uri: Uri
)
