/*
 * Drives the app's phone screen. It collects a number on the dial pad and starts calls over SIP,
 * through the device dialer or through a server call request, depending on the stored dialing
 * option. It also mirrors SIP call events in the UI. User input arrives through the component
 * listener interfaces and SIP progress through SIPManagerListener, and both end in updateUIState,
 * which hides every view and then shows the set that belongs to one DialPadState. Call state lives
 * in instance fields such as partiesMap, callStartTime and callTimer, and in companion flags such
 * as isConsult, isTransfer, isConsultCall, isIncoming and isHoldOn, which all instances share. A
 * per-second Timer posts updateTime to the main looper to draw the line timers; onCallEnd resets
 * the screen at once and finalizeCall clears the flags one second later.
 */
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
import android.app.Activity
import android.content.DialogInterface
import android.graphics.Point
import android.net.Uri
import android.os.Handler
import android.provider.Settings
import android.view.Gravity
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import com.almenix.mightycall.MightyCallHttpApiV2
import com.almenix.mightycall.configuration.ConfigurationManager
import com.almenix.mightycall.gui.components.TUIButtons
import com.almenix.mightycall.gui.components.bnumberscomp.CallType
import com.almenix.mightycall.gui.components.dialogs.CallMethodDialog
import com.almenix.mightycall.gui.components.dialogs.FeedbackDialog
import com.almenix.mightycall.gui.components.dialogs.MixMethodDialog
import com.almenix.mightycall.gui.contacts.ContactsActivity
import com.almenix.mightycall.managers.PermissionsManager
import com.almenix.mightycall.preferences.Preferences
import com.almenix.mightycall.routing.Router
import com.almenix.mightycall.types.Result
import com.almenix.mightycall.types.SubscriptionInfo
import com.almenix.mightycall.types.User
import com.android.volley.NoConnectionError
import com.android.volley.Response
import com.android.volley.VolleyError
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.portsip.PortSipEnumDefine
import java.util.ArrayList
import java.util.Locale
import java.util.TimerTask
import java.util.concurrent.TimeUnit

/**
 * One fragment implements every listener that its child components and dialogs need. setupEvents
 * wires each component with setOn...Listener(this), so their events call straight back into the
 * override methods below.
 */
class DialpadFragment2 : BaseFragment(), SIPManagerListener, View.OnTouchListener,
    OnCallButtonsListener, OnDialerListener, OnBNChangedListener, OnNumberEntryListener,
    OnTUIListener, OnPartiesListener, OnFeedbackDialogListener, OnCallMethodDialogListener,
    OnMixMethodDialogListener {
    /**
     * Analytics recorder. Nearly every user action records an event name with a Category of "UI"
     * and a Screen value such as "Phone" or a dialog screen name.
     */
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
    /**
     * Current screen state. Only updateUIState writes it; onPrepareOptionsMenu, the button
     * handlers and onCallEnd read it through getDialPadState to decide what is allowed.
     */
    private var dialPadState: DialPadState = DialPadState.DEFAULT
    /**
     * Parties of the current call, keyed by the string the SIP callbacks pass (a user GUID or a
     * phone string). performCall checks these keys for duplicates, and the TUI handlers forward
     * them to ContactsActivity as "PARTIES". During a consult call, a size below 2 changes what
     * the end and transfer buttons do. Several SIP callbacks replace the whole map, while
     * onMainCallActive and onMainCallOnHold only add to it.
     */
    private var partiesMap: HashMap<String?, Participant> = hashMapOf()
    private lateinit var callPartContainer: ConstraintLayout
    private lateinit var numbersPartContainer: ConstraintLayout
    private lateinit var blockUIComp: BlockUIComp
    /**
     * Records whether the call panel is currently raised. setCallButtonsState animates only on a
     * real change, so repeated calls with the same value do nothing.
     */
    private var callButtonState = false
    private var detector: GestureDetectorCompat? = null
    /**
     * Start of the main call. It stays null until sipManager.getConnectedCallTime returns a value,
     * which updateTime and onMainCallActive keep asking for. While it is null, the first-line
     * timer is not redrawn with a time.
     */
    private var callStartTime: Date? = null
    /**
     * Start of the second (consult) line. onConsultCallActive sets it to now, onConsultCallDialing
     * clears it, and it is copied into callStartTime when the consult call becomes the main call.
     */
    private var consultCallStartTime: Date? = null
    private lateinit var prefs: SharedPreferences
    /**
     * Last "mm:ss" text produced by updateTime. It is sent with analytics events and parsed by
     * onCallEnd against the feedback threshold; it stays null when no timer text was produced.
     */
    private var callDuration: String? = null
    /**
     * At most one timer runs. onCallTrying and onIncomingCallAnswered create it only when it is
     * null, so repeated SIP events do not stack timers; onCallEnd, finalizeCall and onDestroy
     * cancel it.
     */
    private var callTimer: Timer? = null
    internal lateinit var sipManager: SIPManager
    /**
     * True from onResume until onStop. onIncomingCall postpones its work while it is false.
     */
    private var ready = false
    /**
     * Stays null when the generator cannot be created, and key tones are then skipped. 55 is the
     * volume on the generator's 0 to 100 scale.
     */
    private var toneGen: ToneGenerator? = null
    /**
     * True between onAttach and onDetach. setPhone, setBusinessNumber and updateBlockedUI use it
     * to decide whether views may be touched yet.
     */
    private var attached = false
    private val scale = 100
    /**
     * Last number handed to a dialer. When the entry is empty or holds only the region code, the
     * start button puts this number back in the entry instead of dialing, so a redial takes two
     * presses.
     */
    private var dialedPhone: String? = null

    private var isCalling = false
    /**
     * True from onCallTrying until onCallEnd. onCreateOptionsMenu hides the feedback item while it
     * is set.
     */
    private var isCallingNow = false

    /**
     * Receives the in-process ADD_CALL broadcast and opens the number pad for adding a party.
     */
    private val addCallReceiver = object : BroadcastReceiver() {
        override fun onReceive(contxt: Context?, intent: Intent?) {
            updateUIState(DialPadState.ADD_CALL)
        }
    }

    /**
     * Receives the "transfer_call" broadcast, the same string as TRANSFER_CALL, and opens the
     * number pad for a transfer target.
     */
    private val transferCallReceiver = object : BroadcastReceiver() {
        override fun onReceive(contxt: Context?, intent: Intent?) {
            updateUIState(DialPadState.TRANSFER_CALL)
        }
    }

    /**
     * Receives the call-cancel broadcast and drops the screen back to the idle DEFAULT state.
     */
    private val callCancelBroadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            updateUIState(DialPadState.DEFAULT)
        }
    }

    /**
     * Call flags kept in the companion object. Every instance of the fragment shares them and they
     * outlive a recreated view; onCallTrying, onCallEnd, finalizeCall and the SIP callbacks reset
     * them.
     */
    companion object {
        private var switchToBTOnce: Boolean = false
        private var isHoldOn = false
        private var isSpeakerOn = false
        private var isMute = false
        /**
         * Pending transfer. The next performCall sends a transfer command instead of a call, and
         * onDialerClicked stops sending DTMF while the flag is set.
         */
        private var isTransfer = false
        /**
         * Pending add-call. The next performCall dials a consultant on a second line, and the flag
         * is cleared once that dial command is sent. Like isTransfer, it also stops DTMF from
         * reaching the current call.
         */
        private var isConsult = false
        /**
         * A second line exists, whether dialing or connected. isConsultCallActive is true only
         * while that second line is the one talking and the main line waits.
         */
        private var isConsultCall = false
        private var isConsultCallActive = false
        /**
         * Set when the current call arrived from outside. It turns the start button into accept
         * and makes INCOMING rather than OUTGOING the resting line status.
         */
        private var isIncoming = false

        const val PHONE_KEY = "phone"

        // Intent filter broadcast actions
        const val ADD_CALL = "add_call"
        const val TRANSFER_CALL = "transfer_call"
    }

    /**
     * Hands each touch to the gesture detector and reports whether the detector consumed it.
     */
    override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
        Log.d("DialPad", "OnTouch")
        return detector!!.onTouchEvent(motionEvent)
    }

    /**
     * Assigns application, prefs, sipManager, mainActivity and actionBar before setupUI, because
     * setupUI calls updateUIState, which reads all of them. setupEvents runs last, so listeners
     * are attached only to components that are fully set up.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Log.d("DialPad", "onCreateView")
        // Inflating with a null parent means the layout root's layout parameters are not resolved
        // against a container.
        val view = inflater.inflate(R.layout.activity_new_dialpad, null)
        application = MightyCallApplication.getInstance()
        prefs = PreferenceManager.getDefaultSharedPreferences(activity)
        sipManager = application.sipManager
        mainActivity = getActivity() as MainActivity
        actionBar = mainActivity.supportActionBar!!
        actionBar.elevation = 0f
        // Creating a ToneGenerator can throw when the audio system refuses it. The failure is
        // swallowed and only leaves toneGen null.
        try {
            toneGen = ToneGenerator(AudioManager.STREAM_NOTIFICATION, 55)
        } catch (e: Exception) {}

        setupUI(view)

        setupEvents()

        return view
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The fragment lifecycle runs onAttach before onCreateView, so attached is already true
        // when setupUI calls updateBlockedUI.
        attached = true
    }

    override fun onDetach() {
        super.onDetach()
        attached = false
    }

    private fun getDialPadState(): DialPadState {
        return dialPadState
    }

    /**
     * One value per screen layout, each with a branch in updateUIState. Only DEFAULT keeps the
     * call panel lowered and shows both menu items.
     */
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

    /**
     * The order matters: DEFAULT first, then updateBlockedUI. updateUIState resets all views, so a
     * BLOCKED screen must be applied after the default one or it would be overwritten.
     */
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

        updateUIState(DialPadState.DEFAULT)
        updateBlockedUI()
    }

    /**
     * Slides the call panel by animating callPartContainer's bottom margin between 56 dp and 0
     * over 150 ms. For example, inCall true with the panel lowered animates 56 to 0; calling again
     * with true does nothing because callButtonState already matches.
     */
    private fun setCallButtonsState(inCall: Boolean) {
        // Need to slide up or down the call buttons
        if (callButtonState != inCall) {
            callButtonState = inCall
            val endValue: Int = if (inCall) 0 else 56
            val startValue: Int = if (inCall) 56 else 0
            ValueAnimator.ofInt(startValue, endValue).apply {
                // Each animation frame converts the current dp value to pixels and assigns the
                // layout params back, which makes the container lay itself out again.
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

    /**
     * Works as reset-then-apply. Every view is first hidden, the four call buttons are hidden, and
     * padding and timers are cleared; only then does the branch for the state turn its own views
     * on. A new view added to this screen must also be reset here, or it keeps the previous
     * state's visibility.
     */
    private fun updateUIState(state: DialPadState) {
        Log.d("DialPad", "update ui state ${state.name}")

        // The early return happens before dialPadState is assigned, so with no activity, or a
        // finishing one, the stored state keeps its old value.
        if (activity == null || activity!!.isFinishing) return

        val countryCode = application.user.countrycode
        val userBusinessNumber = application.userBusinessNumber
        val bNumbers = application.user.bNumbersWithLabels

        // Assigned before invalidateOptionsMenu, because onPrepareOptionsMenu reads it to show or
        // hide the menu items.
        dialPadState = state
        contactsButton.visibility = View.GONE
        dialer.visibility = View.GONE
        numberEntry.visibility = View.GONE
        bNumberComp.visibility = View.GONE
        partiesFirstLine.visibility = View.GONE
        partiesSecondLine.visibility = View.GONE
        blockUIComp.visibility = View.GONE
        tui.visibility = View.GONE
        callButtons.visibility = View.VISIBLE
        bNumberComp.isEnableNumberSelection(false)
        numbersPartContainer.setPadding(0, 0, 0, 0)
        callButtons.setEndCallButtonVisibility(false)
        callButtons.setStartCallButtonVisibility(false)
        callButtons.setAddCallButtonVisibility(false)
        callButtons.setTransferCallButtonVisibility(false)
        partiesFirstLine.setTimerVisibility(false)
        partiesSecondLine.setTimerVisibility(false)
        activity!!.invalidateOptionsMenu() // regenerate options menu

        // Refreshed on every state change, so the bluetooth button follows whether a headset is
        // connected right now.
        updateBluetoothButtonsState()

        // Every state except DEFAULT raises the panel. This includes BLOCKED and the number-entry
        // states ADD_CALL, TRANSFER_CALL and EXTENSION.
        if (state == DialPadState.DEFAULT) {
            setCallButtonsState(false)
        } else {
            setCallButtonsState(true)
        }

        when (state) {
            // Shows the normal dialer with blockUIComp on top. updateBlockedUI sets blockUIComp's
            // text before it requests this state.
            DialPadState.BLOCKED -> {
                contactsButton.visibility = View.VISIBLE
                dialer.visibility = View.VISIBLE
                numberEntry.visibility = View.VISIBLE
                bNumberComp.visibility = View.VISIBLE
                blockUIComp.visibility = View.VISIBLE
                mainActivity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                callButtons.setStartCallButtonVisibility(true)
                dialer.setEnabledAll()
            }
            // Rebuilds the business number list from application data each time, so a selection
            // survives only if onBNumberChanged stored it with storeUserBusinessNumber. Both line
            // timers go back to "00:00" and the screen may turn off again.
            DialPadState.DEFAULT -> {
                tui.resetToDefault()
                contactsButton.visibility = View.VISIBLE
                dialer.visibility = View.VISIBLE
                numberEntry.visibility = View.VISIBLE
                bNumberComp.visibility = View.VISIBLE
                bNumberComp.isEnableNumberSelection(true)
                bNumberComp.reset()
                bNumberComp.setBNumbers(bNumbers)
                bNumberComp.bNumber = userBusinessNumber
                bNumberComp.callType = CallType.OUTGOING
                numberEntry.setRegion(countryCode)
                callButtons.setStartCallButtonVisibility(true)
                partiesFirstLine.setTimer("00:00")
                partiesSecondLine.setTimer("00:00")
                mainActivity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

                if (!mainActivity.isFinishing) {
                    actionBar.setTitle(mainActivity.getString(R.string.toolbar_title_dialpad))
                    actionBar.setDisplayHomeAsUpEnabled(false)
                    mainActivity.setBottomMenuVisible(true)
                }
            }
            // Outgoing call being set up. Only the business number, the first party line, the TUI
            // controls and the end button show, and the screen is kept on.
            DialPadState.CALL_TRYING -> {
                bNumberComp.visibility = View.VISIBLE
                partiesFirstLine.visibility = View.VISIBLE
                tui.visibility = View.VISIBLE
                tui.resetToDefault()
                partiesFirstLine.setBorderVisible(false)
                callButtons.setEndCallButtonVisibility(true)
                mainActivity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

                if (!mainActivity.isFinishing) {
                    actionBar.setTitle(mainActivity.getString(R.string.menu_dialpad_title_ongoing_call))
                    actionBar.setDisplayHomeAsUpEnabled(false)
                    Router.getInstance().setMenuVisibility(false)
                }
            }
            // Consult line dialing or active. Both party lines show, the business number is
            // hidden, and HOLD is enabled but unselected. The keep-screen-on flag stays as the
            // previous state set it.
            DialPadState.IN_CALL_SECOND_LINE -> {
                bNumberComp.visibility = View.GONE
                partiesFirstLine.visibility = View.VISIBLE
                partiesSecondLine.visibility = View.VISIBLE
                tui.visibility = View.VISIBLE
                tui.setButtonEnabled(TUIButtons.HOLD, true)
                tui.setButtonSelected(TUIButtons.HOLD, false)
                partiesFirstLine.setBorderVisible(true)
                partiesSecondLine.setTimerVisibility(true)
                callButtons.setEndCallButtonVisibility(true)

                if (!mainActivity.isFinishing) {
                    actionBar.setTitle(mainActivity.getString(R.string.menu_dialpad_title_second_line))
                    actionBar.setDisplayHomeAsUpEnabled(false)
                    mainActivity.setBottomMenuVisible(false)
                }
            }
            // CONFERENCE_CALL shares this branch; it adds only the second-line timer flag and its
            // own title. Its setTitle runs after the ongoing-call one, so the conference title is
            // the one left on screen.
            DialPadState.IN_CALL, DialPadState.CONFERENCE_CALL -> {
                bNumberComp.visibility = View.VISIBLE
                partiesFirstLine.visibility = View.VISIBLE
                tui.visibility = View.VISIBLE
                partiesFirstLine.setBorderVisible(false)
                callButtons.setEndCallButtonVisibility(true)
                partiesFirstLine.setTimerVisibility(true)
                if (state == DialPadState.CONFERENCE_CALL) {
                    partiesSecondLine.setTimerVisibility(true)
                }
                mainActivity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

                if (!mainActivity.isFinishing) {
                    actionBar.setTitle(mainActivity.getString(R.string.menu_dialpad_title_ongoing_call))
                    actionBar.setDisplayHomeAsUpEnabled(false)
                    mainActivity.setBottomMenuVisible(false)
                    if (state == DialPadState.CONFERENCE_CALL) {
                        actionBar.setTitle(mainActivity.getString(R.string.menu_dialpad_title_conference))
                        actionBar.setDisplayHomeAsUpEnabled(false)
                        mainActivity.setBottomMenuVisible(false)
                    }
                }
            }
            // The start and end buttons show together. onStartCallButtonClicked answers because
            // isIncoming is set, and the end button goes through onEndCallButtonClicked.
            DialPadState.INCOMING_CALL -> {
                bNumberComp.visibility = View.VISIBLE
                partiesFirstLine.visibility = View.VISIBLE
                tui.visibility = View.VISIBLE
                tui.resetToDefault()
                callButtons.setStartCallButtonVisibility(true)
                callButtons.setEndCallButtonVisibility(true)

                if (!mainActivity.isFinishing) {
                    actionBar.setTitle(mainActivity.getString(R.string.menu_dialpad_title_incoming))
                    actionBar.setDisplayHomeAsUpEnabled(false)
                    mainActivity.setBottomMenuVisible(false)
                }
            }
            // Number pad for adding a party. numberEntry.reset clears earlier digits, and the 24
            // dp bottom padding is applied only in the three number-entry states. The up arrow
            // leads to onOptionsItemSelected, which returns to IN_CALL.
            DialPadState.ADD_CALL -> {
                dialer.visibility = View.VISIBLE
                numberEntry.visibility = View.VISIBLE
                callButtons.visibility = View.VISIBLE
                numbersPartContainer.setPadding(
                    0, 0, 0,
                    MightyCallUtils.dpToPx(24)
                )
                callButtons.setAddCallButtonVisibility(true)
                numberEntry.reset()
                dialer.setEnabledAll()

                if (!mainActivity.isFinishing) {
                    actionBar.setTitle(mainActivity.getString(R.string.toolbar_title_add_call))
                    actionBar.setDisplayHomeAsUpEnabled(true)
                    actionBar.setHomeAsUpIndicator(R.drawable.back_arrow_toolbar)
                    mainActivity.setBottomMenuVisible(false)
                }
            }
            // Same layout as ADD_CALL, but with the transfer button, which
            // onTransferCallButtonClicked handles.
            DialPadState.TRANSFER_CALL -> {
                dialer.visibility = View.VISIBLE
                numberEntry.visibility = View.VISIBLE
                callButtons.visibility = View.VISIBLE
                numbersPartContainer.setPadding(
                    0, 0, 0,
                    MightyCallUtils.dpToPx(24)
                )
                callButtons.setTransferCallButtonVisibility(true)
                numberEntry.reset()
                dialer.setEnabledAll()

                if (!mainActivity.isFinishing) {

                    actionBar.setTitle(mainActivity.getString(R.string.toolbar_title_transfer_call))
                    actionBar.setDisplayHomeAsUpEnabled(true)
                    actionBar.setHomeAsUpIndicator(R.drawable.back_arrow_toolbar)
                    mainActivity.setBottomMenuVisible(false)
                }
            }
            // Digits typed here are added with the extension flag and skip the contact guard in
            // onDialerClicked. The end button stays, so the call can be hung up from this screen.
            DialPadState.EXTENSION -> {
                dialer.visibility = View.VISIBLE
                numberEntry.visibility = View.VISIBLE
                numbersPartContainer.setPadding(
                    0, 0, 0,
                    MightyCallUtils.dpToPx(24)
                )
                callButtons.setEndCallButtonVisibility(true)
                dialer.setEnabledAll()

                if (!mainActivity.isFinishing) {
                    actionBar.setTitle(mainActivity.getString(R.string.toolbar_title_extension))
                    actionBar.setDisplayHomeAsUpEnabled(true)
                    actionBar.setHomeAsUpIndicator(R.drawable.back_arrow_toolbar)
                    mainActivity.setBottomMenuVisible(false)
                }
            }
        }
    }

    /**
     * The receivers are registered with LocalBroadcastManager, so only broadcasts sent inside this
     * app process reach them. onDestroy unregisters the same three.
     */
    private fun setupEvents() {
        LocalBroadcastManager.getInstance(context!!)
            .registerReceiver(addCallReceiver, IntentFilter(ADD_CALL))

        LocalBroadcastManager.getInstance(context!!)
            .registerReceiver(transferCallReceiver, IntentFilter("transfer_call"))

        LocalBroadcastManager.getInstance(context!!)
            .registerReceiver(callCancelBroadcastReceiver, IntentFilter("com.almenix.mightycall.intent.action.CALL_CANCELED"))

        // Each component gets this fragment as its listener, so its events land in the override
        // methods below.
        contactsButton!!.setOnClickListener { onContactButtonClicked() }
        callButtons.setOnCallButtonsListener(this)
        dialer.setOnDialerListener(this)
        bNumberComp.setOnBNChangeListener(this)
        numberEntry.setOnNumberEntryListener(this)
        tui.setTUIListener(this)
        partiesFirstLine.setOnPartiesListener(this)
        partiesSecondLine.setOnPartiesListener(this)
    }

    /**
     * Cancelling the timer stops its background thread from posting more updateTime runs once the
     * fragment is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(context!!).unregisterReceiver(callCancelBroadcastReceiver)
        LocalBroadcastManager.getInstance(context!!).unregisterReceiver(addCallReceiver)
        LocalBroadcastManager.getInstance(context!!).unregisterReceiver(transferCallReceiver)
        callTimer?.cancel()
        callTimer = null
    }

    @JvmOverloads
    fun setPhone(phone: String, displayName: String? = null) {
        if(attached) {
            setCalledParty(phone,displayName)
        }else
            Handler().postDelayed({
                setPhone(phone,displayName)
            },300)
    }

    /**
     * With an active SIP call, the number is dialed at once through performCall, which then
     * follows whatever isConsult or isTransfer says. Otherwise only the entry is filled: a match
     * in device contacts wins over the displayName argument, and with neither the bare number is
     * shown.
     */
    private fun setCalledParty(phone: String,displayName: String?) {
        val contact: MightyCallUtils.NameEntry = MightyCallUtils
            .getContactDisplayNameByNumber(context, phone)
        if (sipManager!!.isActiveActivteCall) performCall(phone) else {
            if (contact.isContact) {
                val name = contact.name
                val number = contact.phone
                numberEntry!!.setContact(name, number)
            } else {
                if(displayName!= null)
                    numberEntry!!.setContact(displayName,phone)
                else
                    numberEntry!!.setPhone(phone)
            }
        }
    }

    /**
     * Same retry pattern as setPhone: it reposts every 300 ms until the fragment is attached, then
     * sets the selected business number.
     */
    fun setBusinessNumber(number: String) {
        if (attached) {
            bNumberComp!!.setBNumber(number)
        }else
            Handler().postDelayed({setBusinessNumber(number)},300)
    }

    /**
     * Blocks the dial pad only when the fragment is attached, a logged-in user exists and no call
     * is active. A user without business numbers gets NO_BUSINESS_NUMBER. Otherwise, when
     * subscription info exists but reports none, the user gets LOCKED_OPTION. Null subscription
     * info leaves the screen as it is, and this method never unblocks.
     */
    fun updateBlockedUI() {
        when {
            attached -> when {
                application!!.user_2 != null -> when {
                    !sipManager!!.isActiveActivteCall -> when {
                        !application!!.user_2.doesUserHaveBNumbers() -> {
                            blockUIComp!!.setErrorText(BlockUIComp.BlockType.NO_BUSINESS_NUMBER)
                            updateUIState(DialPadState.BLOCKED)
                        }
                        application!!.subscriptionInfo != null -> {
                            val subscriptionInfo = application!!.subscriptionInfo
                            if (!subscriptionInfo.isThereSubscriptionInfo()) {
                                blockUIComp!!.setErrorText(BlockUIComp.BlockType.LOCKED_OPTION)
                                updateUIState(DialPadState.BLOCKED)
                            }
                        }
                    }
                }
            }
        }
    }

    //endregion
    override fun onCreateOptionsMenu(
        menu: Menu,
        inflater: MenuInflater
    ) {
        // Built again after each invalidateOptionsMenu. The call method icon follows the stored
        // dialing option: "0" gives the mixed icon, "1" the SIM icon and any other value the IP
        // icon.
        inflater.inflate(R.menu.dialpad_menu, menu)
        val feedbackItem: MenuItem = menu.findItem(R.id.call_feedback)
        val methosItem: MenuItem = menu.findItem(R.id.call_method)
        feedbackItem.isVisible = !isCallingNow
        when(application.userDialingOption) {
            "0" ->
                methosItem.icon = ContextCompat.getDrawable(activity!!, R.drawable.ic_i_24dp_call_method_mix_norm)
            "1" ->
                methosItem.icon = ContextCompat.getDrawable(activity!!, R.drawable.ic_i_24dp_call_method_sim)
            else ->
                methosItem.icon = ContextCompat.getDrawable(activity!!, R.drawable.ic_i_24_dp_call_method_ip)
        }

    }

    /**
     * Runs after each invalidateOptionsMenu from updateUIState, and both items show only in
     * DEFAULT. TRANSFER_CALL reaches the empty else branch and keeps whatever visibility the items
     * already had.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        val feedbackItem: MenuItem = menu.findItem(R.id.call_feedback)
        val methosItem: MenuItem = menu.findItem(R.id.call_method)

        when (getDialPadState()) {
            DialPadState.CALL_TRYING, DialPadState.BLOCKED, DialPadState.EXTENSION, DialPadState.IN_CALL, DialPadState.INCOMING_CALL, DialPadState.CONFERENCE_CALL, DialPadState.ADD_CALL, DialPadState.IN_CALL_SECOND_LINE -> {
                methosItem.isVisible = false
                feedbackItem.isVisible = false
            }
            DialPadState.DEFAULT -> {
                methosItem.isVisible = true
                feedbackItem.isVisible = true
            }
            else -> {
            }
        }
    }

    /**
     * The home arrow appears only in ADD_CALL, TRANSFER_CALL and EXTENSION. Pressing it returns
     * the screen to IN_CALL without sending any call command.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.call_feedback -> {
                callFeedbackMenuItemSelected()
                true
            }
            R.id.call_method -> {
                callMethodMenuItemSelected()
                true
            }
            android.R.id.home -> {
                updateUIState(DialPadState.IN_CALL)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Opens the contact list without extras. The in-call ADD_CALL, CONFERENCE and TRANSFER paths,
     * by contrast, pass FROM_CALL_* flags and the current parties.
     */
    private fun onContactButtonClicked() {
        mixpanel.record(
            "Contact_Book",
            "UI",
            "Phone"
        )
        startActivity(Intent(activity, ContactsActivity::class.java))
    }

    /**
     * Feedback can be sent once: onFeedbackDialogResult turns the preference off after a
     * successful send, and later clicks only show a crouton. The event's Available property
     * records which path ran.
     */
    private fun callFeedbackMenuItemSelected() {
        val shouldShowDialog: Boolean = Preferences.getShouldShowFeedbackDialog(prefs)
        val map: MutableMap<String, String> = HashMap()
        map["Category"] = "UI"
        map["Screen"] = "Phone"
        map["Current_State"] = getCurrentStateCall()
        if (shouldShowDialog) {
            showFeedbackDialog()
            map["Available"] = "Yes"
        } else {
            MightyCallUtils.showCrouton(activity,
                getString(R.string.dialpad_feedback_dialog_repeat_click_error))
            map["Available"] = "No"
            
        }
        mixpanel.record("Call_Feedback", map)
    }

     fun callMethodMenuItemSelected() {
        showCallMethodDialog()
    }

    /**
     * Incoming calls are answered here. For outgoing calls the checks run in order: redial refill,
     * call permission, network, then self-dial, and any failing check stops before performCall. A
     * missing permission starts a request and drops the press, so the user has to press again
     * after granting it.
     */
    override fun onStartCallButtonClicked() {
        if (isIncoming) {
            acceptCall()
            mixpanel.record("Accept_Call", "UI", "Phone")
        } else {
            // Redial: when a previous dialedPhone exists and the entry is empty or equals the
            // region code, the old number is put back in the entry and nothing is dialed yet.
            if (dialedPhone != null && (numberEntry.getNumberEntered()
                    .length == 0 || numberEntry.getNumberEntered() == numberEntry.getRegionCode())
            ) {
                numberEntry.setPhone(dialedPhone!!)
            } else {
                isCalling = true
                if (!checkCallPermissionsAndRequest()) {
                    return
                }

                val props = HashMap<String, String>()
                props["Category"] = "UI"
                props["Screen"] = "Phone"
                props["Current_State"] = getCurrentStateCall()
                // Without a network no call is attempted, and the error text goes to analytics as
                // Start_Call_Error.
                if (!MightyCallUtils.getNetworkStatus(context)) {
                    MightyCallUtils.showCrouton(
                        activity,
                        getString(R.string.no_internet_connection_message) + ""
                    )
                    props["Error_Text"] =
                        getString(R.string.no_internet_connection_message)
                    mixpanel.record("Start_Call_Error", props)

                    return
                } else {
                    mixpanel.record(
                        "Start_Call", "UI",
                        "Phone", "Current_State",
                        getCurrentStateCall()
                    )
                }
                var phoneNumberEdited = numberEntry.getNumberEntered()
                // Separators are stripped first, so the self-dial comparison and performCall see
                // the same plain number.
                phoneNumberEdited = MightyCallUtils.stripPhoneNumber(numberEntry.getNumberEntered())

                val user = application.user_2
                // Dialing the user's own login is refused; the comparison ignores letter case.
                if (user != null && user.getLogin().equals(phoneNumberEdited, ignoreCase = true)) {
                    MightyCallUtils.showCrouton(
                        activity,
                        getString(R.string.cant_dial_yourself_error) + "", 0
                    )
                    props["Error_Text"] =
                        getString(R.string.cant_dial_yourself_error)
                    mixpanel.record("Start_Call_Error", props)

                    return
                }
                performCall(phoneNumberEdited)
            }
        }
    }

    /**
     * During a consult call with fewer than two known parties, every call is terminated at once
     * and onCallEnd is not called here. Otherwise onCallEnd resets the screen first, and the
     * hang-up is posted with a zero delay, so it runs after the current message. The posted block
     * checks isActiveActivteCall before hangUp to choose between an End_Call event with
     * callDuration and a Reject_Call event.
     */
    override fun onEndCallButtonClicked() {
        if (isConsultCall && partiesMap!!.size < 2) {
            sipManager.sendTerminateAllCommand()
            return
        }
        onCallEnd()
        val handler = Handler()
        handler.postDelayed({
            if (sipManager.isActiveActivteCall()) {
                mixpanel.record(
                    "End_Call", "UI",
                    "Phone", "Call_Duration",
                    callDuration
                )
            } else {
                mixpanel.record(
                    "Reject_Call", "UI",
                    "Phone"
                )
            }
            sipManager.hangUp()
        }, 0)
    }

    /**
     * Acts only in ADD_CALL. A non-empty entry sets isConsult, so performCall dials the number on
     * a second line; an empty entry just returns to the call screen.
     */
    override fun onAddCallButtonClicked() {
        val phoneNumberEdited = numberEntry.getNumberEntered()
        if (getDialPadState() == DialPadState.ADD_CALL) {
            if (phoneNumberEdited.length > 0) {
                isConsult = true
                performCall(MightyCallUtils.stripPhoneNumber(phoneNumberEdited))
            } else {
                updateUIState(DialPadState.IN_CALL)
            }
        }
    }

    /**
     * Same as onAddCallButtonClicked, but it sets isTransfer, so performCall sends a transfer
     * command instead.
     */
    override fun onTransferCallButtonClicked() {
        val phoneNumberEdited = numberEntry.getNumberEntered()

        if (getDialPadState() == DialPadState.TRANSFER_CALL) {
            if (phoneNumberEdited.length > 0) {
                isTransfer = true
                performCall(MightyCallUtils.stripPhoneNumber(phoneNumberEdited))
            } else {
                updateUIState(DialPadState.IN_CALL)
            }
        }
    }

    /**
     * Drops the consultant before unholding the main call. It then clears the consult and hold
     * flags and shows ADD_CALL again in place of CONFERENCE.
     */
    override fun onEndConsultButtonClicked() {
        sipManager.sendDropConsultantCommand()
        isConsultCall = false
        isConsultCallActive = false
        isHoldOn = false
        sipManager.sendUnHoldCommand()
        tui.setButtonVisibility(TUIButtons.ADD_CALL, true)
        tui.setButtonEnabled(TUIButtons.ADD_CALL, true)
        tui.setButtonVisibility(TUIButtons.CONFERENCE, false)
        updateUIState(DialPadState.IN_CALL)
    }

    /**
     * Tapping a party line controls that line. On the first line, a talking consult line makes the
     * tap switch to the main call; otherwise, with an active call, the tap toggles hold. isHoldOn
     * is not changed here for the first line; it arrives later through onMainCallOnHold and
     * onMainCallActive.
     */
    override fun onPartiesLineTaped(view: View) {
        when (view.id) {
            R.id.parties -> {
                if (isConsultCall && isConsultCallActive) {
                    sipManager.sendSwitchToMainCallCommand()
                } else {
                    val _props = HashMap<String, String?>()
                    _props["Category"] = "UI"
                    _props["Screen"] = "Phone"
                    _props["Call_Duration"] = callDuration

                    if (sipManager.isActiveActivteCall()) {
                        if (!isHoldOn) {
                            sipManager.sendHoldCommand()
                            tui.setButtonSelected(TUIButtons.HOLD, true)
                            partiesFirstLine.setCallStatus(PartiesComponent.CallStatus.HOLD_LINE)

                            // Mixpanel Properties
                            _props["Current_State"] = "On"
                        } else {
                            sipManager.sendUnHoldCommand()
                            tui.setButtonSelected(TUIButtons.HOLD, false)

                            if (isIncoming) {
                                partiesFirstLine.setCallStatus(PartiesComponent.CallStatus.INCOMING)
                            } else {
                                partiesFirstLine.setCallStatus(PartiesComponent.CallStatus.OUTGOING)
                            }

                            // Mixpanel Properties
                            _props["Current_State"] = "Off"
                        }

                        // Send info to Mixpanel
                        mixpanel.record("Hold_Avatar", _props)
                    }
                }
            }
            // The second line reacts only during a consult call. A consult line that is not the
            // active one is switched to, and an active one has hold toggled, with isHoldOn updated
            // right here.
            R.id.parties2 -> {
                if (isConsultCall) {
                    if (isConsultCallActive) {
                        if (isHoldOn) {
                            isHoldOn = false
                            sipManager.sendUnHoldCommand()
                            partiesSecondLine.setCallStatus(PartiesComponent.CallStatus.CONSULT)
                        } else {
                            isHoldOn = true
                            sipManager.sendHoldCommand()
                            tui.setButtonSelected(TUIButtons.HOLD, true)
                            partiesFirstLine.setCallStatus(PartiesComponent.CallStatus.HOLD_LINE)
                        }
                    } else {
                        sipManager.sendSwitchToConsultantCommand()
                    }
                }
            }
        }
    }

    /**
     * Digits are refused while the entry shows a contact, except in EXTENSION. The key maps to a
     * ToneGenerator DTMF code: '0' to '9' give 0 to 9, '*' gives 10 and '#' gives 11, the
     * generator's star and pound tones, and any other key falls back to 0. For example, '7' plays
     * and sends tone 7.
     */
    override fun onDialerClicked(key: Char) {
        // digits can't be added while a contact is shown in the number entry
        if (numberEntry.isContact() && getDialPadState() != DialPadState.EXTENSION) {
            // Send message back to the user
            val toast = Toast.makeText(activity, R.string.dialpad_remove_contact_to_dial, Toast.LENGTH_SHORT)
            toast.setGravity(Gravity.BOTTOM, 0, 50)
            toast.show()

            return
        }

        val tone: Int
        if (MightyCallUtils.isNumeric(key.toString())) {
            tone = Integer.parseInt(key.toString())
        } else if (key == '*') {
            tone = 10
        } else if (key == '#') {
            tone = 11
        } else {
            tone = 0
        }

        // The local tone plays for 150 ms only when the system dial-tone setting is on. A missing
        // setting counts as 1, which means on.
        if (Settings.System.getInt(
                activity!!.contentResolver,
                Settings.System.DTMF_TONE_WHEN_DIALING, 1
            ) != 0
        ) {
            if (toneGen != null) {
                toneGen!!.startTone(tone, 150)
            }
        }

        // DTMF goes into the live call only when a session exists and no transfer or consult is
        // pending, so digits typed for a second number are not sent into the current call.
        if (sipManager.isActiveSession() && !isTransfer && !isConsult) {
            sipManager.sendDTMF(tone)
        }

        // In EXTENSION the digit is added with the extension flag set.
        if (getDialPadState() == DialPadState.EXTENSION) {
            numberEntry.addDigit(key, true)
        } else {
            numberEntry.addDigit(key, false)
        }
    }

    /**
     * Only a long press on '0' does anything. It plays tone 0 for 450 ms under the same system
     * setting and adds '+' to the entry, with the same contact guard and extension flag as
     * onDialerClicked.
     */
    override fun onDialerLongClicked(key: Char) {
        // digits can't be added while a contact is shown in the number entry
        if (numberEntry.isContact() && getDialPadState() != DialPadState.EXTENSION) {
            // Send message back to the user
            val toast = Toast.makeText(activity, R.string.dialpad_remove_contact_to_dial, Toast.LENGTH_SHORT)
            toast.setGravity(Gravity.BOTTOM, 0, 50)
            toast.show()

            return
        }

        if (key == '0') {
            if (Settings.System.getInt(
                    activity!!.contentResolver,
                    Settings.System.DTMF_TONE_WHEN_DIALING, 1
                ) != 0
            ) {
                if (toneGen != null) {
                    toneGen!!.startTone(0, 450)
                }
            }

            if (getDialPadState() == DialPadState.EXTENSION) {
                numberEntry.addDigit('+', true)
            } else {
                numberEntry.addDigit('+', false)
            }
        }
    }

    /**
     * Returns the screen size of the hosting activity to the component that asks for it through
     * its listener.
     */
    override fun getScreenSize(): Point {
        return MightyCallUtils.getScreenSize(activity)
    }

    /**
     * Previous_State is read from application before storeUserBusinessNumber overwrites it, so the
     * event carries both the old and the new number. The component then shows the stored choice.
     */
    override fun onBNumberChanged(bNumber: String?) {
        val props = HashMap<String, String>()
        props["Category"] = "UI"
        props["Screen"] = "Phone_Dialog"
        props["Current_State"] = bNumber.toString()
        props["Previous_State"] =
            application.userBusinessNumber
        mixpanel.record("Business_Number_Change", props)

        // Saved user business number
        application.storeUserBusinessNumber(bNumber)

        // Set UI with business number
        bNumberComp.setBNumber(bNumber)
    }

    /**
     * Records a cancel event only when the business number picker closes.
     */
    override fun onBNumberAlertStateChanged(openState: Boolean) {
        if (!openState) {
            mixpanel.record("Business_Number_Cancel", "UI", "Phone_Dialog", "Current_State",
                    application.getUserBusinessNumber())
        }
    }

    override fun onBNumberClicked() {
        mixpanel.record("From_Business_Number", "UI", "Phone")
    }

    override fun onViewClicked(view: NumberEntryComp.NumberEntryViews) {
        when (view) {

            NumberEntryComp.NumberEntryViews.BACKSPACE_BUTTON -> {
                mixpanel.record("Backspace", "UI", "Phone")
            }

            // Clearing the entry re-enables every dialer key.
            NumberEntryComp.NumberEntryViews.CLEAR_BUTTON -> {
                dialer.setEnabledAll()
                mixpanel.record("Clear_Number", "UI", "Phone")
            }

            NumberEntryComp.NumberEntryViews.INPUT_NUMBER -> {
                mixpanel.record("Number_Input", "UI", "Phone")
            }

            NumberEntryComp.NumberEntryViews.SELECT_COUNTRY -> {
                mixpanel.record("Country_Code", "UI", "Phone")
                // Hide the keyboard shortly after the country selector opens
                Handler().postDelayed({ MightyCallUtils.hideKeyboard(activity) }, 200L)
            }
            else -> {
            }
        }
    }

    /**
     * Handles the in-call control buttons. HOLD, MUTE and the speaker buttons go straight to
     * sipManager; after HOLD the line status is set to the resting INCOMING or OUTGOING value, and
     * the HOLD_LINE view comes later from onMainCallOnHold. CONFERENCE, ADD_CALL and TRANSFER
     * either act on an existing consult call or open ContactsActivity with request code 99 to pick
     * a number.
     */
    override fun onButtonClicked(button: TUIButtons, state: Boolean) {
        // This local value shadows the fragment's activity property; it is the host cast to
        // MainActivity and is used for the slide animation.
        val activity = activity as MainActivity?

        val map = HashMap<String, String?>()
        map.put("Category", "UI")
        map.put("Screen", "Phone")
        map.put("Call_Duration", callDuration)

        when (button) {
            TUIButtons.HOLD -> {

                if (state) {
                    sipManager.sendHoldCommand()
                } else {
                    sipManager.sendUnHoldCommand()
                }

                if (isIncoming) {
                    partiesFirstLine.setCallStatus(PartiesComponent.CallStatus.INCOMING)
                } else {
                    partiesFirstLine.setCallStatus(PartiesComponent.CallStatus.OUTGOING)
                }

                mixpanel.record("Hold", map)
            }

            TUIButtons.MUTE -> {

                sipManager.setMuteOn(state)
                mixpanel.record("Mute", map)
            }

            TUIButtons.SPEAKER -> {

                isSpeakerOn = state
                // isDialpadAction is set before every setSpeaker or setBluetooth call made from
                // these buttons.
                sipManager.isDialpadAction = true
                sipManager.setSpeaker(state)

                mixpanel.record("Speaker", map)
            }

            TUIButtons.CHANNELS_SPEAKER -> {

                isSpeakerOn = state
                sipManager.isDialpadAction = true
                sipManager.setSpeaker(state)

                mixpanel.record("Speaker", map)
            }

            TUIButtons.CHANNELS_BLUETOOTH -> {
                map.put("Current_State", "Off")
                mixpanel.record("Bluetooth", map)
                sipManager.isDialpadAction = true
                sipManager.setBluetooth(state)
            }

            TUIButtons.CONFERENCE -> {
                mixpanel.record("Conference", "UI", "Phone", "Call_Duration", callDuration)
                // With a consult call already up, the two lines are merged and the screen shows
                // CONFERENCE_CALL. Otherwise the button works like ADD_CALL and opens the picker.
                if (isConsultCall) {
                    sipManager.sendMergeCallsCommand()
                    updateUIState(DialPadState.CONFERENCE_CALL)
                    partiesFirstLine.setCallStatus(PartiesComponent.CallStatus.OUTGOING)
                } else {

                    if (!isConsult) {
                        isConsult = true
                    }

                    val intent = Intent(activity, ContactsActivity::class.java)
                    if (partiesMap != null)
                        if (partiesMap!!.keys.size > 0)
                            // Existing party keys are passed as "PARTIES" only when there is at
                            // least one. The picker is started with FLAG_ACTIVITY_PREVIOUS_IS_TOP
                            // and request code 99.
                            intent.putStringArrayListExtra("PARTIES", ArrayList(partiesMap!!.keys))
                    intent.putExtra("FROM_CALL_CONSULT", true)
                    intent.flags = Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP
                    startActivityForResult(intent, 99)
                    activity!!.overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left)
                }
            }

            TUIButtons.ADD_CALL -> {
                mixpanel.record("Add_Call", "UI", "Phone", "Call_Duration", callDuration)
                if (!isConsult) {
                    isConsult = true
                }

                val intent = Intent(activity, ContactsActivity::class.java)
                intent.putExtra("FROM_CALL_CONSULT", true)

                if (partiesMap != null)
                    if (partiesMap!!.keys.size > 0)
                        intent.putStringArrayListExtra("PARTIES", ArrayList(partiesMap!!.keys))

                intent.flags = Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP
                startActivityForResult(intent, 99)
                activity!!.overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left)
            }

            TUIButtons.TRANSFER -> {

                // During a consult call with fewer than two known parties, hangUp is called with
                // isTransfer set; otherwise the picker opens for a transfer target. The
                // Transfer_Call event is recorded on both paths.
                if (isConsultCall && partiesMap!!.size < 2) {

                    isTransfer = true
                    sipManager.hangUp()
                } else {

                    if (!isTransfer) {
                        isTransfer = true
                    }

                    val intent = Intent(activity, ContactsActivity::class.java)
                    intent.putExtra("FROM_CALL_TRANSFER", true)

                    if (partiesMap != null)
                        if (partiesMap!!.keys.size > 0)
                            intent.putStringArrayListExtra("PARTIES", ArrayList(partiesMap!!.keys))

                    intent.flags = Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP
                    startActivityForResult(intent, 99)
                    activity!!.overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left)
                }

                mixpanel.record("Transfer_Call", "UI", "Phone", "Call_Duration", callDuration)
            }
            // EXTENSION first switches the entry to extension mode, then the state change shows
            // the dial pad.
            TUIButtons.EXTENSION -> {
                numberEntry.setExtension()
                updateUIState(DialPadState.EXTENSION)
            }
            else -> TODO()
        }
    }

    /**
     * Fragment manager that the components use to show their dialogs.
     */
    override fun getFManager(): FragmentManager {
        return (activity!! as AppCompatActivity).supportFragmentManager
    }

    private fun showFeedbackDialog() {
        val activity = activity!!
        FeedbackDialog.addDialog(activity as Activity, this)
    }

    /**
     * Returns without showing a dialog when the user has no business numbers.
     */
    private fun showCallMethodDialog() {
        val user = application.user
        val option = application.userDialingOption
        if (user.bNumbers == null || user.bNumbers!!.size < 1) {
            return
        }
        val activity = activity!!
        CallMethodDialog.addDialog(activity as Activity, option, this)
    }

    private fun showMixMethodDialog(userPhoneNumber: String) {
        val activity = activity!!
        MixMethodDialog.addDialog(activity as Activity, userPhoneNumber, this)
    }

    /**
     * The subject carries the user's full name, the app version, the device, the OS, the
     * application's diagnostic string and the UTC report time. On success a progress dialog stays
     * up until the HTTP reply; a successful send turns off future feedback prompts, and both reply
     * paths dismiss the dialog. A declined dialog only records Not_Now.
     */
    override fun onFeedbackDialogResult(success: Boolean, message: String?, audioProblemList: ArrayList<String>?, audioProblemsDescription: String?) {
        val user = application.user
        val versionName = MightyCallUtils.getVersionName(activity)
        val androidVersion = MightyCallUtils.getAndroidVersion()
        val deviceName = MightyCallUtils.deviceName
        val time = MightyCallUtils.getTime("UTC")

        val subject = "user name: " + user.fullName +
                "\napp version: " + versionName +
                "\ndevice: " + deviceName +
                "\nOS: " + androidVersion + "\n\n" + application.diagInfoString +
                "\n\nDateTime of report: " + time

        val props = HashMap<String, String>()
        props["Category"] = "UI"
        props["Screen"] = "Phone_Dialog_Call_Feedback"

        if (success) {
            showProgressDialog(getString(R.string.sms_sending), false)
            val newMessage = "User message:======: \n" + message + "\n"

            MightyCallHttpApiV2.getInstance().sendFeedbackMessage(newMessage, subject, Response.Listener<Result> { result ->
                val prefEditor = PreferenceManager.getDefaultSharedPreferences(activity).edit()
                Preferences.setShouldShowFeedbackDialog(prefEditor, false)
                dismissProgressDialog()
                Toast.makeText(activity, getString(R.string.dialpad_feedback_dialog_message_about_successful_sending), Toast.LENGTH_SHORT).show()

                props["Audio_Problem"] = audioProblemList.toString()
                props["Other_Audio_Problem"] = audioProblemsDescription!!

                mixpanel.record("Send", props)
            }, object : Response.ErrorListener {
                override fun onErrorResponse(error: VolleyError) {

                    // A missing connection gets the plain offline crouton; any other error goes to
                    // the generic network error display.
                    if (error is NoConnectionError) {
                        MightyCallUtils.showCrouton(activity, getString(R.string.no_internet_connection_message))
                    } else {
                        MightyCallUtils.showNetworkError(activity, error)
                    }
                    dismissProgressDialog()
                }
            })
        } else {
            mixpanel.record("Not_Now", props)
        }
    }

    override fun onFeedbackDialogShowed(status: Boolean) {
        if (status) {
            val map = HashMap<String, String>()
            map.put("Category", "UI")
            map.put("Screen", "Phone_Dialog_Call_Feedback")
            mixpanel.record("Page_View", map)
        }
    }

    /**
     * Stores the chosen method as "1" for CELLULAR, "2" for IP or "0" for MIXED, and invalidates
     * the menu so the call method icon is redrawn. Current_State gets the label, such as
     * "Cellular", while Previous_State gets the raw stored code, such as "2".
     */
    override fun onCallMethodDialogCallMethodSelected(callMethod: CallMethodDialog.CallMethods) {
        val user: User? = application.user_2
        val previousState: String? = application.userDialingOption
        val bNumbers = application.user_2.bNumbersWithLabels
        val dimension = HashMap<String, String>()
        dimension["Category"] = "UI"
        dimension["Screen"] = "Phone_Dialog"
        when (callMethod) {
            CallMethodDialog.CallMethods.CELLULAR -> {
                application!!.storeUserDialOption("1")
                activity!!.invalidateOptionsMenu()
                // For cellular calls the business number list is replaced by the user's own
                // formatted phone number as its only entry, shown with the SIM call type.
                val inString = MightyCallUtils.formatPhoneNumber(application!!.getUserPhoneNumber())
                val bNumbers2 = HashMap<String, String>()
                bNumbers2[inString] = ""
                bNumberComp.setCallType(CallType.SIM)
                bNumberComp.setBNumbers(bNumbers2)
                dimension["Current_State"] = getCurrentStateCall("1")
                dimension["Previous_State"] = previousState!!
                mixpanel.record("Calling_Method_Change", dimension)
            }
            CallMethodDialog.CallMethods.IP -> {
                application!!.storeUserDialOption("2")
                activity!!.invalidateOptionsMenu()
                bNumberComp.setCallType(CallType.OUTGOING)
                bNumberComp.setBNumbers(bNumbers)
                bNumberComp.setBNumber(application!!.getUserBusinessNumber())
                dimension["Current_State"] = getCurrentStateCall("2")
                dimension["Previous_State"] = previousState!!
                mixpanel.record("Calling_Method_Change", dimension)
            }
            CallMethodDialog.CallMethods.MIXED -> {
                application!!.storeUserDialOption("0")
                activity!!.invalidateOptionsMenu()
                bNumberComp.setCallType(CallType.OUTGOING)
                bNumberComp.setBNumbers(bNumbers)
                bNumberComp.setBNumber(application!!.getUserBusinessNumber())
                dimension["Current_State"] = getCurrentStateCall("0")
                dimension["Previous_State"] = previousState!!
                mixpanel.record("Calling_Method_Change", dimension)
                val dimmension2 = HashMap<String, String>()
                dimmension2["Category"] = "UI"
                dimmension2["Screen"] = "Phone_Dialog_Mixed_Method"
                // The mixed-method explanation appears only while its preference allows it. The
                // phone number it shows falls back to the user's FNumber, then to "".
                if (Preferences.getShouldShowDialogAboutMixMethod(prefs)) {
                    var userPhoneNumber = application!!.getUserPhoneNumber()
                    if (userPhoneNumber == null || userPhoneNumber.length == 0) {
                        userPhoneNumber = if (user!!.getFNumber() != null) user!!.getFNumber() else ""
                    }
                    showMixMethodDialog(userPhoneNumber!!)
                }
            }
        }
    }

    /**
     * Maps a dialing option code to its analytics label: "0" to "Mixed", "1" to "Cellular", and
     * anything else, null included, to "IP". With a null argument the stored option is used.
     */
    private fun getCurrentStateCall(option: String? = null): String {
        val currentOption: String? = option ?: application.userDialingOption
        when (currentOption) {
            "0" -> return "Mixed"
            "1" -> return "Cellular"
            else -> return "IP"
        }
    }

    private val currentStateCall: String
        get() = getCurrentStateCall(null)

    override fun onCallMethodDialogCancel() {
        mixpanel.record("Calling_Method_Cancel", "UI", "Phone_Dialog", "Current_State", currentStateCall)
    }

    /**
     * This callback is used by [OnMixMethodDialogListener]
     * Called when the don't show again checkbox is checked or unckecked.
     */
    override fun onMixMethodDialogChecked(status: Boolean) {
        // A checked box means do not show again, so the stored preference is the opposite of the
        // box state.
        if (status)
            Preferences.setShouldShowDialogAboutMixMethod(prefs.edit(), false)
        else
            Preferences.setShouldShowDialogAboutMixMethod(prefs.edit(), true)

        val dimension = HashMap<String, String>()
        dimension["Category"] = "UI"
        dimension["Screen"] = "Phone_Dialog_Mixed_Method"
        // Current_Phone is added only when the user has a phone number.
        val phone = application!!.getUserPhoneNumber()
        if (phone != null) {
            dimension["Current_Phone"] = phone!!
        }
        mixpanel.record("Don't_Show_Again", dimension)
    }

    /**
     * This callback is used by [OnMixMethodDialogListener]
     * Called when the mixed method dialog was showed up to the user.
     */
    override fun onMixMethodDialogShowed(status: Boolean) {
        val dimension = HashMap<String, String>()
        dimension["Category"] = "UI"
        dimension["Screen"] = "Phone_Dialog_Mixed_Method"
        if (status) {
            val phone = application!!.getUserPhoneNumber()
            if (phone != null) {
                dimension["Current_Phone"] = phone!!
            }
            mixpanel.record("Page_View", dimension)
        }
    }

    /**
     * This callback is used by [OnMixMethodDialogListener]
     * Called when any button (positive or negative) of the dialog was clicked.
     *
     * @param button The button clicked
     */
    override fun onMixMethodDialogButtonsClicked(button: MixMethodDialog.DialogButtons) {

        val dimension = HashMap<String, String>()
        dimension["Category"] = "UI"
        dimension["Screen"] = "Phone_Dialog_Mixed_Method"
        when (button) {
            MixMethodDialog.DialogButtons.POSITIVE_BUTTON -> {
                val phone = application!!.getUserPhoneNumber()
                if (phone != null) {
                    dimension["Current_Phone"] = phone!!
                }
                mixpanel.record("Change_Number", dimension)
                return
            }
            MixMethodDialog.DialogButtons.NEGATIVE_BUTTON -> {
                val phone = application!!.getUserPhoneNumber()
                if (phone != null) {
                    dimension["Current_Phone"] = phone!!
                }
                // Reads the preference after any checkbox change, so "Yes" means the user asked
                // not to see the dialog again.
                dimension["Don't_Show_Again"] = if (Preferences.getShouldShowDialogAboutMixMethod(prefs)) "No" else "Yes"
                mixpanel.record("OK", dimension)
            }
        }
    }

    /**
     * Called when any button (positive or negative) of the change phone number dialog was clicked.
     *
     * @param button The button clicked
     * @param number The phone number entered in the dialog
     */
    override fun onChangePhoneNumberDialogButtonsClicked(button: MixMethodDialog.DialogButtons, number: String) {
        when (button) {
            MixMethodDialog.DialogButtons.POSITIVE_BUTTON -> {
                // Only a number that passes checkPhoneNumber against the current phone is kept. It
                // is written in stripped form both to the in-memory user and to storage.
                if (MightyCallUtils.checkPhoneNumber(activity, MightyCallUtils.stripPhoneNumber(number),
                                MightyCallApplication.getInstance().userPhoneNumber)) {
                    MightyCallApplication.getInstance().user_2.phoneNumber = MightyCallUtils.stripPhoneNumber(number)
                    MightyCallApplication.getInstance().storeUserPhoneNumber(MightyCallUtils.stripPhoneNumber(number))
                }
            }
            MixMethodDialog.DialogButtons.NEGATIVE_BUTTON -> throw NotImplementedError()
            else -> {
            }
        }
    }

    /**
     * Without call permission, the method starts the request and returns without answering.
     * Otherwise ringing stops first, then killCallIfAnyIncoming runs, then the SIP session is
     * answered.
     */
    fun acceptCall() {
        if (!checkCallPermissionsAndRequest())
            return
        MightyCallApplication.getInstance().stopRing()
        application.killCallIfAnyIncoming(activity)
        sipManager.answerSessionCall()
    }

    /**
     * Returns true only when the permission is already granted. Otherwise it starts a request,
     * shown after a rationale dialog when the system asks for one, and returns false at once
     * without waiting for the answer.
     */
    private fun checkCallPermissionsAndRequest(): Boolean {
        if (PermissionsManager.getPermissionStatus(context!!, PermissionsManager.Permissions.CALLS)) {
            return true
        } else if (PermissionsManager.shouldShowRequestPermissionRationale(activity!!, PermissionsManager.Permissions.CALLS)) {
            val builder = AlertDialog.Builder(activity!!)
            builder.setTitle(R.string.permissions_request_title)
            builder.setPositiveButton(android.R.string.ok, null)
            builder.setMessage(R.string.calls_permissions_request)
            builder.setOnDismissListener { dialogInterface -> PermissionsManager.requestPermission(activity!!, PermissionsManager.Permissions.CALLS, PermissionsManager.Request.CALLS_REQUEST) }
            builder.show()
        } else {
            PermissionsManager.requestPermission(activity!!, PermissionsManager.Permissions.CALLS, PermissionsManager.Request.CALLS_REQUEST)
        }
        return false
    }

    /**
     * ready is set first, so an incoming call that is being retried can go ahead. SIP client
     * states 1 and 0 both reset the screen to DEFAULT; any other state leaves the current screen,
     * such as a running call, untouched.
     */
    override fun onResume() {
        Log.d("DialPad", "on Resume")
        mixpanel.record("Page_View", "UI", "Phone")
        ready = true
        if (sipManager.getSipClientState() == 1) {
            updateUIState(DialPadState.DEFAULT)
        } else if (sipManager.getSipClientState() == 0) {
            updateUIState(DialPadState.DEFAULT)
        }
        super.onResume()
    }

    override fun onStop() {
        ready = false
        super.onStop()
    }

    /**
     * retainInstance keeps this object across configuration changes, so instance fields survive a
     * rotation. setHasOptionsMenu makes the menu callbacks run.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        retainInstance = true
        setHasOptionsMenu(true)
    }

    /**
     * Each time a view is created, this instance registers itself as the SIP manager's listener.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        (activity!!.application as MightyCallApplication).sipManager.setListener(this)
    }

    /**
     * Returns false when the number is rejected, and true once a dial, transfer or consult command
     * has been issued or handed off. Checks run in order: length, emergency number, short internal
     * numbers, then parsing and international rules for longer numbers. Then one of three modes
     * runs: transfer, a normal call by dialing option, or a consult call on a second line.
     */
    private fun performCall(phoneNumber: String?): Boolean {
        // Anything shorter than 2 characters is rejected with the incorrect-number message.
        if (phoneNumber == null || phoneNumber.length < 2) {
            MightyCallUtils.showCrouton(activity, getString(R.string.dialed_phone_incorrect_message), 0)
            return false
        }

        // Without an activity nothing is dialed, yet true is returned.
        if (activity == null) return true

        val userDialingOption = application.userDialingOption
        val profile = application.user_2
        var bizUser: User? = null
        val subscriptionInfo: SubscriptionInfo?
        val bizUserPhoneNumber: String? = application.userBusinessNumber

        // Emergency numbers never go through SIP: the system dialer opens prefilled with tel:911,
        // and the user confirms the call there.
        if ("911" == phoneNumber || "+1911" == phoneNumber) {
            val intent = Intent(Intent.ACTION_DIAL)
            intent.setData(Uri.parse("tel:911"))
            startActivity(intent)
            return true
        }

        val properties = HashMap<String, String>()
        properties["Category"] = "UI"
        properties["Screen"] = "Phone"
        properties["Current_State"] = getCurrentStateCall()

        // Numbers of up to 3 characters must belong to a known internal user. Unknown numbers and
        // the user's own number are rejected.
        if (phoneNumber.length <= 3) {
            bizUser = application.getUsers().findUserByPhone(phoneNumber)
            if (bizUser == null) {
                MightyCallUtils.showCrouton(activity, getString(R.string.dialed_phone_incorrect_message), 0)

                return false
            } else if (bizUser.login.equals(profile.login, true)) {
                MightyCallUtils.showCrouton(activity, getString(R.string.cant_dial_yourself_error), 0)

                properties["Error_Text"] = getString(R.string.cant_dial_yourself_error)
                mixpanel.record("Start_Call_Error", properties)

                return false
            }
        }

        val phoneUtil = MightyCallUtils.getPhoneUtil()

        val phoneCode = phoneUtil.getCountryCodeForRegion(numberEntry.getRegion())

        var countrycode = 0
        var regionCode: String? = null
        var numberToDial: String

        // Only numbers longer than 3 digits are parsed
        if (phoneNumber.length > 3) {

            // Only all-numeric strings are parsed with libphonenumber against the entry's region.
            // A non-numeric string is taken as it is and counts as accepted.
            if (MightyCallUtils.isNumeric(phoneNumber)) {
                try {
                    val tempPhone = phoneNumber
                    val pNumberTest = phoneUtil.parse(tempPhone, numberEntry.getRegion())
                    var isValidPhone = phoneUtil.isValidNumber(pNumberTest)

                    //Test if the number is not from 000 or similar
                    val start0000 = phoneNumber.indexOf("0000000000", 0, false)
                    // A run of ten zeros overrides the validity result. If every character from
                    // the start of the run to the end is '0', the number counts as valid; any
                    // other digit after the run's start makes it invalid. For example, provided
                    // parsing succeeds, "10000000000" is accepted and "100000000005" is rejected.
                    if (start0000 != -1) {
                        var i = start0000
                        val length = phoneNumber.length
                        while (i < length) {
                            if (phoneNumber[i] == '0') {
                                isValidPhone = true
                            } else {
                                isValidPhone = false
                                break
                            }
                            i++
                        }
                    }

                    if (!isValidPhone) {
                        regionCode = null
                    } else {
                        //If try is success then the number is valid
                        countrycode = pNumberTest.countryCode

                        try {
                            // regionCode receives the international format and serves only as a
                            // marker that parsing and formatting worked; a parse failure sets it
                            // to null.
                            regionCode = phoneUtil.format(
                                    phoneUtil.parse(phoneNumber, numberEntry.getRegion()),
                                    PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL)
                        } catch (e1: NumberParseException) {
                            regionCode = null
                        }

                    }
                } catch (e: NumberParseException) {
                    //If parsing fails then the number is invalid
                    regionCode = null
                    countrycode = 0
                }

            } else {
                //If the number has not numeric anything on it, then was SMTH like AAA
                regionCode = phoneNumber
            }

            // A null regionCode means the number failed these checks. "99999" is let through
            // anyway and also skips the international check below.
            if (regionCode == null && !"99999".equals(phoneNumber, ignoreCase = true)) {
                MightyCallUtils.showCrouton(activity, getString(R.string.dialed_phone_incorrect_message), 0)
                return false
            } else {
                //The 99999 number skips the international check
                if (!"99999".equals(phoneNumber, ignoreCase = true)) {
                    //International calls are rejected unless the profile allows them
                    if (!profile.isIntCallsAllowed && countrycode != profile.countrycode) {
                        // When the profile forbids international calls and the parsed country code
                        // differs from the profile's, callOnError shows the message and offers a
                        // direct call through MightyCallUtils.call instead.
                        val msg = getString(R.string.activity_details_call_int_error_message)
                        callOnError(phoneNumber, msg)

                        properties["Error_Text"] = getString(R.string.activity_details_call_int_error_message)
                        mixpanel.record("Start_Call_Error", properties)

                        return false
                    }
                }

                numberToDial = MightyCallUtils.stripPhoneNumber(phoneNumber)

                // A number shorter than the business number gets a leading part of the business
                // number when appendCityCode is set. For example, business number "+12065550100"
                // (12 characters) and dialed "5550123" (7 characters) take the first 5 characters,
                // "+1206", giving "+12065550123".
                if (phoneNumber.length < bizUserPhoneNumber!!.length) {
                    val addLeadingCityCode = application.appendCityCode
                    if (addLeadingCityCode) {
                        numberToDial = bizUserPhoneNumber.substring(0, bizUserPhoneNumber.length - phoneNumber.length) + phoneNumber
                    }
                }
            }
        } else {
            numberToDial = phoneNumber
        }

        // For internal users the dialed extension itself is the display name; other numbers use
        // the device contact name.
        var contactName: String = phoneNumber
        if (bizUser == null) {
            contactName = MightyCallUtils.getContactDisplayNameByNumber(context, phoneNumber).name
        }

        partiesFirstLine.setMainCaller(
                contactName,
                phoneNumber,
                MightyCallUtils.getContactAvatar(context, phoneNumber)
        )

        // Transfer mode refuses a target that is already in the call, matched by user GUID for
        // internal users and by the raw number otherwise. It then sends the raw number, not
        // numberToDial.
        if (isTransfer) {  // Transfer call mode
            if (bizUser != null) {
                if (partiesMap != null) {
                    if (partiesMap!!.size > 0) {
                        if (partiesMap!!.keys.contains(bizUser.userGuid)) {
                            MightyCallUtils.showCrouton(activity, getString(R.string.contact_already_added), 0)
                            return false
                        }
                    }
                }
            } else {
                if (partiesMap != null) {
                    if (partiesMap!!.size > 0) {
                        if (partiesMap!!.keys.contains(phoneNumber)) {
                            MightyCallUtils.showCrouton(activity, getString(R.string.contact_already_added), 0)
                            return false
                        }
                    }
                }
            }

            sipManager.sendTrasferCommandWithNumber(phoneNumber)

        } else {  // Normal call mode
            // Normal calls require business numbers and a subscription. A subscription info object
            // that reports no subscription rejects the call.
            if (!isConsult) {
                if (profile.doesUserHaveBNumbers()) {
                    subscriptionInfo = application.subscriptionInfo
                    if (subscriptionInfo != null && !subscriptionInfo.isThereSubscriptionInfo) {
                        MightyCallUtils.showCrouton(activity, getString(R.string.activity_details_call_disabled_error_message))
                        properties["Error_Text"] = getString(R.string.activity_details_call_disabled_error_message)
                        mixpanel.record("Start_Call_Error", properties)
                        return false
                    }

                    // Option "2" dials over SIP, with the entered text as the second argument. If
                    // SIP is not logged in, a login is requested and the call is retried once
                    // after 7000 ms; if the login still has not finished by then, only an error
                    // event is recorded.
                    if (userDialingOption.equals("2", ignoreCase = true)) {
                        if (sipManager.isSIPLogined) {
                            if (bizUser != null) {
                                sipManager.callToNumber(bizUser.extention, numberEntry.getNumberEntered())
                                numberToDial = bizUser.extention
                            } else {
                                sipManager.callToNumber(numberToDial, numberEntry.getNumberEntered())
                            }
                            // dialedPhone records what was dialed, so the start button can put it
                            // back in the entry for a redial.
                            dialedPhone = numberToDial
                        } else {
                            sipManager.requestLogin()
                            showProgressDialog(getString(R.string.activity_details_preparing_call), false)
                            val finalUser = bizUser
                            val finalPhone = numberToDial
                            // Retry the SIP call once the login had time to complete
                            Handler().postDelayed({
                                if (sipManager.isSIPLogined) {
                                    if (finalUser != null) {
                                        sipManager.callToNumber(finalUser.extention, numberEntry.getNumberEntered())
                                        dialedPhone = finalUser.extention
                                    } else {
                                        sipManager.callToNumber(finalPhone, numberEntry.getNumberEntered())
                                        dialedPhone = finalPhone
                                    }
                                } else {
                                    mixpanel.record("Start_Call_Error", properties)
                                }
                            }, 7000)
                        }
                        return true
                    } else if (userDialingOption.equals("0", ignoreCase = true)) {
                        // Option "0": an internal number of 2 or 3 digits calls that user's first
                        // phone through the device; every other number goes through
                        // callViaBizNumber.
                        if (bizUser != null && (numberToDial.length == 3 || numberToDial.length == 2)) {
                            MightyCallUtils.call(activity, bizUser.phones[0])
                            numberToDial = bizUser.phones[0]
                        } else {
                            val userPhoneNumber = application.userPhoneNumber
                            callViaBizNumber(numberToDial, userPhoneNumber!!, bizUserPhoneNumber!!)
                        }
                        dialedPhone = numberToDial
                        return true
                    } else {
                        //Any other dialing option calls directly
                        if (bizUser != null && (numberToDial.length == 3 || numberToDial.length == 2)) {
                            // As in the mixed branch, a short internal number is replaced by the
                            // user's first phone before the device call.
                            MightyCallUtils.call(activity, bizUser.phones[0])
                            numberToDial = bizUser.phones[0]
                        } else {
                            MightyCallUtils.call(activity, numberToDial)
                        }

                        dialedPhone = numberToDial
                        return true
                    }

                } else {
                    MightyCallUtils.showCrouton(activity, getString(R.string.activity_details_call_disabled_error_message))
                    properties["Error_Text"] = getString(R.string.activity_details_call_disabled_error_message)
                    mixpanel.record("Start_Call_Error", properties)
                    return false
                }
            } else {
                // Consult mode runs the same duplicate check as transfer and shows the target on
                // the second line. isConsult is cleared before the dial command is sent, so the
                // next performCall is a normal call again.
                var displayName: String

                if (bizUser != null) {

                    // Check check we already added this contact for call...
                    if (partiesMap != null) {
                        if (partiesMap!!.size > 0) {
                            if (partiesMap!!.keys.contains(bizUser.userGuid)) {
                                MightyCallUtils.showCrouton(activity, getString(R.string.contact_already_added), 0)
                                return false
                            }
                        }
                    }

                    displayName = bizUser.fullName
                } else {
                    // Check check we already added this contact for call...
                    if (partiesMap != null) {
                        if (partiesMap!!.size > 0) {
                            if (partiesMap!!.keys.contains(phoneNumber)) {
                                MightyCallUtils.showCrouton(activity, getString(R.string.contact_already_added), 0)
                                return false
                            }
                        }
                    }

                    displayName = contactName
                }

                val participant = Participant()
                participant.name = displayName
                participant.phone = MightyCallUtils.formatPhoneNumber(phoneNumber)
                participant.avatar = MightyCallUtils.getContactAvatar(context, phoneNumber)

                val parties = ArrayList<Participant>()
                parties.add(participant)

                partiesSecondLine.setParties(parties)

                isConsult = false

                sipManager.sendDialConsultantCommandWithNumber(phoneNumber)
            }
        }

        return true
    }

    /**
     * Numbers of 5 characters or fewer are ignored without any message. The server request names
     * the user's phone and the target, and only when it succeeds does the device dial bNumber.
     */
    private fun callViaBizNumber(finalPhoneMarket: String, profileFnumber: String, bNumber: String) {
        if (finalPhoneMarket.length > 5) {
            MightyCallHttpApiV2.getInstance().requestCall(
                profileFnumber,
                finalPhoneMarket,
                object : Response.Listener<Result> {
                    override fun onResponse(result: Result?) {
                        /* Kick off a direct call to the business number*/
                        MightyCallUtils.call(activity, bNumber)
                    }
                },
                object : Response.ErrorListener {
                    override fun onErrorResponse(e: VolleyError) {
                        val map: MutableMap<String, String> = HashMap()

                        map["Category"] = "UI"
                        map["Screen"] = "Phone"
                        map["Current_State"] = getCurrentStateCall()

                        // Errors are told apart by the message ending in "404", "433" or "503".
                        // Each case shows its own text through callOnError and records that text;
                        // anything else gets the generic call error.
                        if (e is NoConnectionError) {
                            callOnError(
                                finalPhoneMarket,
                                getString(R.string.activity_details_call_network_error_message)
                            )
                            map["Error_Text"] =
                                getString(R.string.activity_details_call_network_error_message)
                        } else if (e.message != null && e.message!!
                                .endsWith("404", false)
                        ) {
                            callOnError(
                                finalPhoneMarket,
                                getString(R.string.activity_details_call_disabled_error_message)
                            )
                            map["Error_Text"] =
                                getString(R.string.activity_details_call_disabled_error_message)
                        } else if (e.message != null && e.message!!
                                .endsWith("433", false)
                        ) {
                            callOnError(
                                finalPhoneMarket,
                                getString(R.string.activity_details_call_int_error_message)
                            )
                            map["Error_Text"] =
                                getString(R.string.activity_details_call_int_error_message)
                        } else if (e.message != null && e.message!!
                                .endsWith("503", false)
                        ) {
                            callOnError(
                                finalPhoneMarket,
                                getString(R.string.activity_details_call_int_disabled_error_message)
                            )
                            map["Error_Text"] =
                                getString(R.string.activity_details_call_int_disabled_error_message)
                        } else {
                            callOnError(
                                finalPhoneMarket,
                                getString(R.string.activity_details_call_error_message)
                            )
                            map["Error_Text"] =
                                getString(R.string.activity_details_call_error_message)
                        }

                        mixpanel.record("Start_Call_Error", map)
                    }
                })
        }
    }

    /**
     * Shows the error message with a cancel button and a call button. The call button dials the
     * given number through MightyCallUtils.call.
     */
    private fun callOnError(phoneNumber: String, message: String) {
        val builder = android.app.AlertDialog.Builder(activity)
        builder.setMessage(message)
        builder.setNegativeButton(
            getString(R.string.activity_details_cancel),
            DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() }
        )
        builder.setPositiveButton(
            getString(R.string.activity_details_call_btn),
            object : DialogInterface.OnClickListener {
                override fun onClick(di: DialogInterface, i: Int) {
                    di.dismiss()
                    MightyCallUtils.call(activity, phoneNumber)
                }
            })
        builder.create().show()
    }

    /**
     * SIPManagerListener
     */


    override fun onCallTrying() {
        // The state is set first because CALL_TRYING calls tui.resetToDefault, so the button
        // settings below must come after it or they would be wiped.
        updateUIState(DialPadState.CALL_TRYING)
        isMute = false
        isSpeakerOn = false
        isIncoming = false
        isCallingNow = true

        bNumberComp.setCallType(CallType.OUTGOING)

        // Init UI components
        partiesFirstLine.setCallStatus(PartiesComponent.CallStatus.OUTGOING)

        // While the call is being set up, only MUTE and SPEAKER are usable; ADD_CALL is visible
        // but disabled.
        tui.setButtonVisibility(TUIButtons.CONFERENCE, false)
        tui.setButtonVisibility(TUIButtons.ADD_CALL, true)
        tui.setButtonEnabled(TUIButtons.MUTE, true)
        tui.setButtonEnabled(TUIButtons.SPEAKER, true)
        tui.setButtonEnabled(TUIButtons.HOLD, false)
        tui.setButtonEnabled(TUIButtons.EXTENSION, false)
        tui.setButtonEnabled(TUIButtons.TRANSFER, false)
        tui.setButtonEnabled(TUIButtons.ADD_CALL, false)

        val contactDisplayName = MightyCallUtils.getContactDisplayNameByNumber(
            context,
            numberEntry.getNumberEntered()
        )
        val user = application.users.findUserByPhone(numberEntry.getNumberEntered())

        // Display priority for the caller: a device contact, then an internal user found by phone
        // (shown with their extension), then the bare entered number.
        if (contactDisplayName.isContact) {
            partiesFirstLine.setMainCaller(
                contactDisplayName.name,
                contactDisplayName.phone,
                MightyCallUtils.getContactAvatar(
                    context,
                    contactDisplayName.phone
                )
            )
        } else if (user != null) {
            partiesFirstLine.setMainCaller(user.fullName, user.extention, null)
        } else {
            partiesFirstLine.setMainCaller("", contactDisplayName.phone, null)
        }

        // The timer starts now, but callStartTime is still null, so each tick asks sipManager for
        // the connected time until it returns one.
        if (callTimer == null) {
            callTimer = Timer()
            callTimer!!.scheduleAtFixedRate(object : TimerTask() {
                override fun run() {
                    updateTime()
                }
            }, 0, 1000)
        }

    }

    /**
     * Replaces partiesMap with an empty map, keeps the screen on and starts the timer if none is
     * running, then shows IN_CALL.
     */
    override fun onIncomingCallAnswered(phone: String) {
        partiesMap = HashMap()

        mainActivity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        tui.setButtonEnabled(TUIButtons.EXTENSION, true)
        // Start timer
        if (callTimer == null) {
            callTimer = Timer()
            callTimer!!.scheduleAtFixedRate(object : TimerTask() {
                override fun run() {
                    updateTime()
                }
            }, 0, 1000)
        }
        updateUIState(DialPadState.IN_CALL)
        mixpanel.record(
            "Page_View", "UI", "Phone_Call", "Current_State",
            "Incoming_Call_Conversation"
        )

    }

    override fun onIncomingCall(phone: String, bNumber: String) {


        // A second incoming call that arrives while already in a call is ignored here.
        if (dialPadState == DialPadState.IN_CALL) {
            return
        }

        // The dial pad is brought forward only while the app is in the foreground; the menu is
        // hidden either way.
        if (!application.isAppInBackground) {
            Router.getInstance().setFragment(Router.MCFragments.DIALPAD)
        }


        Router.getInstance().setMenuVisibility(false)

        //Not ready yet: while the SIP client is in state 2,
        //retry handling the incoming call after 300 ms
        if (!ready) {
            if (sipManager.sipClientState == 2) {
                Handler().postDelayed({ onIncomingCall(phone, bNumber) }, 300)
            }
            // In any other SIP client state, the call is dropped from this handler without a
            // retry.
            return
        }

        // onCallTrying runs first for its timer and flag resets, then INCOMING_CALL replaces its
        // screen. isIncoming must be set afterwards, because onCallTrying clears it.
        onCallTrying()
        updateUIState(DialPadState.INCOMING_CALL)

        isIncoming = true

        //set main caller data
        partiesFirstLine.setCallStatus(PartiesComponent.CallStatus.INCOMING)

        // Caller display has three cases. An internal call shows only the number, a widget call
        // shows the widget name, and any other call shows the business number plus an internal
        // user or a contact.
        val internalMain = application.sipManager.callType != null && application.sipManager.callType.equals("internal", ignoreCase = true)
        if (internalMain) {
            partiesFirstLine.setMainCaller("", phone, null)
            bNumberComp.setCallType(CallType.INTERNAL)
        } else {
            if (application.sipManager.widgetName != null) {
                bNumberComp.setCallType(CallType.WIDGET)
                bNumberComp.setBNumber(bNumber)
                partiesFirstLine.setMainCaller(application.sipManager.widgetName, "", null)
                if (application.sipManager.widgetType.equals("cbk", ignoreCase = true) ||
                    application.sipManager.widgetType.equals("rout", ignoreCase = true) ||
                    application.sipManager.widgetType.equals("cc", ignoreCase = true)
                ) {
                    // no extra handling for these widget types
                }
            } else {
                // The business number is shown only when it starts with "+" and is longer than 10
                // characters; "+12065550100", with 12 characters, qualifies.
                if (bNumber.isNotEmpty() && bNumber.startsWith("+") && bNumber.length > 10) {
                    bNumberComp.setBNumber(MightyCallUtils.formatPhoneNumber(bNumber, numberEntry.getRegion(), PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL))
                    bNumberComp.setCallType(CallType.INCOMING)
                }

                // The caller string is looked up as a user GUID.
                val user = if (application.users != null)
                    application.users.findUserByGuid(phone)
                else
                    null

                if (user != null) {
                    partiesFirstLine.setMainCaller(user.getFullName(), user.getExtention())
                } else {
                    var number = phone
                    val formatedNumber = MightyCallUtils.formatPhoneNumber(number)

                    // The formatted form replaces the raw number only when it is non-null and
                    // longer than the raw string.
                    if (formatedNumber != null && formatedNumber.length > number.length)
                    {
                        number = formatedNumber
                    }

                    val contact = MightyCallUtils.getContactDisplayNameByNumber(activity, number)
                    if (contact.name != null) {
                        partiesFirstLine.setMainCaller(contact.name, number, MightyCallUtils.getContactAvatar(context, number))
                    } else {
                        partiesFirstLine.setMainCaller("", number, MightyCallUtils.getContactAvatar(context, number))
                    }

                }
            }
        }

        // The start time is cleared so that the timer picks up the connected time once the call is
        // answered.
        callStartTime = null

        // All controls stay disabled while the phone rings. onIncomingCallAnswered turns EXTENSION
        // back on, and onControlEnabled turns on the rest.
        tui.setButtonEnabled(TUIButtons.HOLD, false)
        tui.setButtonEnabled(TUIButtons.TRANSFER, false)
        tui.setButtonEnabled(TUIButtons.ADD_CALL, false)
        tui.setButtonEnabled(TUIButtons.EXTENSION, false)
        tui.setButtonEnabled(TUIButtons.MUTE, false)
        tui.setButtonEnabled(TUIButtons.SPEAKER, false)

        mixpanel.record(
          "Page_View",
          "UI",
          "Phone_Call",
          "Current_State", "Incoming_Call_Ringing"
        )
    }

    /**
     * Marks the bluetooth channel button selected and the speaker off, then requests transient
     * exclusive audio focus on the voice call stream. The application object is passed as the
     * focus listener, so MightyCallApplication must implement OnAudioFocusChangeListener; the
     * result is only logged.
     */
    override fun onCallConnected() {
        Log.d("DialPad", "onCallConnected")
        if (activity == null)
            return

        activity!!.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        isSpeakerOn = false
        tui.setButtonSelected(TUIButtons.SPEAKER, false)
        tui.setButtonSelected(TUIButtons.CHANNELS_BLUETOOTH, true)

        val am = activity!!.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val result = am.requestAudioFocus(
          MightyCallApplication.getInstance() as AudioManager.OnAudioFocusChangeListener,
          AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE)
        Log.d("DialPad",
          "Audio request status = " + if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) "GRANTED" else "DENY")

        updateUIState(DialPadState.IN_CALL)
    }

    /**
     * The screen reset through onCallEnd runs 800 ms later, while the audio flags are cleared
     * right away.
     */
    override fun onCallFailed() {
        if (activity == null)
            return

        val stateAfterDelay: Runnable = object : Runnable {
            override fun run() {
                this@DialpadFragment2.onCallEnd()
            }
        }
        Handler().postDelayed(stateAfterDelay, 800)
        isMute = false
        isSpeakerOn = false
    }

    /**
     * Also called directly by onEndCallButtonClicked and by onCallFailed. The feedback sheet check
     * comes before updateUIState, which sets DEFAULT. The sheet needs a non-DEFAULT state, an
     * outgoing call and a duration above the configured seconds. For example, 60 configured
     * seconds gives 60000 ms, and callDuration "01:05" gives 65000 ms, so the sheet shows. A
     * repeated call finds DEFAULT and shows nothing.
     */
    override fun onCallEnd() {
        if (activity == null)
            return

        if (!activity!!.isFinishing) {
            val main = activity as MainActivity
            val callDurationMillis = TimeUnit.SECONDS.toMillis(ConfigurationManager.feedbackRequestCallDuration)
            val activeCallDurationMillis = MightyCallUtils.convertDateAndTimeToMilliseconds(callDuration, "mm:ss")

            if (DialPadState.DEFAULT != getDialPadState() && !isIncoming) {
                if (!sipManager.isIncomingCall() && activeCallDurationMillis > callDurationMillis) {
                    Router.getInstance().showBottomSheetDialog("Call", activity!!)
                }
            }

            updateUIState(DialPadState.DEFAULT)
            numberEntry.reset()
            isCallingNow = false
            isIncoming = false

            if (callTimer != null) {
                callTimer!!.cancel()
                callTimer = null
            }

            // finalizeCall clears the flags and parties one second later, and the menu is then
            // rebuilt so the feedback item comes back.
            Handler().postDelayed({
                                      finalizeCall()
                                      main.invalidateOptionsMenu()
                                  }, 1000)

            val am = activity!!.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            // After the call, the transient exclusive focus requested on connect is abandoned.
            val result = am.abandonAudioFocus(
              MightyCallApplication.getInstance() as AudioManager.OnAudioFocusChangeListener)
            Log.d("DialPad",
              "Audio request status = " + if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) "GRANTED" else "DENY")
        }
    }

    /**
     * Clears the consult, transfer and audio flags, the parties map and both start times.
     * Cancelling the timer again does nothing when onCallEnd has already done it.
     */
    private fun finalizeCall() {
        isConsult = false
        isConsultCall = false
        isConsultCallActive = false
        partiesMap!!.clear()

        if (callTimer != null) {
            callTimer!!.cancel()
            callTimer = null
        }

        callStartTime = null
        consultCallStartTime = null
        isTransfer = false
        isMute = false
        isSpeakerOn = false
    }

    /**
     * Runs on the Timer's background thread, so the work is posted to the activity's main looper
     * before views are touched.
     */
    private fun updateTime()  {
        if (activity == null) {
            return
        }
        Handler(activity!!.mainLooper).post(object : Runnable {
            override fun run() {
                val now = Date()
                var secDuration: Long = 0
                var threeWayDuration: Long = 0
                // Until the connected time is known, it is fetched again on every tick.
                if (callStartTime == null) {
                    switchToBTOnce = true
                    callStartTime = sipManager.getConnectedCallTime()
                }

                if (callStartTime != null) {
                    secDuration = (now.time - callStartTime!!.time) / 1000 // Main call
                }
                if (consultCallStartTime != null) {
                    threeWayDuration = (now.time - consultCallStartTime!!.time) / 1000 // Three way call
                }

                // Last formatted duration, stored as callDuration
                var time: String? = null
                // Without a network, the first line shows the connecting text instead of a time.
                if (!MightyCallUtils.getNetworkStatus(activity)) {
                    if (context != null) {
                        partiesFirstLine.setTimer(context!!.getString(R.string.dialpad_connecting))
                    }
                } else {
                    // Minutes are taken modulo 60, so hours do not show: 3725 s gives 62 minutes
                    // and is displayed as "02:05".
                    if (callStartTime != null) {
                        time = String.format(
                            Locale.getDefault(), "%02d:%02d",
                            secDuration / 60 % 60,
                            secDuration % 60
                        )

                        partiesFirstLine.setTimer(time)
                    }
                }

                // The second-line time is written to time last, so while a consult line exists
                // callDuration holds the consult duration rather than the main one.
                if (consultCallStartTime != null) {
                    time = String.format(
                        Locale.getDefault(), "%02d:%02d",
                        threeWayDuration / 60 % 60,
                        threeWayDuration % 60
                    )

                    partiesSecondLine.setTimer(time)
                }

                callDuration = time
            }
        })
    }

    /**
     * Builds the first-line party list and adds each party to partiesMap. Internal users show
     * their name and extension; others show the formatted number and any contact name. With one
     * party and control, a running consult call is promoted: its start time becomes the main start
     * time and the second line is hidden. More parties mean a conference.
     */
    override fun onMainCallActive(parties: ArrayList<String>, ctrlEnabled: Boolean) {

        if (activity != null) {
            updateUIState(DialPadState.IN_CALL)

            if (callStartTime == null) {
                callStartTime = sipManager.getConnectedCallTime()
            }

            tui.setButtonVisibility(TUIButtons.HOLD, true)
            tui.setButtonEnabled(TUIButtons.HOLD, true)
            tui.setButtonSelected(TUIButtons.HOLD, false)
            isHoldOn = false
            isConsult = false
            isConsultCallActive = false

            val partiesArray = ArrayList<Participant>()

            for (parity in parties) {
                var user: User? = null
                if (application.getUsers() != null) {
                    user = application.getUsers()!!.findUserByGuid(parity)
                }

                val party = Participant()
                party.setPhone(MightyCallUtils.formatPhoneNumber(parity))
                party.setAvatar(MightyCallUtils.getContactAvatar(context, party.getPhone()))
                if (user != null) {
                    party.setName(user.getFullName())
                    party.setPhone(user.getExtention())
                } else {
                    val name = MightyCallUtils.getContactDisplayNameByNumber(activity, parity)
                    if (name!!.getName() != null && name.getName().length > 0) {
                        party.setName(name.getName())
                    }
                }
                partiesArray.add(party)
                partiesMap!![parity] = party
            }

            partiesFirstLine.setParties(partiesArray)
            partiesFirstLine.setCallStatus(PartiesComponent.CallStatus.DEFAULT)

            if (parties.size == 1) {
                if (ctrlEnabled) {
                    if (isConsultCall) {
                        isConsultCall = false
                        callStartTime = consultCallStartTime
                        tui.setButtonVisibility(TUIButtons.CONFERENCE, false)
                        partiesSecondLine.setVisibility(View.GONE)
                        consultCallStartTime = null
                    }
                    tui.setButtonVisibility(TUIButtons.TRANSFER, true)
                }
            } else {
                // conference
                isConsultCall = false
                tui.setButtonVisibility(TUIButtons.CONFERENCE, false)
                tui.setButtonVisibility(TUIButtons.ADD_CALL, true)
                tui.setButtonVisibility(TUIButtons.EXTENSION, false)
                tui.setButtonVisibility(TUIButtons.TRANSFER, false)

                if (ctrlEnabled) {
                    // In a conference under control, ADD_CALL hides at exactly 6 parties. Without
                    // control it always shows.
                    if (parties.size == 6) {
                        tui.setButtonVisibility(TUIButtons.ADD_CALL, false)
                    } else {
                        tui.setButtonVisibility(TUIButtons.ADD_CALL, true)
                    }
                } else {
                    tui.setButtonVisibility(TUIButtons.ADD_CALL, true)
                }
            }
        }
    }

    /**
     * The main line is talking while the consult line waits on hold.
     */
    override fun onMainCallActiveWConsult(parties: ArrayList<String>) {
        isConsultCallActive = false
        isHoldOn = false
        if (isIncoming) {
            partiesFirstLine.setCallStatus(PartiesComponent.CallStatus.INCOMING)
        } else {
            partiesFirstLine.setCallStatus(PartiesComponent.CallStatus.OUTGOING)
        }
        partiesSecondLine.setCallStatus(PartiesComponent.CallStatus.HOLD_LINE)
        tui.setButtonVisibility(TUIButtons.HOLD, true)
        tui.setButtonEnabled(TUIButtons.HOLD, true)
    }

    /**
     * Shows both lines on hold with HOLD selected; no flags change.
     */
    override fun onAllOnHold(parties: ArrayList<String>) {
        tui.setButtonVisibility(TUIButtons.HOLD, true)
        tui.setButtonEnabled(TUIButtons.HOLD, true)
        tui.setButtonSelected(TUIButtons.HOLD, true)
        partiesFirstLine.setCallStatus(PartiesComponent.CallStatus.HOLD_LINE)
        partiesSecondLine.setCallStatus(PartiesComponent.CallStatus.HOLD_LINE)
    }

    /**
     * Sets isHoldOn, so the next first-line tap in onPartiesLineTaped sends unhold. The consult
     * flags are cleared and the party list is rebuilt with raw phone strings, not the formatted
     * ones that onMainCallActive uses.
     */
    override fun onMainCallOnHold(parties: ArrayList<String>) {
        updateUIState(DialPadState.IN_CALL)
        isHoldOn = true

        partiesFirstLine.setCallStatus(PartiesComponent.CallStatus.HOLD_LINE)
        tui.setButtonVisibility(TUIButtons.HOLD, true)
        tui.setButtonEnabled(TUIButtons.HOLD, true)
        tui.setButtonSelected(TUIButtons.HOLD, true)

        tui.setButtonVisibility(TUIButtons.ADD_CALL, true)
        tui.setButtonVisibility(TUIButtons.TRANSFER, true)
        tui.setButtonVisibility(TUIButtons.EXTENSION, true)
        tui.setButtonVisibility(TUIButtons.CONFERENCE, false)

        isConsultCall = false
        isConsultCallActive = false

        val partiesArray = ArrayList<Participant>()

        for (parity in parties) {
            val app = activity!!.application as MightyCallApplication

            var user: User? = null
            if (app.getUsers() != null) {
                user = app.getUsers()!!.findUserByGuid(parity)
            }

            val party = Participant()
            party.setPhone(parity)
            party.setAvatar(MightyCallUtils.getContactAvatar(context, party.getPhone()))
            if (user != null) {
                party.setName(user.getFullName())
                party.setPhone(user.getExtention())
            } else {
                val name = MightyCallUtils.getContactDisplayNameByNumber(activity, parity)
                if (name!!.getName() != null && name.getName().length > 0) {
                    party.setName(name.getName())
                }
            }
            partiesArray.add(party)
            partiesMap!![parity] = party
        }
        partiesFirstLine.setParties(partiesArray)
    }

    /**
     * Both branches make TRANSFER and ADD_CALL visible. With more than one party, the enabled
     * states of ADD_CALL and CONFERENCE are left as they were. The main line is then unheld and
     * the screen goes back to IN_CALL.
     */
    override fun onConsultCallDisconneted() {
        isConsultCall = false
        isConsultCallActive = false
        isHoldOn = false

        if (partiesMap != null && partiesMap!!.size > 1) {
            tui.setButtonVisibility(TUIButtons.TRANSFER, true)
            tui.setButtonEnabled(TUIButtons.TRANSFER, true)

            // allow add call
            tui.setButtonVisibility(TUIButtons.ADD_CALL, true)

            tui.setButtonVisibility(TUIButtons.CONFERENCE, false)
        } else {
            tui.setButtonVisibility(TUIButtons.TRANSFER, true)
            tui.setButtonEnabled(TUIButtons.TRANSFER, true)

            tui.setButtonVisibility(TUIButtons.ADD_CALL, true)
            tui.setButtonEnabled(TUIButtons.ADD_CALL, true)

            tui.setButtonVisibility(TUIButtons.CONFERENCE, false)
            tui.setButtonEnabled(TUIButtons.CONFERENCE, false)
        }

        tui.setButtonEnabled(TUIButtons.HOLD, true)
        tui.setButtonSelected(TUIButtons.HOLD, false)
        sipManager.sendUnHoldCommand()

        partiesFirstLine.setCallStatus(PartiesComponent.CallStatus.DEFAULT)

        updateUIState(DialPadState.IN_CALL)
    }

    /**
     * The consult start time is set only once, so repeated active events keep the timer counting
     * from the first one. CONFERENCE appears and ADD_CALL hides while two lines exist.
     */
    override fun onConsultCallActive(parties: ArrayList<String>) {
        isConsultCall = true
        isConsultCallActive = true
        isHoldOn = false

        if (consultCallStartTime == null) {
            consultCallStartTime = Date()
        }

        tui.setButtonVisibility(TUIButtons.TRANSFER, true)
        tui.setButtonEnabled(TUIButtons.TRANSFER, true)

        tui.setButtonVisibility(TUIButtons.EXTENSION, true)

        // allow HOLD button
        tui.setButtonVisibility(TUIButtons.HOLD, true)

        tui.setButtonVisibility(TUIButtons.CONFERENCE, true)

        // dont allow Add Call
        tui.setButtonVisibility(TUIButtons.ADD_CALL, false)

        partiesFirstLine.setCallStatus(PartiesComponent.CallStatus.HOLD_LINE)
        partiesSecondLine.setCallStatus(PartiesComponent.CallStatus.CONSULT)

        updateUIState(DialPadState.IN_CALL_SECOND_LINE)
    }

    /**
     * consultCallStartTime stays null while dialing, so updateTime does not overwrite the calling
     * text on the second line. The controls are hidden after updateUIState, which enables HOLD in
     * this state.
     */
    override fun onConsultCallDialing(parties: ArrayList<String>) {
        isConsultCall = true
        consultCallStartTime = null

        val text = getString(R.string.call_status_calling)
        partiesSecondLine.setTimer(text)

        updateUIState(DialPadState.IN_CALL_SECOND_LINE)

        tui.setButtonVisibility(TUIButtons.EXTENSION, false)

        tui.setButtonVisibility(TUIButtons.HOLD, false)

        tui.setButtonVisibility(TUIButtons.CONFERENCE, false)

        tui.setButtonVisibility(TUIButtons.ADD_CALL, false)
    }

    /**
     * Builds a fresh map, looking up each party as an internal user by phone, then by GUID, then
     * in device contacts. The list goes to the second line while the consult line is talking and
     * to the first line otherwise. A single party restores the main call with full control through
     * onMainCallActive and onControlEnabled, and 6 parties hide ADD_CALL.
     */
    override fun onCallPartiesChanged(parties: ArrayList<String>) {
        partiesMap = HashMap()

        for (party in parties) {
            // When application.users is null, both lookups give null and the party falls back to
            // device contacts.
            val user: User? = application.users?.findUserByPhone(party) ?: application.users?.findUserByGuid(party)
            val pm = Participant()
            if (user != null) {
                pm.name = user.fullName
                pm.phone = user.extention
            } else {
                val ce = MightyCallUtils.getContactDisplayNameByNumber(activity, party)
                if(!ce.name.isNullOrEmpty()) pm.name = ce.name
                pm.phone = MightyCallUtils.formatPhoneNumber(ce.phone)
                pm.avatar = MightyCallUtils.getContactAvatar(context, pm.phone)
            }

            partiesMap!![party] = pm
        }

        if(!isConsultCallActive) partiesFirstLine.setParties(ArrayList(partiesMap!!.values))
        else partiesSecondLine.setParties(ArrayList(partiesMap!!.values))
        
        // With one party the main call is restored with controls enabled; an empty list falls
        // through to the last branch.
        if (parties.size == 1) {
            onMainCallActive(parties, true)
            onControlEnabled(true)

            tui.setButtonVisibility(TUIButtons.ADD_CALL, true)
            tui.setButtonEnabled(TUIButtons.ADD_CALL, true)

            tui.setButtonVisibility(TUIButtons.TRANSFER, true)
            tui.setButtonEnabled(TUIButtons.TRANSFER, true)

            tui.setButtonEnabled(TUIButtons.HOLD, true)

            tui.setButtonVisibility(TUIButtons.EXTENSION, true)
        } else if (parties.size == 6) {
            tui.setButtonVisibility(TUIButtons.ADD_CALL, false)
            tui.setButtonEnabled(TUIButtons.TRANSFER, true)
        } else {
            tui.setButtonVisibility(TUIButtons.ADD_CALL, true)
            tui.setButtonEnabled(TUIButtons.TRANSFER, true)
        }
    }

    /**
     * Rebuilds the parties and re-enables the main controls. If a consult call was in progress, it
     * becomes the main call: its start time and party list move to the first line, and updateTime
     * redraws at once. The second line is cleared and hidden in every case.
     */
    override fun onMainCallDisconnected(parties: ArrayList<String>) {
        partiesMap = HashMap()
        for (party in parties) {
            var user: User? = null
            if (application.users != null) user = application.users.findUserByPhone(party)

            val participant = Participant()
            if (user != null) {
                participant.name = user.fullName
            } else {
                val contactId = MightyCallUtils.getContactDisplayNameByNumber(activity, party)
                if (contactId.name != null && contactId.name!!.isNotEmpty()) participant.name = contactId.name
            }
            participant.phone = MightyCallUtils.formatPhoneNumber(party)
            participant.avatar = MightyCallUtils.getContactAvatar(context, participant.phone)
            partiesMap!![party] = participant
        }

        tui.setButtonEnabled(TUIButtons.ADD_CALL, true)
        tui.setButtonEnabled(TUIButtons.TRANSFER, true)
        tui.setButtonEnabled(TUIButtons.HOLD, true)
        tui.setButtonEnabled(TUIButtons.EXTENSION, true)
        // Captured before isConsultCall is cleared, because the promotion below depends on it.
        val wasConsultCall = isConsultCall
        isHoldOn = false
        isConsult = false
        isConsultCall = false
        if (isIncoming) partiesFirstLine.callStatus = PartiesComponent.CallStatus.INCOMING
        else partiesFirstLine.callStatus = PartiesComponent.CallStatus.OUTGOING
        if (wasConsultCall) {
            // The consult call becomes the main call
            callStartTime = consultCallStartTime
            partiesFirstLine.parties = partiesSecondLine.parties
            updateTime()
        }
        isConsultCallActive = false
        consultCallStartTime = null
        partiesSecondLine.visibility = View.GONE
        partiesSecondLine.setTimer("00:00")
        partiesSecondLine.parties = ArrayList()
        tui.setButtonVisibility(TUIButtons.CONFERENCE, false)
        tui.setButtonVisibility(TUIButtons.ADD_CALL, true)
    }

    /**
     * Starts a new map holding only the new caller, keyed by the raw phone string. The caller is
     * matched by GUID to an internal user, or otherwise by device contact.
     */
    override fun onCallerChanged(phone: String) {
        partiesMap = HashMap()
        val user: User?

        if (application.users != null)
            user = application.users.findUserByGuid(phone)
        else
            user = null

        val participant = Participant()
        participant.phone = MightyCallUtils.formatPhoneNumber(phone)
        participant.avatar = MightyCallUtils.getContactAvatar(context, participant.phone)

        if (user != null) {
            participant.name = user.fullName
            participant.phone = user.extention
            partiesFirstLine.setMainCaller(user.fullName, user.extention)
            partiesMap!![phone] = participant
        } else {
            val contactId = MightyCallUtils.getContactDisplayNameByNumber(activity, phone)
            participant.name = contactId.name
            partiesFirstLine.setMainCaller(contactId.name, MightyCallUtils.formatPhoneNumber(phone), MightyCallUtils.getContactAvatar(context, phone))
            partiesMap!![phone] = participant
        }
    }

    /**
     * Enables or disables the six call controls together. When enabled, it records the outgoing
     * conversation page view, and ADD_CALL is enabled again while a consult line is talking.
     */
    override fun onControlEnabled(enabled: Boolean) {
        if (activity != null) {
            tui.setButtonEnabled(TUIButtons.ADD_CALL, enabled)
            tui.setButtonEnabled(TUIButtons.HOLD, enabled)
            tui.setButtonEnabled(TUIButtons.EXTENSION, enabled)
            tui.setButtonEnabled(TUIButtons.MUTE, enabled)
            tui.setButtonEnabled(TUIButtons.SPEAKER, enabled)
            tui.setButtonEnabled(TUIButtons.TRANSFER, enabled)
            if (enabled) {
                mixpanel.record("Page_View", "UI", "Phone_Call", "Current_State", "Outgoing_Call_Conversation")
                if (partiesMap == null || partiesMap!!.size == 1)
                    tui.setButtonEnabled(TUIButtons.TRANSFER, true)
                if (isConsultCallActive) {
                    tui.setButtonEnabled(TUIButtons.ADD_CALL, true)
                }
            }
        }
    }

    /**
     * The device loop only logs. The bluetooth button is enabled when a headset is connected and
     * selected when the current audio device is bluetooth; any exception is logged and leaves the
     * buttons as they were.
     */
    private fun updateBluetoothButtonsState() {
        val sipManager = application.sipManager
        try {
            for (device in sipManager.devices) {
                Log.d("DialPad", "device=$device")
            }
            if (MightyCallApplication.isBluetoothHeadsetConnected()) {
                tui.setBluetoothEnabled(true)
                if (sipManager.audioDevice == PortSipEnumDefine.AudioDevice.BLUETOOTH) tui.setButtonSelected(TUIButtons.CHANNELS_BLUETOOTH, true)
            } else tui.setBluetoothEnabled(false)
        } catch (e: Exception) {
            Log.d("DialPad", "updateBluetoothButtonsState() error \n" + e.localizedMessage)
        }

    }

    /**
     * Called from outside the fragment when a headset connects. It marks bluetooth selected,
     * clears the speaker flag and routes audio to bluetooth.
     */
    fun bluetoothConnected() {
        tui.setBluetoothEnabled(true)
        tui.setButtonSelected(TUIButtons.CHANNELS_BLUETOOTH, true)
        isSpeakerOn = false
        MightyCallApplication.getInstance().sipManager.setBluetooth(true)
    }

    /**
     * Reverse of bluetoothConnected: it disables and unselects the button, clears the speaker flag
     * and routes audio away from bluetooth.
     */
    fun bluetoothDisconnected() {
        tui.setBluetoothEnabled(false)
        tui.setButtonSelected(TUIButtons.CHANNELS_BLUETOOTH, false)
        isSpeakerOn = false
        MightyCallApplication.getInstance().sipManager.setBluetooth(false)
    }

    override fun onNumberChanged(number: String) {}

    override fun onViewLongClicked(view: NumberEntryComp.NumberEntryViews) {}
}
