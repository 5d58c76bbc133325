/*
 * Shows an alert dialog that lists phone numbers through SelectNumberAdapter and passes the chosen
 * number to a SelectNumberCompListener. The text, the title and the verification flag are read
 * only when show() builds the dialog, so their setters must be called first. Without verification,
 * tapping a row reports that number and closes the dialog. With verification, taps only record the
 * number and the Continue button reports it, while the Cancel button or cancelling the dialog
 * calls onCancel.
 */
package com.almenix.mightycall.ui.components.selectnumbercomp

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.almenix.mightycall.R
import com.almenix.mightycall.util.ext.isFinishingActivity

class SelectNumberComp(
    private val context: Context,
    private val listener: SelectNumberCompListener
) : SelectNumberAdapter.SelectedNumberAdapterListener {
    /**
     * When true, row taps only update currentNumber, and the Continue and Cancel buttons are
     * shown.
     */
    private var verificationButtonState: Boolean = false
    private var dialog: AlertDialog? = null
    private var bNumbersRView: RecyclerView? = null
    private var mAdapter: RecyclerView.Adapter<*>? = null

    private var text: String? = null
    private var title: String? = null
    private var currentNumber: String? = null

    private val onCancelListener = DialogInterface.OnCancelListener { dialog -> onCancelDialog(dialog) }
    private val onContinueClick = View.OnClickListener { v -> onContinueClick(v) }
    private val onCancelClick = View.OnClickListener { v -> onCancelButtonClick(v) }

    interface SelectNumberCompListener {
        fun onNumberSelected(comp: SelectNumberComp, number: String)

        fun onCancel(comp: SelectNumberComp)
    }

    private fun createDialog(numbers: HashMap<String, String>, currentNumber: String?): AlertDialog {
        val alertDialogBuilder = AlertDialog.Builder(context, R.style.DefaultContentDialogStyle)

        val customView = View.inflate(context, R.layout.select_number_comp, null)

        // setupUI must run before the adapter is attached because it is what sets bNumbersRView.
        setupUI(customView)
        mAdapter = SelectNumberAdapter(
            numbers,
            currentNumber,
            this
        )
        bNumbersRView?.adapter = mAdapter

        mAdapter?.notifyDataSetChanged()

        alertDialogBuilder.setView(customView)

        return alertDialogBuilder.create()
    }

    private fun onCancelButtonClick(v:View) {
        listener.onCancel(this)
        this.dismiss()
    }

    /**
     * Runs when the dialog is cancelled, for example by a back press. Closing it through dismiss()
     * does not reach this listener, so onCancel is not reported twice.
     */
    private fun onCancelDialog(dialog: DialogInterface) {
        listener.onCancel(this)
    }

    private fun onContinueClick(v: View) {
        // The flag is cleared so that onSelected reports and dismisses. If currentNumber is null,
        // the dialog closes without a report. The flag is then restored for later dialogs.
        verificationButtonState = false
        onSelected(currentNumber)
        verificationButtonState = true
    }

    private fun setupUI(v: View): View {
        bNumbersRView = v.findViewById<RecyclerView>(R.id.bnumbers_rview)
        bNumbersRView?.setHasFixedSize(true);

        // The cast requires the list's parent to be a ConstraintLayout. As an example, a
        // 2000-pixel-tall screen caps the list at 1500 pixels.
        val llResourcesLayoutParams = bNumbersRView?.layoutParams as ConstraintLayout.LayoutParams
        // Limit the list height to 75% of the screen
        llResourcesLayoutParams.matchConstraintMaxHeight = (context.resources.displayMetrics.heightPixels * 0.75).toInt()

        val resLayoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        bNumbersRView?.layoutManager = resLayoutManager

        // When the text or title is null or empty, the matching view in the layout is left
        // untouched.
        text?.let {
            if (!it.isEmpty()) {
                val textTextView = v.findViewById<TextView>(R.id.text_text_view)
                textTextView.text = it
                textTextView.visibility = View.VISIBLE
            }
        }

        title?.let {
            if (!it.isEmpty()) {
                v.findViewById<TextView>(R.id.title_text_view).text = it
            }
        }

        if (verificationButtonState) {
            val positiveButton = v.findViewById<Button>(R.id.continue_button)
            positiveButton.visibility = View.VISIBLE
            positiveButton.setOnClickListener(onContinueClick)
            val negativeButton = v.findViewById<Button>(R.id.cancel_button)
            negativeButton.visibility = View.VISIBLE
            negativeButton.setOnClickListener(onCancelClick)
        }

        return v
    }

    /**
     * Hide dialog.
     */
    fun dismiss() {
        // Clearing the field makes repeated calls do nothing and lets show() replace the dialog.
        dialog?.let {
            it.dismiss()
            dialog = null
        }
    }

    /**
     * Called by the adapter on each row tap and by onContinueClick.
     */
    override fun onSelected(number: String?) {
        currentNumber = number
        if(!verificationButtonState) {
            currentNumber?.let {
                listener.onNumberSelected(this, it)
            }
            this.dismiss()
        }
    }

    fun setText(text: String) {
        this.text = text
    }

    fun setTitle(title: String) {
        this.title = title
    }

    fun setVerificationButtonState(verificationButtonState: Boolean) {
        this.verificationButtonState = verificationButtonState
    }

    /**
     * Show dialog with current numbers
     * @param numbers
     * @param currentNumber
     */
    fun show(numbers: HashMap<String, String>, currentNumber: String?) {
        // Nothing is shown while context.isFinishingActivity() is true. Otherwise any open dialog
        // is closed before a new one is built, and the cancel listener is attached after show().
        if (!context.isFinishingActivity()) {
            this.dismiss()
            this.currentNumber = currentNumber
            this.dialog = this.createDialog(numbers, currentNumber)
            this.dialog!!.show()
            this.dialog!!.setOnCancelListener(onCancelListener)
        }
    }
}
