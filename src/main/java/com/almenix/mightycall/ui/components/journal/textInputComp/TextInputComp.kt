/*
 * Builds a vertical layout in code: a title that hides while empty, then a row holding an edit
 * field and a clear button. One text watcher, added in init, keeps the clear button's visibility
 * in step with the text and passes each change to listener. The phone formatter is a second
 * watcher that phoneFormatMode adds and removes.
 */
package com.almenix.mightycall.ui.components.journal.textInputComp

import android.app.Activity
import android.content.Context
import android.telephony.PhoneNumberFormattingTextWatcher
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

/**
 * A titled one-field text input with an optional clear button. Every change of the text goes to
 * the listener; in phone format mode typed digits are formatted as a phone number.
 */
class TextInputComp @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    interface TextInputCompInterface {
        fun onTextChanged(text: String)
    }

    var listener: TextInputCompInterface? = null

    private val titleView = TextView(context)
    private val editText = EditText(context)
    private val clearButton = ImageButton(context)
    private val phoneFormatter = PhoneNumberFormattingTextWatcher()

    /**
     * Setting the text fires the watcher just like typing does, so listener hears changes made
     * from code too. The cursor then moves to the end.
     */
    var text: String
        get() = editText.text.toString()
        set(value) {
            editText.setText(value)
            editText.setSelection(value.length)
        }

    var title: String?
        get() = titleView.text?.toString()
        set(value) {
            titleView.text = value
            titleView.visibility = if (value.isNullOrEmpty()) View.GONE else View.VISIBLE
        }

    var multiLineState: Boolean = false
        set(value) {
            field = value
            editText.isSingleLine = !value
            editText.inputType = if (value) {
                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
            } else {
                InputType.TYPE_CLASS_TEXT
            }
        }

    /**
     * Showing the button also needs text in the field, and updateClearButton checks both. Turning
     * this on over an empty field leaves the button hidden until something is typed.
     */
    var clearButtonState: Boolean = false
        set(value) {
            field = value
            updateClearButton()
        }

    var phoneFormatMode: Boolean = false
        set(value) {
            // The early return keeps the same formatter from being added twice, and from being
            // removed when it was never added.
            if (value == field) return
            field = value
            if (value) editText.addTextChangedListener(phoneFormatter) else editText.removeTextChangedListener(phoneFormatter)
        }

    init {
        orientation = VERTICAL
        titleView.visibility = View.GONE
        addView(titleView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        val row = LinearLayout(context).apply { orientation = HORIZONTAL }
        row.addView(editText, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        clearButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel)
        clearButton.setBackgroundResource(0)
        // Clearing goes through the text setter, so the watcher hides the button and listener gets
        // an empty string.
        clearButton.setOnClickListener { text = "" }
        row.addView(clearButton, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        addView(row, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Runs after each edit, so a change the phone formatter makes to the text is reported
            // as well.
            override fun afterTextChanged(s: Editable?) {
                updateClearButton()
                listener?.onTextChanged(s?.toString() ?: "")
            }
        })
        // Assigning the property runs its setter, which a field initializer does not. This is what
        // makes the edit field start single-line with plain text input.
        multiLineState = false
        // Hides the button at start, since no text change has fired yet.
        updateClearButton()
    }

    /**
     * Moves the focus into the field, with the keyboard when showKeyboard is set.
     */
    fun focus(activity: Activity, showKeyboard: Boolean) {
        // The keyboard is asked for only after focus is requested, so it opens for this field.
        editText.requestFocus()
        if (showKeyboard) {
            val manager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            manager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    private fun updateClearButton() {
        clearButton.visibility = if (clearButtonState && editText.text.isNotEmpty()) View.VISIBLE else View.GONE
    }
}
