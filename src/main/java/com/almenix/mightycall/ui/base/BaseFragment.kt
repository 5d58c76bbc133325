package com.almenix.mightycall.ui.base

import android.content.ActivityNotFoundException
import android.content.Intent
import androidx.fragment.app.Fragment

/**
 * The base of the tab fragments (journal, contacts).
 */
open class BaseFragment : Fragment() {

    /**
     * Offers the mail apps a message to email with blank subject and body; without a mail app the
     * tap does nothing.
     */
    fun sendEmail(email: String?) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "message/rfc822"
        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(email))
        intent.putExtra(Intent.EXTRA_SUBJECT, "")
        intent.putExtra(Intent.EXTRA_TEXT, "")
        try {
            startActivity(Intent.createChooser(intent, ""))
        } catch (e: ActivityNotFoundException) {
        }
    }
}
