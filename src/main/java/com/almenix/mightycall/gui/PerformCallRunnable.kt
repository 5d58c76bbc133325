/*
 * Runs after call setup for the dialpad fragment: it closes the progress dialog, then either
 * places a SIP call or reports why it could not. A known user is dialed by extension with their
 * full name shown, and otherwise the raw number string is both target and display name. Without a
 * SIP login, the error text is written into the caller's props map, recorded, and shown in a
 * dialog whose positive button opens the fragment's call method menu.
 */
package com.almenix.mightycall.gui

import android.app.AlertDialog
import android.content.DialogInterface

import com.almenix.mightycall.R
import com.almenix.mightycall.types.User

internal class PerformCallRunnable(
    private val fragment: DialpadFragment2,
    private val finalUser: User?,
    private val finalPhoneMarket: String,
    private val props: MutableMap<String, Any>
) :
    Runnable {
    override fun run() {
        fragment.dismissProgressDialog()
        // Does nothing once the fragment has no activity, since the dialog is built on it.
        if (fragment.activity != null) {
            if (fragment.sipManager.isSIPLogined) {
                if (finalUser != null) {
                    fragment.sipManager.callToNumber(finalUser.extention, finalUser.fullName)
                } else
                    fragment.sipManager.callToNumber(finalPhoneMarket, finalPhoneMarket)
            } else {
                // Mutates the map passed in, so the caller's props keep this entry.
                props.put("Error_Text", fragment.getString(R.string.softphone_not_available_dialog_text))
                fragment.mixpanel.record("Start_Call_Error", props)
                val builder = AlertDialog.Builder(fragment.activity, R.style.alertDialog)
                builder.setMessage(R.string.softphone_not_available_dialog_text)
                builder.setNegativeButton(
                    fragment.getString(R.string.softphone_negative_button),
                    { di: DialogInterface, i: Int -> di.dismiss() })
                builder.setPositiveButton(
                    fragment.getString(R.string.softphone_positive_button),
                    { pdi: DialogInterface, pi: Int ->
                        pdi.dismiss()
                        fragment.callMethodMenuItemSelected()
                    })

                builder.create().show()
            }

        }
    }

}
