/*
 * Shows a feedback form with a free-text field capped at 500 characters and three problem
 * checkboxes, then reports the outcome through OnFeedbackDialogListener. Submitting with nothing
 * filled only shows a toast; otherwise a summary message, a list of header tags for ticked boxes
 * and the raw text are passed to onFeedbackDialogResult. The negative button reports a false
 * result with null values, and onFeedbackDialogShowed fires as soon as the dialog is on screen.
 */
package com.almenix.mightycall.ui.components.dialogs

import android.app.Activity
import android.app.AlertDialog
import android.text.InputFilter
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Toast
import com.almenix.mightycall.MightyCallApplication
import com.almenix.mightycall.R
import com.almenix.mightycall.util.AppHelper
import com.almenix.mightycall.util.TimeHelper
import com.almenix.mightycall.util.UIHelper

class FeedbackDialog {

    companion object {
        fun addDialog(activity: Activity, listener: OnFeedbackDialogListener) {

            val builder = AlertDialog.Builder(activity, R.style.alertDialog)

            builder.setTitle(activity.getString(R.string.dialpad_feedback_dialog_title))
            builder.setMessage(activity.getString(R.string.dialpad_feedback_dialog_text))
            val inflater = activity.layoutInflater
            val dialogLayout = inflater.inflate(R.layout.dialpad_feedback_dialog, null)
            builder.setView(dialogLayout)

            val feedbackEditText = dialogLayout.findViewById<View>(R.id.feedback_dialog_edittext) as EditText
            feedbackEditText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(500))

            val checkbox1 = dialogLayout.findViewById<View>(R.id.feedback_dialog_checkbox_1) as CheckBox
            val checkbox2 = dialogLayout.findViewById<View>(R.id.feedback_dialog_checkbox_2) as CheckBox
            val checkbox3 = dialogLayout.findViewById<View>(R.id.feedback_dialog_checkbox_3) as CheckBox

            // The empty check uses raw length, so whitespace-only text with no box ticked passes
            // it; that case is caught by the trimmed check further down.
            builder.setPositiveButton(activity.getString(R.string.dialpad_feedback_dialog_positive_button)) { dialog, which ->
                if (feedbackEditText.getText().length == 0 && !checkbox1.isChecked && !checkbox2.isChecked && !checkbox3.isChecked) {
                    var toast: Toast = Toast.makeText(activity, activity.getString(R.string.dialpad_feedback_dialog_message_about_not_filled_data), Toast.LENGTH_SHORT)
                    toast.show()
                } else {

                    // Each checkbox gives a "label: true/false" line, then the text if any; with
                    // box 2 ticked and text "echo" the result is three label lines and "echo" on
                    // its own line, ending in a newline either way.
                    val message = activity.getString(R.string.dialpad_feedback_dialog_trouble_checkbox_1) + ": " + checkbox1.isChecked + "\n" +
                            activity.getString(R.string.dialpad_feedback_dialog_trouble_checkbox_2) + ": " + checkbox2.isChecked + "\n" +
                            activity.getString(R.string.dialpad_feedback_dialog_trouble_checkbox_3) + ": " + checkbox3.isChecked +
                            (if (feedbackEditText.getText().length > 0) "\n" + feedbackEditText.getText() + "\n" else "\n")
                    AppHelper.getVersionName()
                    AppHelper.getAndroidVersion()
                    AppHelper.deviceName
                    TimeHelper.getTime()

                    val application = MightyCallApplication.getInstance()
                    application.getDiagInfoString()

                    val headersList: ArrayList<String> = arrayListOf()

                    // Fixed English tags, one per ticked box, in checkbox order.
                    if (checkbox1.isChecked) headersList.add("Interruptions")
                    if (checkbox2.isChecked) headersList.add("Delays")
                    if (checkbox3.isChecked) headersList.add("No audio")

                    val feedbackText = feedbackEditText.getText().toString()

                    // trim control characters and spaces from both ends
                    var st = 0
                    var en = feedbackText.length - 1
                    var startFound = false
                    // Advances st past leading characters <= ' ', then walks en back past trailing
                    // ones. For "  hi \n" st stops at 2 and en at 3, giving "hi"; for an all-blank
                    // string st ends at en + 1, so the subsequence below is empty.
                    while (st <= en) {
                        val isBlank = feedbackText[if (!startFound) st else en] <= ' '

                        if (!startFound) {
                            if (!isBlank) startFound = true else st++
                        } else {
                            if (!isBlank) break
                            en--
                        }
                    }

                    // The listener is called when the trimmed text is non-empty or any checkbox
                    // is ticked. The untrimmed text is what gets passed on.
                    if (feedbackText.subSequence(st, en + 1).toString().length > 0 || headersList.isNotEmpty()) listener.onFeedbackDialogResult(true, message, headersList, feedbackEditText.getText().toString())

                    // The keyboard is hidden and the dialog cancelled even when the listener was
                    // not called.
                    UIHelper.hideKeyboard(activity)
                    dialog.cancel()
                }
            }
            builder.setNegativeButton(activity.getString(R.string.dialpad_feedback_dialog_negative_button)) { dialog, which ->
                dialog.cancel()
                // A false result carries no message, headers or text.
                listener.onFeedbackDialogResult(false, null, null, null)
            }

            val alert = builder.create()
            alert.show()
            val window = alert.getWindow()
            if (window != null) {
                // Widens the shown dialog to full screen width while its height follows the
                // content.
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
            listener.onFeedbackDialogShowed(true)
        }

    }

}
