/*
 * Compound keypad view with twelve ImageButtons, 1 through 9, 0, star and sharp, each identified
 * by the first character of its view tag. Init inflates the layout, collects the buttons, attaches
 * one shared click handler and one shared long-click handler, and enables every key. Presses are
 * forwarded by character to an OnDialerListener. That listener must be set before any key is
 * pressed, because the lateinit listener is read on each click. Setting the listener also sizes
 * the keys from the screen height it reports.
 */
package com.almenix.mightycall.gui.components

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.ImageButton
import androidx.constraintlayout.widget.ConstraintLayout
import com.almenix.mightycall.R
import com.almenix.mightycall.util.MightyCallUtils

private const val TAG = "DialerComp"

class DialerComp @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr){

    // Declared before the init block so the listeners exist when they are attached to the keys
    private val numberContainerClickListener = OnClickListener { view ->
        view.tag
        // The first character of the tag is the key that is passed on, so a tag such as "5" yields
        // the Char '5'.
        dialerClicked(view.tag.toString()[0])
    }

    /**
     * Returning true marks the long press as consumed. When the view or its tag is missing, it
     * only logs and returns false, which leaves the press unconsumed.
     */
    private val numberContainerLongClickListener = OnLongClickListener { view ->
        if (view != null){
            if (view.tag!=null) {
                dialerLongClicked(view.tag.toString()[0])
                true
            } else {
                Log.d(TAG, "Long click: View with tag not found")
                false
            }
        } else {
            Log.d(TAG, "Long click: View not found")
            false
        }
    }

    init {
        init(context)
    }

    private lateinit var listener : OnDialerListener
    private lateinit var digitContainer : ConstraintLayout
    /**
     * Filled in init in keypad order, so index 0 is the one key and index 9 is zero; the enable,
     * disable and sizing loops all walk this list.
     */
    private lateinit var digitsArray : ArrayList<ImageButton>

    private fun init(context: Context) {
        View.inflate(context, R.layout.comp_dialer, this)
        digitContainer = findViewById(R.id.keypad_container)
        digitsArray = ArrayList()
        digitsArray.add(findViewById(R.id.number_one_imageButton))
        digitsArray.add(findViewById(R.id.number_two_imageButton))
        digitsArray.add(findViewById(R.id.number_three_imageButton))
        digitsArray.add(findViewById(R.id.number_four_imageButton))
        digitsArray.add(findViewById(R.id.number_five_imageButton))
        digitsArray.add(findViewById(R.id.number_six_imageButton))
        digitsArray.add(findViewById(R.id.number_seven_imageButton))
        digitsArray.add(findViewById(R.id.number_eight_imageButton))
        digitsArray.add(findViewById(R.id.number_nine_imageButton))
        digitsArray.add(findViewById(R.id.number_zero_imageButton))
        digitsArray.add(findViewById(R.id.number_star_imageButton))
        digitsArray.add(findViewById(R.id.number_sharp_imageButton))
        setOnClickListeners()
        setOnLongClickListeners()
        setEnabledAll()
    }

    /**
     * keys must be non-null. Each button whose tag character is in keys is enabled, and unlisted
     * buttons keep their current state, so call setDisabledAll first to leave only the given keys
     * active.
     */
    fun setEnabledKeys(keys : CharArray?) {
        for (button in digitsArray) {
            if (keys!!.contains(button.tag.toString()[0])) {
                button.isEnabled = true
            }
        }
    }

    fun setEnabledAll() {
        for (button in digitsArray) {
            button.isEnabled = true
        }
    }

    fun setDisabledAll() {
        for (button in digitsArray) {
            button.isEnabled = false
        }
    }

    fun setOnDialerListener(listener: OnDialerListener) {
        this.listener = listener
        // Sizing runs here rather than in init because it needs the listener's getScreenSize.
        setDialerSizeBasedOnScreenSize()
    }

    private fun setOnClickListeners() {
        for (button in digitsArray) {
            button.setOnClickListener(numberContainerClickListener)
        }
    }

    private fun setOnLongClickListeners() {
        for (button in digitsArray) {
            button.setOnLongClickListener(numberContainerLongClickListener)
        }
    }

    private fun dialerClicked(key: Char) {
        listener.onDialerClicked(key)
    }

    private fun dialerLongClicked(key: Char) {
        listener.onDialerLongClicked(key)
    }

    private fun setDialerSizeBasedOnScreenSize() {
        // Screen height is converted with pxToDp so the thresholds below are compared in dp; for
        // example, 800 passes 766 but not 856 and gives 80 dp keys.
        val deviceHeight = MightyCallUtils.pxToDp(listener.getScreenSize().y)
        for (button in digitsArray) {
            val dimensions = button.layoutParams as LayoutParams
            val horizontalPadding = MightyCallUtils.dpToPx(12)
            val verticalPadding = MightyCallUtils.dpToPx(4)
            // Branches are checked from the tallest down, so the first threshold exceeded wins; a
            // height of exactly 856 falls to the 80 dp tier.
            if (deviceHeight > 856) {
                dimensions.width = MightyCallUtils.dpToPx(96)
                dimensions.height = MightyCallUtils.dpToPx(96)
                button.setPadding(horizontalPadding, horizontalPadding, horizontalPadding, horizontalPadding)
                button.layoutParams = dimensions
            } else if (deviceHeight > 766) {
                dimensions.width = MightyCallUtils.dpToPx(80)
                dimensions.height = MightyCallUtils.dpToPx(80)
                button.setPadding(horizontalPadding, horizontalPadding, horizontalPadding, horizontalPadding)
                button.layoutParams = dimensions
            } else if (deviceHeight > 720) {
                dimensions.width = MightyCallUtils.dpToPx(72)
                dimensions.height = MightyCallUtils.dpToPx(72)
                button.setPadding(horizontalPadding, horizontalPadding, horizontalPadding, horizontalPadding)
                button.layoutParams = dimensions
            } else if (deviceHeight > 650) {
                dimensions.width = MightyCallUtils.dpToPx(64)
                dimensions.height = MightyCallUtils.dpToPx(64)
                button.setPadding(horizontalPadding, horizontalPadding, horizontalPadding, horizontalPadding)
                button.layoutParams = dimensions
            } else {
                dimensions.width = MightyCallUtils.dpToPx(48)
                dimensions.height = MightyCallUtils.dpToPx(48)
                button.setPadding(verticalPadding, verticalPadding, verticalPadding, verticalPadding)
                button.layoutParams = dimensions
            }
        }
    }
}
