/*
 * Shows a note cell built from an inflated layout, with a title, a text field, and edit, done and
 * delete controls. Construction inflates the layout and wires each control to a private click
 * listener that forwards to the registered NoteCellCompInterface. setEditable switches between the
 * reading and editing looks, and the note property reads or replaces the field's text.
 */
package com.almenix.mightycall.ui.components.journal

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.almenix.mightycall.R

class NoteCellComp @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    ConstraintLayout(context, attrs, defStyleAttr) {

    private var textViewTitle: TextView? = null
    private var textViewDelete: TextView? = null
    private var editTextNote: EditText? = null
    private var imageViewDone: ImageView? = null
    private var imageViewEdit: ImageView? = null
    private var listener: NoteCellCompInterface? = null

    var note: String?
        get() = editTextNote?.text.toString()
        set(newNote) {
            editTextNote?.setText(newNote, TextView.BufferType.EDITABLE)
            // Replacing the text also moves the cursor to the end, so setting "abc" leaves the
            // selection at 3 and typing continues after the last character.
            editTextNote?.length()?.let {
                editTextNote?.setSelection(it)
            }
        }

    /**
     * The listener is notified before the field is cleared, so a callback that reads note still
     * sees the typed text.
     */
    private val doneClickedListener = OnClickListener {
        listener?.onNoteDoneButtonClicked()
        note = ""
    }

    private val editClickedListener = OnClickListener {
        listener?.onNoteEditButtonClicked()
    }

    private val deleteClickedListener = OnClickListener {
        listener?.onNoteDeleteButtonClicked()
    }

    private fun setupUI() {
        imageViewEdit = findViewById(R.id.imageview_edit_pen_item_note_cell)
        editTextNote = findViewById(R.id.edittext_note_item_note_cell)
        textViewTitle = findViewById(R.id.note_title_text_view)
        imageViewDone = findViewById(R.id.imageview_done_item_note_cell)
        textViewDelete = findViewById(R.id.comp_delete_textview)
        textViewDelete?.setText(R.string.delete_button_title)
        textViewTitle?.text = context.getString(R.string.note_string)
        imageViewEdit?.setOnClickListener(editClickedListener)
        textViewDelete?.setOnClickListener(deleteClickedListener)
        imageViewDone?.setOnClickListener(doneClickedListener)
    }

    /**
     * Editing mode enables the field, caps it at 10 lines and shows done and delete. Reading mode
     * hides delete entirely but only makes done invisible, so done keeps its space in the layout.
     */
    fun setEditable(editable: Boolean) {
        editTextNote?.isEnabled = editable
        if (editable) {
            editTextNote?.maxLines = 10
            imageViewEdit?.visibility = View.GONE
            textViewDelete?.visibility = View.VISIBLE
            imageViewDone?.visibility = View.VISIBLE
        } else {
            editTextNote?.maxLines = 1000
            imageViewEdit?.visibility = View.VISIBLE
            textViewDelete?.visibility = View.GONE
            imageViewDone?.visibility = View.INVISIBLE
        }
    }

    fun setListener(listener: NoteCellCompInterface) {
        this.listener = listener
    }

    /**
     * Kotlin runs initializers in textual order, so this block runs after the click-listener
     * properties above exist. Inflating first lets setupUI find the child views.
     */
    init {
        View.inflate(context, R.layout.note_view_cell, this)
        setupUI()
    }

    interface NoteCellCompInterface {
        fun onNoteDoneButtonClicked()
        fun onNoteEditButtonClicked()
        fun onNoteDeleteButtonClicked()
    }
}
