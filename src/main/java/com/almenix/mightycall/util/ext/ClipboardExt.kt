package com.almenix.mightycall.util.ext

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.almenix.mightycall.MightyCallApplication

/**
 * Puts the text on the system clipboard; the caller tells the user.
 */
fun String.copyToClipboard() {
    val app = MightyCallApplication.getInstance()
    val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    clipboard.setPrimaryClip(ClipData.newPlainText(app.packageName, this))
}
