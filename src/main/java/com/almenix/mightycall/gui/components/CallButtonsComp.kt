/*
 * Compound view that inflates the call-button layout and shows start, end, add and transfer call
 * controls, each wrapped in its own container. Visibility is switched on the containers, while
 * clicks come from the inner ImageButtons and go to one OnCallButtonsListener. After construction
 * only the start container is visible. Click handlers are attached only when
 * setOnCallButtonsListener runs, so taps before that call do nothing.
 */
package com.almenix.mightycall.gui.components

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageButton
import androidx.constraintlayout.widget.ConstraintLayout
import com.almenix.mightycall.R

class CallButtonsComp @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * This runs before the lateinit fields below are assigned, but those fields have no
     * initializers, so their later declaration does not reset what init(context) sets.
     */
    init {
        init(context)
    }

    /**
     * Set only through setOnCallButtonsListener, and the click lambdas that read it are attached
     * in that same call, so it is never read before it is set.
     */
    private lateinit var listener : OnCallButtonsListener
    private lateinit var startCallButton : ImageButton
    private lateinit var endCallButton : ImageButton
    private lateinit var addCallButton : ImageButton
    private lateinit var transferCallButton : ImageButton
    /**
     * The visibility setters act on these containers, so hiding a control removes its whole
     * wrapper from the layout, not just the button.
     */
    private lateinit var startCallContainer :View
    private lateinit var endCallContainer :View
    private lateinit var addCallContainer : View
    private lateinit var transferCallContainer : View

    private fun init(context: Context) {
        View.inflate(context, R.layout.comp_call_buttons, this)
        startCallButton = findViewById(R.id.startCallButton)
        endCallButton = findViewById(R.id.endCallButton)
        addCallButton = findViewById(R.id.addCallButton)
        transferCallButton = findViewById(R.id.transferCallButton)
        startCallContainer = findViewById(R.id.startCallContainer)
        endCallContainer = findViewById(R.id.endCallContainer)
        addCallContainer = findViewById(R.id.addCallContainer)
        transferCallContainer = findViewById(R.id.transferCallContainer)
        // Hide the end, add and transfer buttons by default
        setEndCallButtonVisibility(false)
        setAddCallButtonVisibility(false)
        setTransferCallButtonVisibility(false)
    }

    /**
     * true maps to VISIBLE and false to GONE rather than INVISIBLE, so a hidden container takes no
     * space and the layout closes the gap; the three setters below follow the same rule.
     */
    fun setStartCallButtonVisibility(visibility: Boolean) {
        if (visibility) {
            startCallContainer.visibility = View.VISIBLE
        } else {
            startCallContainer.visibility = View.GONE
        }
    }

    fun setEndCallButtonVisibility(visibility: Boolean) {
        if (visibility) {
            endCallContainer.visibility = View.VISIBLE
        } else {
            endCallContainer.visibility = View.GONE
        }
    }

    fun setAddCallButtonVisibility(visibility: Boolean) {
        if (visibility) {
            addCallContainer.visibility = View.VISIBLE
        } else {
            addCallContainer.visibility = View.GONE
        }
    }

    fun setTransferCallButtonVisibility(visibility: Boolean) {
        if (visibility) {
            transferCallContainer.visibility = View.VISIBLE
        } else {
            transferCallContainer.visibility = View.GONE
        }
    }

    /**
     * Calling this again replaces the listener and reattaches the same four click handlers, so
     * only the latest listener receives clicks.
     */
    fun setOnCallButtonsListener(listener: OnCallButtonsListener) {
        this.listener = listener
        startCallButton.setOnClickListener { startCallButtonClicked() }
        endCallButton.setOnClickListener { endCallButtonClicked() }
        addCallButton.setOnClickListener { addCallButtonClicked() }
        transferCallButton.setOnClickListener { transferCallButtonClicked() }
    }

    private fun startCallButtonClicked() {
        listener.onStartCallButtonClicked()
    }

    private fun endCallButtonClicked() {
        listener.onEndCallButtonClicked()
    }

    private fun addCallButtonClicked() {
        listener.onAddCallButtonClicked()
    }

    private fun transferCallButtonClicked() {
        listener.onTransferCallButtonClicked()
    }
}
