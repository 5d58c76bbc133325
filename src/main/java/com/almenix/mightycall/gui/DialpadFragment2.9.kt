package com.almenix.mightycall.gui

import android.content.Context
import android.media.AudioManager
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.WindowManager
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.almenix.mightycall.MightyCallApplication
import com.almenix.mightycall.configuration.ConfigurationManager
import com.almenix.mightycall.gui.components.OnCallButtonsListener
import com.almenix.mightycall.gui.components.OnDialerListener
import com.almenix.mightycall.gui.components.OnTUIListener
import com.almenix.mightycall.gui.components.TUIButtons
import com.almenix.mightycall.gui.components.TUIComp
import com.almenix.mightycall.gui.components.bnumberscomp.BusinessNumberComp
import com.almenix.mightycall.gui.components.bnumberscomp.CallType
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
import com.almenix.mightycall.routing.Router
import com.almenix.mightycall.sip.SIPManager
import com.almenix.mightycall.sip.SIPManagerListener
import com.almenix.mightycall.util.MightyCallUtils
import java.util.Date
import java.util.HashMap
import java.util.Timer
import java.util.concurrent.TimeUnit

class DialpadFragment2 : BaseFragment(), SIPManagerListener, View.OnTouchListener, OnCallButtonsListener, OnDialerListener, OnBNChangedListener, OnNumberEntryListener, OnTUIListener, OnPartiesListener, OnFeedbackDialogListener, OnCallMethodDialogListener,
    OnMixMethodDialogListener {

    companion object {

        /**
         * These flags live in the companion object, so they are shared by every instance of this
         * fragment and outlive any one instance. finalizeCall is what resets them.
         */
        private var isConsultCall = false
        private var isConsultCallActive = false
        private var isConsult = false
        private var isTransfer = false
        private var isMute = false
        private var isSpeakerOn = false
        private var isIncoming = false
        const val ADD_CALL = "add_call"
    }

    /**
     * States controlling the buttons and fields
     *
     * DEFAULT - default state, not in call
     * INCOMING_CALL - set when an incoming call arrives
     * IN_CALL - set when onCallConnected is called
     */
    enum class DialPadState {
        BLOCKED, DEFAULT, CALL_TRYING, INCOMING_CALL, IN_CALL, IN_CALL_SECOND_LINE, EXTENSION, CONFERENCE_CALL, ADD_CALL, TRANSFER_CALL
    }

    private var dialPadState: DialPadState = DialPadState.DEFAULT

    /**
     * Order matters because the first matching branch wins. BLOCKED outranks everything, and
     * ADD_CALL and TRANSFER_CALL are chosen before an incoming or active call is looked at.
     */
    private fun getDialPadState(): DialPadState = when {
        !ready -> DialPadState.BLOCKED
        isCallingNow -> DialPadState.CALL_TRYING
        numberEntry.inCallEnableAddCall_isShowed() -> DialPadState.ADD_CALL
        isTransfer -> DialPadState.TRANSFER_CALL
        sipManager.isIncomingCall() -> DialPadState.INCOMING_CALL
        // During a consult, a held first line means the consult leg is the active one, and that
        // still maps to IN_CALL.
        isConsult && partiesFirstLine.isOnHold() -> DialPadState.IN_CALL
        isConsult && !partiesFirstLine.isOnHold() -> DialPadState.IN_CALL_SECOND_LINE
        sipManager.isInCall() -> DialPadState.IN_CALL
        else -> DialPadState.DEFAULT
    }

    private var ready = false

    private var callStartTime: Date? = null
    private var consultCallStartTime: Date? = null

    private lateinit var partiesFirstLine: PartiesComponent
    private lateinit var tui: TUIComp
    private lateinit var numberEntry: NumberEntryComp
    private lateinit var bNumberComp: BusinessNumberComp
    private var isCallingNow: Boolean = false
    internal lateinit var sipManager: SIPManager

    private var partiesMap: HashMap<String, Participant>? = null
    private var callTimer: Timer? = null

    private var callDuration: String? = null

    private lateinit var application: MightyCallApplication

    internal lateinit var mixpanel: MixpanelManager

    override fun onIncomingCall(phone: String, bNumber: String) {


        // A new incoming notification is ignored while the stored state is IN_CALL.
        if (dialPadState == DialPadState.IN_CALL) {
            return
        }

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
            // If the fragment is not ready and the SIP client state is anything other than 2, the
            // call is dropped with no retry.
            return
        }

        onCallTrying()
        updateUIState(DialPadState.INCOMING_CALL)

        isIncoming = true

        //set main caller data
        partiesFirstLine.setCallStatus(PartiesComponent.CallStatus.INCOMING)

        // A null callType counts as not internal.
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
                // characters. For example, "+12025550123" has 12 characters and qualifies.
                if (bNumber.isNotEmpty() && bNumber.startsWith("+") && bNumber.length > 10) {
                    bNumberComp.setBNumber(MightyCallUtils.formatPhoneNumber(bNumber, numberEntry.getRegion(), PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL))
                    bNumberComp.setCallType(CallType.INCOMING)
                }

                val user = if (application.users != null)
                    application.users.findUserByGuid(phone)
                else
                    null

                if (user != null) {
                    partiesFirstLine.setMainCaller(user.getFullName(), user.getExtention())
                } else {
                    var number = phone
                    val formatedNumber = MightyCallUtils.formatPhoneNumber(number)

                    // The formatted number replaces the raw one only when it is longer. A null
                    // result or a shorter one keeps the raw phone string.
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

        // This clears any start time left from an earlier call.
        callStartTime = null

        // In-call controls stay disabled while the call is ringing.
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

    override fun onCallConnected() {
        Log.d("DialPad", "onCallConnected")
        if (activity == null)
            return

        // The screen is kept on for the whole connected call.
        activity!!.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        isSpeakerOn = false
        tui.setButtonSelected(TUIButtons.SPEAKER, false)
        tui.setButtonSelected(TUIButtons.CHANNELS_BLUETOOTH, true)

        val am = activity!!.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // The application instance is cast to the focus listener. If it does not implement that
        // listener, this throws ClassCastException.
        val result = am.requestAudioFocus(
          MightyCallApplication.getInstance() as AudioManager.OnAudioFocusChangeListener,
          AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE)
        Log.d("DialPad",
          "Audio request status = " + if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) "GRANTED" else "DENY")

        updateUIState(DialPadState.IN_CALL)
    }

    override fun onCallFailed() {
        if (activity == null)
            return

        val stateAfterDelay: Runnable = object : Runnable {
            override fun run() {
                this@DialpadFragment2.onCallEnd()
            }
        }
        // The call is ended through onCallEnd after 800 ms, while mute and speaker are cleared
        // right away. onCallEnd checks the activity again when it runs.
        Handler().postDelayed(stateAfterDelay, 800)
        isMute = false
        isSpeakerOn = false
    }


    override fun onCallEnd() {
        if (activity == null)
            return

        if (!activity!!.isFinishing) {
            val main = activity as MainActivity
            // The threshold is in seconds and is converted to milliseconds here. For example, 30 s
            // becomes 30000 ms, and a callDuration of "01:05" gives 65000 ms, which passes.
            val callDurationMillis = TimeUnit.SECONDS.toMillis(ConfigurationManager.feedbackRequestCallDuration)
            val activeCallDurationMillis = MightyCallUtils.convertDateAndTimeToMilliseconds(callDuration, "mm:ss")

            // This check must run before updateUIState and the isCallingNow/isIncoming resets
            // below, because those change what getDialPadState and isIncoming report. Feedback is
            // offered only for calls not marked incoming.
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

            // Consult, transfer, mute and speaker flags and the parties map stay set for 1000 ms
            // after the call ends, until finalizeCall runs.
            Handler().postDelayed({
                                      finalizeCall()
                                      main.invalidateOptionsMenu()
                                  }, 1000)

            val am = activity!!.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            // After the call, focus is requested again with plain AUDIOFOCUS_GAIN, which replaces
            // the transient exclusive request made on connect.
            val result = am.requestAudioFocus(
              MightyCallApplication.getInstance() as AudioManager.OnAudioFocusChangeListener,
              AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN)
            Log.d("DialPad",
              "Audio request status = " + if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) "GRANTED" else "DENY")
        }
    }

    private fun finalizeCall() {
        isConsult = false
        isConsultCall = false
        isConsultCallActive = false
        // The parties map must have been assigned before a call ends. The !! throws if it is null.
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

}
