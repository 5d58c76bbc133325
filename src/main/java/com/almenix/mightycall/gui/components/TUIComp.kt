/*
 * Inflates a call-control panel into this ConstraintLayout, maps each TUIButtons value to a view,
 * and reports taps to one OnTUIListener. Construction looks up the views, wires click handlers,
 * then applies the default layout; callers then adjust visibility, enablement and selection
 * through the public setters. The AUDIO_CHANNELS container only opens or closes a popup holding
 * the speaker and Bluetooth route buttons, and picking either route closes it again. Selection
 * lives on the inner ImageButton found by the "button" tag, and for selectable types the
 * background follows that state.
 */
package com.almenix.mightycall.gui.components

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageButton
import androidx.constraintlayout.widget.ConstraintLayout
import com.almenix.mightycall.R

class TUIComp : ConstraintLayout {
    private lateinit var containerMute: View
    private lateinit var containerSpeaker: View
    private lateinit var containerAudioChannels: View
    private lateinit var containerHold: View
    private lateinit var containerConference: View
    private lateinit var containerExtension: View
    private lateinit var containerAddCall: View
    private lateinit var containerTransfer: View
    private lateinit var views: Array<View>
    private lateinit var audioContainer: View
    private lateinit var audioButtonSpeaker: ImageButton
    private lateinit var audioButtonBluetooth: ImageButton

    private var listener: OnTUIListener? = null
    /**
     * Types in this array toggle selection when tapped and report the new state; membership also
     * decides whether setButtonSelected swaps the background.
     */
    val selectable =  arrayOf(TUIButtons.MUTE, TUIButtons.SPEAKER, TUIButtons.HOLD, TUIButtons.CHANNELS_BLUETOOTH, TUIButtons.CHANNELS_SPEAKER)

    constructor(context: Context) : this(context, null) {}
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {}
    /**
     * Both shorter constructors chain here, so init runs once whichever constructor the framework
     * or caller uses.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    private fun init(context: Context) {
        // Inflation has to come before the lookups, and every lateinit field must be set before
        // setupListeners and resetToDefault read them.
        inflate(context, R.layout.comp_tui, this)
        containerMute = findViewById(R.id.TUI_Container_Mute)
        containerSpeaker = findViewById(R.id.TUI_Container_Speaker)
        containerAudioChannels = findViewById(R.id.TUI_Container_Audio)
        containerHold = findViewById(R.id.TUI_Container_Hold)
        containerConference = findViewById(R.id.TUI_Container_Conference)
        containerExtension = findViewById(R.id.TUI_Container_Extension)
        containerAddCall = findViewById(R.id.TUI_Container_AddCall)
        containerTransfer = findViewById(R.id.TUI_Container_Transfer)
        audioContainer = findViewById(R.id.TUI_audio_container)
        audioButtonBluetooth = findViewById(R.id.TUI_audio_bluetooth)
        audioButtonSpeaker = findViewById(R.id.TUI_audio_speaker)
        views = arrayOf(containerMute, containerSpeaker, containerAudioChannels, containerHold, containerConference, containerExtension, containerAddCall, containerTransfer)
        setupListeners()
        resetToDefault()
    }

    private fun setupListeners() {
        containerMute.setOnClickListener { v -> buttonClicked(TUIButtons.MUTE, v) }
        containerSpeaker.setOnClickListener { v -> buttonClicked(TUIButtons.SPEAKER, v) }
        containerAudioChannels.setOnClickListener { v -> buttonClicked(TUIButtons.AUDIO_CHANNELS, v) }
        containerHold.setOnClickListener { v -> buttonClicked(TUIButtons.HOLD, v) }
        containerConference.setOnClickListener { v -> buttonClicked(TUIButtons.CONFERENCE, v) }
        containerExtension.setOnClickListener { v -> buttonClicked(TUIButtons.EXTENSION, v) }
        containerAddCall.setOnClickListener { v -> buttonClicked(TUIButtons.ADD_CALL, v) }
        containerTransfer.setOnClickListener { v -> buttonClicked(TUIButtons.TRANSFER, v) }
        audioButtonSpeaker.setOnClickListener { v->
            buttonClicked(TUIButtons.CHANNELS_SPEAKER, v)
            // A chosen route hides the popup, so the next AUDIO_CHANNELS tap opens it again.
            audioContainer.visibility = View.GONE
        }
        audioButtonBluetooth.setOnClickListener { v->
            buttonClicked(TUIButtons.CHANNELS_BLUETOOTH, v)
            audioContainer.visibility = View.GONE }
    }

    fun setButtonVisibility(button: TUIButtons, state: Boolean) {
        getViewByButtonType(button).visibility = if (state) View.VISIBLE else View.GONE
    }

    fun setButtonsVisibility(buttons: Array<TUIButtons>, state: Boolean) {
        for(button in buttons) {
            getViewByButtonType(button).visibility = if (state) View.VISIBLE else View.GONE
        }
    }

    fun setButtonEnabled(button: TUIButtons, state: Boolean) {
        // Only the inner button is disabled; taps still reach the container's listener, where
        // buttonClicked returns early on the enabled check.
        getViewByButtonType(button).findViewWithTag<ImageButton>("button").isEnabled = state
    }

    fun setButtonSelected(button: TUIButtons, state: Boolean) {
        val btn = getViewByButtonType(button).findViewWithTag<ImageButton>("button")
        btn.isSelected = state
        if (selectable.contains(button)) {
            if (state) {
                btn.background = resources.getDrawable(R.drawable.comp_tui_background)
            } else {
                // Transparent clears the highlight; types outside selectable keep their background
                // whatever the state.
                btn.setBackgroundColor(0x00000000)
            }
        }
    }

    /**
     * With Bluetooth the single speaker toggle is swapped for the audio-channels entry and both
     * route buttons; turning it off swaps back but leaves the route buttons as they were.
     */
    fun setBluetoothEnabled(state: Boolean) {
        if (state) {
            containerSpeaker.visibility = View.GONE
            containerAudioChannels.visibility = View.VISIBLE
            getViewByButtonType(TUIButtons.CHANNELS_BLUETOOTH).visibility = View.VISIBLE
            getViewByButtonType(TUIButtons.CHANNELS_SPEAKER).visibility = View.VISIBLE
        } else {
            containerSpeaker.visibility = View.VISIBLE
            containerAudioChannels.visibility = View.GONE
        }
    }


    fun hideAll() {
        // The popup container is not a TUIButtons target, so it keeps its current visibility.
        for (button in TUIButtons.values()) getViewByButtonType(button).visibility = View.GONE
    }

    fun resetToDefault() {
        // CHANNELS_BLUETOOTH is made visible here but stays unseen because its popup and the
        // audio-channels entry are hidden below; CONFERENCE and CHANNELS_SPEAKER stay gone.
        val which = arrayOf(TUIButtons.MUTE, TUIButtons.SPEAKER, TUIButtons.HOLD, TUIButtons.ADD_CALL, TUIButtons.EXTENSION, TUIButtons.TRANSFER, TUIButtons.CHANNELS_BLUETOOTH)
        for (button in TUIButtons.values()) {
            getViewByButtonType(button).visibility = View.GONE
            // Clears every selection, so a muted MUTE button comes back unselected with a
            // transparent background.
            setButtonSelected(button, false)
        }
        for (i in which.indices) {
            getViewByButtonType(which[i]).visibility = View.VISIBLE
        }
        containerAudioChannels.visibility = View.GONE
        audioContainer.visibility = View.GONE
    }

    private fun buttonClicked(button: TUIButtons, view: View) {

        // AUDIO_CHANNELS only toggles the popup and never reaches the listener.
        if (button == TUIButtons.AUDIO_CHANNELS) {
            if (audioContainer.visibility == GONE)
                audioContainer.visibility = VISIBLE
            else
                audioContainer.visibility = GONE
            return
        }

        val buttonView = view.findViewWithTag<ImageButton>("button")

        if (!buttonView.isEnabled) return

        if (selectable.contains(button)) {
            // Route buttons exclude each other: with speaker selected, tapping Bluetooth selects
            // it, deselects speaker and reports (CHANNELS_BLUETOOTH, true); tapping Bluetooth
            // again reports false and leaves neither route selected.
            buttonView.isSelected = !buttonView.isSelected
            when (button) {
                TUIButtons.CHANNELS_BLUETOOTH -> {
                    setButtonSelected(TUIButtons.CHANNELS_SPEAKER, false)
                }
                TUIButtons.CHANNELS_SPEAKER -> {
                    setButtonSelected(TUIButtons.CHANNELS_BLUETOOTH, false)
                }
                else -> {
                }
            }
            if (buttonView.isSelected) {
                buttonView.background = resources.getDrawable(R.drawable.comp_tui_background)
            } else {
                buttonView.setBackgroundColor(0x00000000)
            }
            if (listener != null && buttonView.isEnabled) listener!!.onButtonClicked(button, buttonView.isSelected)
        } else {
            // Types outside selectable have no state, so the listener always receives true.
            if (listener != null && buttonView.isEnabled) listener!!.onButtonClicked(button, true)
        }
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    fun setTUIListener(listener: OnTUIListener) {
        this.listener = listener
    }

    /**
     * The when covers every enum value, so a new TUIButtons entry will not compile until mapped;
     * the two route types map to their ImageButton instead of a container.
     */
    private fun getViewByButtonType(button: TUIButtons): View {
        return when (button) {
            TUIButtons.MUTE -> containerMute
            TUIButtons.SPEAKER -> containerSpeaker
            TUIButtons.AUDIO_CHANNELS -> containerAudioChannels
            TUIButtons.HOLD -> containerHold
            TUIButtons.CONFERENCE -> containerConference
            TUIButtons.EXTENSION -> containerExtension
            TUIButtons.ADD_CALL -> containerAddCall
            TUIButtons.TRANSFER -> containerTransfer
            TUIButtons.CHANNELS_BLUETOOTH -> audioButtonBluetooth
            TUIButtons.CHANNELS_SPEAKER -> audioButtonSpeaker
        }
    }
}
