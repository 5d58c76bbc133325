/*
 * Shows a blocking message inside a ConstraintLayout by inflating comp_block_ui into itself. The
 * text it shows depends on a BlockType. Every constructor chains to the three-argument one, which
 * inflates the layout and looks up the text view. This means setErrorText can be called on any
 * instance after construction.
 */
package com.almenix.mightycall.gui.components

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.almenix.mightycall.R

class BlockUIComp : ConstraintLayout {

    enum class BlockType {
        LOCKED_OPTION,
        NO_BUSINESS_NUMBER,
        NO_BLOCKED
    }

    private lateinit var blockUITextView: TextView

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    private fun init(context: Context) {
        View.inflate(context, R.layout.comp_block_ui, this)
        blockUITextView = findViewById(R.id.block_ui_textView)
    }

    /**
     * Only LOCKED_OPTION gets the locked-option text. NO_BUSINESS_NUMBER, NO_BLOCKED and a null
     * type all show the no-business-number title.
     */
    fun setErrorText(blockType: BlockType?) {
        if(blockType != null){
            when(blockType){

                BlockType.NO_BUSINESS_NUMBER -> {
                    blockUITextView.text = context.getString(R.string.dialpad_no_business_number_title)
                    return
                }
                BlockType.LOCKED_OPTION -> {
                    blockUITextView.text = context.getString(R.string.locked_option_title)
                    return
                }
                else -> {
                    blockUITextView.text = context.getString(R.string.dialpad_no_business_number_title)
                }
            }

        }
        else
            blockUITextView.text = context.getString(R.string.dialpad_no_business_number_title)
    }
}
