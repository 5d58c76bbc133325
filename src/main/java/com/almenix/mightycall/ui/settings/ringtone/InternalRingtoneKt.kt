/*
 * Builds an InternalRingtone whose Uri addresses one of this app's own resources by numeric id,
 * under the app's package name taken from MightyCallApplication.
 */
@file:JvmName("InternalRingtoneKt")

package com.almenix.mightycall.ui.settings.ringtone

import android.content.ContentResolver
import android.net.Uri
import com.almenix.mightycall.MightyCallApplication

fun ringtoneFromResource(resourceId: Int, name: String): InternalRingtone? {
    val uri = Uri.Builder()
        .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
        .authority(MightyCallApplication.getInstance().packageName)
        .appendPath(resourceId.toString())
        .build()

    return uri?.let {
        InternalRingtone(
            name,
            it
        )
    }
}
