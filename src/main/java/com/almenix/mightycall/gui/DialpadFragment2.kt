package com.almenix.mightycall.gui

import android.animation.ValueAnimator
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.media.AudioManager
import android.media.ToneGenerator
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton

import androidx.annotation.RequiresApi
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintLayout.LayoutParams
import androidx.core.view.GestureDetectorCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.navigation.fragment.findNavController
import com.almenix.mightycall.MightyCallApplication
import com.almenix.mightycall.R
import com.almenix.mightycall.gui.components.BlockUIComp
import com.almenix.mightycall.gui.components.CallButtonsComp
import com.almenix.mightycall.gui.components.DialerComp
import com.almenix.mightycall.gui.components.OnCallButtonsListener
import com.almenix.mightycall.gui.components.OnDialerListener
import com.almenix.mightycall.gui.components.OnTUIListener
import com.almenix.mightycall.gui.components.TUIComp
import com.almenix.mightycall.gui.components.bnumberscomp.BusinessNumberComp
import com.almenix.mightycall.gui.components.bnumberscomp.OnBNChangedListener
import com.almenix.mightycall.gui.components.dialogs.OnCallMethodDialogListener
import com.almenix.mightycall.gui.components.dialogs.OnFeedbackDialogListener
import com.almenix.mightycall.gui.components.dialogs.OnMixMethodDialogListener
import com.almenix.mightycall.gui.components.numberentry.NumberEntryComp
import com.almenix.mightycall.gui.components.numberentry.OnNumberEntryListener
import com.almenix.mightycall.gui.components.parties.OnPartiesListener
import com.almenix.mightycall.gui.components.parties.Participant
import com.almenix.mightycall.gui.components.parties.PartiesComponent
import com.almenix.mightycall.managers.MixpanelManager
import com.almenix.mightycall.sip.SIPManager
import com.almenix.mightycall.sip.SIPManagerListener
import com.almenix.mightycall.util.MightyCallUtils
import java.util.Date
import java.util.HashMap
import java.util.Timer

class DialpadFragment2 : BaseFragment(), SIPManagerListener, View.OnTouchListener,
    OnCallButtonsListener, OnDialerListener, OnBNChangedListener, OnNumberEntryListener,
    OnTUIListener, OnPartiesListener, OnFeedbackDialogListener, OnCallMethodDialogListener,
    OnMixMethodDialogListener {
    val mixpanel: MixpanelManager = MixpanelManager.getInstance()
    private lateinit var application: MightyCallApplication
    private lateinit var actionBar: ActionBar
    private lateinit var mainActivity: MainActivity
    private lateinit var dialer: DialerComp
    private lateinit var callButtons: CallButtonsComp
    private lateinit var numberEntry: NumberEntryComp
    private lateinit var bNumberComp: BusinessNumberComp
    private lateinit var tui: TUIComp
    private lateinit var contactsButton: ImageButton
    private lateinit var partiesFirstLine: PartiesComponent
    private lateinit var partiesSecondLine: PartiesComponent
    private var dialPadState: DialPadState = DialPadState.DEFAULT
    /**
     * Keyed by a nullable String, so a null key is allowed.
     */
    private var partiesMap: HashMap<String?, Participant> = hashMapOf()
    private lateinit var callPartContainer: ConstraintLayout
    private lateinit var numbersPartContainer: ConstraintLayout
    private lateinit var blockUIComp: BlockUIComp
    private var callButtonState = false
    private var detector: GestureDetectorCompat? = null
    private var callStartTime: Date? = null
    private var consultCallStartTime: Date? = null
    private lateinit var prefs: SharedPreferences
    private var callDuration: String? = null
    private var callTimer: Timer? = null
    private lateinit var sipManager: SIPManager
    private var ready = false
    private var toneGen: ToneGenerator? = null
    private var attached = false
    private val scale = 100
    private var dialedPhone: String? = null

    private var isCalling = false
    private var isCallingNow = false

    /**
     * Switches the dial pad to ADD_CALL when the local ADD_CALL broadcast arrives.
     */
    private val addCallReceiver = object : BroadcastReceiver() {
        override fun onReceive(contxt: Context?, intent: Intent?) {
            updateUIState(DialPadState.ADD_CALL)
        }
    }

    /**
     * Switches the dial pad to TRANSFER_CALL when the local TRANSFER_CALL broadcast arrives.
     */
    private val transferCallReceiver = object : BroadcastReceiver() {
        override fun onReceive(contxt: Context?, intent: Intent?) {
            updateUIState(DialPadState.TRANSFER_CALL)
        }
    }

    /**
     * Any broadcast delivered here resets the dial pad to DEFAULT.
     */
    private val callCancelBroadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            updateUIState(DialPadState.DEFAULT)
        }
    }

    companion object {
        /**
         * These flags live in the companion object, so they are shared by every instance of this
         * fragment and outlive a recreated view. The DEFAULT state resets isConsult, isConsultCall
         * and isConsultCallActive.
         */
        private var switchToBTOnce: Boolean = false
        private var isHoldOn = false
        private var isSpeakerOn = false
        private var isMute = false
        private var isTransfer = false
        private var isConsult = false
        private var isConsultCall = false
        private var isConsultCallActive = false
        private var isIncoming = false

        const val PHONE_KEY = "phone"

        // Intent filter broadcast actions
        const val ADD_CALL = "add_call"
        const val TRANSFER_CALL = "transfer_call"
    }

    /**
     * Forwards touches to the gesture detector; its result tells the view whether the event was
     * consumed.
     */
    override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
        Log.d("DialPad", "OnTouch")
        return detector!!.onTouchEvent(motionEvent)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Log.d("DialPad", "onCreateView")
        val view = inflater.inflate(R.layout.activity_new_dialpad, null)
        application = MightyCallApplication.getInstance()
        prefs = PreferenceManager.getDefaultSharedPreferences(activity)
        sipManager = application.sipManager
        // The host activity must be MainActivity, or this cast throws.
        mainActivity = getActivity() as MainActivity
        // The host must provide a support action bar, or the !! throws. Zero elevation removes its
        // shadow above the dial pad.
        actionBar = mainActivity.supportActionBar!!
        actionBar.elevation = 0f
        // The ToneGenerator constructor can throw when the audio system cannot create it. The
        // error is swallowed, so toneGen may stay null and users must check it.
        try {
            // The volume is 55 on ToneGenerator's 0 to 100 scale.
            toneGen = ToneGenerator(AudioManager.STREAM_NOTIFICATION, 55)
        } catch (e: Exception) {}

        // setupUI must run before setupEvents, because setupEvents uses the lateinit views that
        // setupUI assigns.
        setupUI(view)

        setupEvents()

        return view
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // attached tracks whether the fragment is currently attached to a context.
        attached = true
    }

    override fun onDetach() {
        super.onDetach()
        attached = false
    }

    private fun getDialPadState(): DialPadState {
        return dialPadState
    }

    enum class DialPadState {
        BLOCKED,
        DEFAULT,
        CALL_TRYING,
        INCOMING_CALL,
        IN_CALL,
        IN_CALL_SECOND_LINE,
        EXTENSION,
        CONFERENCE_CALL,
        ADD_CALL,
        TRANSFER_CALL
    }

    private fun setupUI(view: View) {
        numbersPartContainer = view.findViewById(R.id.numbers_part)
        callPartContainer = view.findViewById(R.id.call_part)

        callButtons = view.findViewById(R.id.callButtons)
        dialer = view.findViewById(R.id.dialer)
        bNumberComp = view.findViewById(R.id.bNumberComp)
        numberEntry = view.findViewById(R.id.numberEntry)
        tui = view.findViewById(R.id.tui)
        contactsButton = view.findViewById(R.id.imageButtonContacts)
        partiesFirstLine = view.findViewById(R.id.parties)
        partiesSecondLine = view.findViewById(R.id.parties2)
        blockUIComp = view.findViewById(R.id.blockUIView)

        // DEFAULT clears parties and TUI first. updateBlockedUI then runs last so it can override
        // that view state.
        updateUIState(DialPadState.DEFAULT)
        updateBlockedUI()
    }

    private fun setCallButtonsState(inCall: Boolean) {
        // Need to slide up or down the call buttons
        if (callButtonState != inCall) {
            callButtonState = inCall
            // In call the margin animates 56dp to 0 over 150 ms, and back when leaving. The dp
            // value is converted to pixels on every frame, so at density 2.0 the start is 112px.
            val endValue: Int = if (inCall) 0 else 56
            val startValue: Int = if (inCall) 56 else 0
            ValueAnimator.ofInt(startValue, endValue).apply {
                addUpdateListener { animation ->
                    val lp = callPartContainer.layoutParams as ConstraintLayout.LayoutParams
                    lp.bottomMargin =
                        MightyCallUtils.convertDpToPixel(animation.animatedValue as Int)
                    callPartContainer.layoutParams = lp
                }
                duration = 150
                start()
            }
        }
    }

    @RequiresApi(Build.VERSION_CODES.M)
    private fun updateUIState(state: DialPadState) {
        // The state is stored before the switch. ADD_CALL, TRANSFER_CALL and EXTENSION rely on
        // this assignment because their branches never set it.
        dialPadState = state
        // The action bar is shown for every state except BLOCKED, whose branch hides it.
        if (dialPadState != DialPadState.BLOCKED) {
            mainActivity.supportActionBar?.show()
        }
        when (dialPadState) {
            DialPadState.BLOCKED -> {
                dialPadState = state
                blockUIComp.visibility = View.VISIBLE
                numberEntry.visibility = View.VISIBLE

                mainActivity.supportActionBar?.hide()
            }
            DialPadState.DEFAULT -> {
                dialPadState = state
                partiesFirstLine.visibility = View.GONE
                partiesSecondLine.visibility = View.GONE

                bNumberComp.visibility = View.VISIBLE
                numberEntry.visibility = View.VISIBLE

                // Returning to DEFAULT discards both party lines, the participant map and the
                // keypad input.
                partiesFirstLine.clear()
                partiesSecondLine.clear()
                partiesMap.clear()
                tui.clear()

                isConsult = false
                isConsultCall = false
                isConsultCallActive = false
            }
            // Dialing out hides the business number and number entry and starts from empty party
            // lists.
            DialPadState.CALL_TRYING -> {
                dialPadState = state
                partiesFirstLine.visibility = View.VISIBLE
                partiesSecondLine.visibility = View.GONE

                bNumberComp.visibility = View.GONE
                numberEntry.visibility = View.GONE
                partiesMap.clear()
                partiesFirstLine.clear()
                partiesSecondLine.clear()
                tui.clear()
            }
            // Unlike CALL_TRYING, an incoming call leaves the business number and number entry
            // visibility as it was.
            DialPadState.INCOMING_CALL -> {
                dialPadState = state
                partiesFirstLine.visibility = View.VISIBLE
                partiesSecondLine.visibility = View.GONE
                partiesMap.clear()
                partiesFirstLine.clear()
                partiesSecondLine.clear()
                tui.clear()
            }
            DialPadState.EXTENSION -> {
            }
            // Entering a call keeps the existing parties and map; it only adjusts visibility.
            DialPadState.IN_CALL -> {
                dialPadState = state
                partiesFirstLine.visibility = View.VISIBLE
                partiesSecondLine.visibility = View.GONE

                bNumberComp.visibility = View.GONE
                numberEntry.visibility = View.GONE
            }
            DialPadState.IN_CALL_SECOND_LINE -> {
                dialPadState = state
                partiesFirstLine.visibility = View.VISIBLE
                partiesSecondLine.visibility = View.VISIBLE

                val lp = bNumberComp.layoutParams as LayoutParams
                // With exactly one party, the business number and number entry are shown at a 70dp
                // height so a second number can be dialed. With any other count both are hidden.
                if (MightyCallApplication.getInstance()!!.getExtensionManager().getPartyList().size == 1) {
                    lp.height = MightyCallUtils.convertDpToPixel(70)
                    bNumberComp.visibility = View.VISIBLE
                    numberEntry.visibility = View.VISIBLE
                } else {
                    bNumberComp.visibility = View.GONE
                    numberEntry.visibility = View.GONE
                }
                partiesMap.clear()
                tui.clear()
            }
            DialPadState.CONFERENCE_CALL -> {
                dialPadState = state
                // With Bluetooth on, only the second parties line is shown.
                if (MightyCallUtils.getBluetoothOn()) {
                    partiesFirstLine.visibility = View.GONE
                    partiesSecondLine.visibility = View.VISIBLE
                } else {
                    partiesFirstLine.visibility = View.VISIBLE
                    partiesSecondLine.visibility = View.VISIBLE
                }
                // false slides the call buttons down, moving the bottom margin from 0 to 56dp.
                setCallButtonsState(false)
            }
            DialPadState.ADD_CALL -> {
                bNumberComp.visibility = View.VISIBLE
                numberEntry.visibility = View.VISIBLE

                LayoutParams(LayoutParams.MATCH_CONSTRAINT, MightyCallUtils.convertDpToPixel(70))
                // This marks the next dial as a consult call alongside the current one.
                isConsult = true
                // Indexing [0] requires the party list to be non-empty; an empty list throws.
                // isHoldOn is true only when the first party exists and is on hold.
                isHoldOn = MightyCallApplication.getInstance()!!.getExtensionManager()
                    .getPartyList()[0] != null && MightyCallApplication.getInstance()!!
                    .getExtensionManager().getPartyList()[0].isOnhold()
                // Called after the flags are set so the buttons reflect them.
                updateButtonStates()
            }
            DialPadState.TRANSFER_CALL -> {
                bNumberComp.visibility = View.VISIBLE
                numberEntry.visibility = View.VISIBLE

                LayoutParams(LayoutParams.MATCH_CONSTRAINT, MightyCallUtils.convertDpToPixel(70))
                // This marks the next dial as a transfer target.
                isTransfer = true
                isHoldOn = MightyCallApplication.getInstance()!!.getExtensionManager()
                    .getPartyList()[0] != null && MightyCallApplication.getInstance()!!
                    .getExtensionManager().getPartyList()[0].isOnhold()
                updateButtonStates()
            }
        }
    }

    private fun setupEvents() {
        // Number entry
        numberEntry.setOnNumberEntryListener(this)

        // Business number component
        bNumberComp.setOnBNChangedListener(this)

        callButtons.setOnCallButtonsListener(this)

        // Contacts button
        contactsButton.setOnClickListener {
            AlertDialog.Builder(requireActivity()).apply {
                setMessage(R.string.contacts_dialog_message)
                setPositiveButton(R.string.ok, null)
                create().show()
            }
        }

        // DIALER buttons
        dialer.setOnDialerListener(this)

        // Parties
        partiesFirstLine.setOnPartiesListener(this)
        partiesSecondLine.setOnPartiesListener(this)

        // TUI (phone keypad)
        tui.setOnTUIListener(this)

        // BlockUIView buttons
        blockUIComp.setOnUnlockClickListener {
            findNavController().navigate(R.id.action_to_passcode)
        }
        // A left swipe declines the call and resets the dial pad.
        blockUIComp.setOnLeftSwipeListener {
            mainActivity.decline()
            updateUIState(DialPadState.DEFAULT)
        }
        // A right swipe only accepts; the state is not changed here.
        blockUIComp.setOnRightSwipeListener {
            mainActivity.accept()
        }

        // Receivers are registered on the activity's LocalBroadcastManager each time onCreateView
        // runs.
        LocalBroadcastManager.getInstance(requireActivity()).registerReceiver(
            showDialpadReceiver,
            IntentFilter(MightyCallUtils.SHOW_DIALPAD_EVENT)
        )

        LocalBroadcastManager.getInstance(requireActivity()).registerReceiver(
            addCallReceiver,
            IntentFilter(ADD_CALL)
        )

        LocalBroadcastManager.getInstance(requireActivity()).registerReceiver(
            transferCallReceiver,
            IntentFilter(TRANSFER_CALL)
        )
    }

}
