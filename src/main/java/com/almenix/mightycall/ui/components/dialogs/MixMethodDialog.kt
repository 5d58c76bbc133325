/*
 * Runs a two-step flow for the mix call method. The first dialog shows the user's formatted phone
 * number with a checkbox whose every change is forwarded, and it can only be left through its
 * buttons. Its positive button reports the click and opens a second dialog for editing the number,
 * whose OK returns the edited text; the negative button cancels and reports the click.
 */
package com.almenix.mightycall.ui.components.dialogs

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.CheckBox
import android.widget.EditText
import com.almenix.mightycall.R
import com.almenix.mightycall.managers.PhoneNumberHelper

class MixMethodDialog {

    /**
     * Identifies which button was pressed in either dialog.
     */
    enum class DialogButtons {
        POSITIVE_BUTTON,
        NEGATIVE_BUTTON
    }

    companion object {
        fun addDialog(activity: Activity, userPhoneNumber: String, listener: OnMixMethodDialogListener) {

            // create an alert builder
            val builder = AlertDialog.Builder(activity, R.style.alertDialog)
            builder.setTitle(R.string.mix_call_dialog_title)
            builder.setMessage(activity.getString(R.string.mix_call_dialog_text_message, PhoneNumberHelper.formatPhoneNumber(userPhoneNumber)))
            //addCheckBox
            val mView: View = View.inflate(activity, R.layout.dialog_checkbox, null)
            val checkBox = mView.findViewById<View>(R.id.checkbox_dialog) as CheckBox
            checkBox.setText(R.string.mix_call_dialog_checkbox)
            // Forwards every toggle, not only the final state when the dialog closes.
            checkBox.setOnCheckedChangeListener { compoundButton, check ->
                if (check) {
                    listener.onMixMethodDialogChecked(true)
                } else {
                    listener.onMixMethodDialogChecked(false)
                }
            }
            builder.setView(mView)

            // Back presses and outside taps do not close it, so here only its buttons do.
            builder.setCancelable(false);

            builder.setPositiveButton(R.string.mix_call_dialog_positive_button) { dialog, which ->
                listener.onMixMethodDialogButtonsClicked(DialogButtons.POSITIVE_BUTTON)
                // The second dialog is opened from the click handler; the first one closes on its
                // own because AlertDialog buttons dismiss after their handler runs.
                showDialogForChangePhoneNumber(activity, userPhoneNumber, listener)
            }
            builder.setNegativeButton(R.string.mix_call_dialog_negative_button) { dialog, which ->
                dialog.cancel()
                listener.onMixMethodDialogButtonsClicked(DialogButtons.NEGATIVE_BUTTON)
            }

            // create and show the alert dialog
            val dialog = builder.create()
            dialog.show()
            listener.onMixMethodDialogShowed(true)
        }

        internal fun showDialogForChangePhoneNumber(activity: Activity, userPhoneNumber: String, listener: OnMixMethodDialogListener) {
            // Nullable cast; if no input service is returned, the keyboard-hiding calls below are
            // skipped.
            val mgr = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?

            val builder = AlertDialog.Builder(activity)
            builder.setTitle(R.string.change_phone_number_dialog_title)
            val mView = View.inflate(activity, R.layout.dialog_change_pnone_number, null)
            val text = mView.findViewById<View>(R.id.input_phone_number) as EditText

            // Prefilled with the formatted number, so what comes back on OK may contain that
            // formatting.
            text.setText(PhoneNumberHelper.formatPhoneNumber(userPhoneNumber))
            builder.setView(mView)

            builder.setPositiveButton(android.R.string.ok) { dialog, whichButton ->
                mgr?.hideSoftInputFromWindow(text.windowToken, 0)
                dialog.dismiss()
                // The text is passed as typed, without reformatting or validation here.
                listener.onChangePhoneNumberDialogButtonsClicked(DialogButtons.POSITIVE_BUTTON, text.text.toString());
            }
            builder.setNegativeButton(android.R.string.cancel) { dialog, whichButton ->
                mgr?.hideSoftInputFromWindow(text.windowToken, 0)
                // Cancel closes without notifying the listener.
                dialog.cancel()
            }

            builder.show()
        }
    }
}
