/*
 * Takes a tel link or a contact-data URI from outside the app, works out a phone number, and
 * passes it on to MainActivity. onCreate first reads a number from a tel link. If the URI has a
 * path and contacts permission is granted, it then replaces that number with the ones stored in
 * that contacts data row. MainActivity is started with the call number as an extra, and this
 * activity finishes at once. One second later, a broadcast limited to this app carries either the
 * text number or the call number.
 */
package com.almenix.mightycall.ui

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.ContactsContract
import androidx.appcompat.app.AppCompatActivity
import com.almenix.mightycall.managers.AnalyticsManager
import com.almenix.mightycall.managers.PermissionsManager
import com.almenix.mightycall.util.ext.stripPhoneNumber

class TelLinkActivity : AppCompatActivity() {
    private fun sendCallToBroadcast(phone: String?) {
        if (phone != null) {
            // setPackage limits delivery to receivers in this app; the action and the extra key
            // use the same string.
            val broadcastIntent = Intent().apply {
                action = "TEL_LINK_CALL"
                putExtra("TEL_LINK_CALL", phone)
                setPackage(packageName)
            }
            sendBroadcast(broadcastIntent)
        }
    }

    private fun sendTextToBroadcast(phone: String?) {
        if (phone != null) {
            val broadcastIntent = Intent().apply {
                action = "TEL_LINK_SEND_TEXT"
                putExtra("TEL_LINK_SEND_TEXT", phone)
                setPackage(packageName)
            }
            sendBroadcast(broadcastIntent)
        }
    }

    private fun startMainActivity(phone: String?) {
        val mainIntent = Intent(this, MainActivity::class.java).apply {
            phone?.let { putExtra("TEL_LINK_CALL", it) }
            // With CLEAR_TOP, if MainActivity is already in the task, the activities above it are
            // closed.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        startActivity(mainIntent)
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        var callPhone: String? = null
        var sendSmsPhone: String? = null
        val uri = intent?.data
        uri?.let {
            val scheme = it.toString()
            // The test looks for "tel" anywhere in the whole URI string, ignoring case, not only
            // in the scheme.
            if (scheme.contains("tel", true)) {
                // The decoded number after "tel:", without its parameters (";ext=") or anything after a "?"
                callPhone = it.schemeSpecificPart.substringBefore(';')
                if (!callPhone.isNullOrBlank() && callPhone?.contains("?") == true) {
                    callPhone = callPhone?.substringBefore("?")
                }
                callPhone = callPhone?.stripPhoneNumber()
                AnalyticsManager.getInstance().record("Call_Browser", "Server", "Browser")
            }
            // A tel: URI is opaque, so its path is null and this block is skipped. For a path such
            // as "/data/42" the id is "42", and a path with no '/' is used whole.
            uri.path?.let { path ->
                val contactId = path.substring(path.lastIndexOf('/') + 1)
                if (PermissionsManager.getPermissionStatus(this, PermissionsManager.Permissions.CONTACTS)) {
                    contentResolver.query(
                        ContactsContract.Data.CONTENT_URI,
                        null,
                        "${ContactsContract.Data._ID} = ?",
                        arrayOf(contactId),
                        null
                    )?.let { cursor ->
                        if (cursor.moveToFirst()) {
                            callPhone =
                                cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER))
                            sendSmsPhone =
                                cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER))
                            // Both values come from the same row. When both are present, a call is
                            // recorded here, while the text broadcast below still takes
                            // precedence.
                            if (callPhone != null) {
                                AnalyticsManager.getInstance()
                                    .record("Call_Native_Book", "Server", "Native_Contact_Book")
                            } else if (sendSmsPhone != null) {
                                AnalyticsManager.getInstance()
                                    .record("Text_Native_Book", "Server", "Native_Contact_Book")
                            }
                        }
                        cursor.close()
                    }
                }
            }
            // Start MainActivity with the phone as an extra.
            startMainActivity(callPhone)

            // A found NORMALIZED_NUMBER always selects the text broadcast. Otherwise the call
            // broadcast runs, and it does nothing if no number was found.
            if (sendSmsPhone != null) {
                // Broadcast the number for a text message after a delay.
                Handler(Looper.getMainLooper()).postDelayed(
                    { sendTextToBroadcast(sendSmsPhone) }, 1_000
                )
            } else {
                // Broadcast the number for a call after a delay.
                Handler(Looper.getMainLooper()).postDelayed(
                    { sendCallToBroadcast(callPhone) }, 1_000
                )
            }
            // Finishing does not cancel the posted runnable, which runs on the main looper and
            // still uses this activity to send the broadcast.
            finish()
        }
    }
}
