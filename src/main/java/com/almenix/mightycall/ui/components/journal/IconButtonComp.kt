/*
 * Compound view that inflates an icon-plus-title layout into itself and lets callers change the
 * icon drawable and the title text afterwards.
 */
package com.almenix.mightycall.ui.components.journal

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.almenix.mightycall.R

class IconButtonComp : ConstraintLayout {

    private var textViewTitle: TextView? = null
    private var imageViewIcon: ImageView? = null

    /**
     * The shorter constructors chain down to the three-argument one, so init runs once whichever
     * constructor the inflater or code uses.
     */
    constructor(mContext: Context) : this(mContext, null)

    constructor(mContext: Context, mAttrs: AttributeSet?) : this(mContext, mAttrs, 0)

    constructor(
        mContext: Context,
        mAttrs: AttributeSet?,
        mDefStyle: Int
    ) : super(mContext, mAttrs, mDefStyle) {
        init(mContext)
    }

    private fun init(context: Context) {
        inflate(context, R.layout.icon_button_layout, this)
        textViewTitle = findViewById(R.id.textViewTitle)
        imageViewIcon = findViewById(R.id.imageViewIcon)
    }

    /**
     * These setters use safe calls, so if the layout lacks the expected id the lookup yields null
     * and the setter does nothing.
     */
    fun setIcon(drawable: Drawable) {
        imageViewIcon?.setImageDrawable(drawable)
    }

    fun setTitle(title: String?) {
        textViewTitle?.text = title
    }


}
