/*
 * Handles tel links and native contact-book actions with no UI of its own. It turns the intent's
 * data URI into a phone number or message and opens the main screen with that number. A second
 * later it broadcasts a text or call request inside this app's package. Analytics events are
 * recorded for each source. With no data URI nothing runs and the activity is not finished.
 */
package com.almenix.mightycall.gui

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.provider.ContactsContract

import androidx.appcompat.app.AppCompatActivity

import com.almenix.mightycall.MightyCallApplication
import com.almenix.mightycall.ui.MainActivity
import com.almenix.mightycall.managers.MixpanelManager
import com.almenix.mightycall.util.MightyCallUtils

class TelLinkActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MightyCallApplication.getInstance()
        var phone: String? = null
        var message: String? = null
        intent?.data?.let {
            val url = it.toString()
            if (url.contains("tel", true)) {
                // Drops the first four characters, taken as the scheme prefix. For example
                // "tel:555%20123.4" becomes "555%20123.4", and the removals below turn it into
                // "5551234".
                phone = url.subSequence(4, url.length).toString()
                phone?.let {
                    phone = it.replace("%20", "", true)
                    phone = phone?.replace(",", "", true)
                    phone = phone?.replace(".", "", true)
                }
                phone = MightyCallUtils.stripPhoneNumber(phone)
                MixpanelManager.getInstance().record("Call_Browser", "Server", SCREEN_BROWSER)
            }
            // The last path segment is used as a ContactsContract.Data row id. A matching row
            // overwrites phone with column data1, even with null, and sets message from data4.
            it.path?.let {
                val lastIndex = it.lastIndexOf('/') + 1
                val id = it.substring(lastIndex)
                val cr = contentResolver
                val cur = cr.query(
                    ContactsContract.Data.CONTENT_URI,
                    null, "_id = ?", arrayOf(id),
                    null
                )
                if (cur != null && cur.moveToFirst()) {
                    phone = cur.getString(cur.getColumnIndex("data1"))
                    message = cur.getString(cur.getColumnIndex("data4"))
                    // Records a call event when a number was found, or a text event when only a
                    // message exists.
                    if (phone != null)
                        MixpanelManager.getInstance().record("Call_Native_Book", "Server", SCREEN_CONTACT_BOOK)
                    else if (message != null)
                        MixpanelManager.getInstance().record("Text_Native_Book", "Server", SCREEN_CONTACT_BOOK)
                }
                // Closed whether or not a row matched.
                cur?.close()
            }
            startMainActivity(phone)
            // A message takes precedence and goes out as a text broadcast, otherwise phone goes
            // out as a call broadcast. Both senders do nothing for null.
            val finalMessage = message?.let {
                { sendTextToBroadcast(it) }
            } ?: kotlin.run {
                { sendCallToBroadcast(phone) }
            }
            // Posted one second ahead on this thread's looper, and it still runs after finish()
            // below.
            Handler().postDelayed(finalMessage, 1000)
            finish()
        }
    }

    private fun sendCallToBroadcast(number: String?) {
        number?.let { _ ->
            Intent().apply {
                action = TEL_LINK_CALL
                putExtra(TEL_LINK_CALL, number)
                // Limits delivery to receivers in this app's package.
                setPackage(packageName)
                sendBroadcast(this)
            }
        }
    }

    private fun sendTextToBroadcast(number: String?) {
        number?.let { _ ->
            Intent().apply {
                action = TEL_LINK_SEND_TEXT
                putExtra(TEL_LINK_SEND_TEXT, number)
                setPackage(packageName)
                sendBroadcast(this)
            }
        }
    }

    private fun startMainActivity(withNumber: String?) {
        Intent(this, MainActivity::class.java).apply {
            // The extra is added only when a number exists, so MainActivity otherwise opens
            // without one.
            withNumber?.apply {
                putExtra(
                    TEL_LINK_CALL,
                    withNumber
                )
            }
            // Opens MainActivity in a new task if needed and clears any activities above an
            // existing instance.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP

            startActivity(this)
        }
    }
}
