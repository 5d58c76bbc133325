/*
 * Builds and shows AndroidX AlertDialogs from a given Context. Plain messages go through
 * showDialog, yes/no questions through the private showQuestion, and there is also a contact
 * picker. The public open* methods only pick string resources and forward to one of the two
 * builders, so every question reports its outcome through a (DialogState) -> Unit callback. Each
 * builder returns before building anything when isFinishingActivity() reports true, and in that
 * case the callback is never invoked.
 */
package com.almenix.mightycall.ui.dialogues

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.almenix.mightycall.R
import com.almenix.mightycall.models.models.Contact
import com.almenix.mightycall.routing.Router
import com.almenix.mightycall.util.ext.isFinishingActivity

object DialogHelper {

    /**
     * How a question dialog was closed: the positive button, the negative button, or back /
     * outside touch.
     */
    enum class DialogState { POSITIVE, DISMISS, CANCEL }

    /**
     * A message with one button. Without a listener the button just closes the dialog; a negative
     * label adds a second button that closes it.
     */
    fun showDialog(
        context: Context?,
        title: String?,
        message: String?,
        positiveButton: String?,
        cancelable: Boolean,
        negativeButton: String? = null,
        positiveListener: DialogInterface.OnClickListener? = null
    ) {
        // When the context is null or isFinishingActivity() reports true, nothing is shown and no
        // listener ever runs.
        if (context == null || context.isFinishingActivity()) return
        // With cancelable false, back and outside touches do not close the dialog, so it closes
        // only through its buttons. A given positiveListener replaces the dismiss-only fallback.
        val builder = AlertDialog.Builder(context)
            .setMessage(message)
            .setCancelable(cancelable)
            .setPositiveButton(positiveButton, positiveListener ?: DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
        title?.let { builder.setTitle(it) }
        // The negative button only dismisses and offers no hook, so a caller cannot tell it apart
        // from any other close.
        negativeButton?.let { builder.setNegativeButton(it) { dialog, _ -> dialog.dismiss() } }
        // show() builds and displays in one step, and the dialog is not returned, so callers
        // cannot dismiss it later.
        builder.show()
    }

    /**
     * Tells that the feature needs a better plan; POSITIVE when the user wants to upgrade.
     */
    fun openUpgradePlanDialog(context: Context, message: String, callback: (DialogState) -> Unit) {
        // The upgrade title and positive label wrap the caller's message; the negative label is
        // the same "not now" string that openEnableVttDialog uses.
        showQuestion(context, context.getString(R.string.time_to_upgrade), message,
            context.getString(R.string.dialog_upgrade_plan_positive), context.getString(R.string.dialog_not_now), callback)
    }

    /**
     * Asks to turn voice to text on; POSITIVE when the user agrees.
     */
    fun openEnableVttDialog(context: Context, callback: (DialogState) -> Unit) {
        showQuestion(context, context.getString(R.string.dialog_enable_vtt_title), context.getString(R.string.dialog_enable_vtt_message),
            context.getString(R.string.enable_vtt), context.getString(R.string.dialog_not_now), callback)
    }

    /**
     * Voice to text has been turned on.
     */
    fun openSuccessDialog(context: Context) {
        // cancelable is true, so back or an outside touch also closes this one-button notice.
        showDialog(context, context.getString(R.string.dialog_enable_vtt_title), context.getString(R.string.dialog_vtt_enabled_message),
            context.getString(R.string.button_label_OK), true)
    }

    /**
     * Like the two prompts below, this one has no title: it shows the warning message, with delete
     * reported as POSITIVE and cancel as DISMISS.
     */
    fun openDeleteVMDialog(context: Context, callback: (DialogState) -> Unit) {
        showQuestion(context, null, context.getString(R.string.history_vms_delete_warning),
            context.getString(R.string.delete), context.getString(R.string.button_label_cancel), callback)
    }

    fun openDeleteNoteDialog(context: Context, callback: (DialogState) -> Unit) {
        showQuestion(context, null, context.getString(R.string.dialog_delete_note_message),
            context.getString(R.string.delete), context.getString(R.string.button_label_cancel), callback)
    }

    fun openClearAttachmentsDialog(context: Context, callback: (DialogState) -> Unit) {
        showQuestion(context, null, context.getString(R.string.dialog_clear_attachments_message),
            context.getString(R.string.delete), context.getString(R.string.button_label_cancel), callback)
    }

    /**
     * Several contacts share the number: the chosen one opens (with its history when
     * [openHistory]).
     */
    fun showChoiceContactAlert(activity: Activity, contacts: ArrayList<Contact>, openHistory: Boolean) {
        // This takes a non-null Activity, so only isFinishingActivity() is checked.
        if (activity.isFinishingActivity()) return
        // Each label is displayName, or else firstName and lastName joined by a space with nulls
        // dropped. For example, a null display name with first "Ann" and last null gives "Ann",
        // and all three null give an empty label. Order is kept, so an index into names is an
        // index into contacts.
        val names = contacts.map { it.displayName ?: listOfNotNull(it.firstName, it.lastName).joinToString(" ") }
        AlertDialog.Builder(activity)
            .setTitle(R.string.dialog_choose_contact_title)
            .setItems(names.toTypedArray()) { dialog, which ->
                dialog.dismiss()
                // which is the tapped row's index, and it is valid in contacts because names was
                // mapped from that list in order.
                Router.openContact(activity, contacts[which], openHistory)
            }
            .show()
    }

    /**
     * This is the shared builder of the yes/no dialogs. Each way of closing maps to one state: the
     * positive button to POSITIVE, the negative button to DISMISS, and a cancel to CANCEL.
     */
    private fun showQuestion(
        context: Context,
        title: String?,
        message: String,
        positiveButton: String,
        negativeButton: String,
        callback: (DialogState) -> Unit
    ) {
        // The method returns with the callback never called, so a caller waiting on an answer gets
        // none.
        if (context.isFinishingActivity()) return
        // Cancelability is left at the builder default (cancelable), so back and outside touch
        // reach the cancel listener as CANCEL, kept apart from the negative button's DISMISS.
        val builder = AlertDialog.Builder(context)
            .setMessage(message)
            .setPositiveButton(positiveButton) { _, _ -> callback(DialogState.POSITIVE) }
            .setNegativeButton(negativeButton) { _, _ -> callback(DialogState.DISMISS) }
            .setOnCancelListener { callback(DialogState.CANCEL) }
        // A title is set only when one is given; the three delete prompts pass null.
        title?.let { builder.setTitle(it) }
        builder.show()
    }
}
