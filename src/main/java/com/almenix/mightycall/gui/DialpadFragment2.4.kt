package com.almenix.mightycall.gui

import android.graphics.Point
import android.media.ToneGenerator
import android.os.Handler
import android.provider.Settings
import android.view.Gravity
import android.view.View
import android.widget.Toast
import com.almenix.mightycall.MightyCallApplication
import com.almenix.mightycall.R
import com.almenix.mightycall.gui.components.OnCallButtonsListener
import com.almenix.mightycall.gui.components.OnDialerListener
import com.almenix.mightycall.gui.components.OnTUIListener
import com.almenix.mightycall.gui.components.TUIButtons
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
import java.util.HashMap

/**
 * Dial pad screen that places, ends, holds, transfers and consults calls through sipManager, and
 * reports UI actions to Mixpanel.
 */
class DialpadFragment2 : BaseFragment(), SIPManagerListener, View.OnTouchListener,
        OnCallButtonsListener, OnDialerListener, OnBNChangedListener,
        OnNumberEntryListener, OnTUIListener, OnPartiesListener,
        OnFeedbackDialogListener, OnCallMethodDialogListener,
        OnMixMethodDialogListener {

    private lateinit var application: MightyCallApplication

    internal lateinit var sipManager: SIPManager
    private lateinit var bNumberComp: BusinessNumberComp
    private lateinit var numberEntry: NumberEntryComp
    private lateinit var tui: TUIComp
    private lateinit var partiesFirstLine: PartiesComponent
    private lateinit var partiesSecondLine: PartiesComponent
    private var dialedPhone: String? = null
    private var isCalling = false


    private var callDuration: String? = null
    private var toneGen: ToneGenerator? = null

    private var partiesMap: HashMap<String, Participant>? = null

    private val mixpanel: MixpanelManager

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
     * Needs MightyCallApplication.instance to be set before construction, or the !! throws here.
     */
    init {
        application = MightyCallApplication.instance!!
        mixpanel = application.mixpanelManager
        partiesMap = HashMap()
    }

    override fun onStartCallButtonClicked() {
        if (isIncoming) {
            acceptCall()
            mixpanel.record("Accept_Call", "UI", "Phone")
        } else {
            // With a previously dialed number and an entry that is empty or holds only the region
            // code, the call button refills the entry instead of dialing.
            if (dialedPhone != null && (numberEntry.getNumberEntered()
                    .length == 0 || numberEntry.getNumberEntered() == numberEntry.getRegionCode())
            ) {
                numberEntry.setPhone(dialedPhone!!)
            } else {
                // Set before the permission check, so it stays true even when that check returns
                // early.
                isCalling = true
                if (!checkCallPermissionsAndRequest()) {
                    return
                }

                val props = HashMap<String, String>()
                props["Category"] = "UI"
                props["Screen"] = "Phone"
                props["Current_State"] = getCurrentStateCall()
                // Without a network the call is not attempted, and a Start_Call_Error event
                // carries the message text.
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
                // The stripped number is compared with the user's login, ignoring case, so a user
                // cannot dial their own login.
                phoneNumberEdited = MightyCallUtils.stripPhoneNumber(numberEntry.getNumberEntered())

                val user = application.user_2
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

    override fun onEndCallButtonClicked() {
        // During a consult call with fewer than two known parties, everything is terminated and
        // the normal end-call path is skipped.
        if (isConsultCall && partiesMap!!.size < 2) {
            sipManager.sendTerminateAllCommand()
            return
        }
        onCallEnd()
        val handler = Handler()
        // With a zero delay this runs on a later pass of the message loop, after onCallEnd(). The
        // active-call check still happens before hangUp(), and it picks End_Call or Reject_Call.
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

    override fun onAddCallButtonClicked() {
        val phoneNumberEdited = numberEntry.getNumberEntered()
        // Acts only in ADD_CALL; an empty entry cancels back to IN_CALL.
        if (getDialPadState() == DialPadState.ADD_CALL) {
            if (phoneNumberEdited.length > 0) {
                // Set before dialing so that keypad presses stop sending DTMF while the consult
                // target is entered.
                isConsult = true
                performCall(MightyCallUtils.stripPhoneNumber(phoneNumberEdited))
            } else {
                updateUIState(DialPadState.IN_CALL)
            }
        }
    }

    override fun onTransferCallButtonClicked() {
        val phoneNumberEdited = numberEntry.getNumberEntered()

        if (getDialPadState() == DialPadState.TRANSFER_CALL) {
            if (phoneNumberEdited.length > 0) {
                // Same as for consult: DTMF is suppressed while a transfer is in progress.
                isTransfer = true
                performCall(MightyCallUtils.stripPhoneNumber(phoneNumberEdited))
            } else {
                updateUIState(DialPadState.IN_CALL)
            }
        }
    }

    override fun onEndConsultButtonClicked() {
        // The consultant is dropped first, then the main call is taken off hold and ADD_CALL
        // replaces CONFERENCE.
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

    override fun onPartiesLineTaped(view: View) {
        when (view.id) {
            R.id.parties -> {
                // While the consult leg is active, tapping the first line switches back to the
                // main call instead of toggling hold.
                if (isConsultCall && isConsultCallActive) {
                    sipManager.sendSwitchToMainCallCommand()
                } else {
                    val _props = HashMap<String, String?>()
                    _props["Category"] = "UI"
                    _props["Screen"] = "Phone"
                    _props["Call_Duration"] = callDuration

                    // Hold toggles only when a call is active; otherwise nothing is recorded.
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
            R.id.parties2 -> {
                // The second line reacts only during a consult call. When active it toggles hold,
                // otherwise it switches to the consultant.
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

    override fun onDialerClicked(key: Char) {
        // digits can't be added while a contact is shown in the number entry
        if (numberEntry.isContact() && getDialPadState() != DialPadState.EXTENSION) {
            // Send message back to the user
            val toast = Toast.makeText(activity, R.string.dialpad_remove_contact_to_dial, Toast.LENGTH_SHORT)
            toast.setGravity(Gravity.BOTTOM, 0, 50)
            toast.show()

            return
        }

        // Values match ToneGenerator's DTMF constants: digits 0–9 map to themselves, '*' to 10 and
        // '#' to 11. Any other key plays the '0' tone.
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

        // Follows the system "dial pad tones" setting; a missing setting defaults to 1, so tones
        // play.
        if (Settings.System.getInt(
                activity!!.contentResolver,
                Settings.System.DTMF_TONE_WHEN_DIALING, 1
            ) != 0
        ) {
            if (toneGen != null) {
                toneGen!!.startTone(tone, 150)
            }
        }

        // DTMF goes to the remote side only in an active session, and not while a transfer or
        // consult number is being typed.
        if (sipManager.isActiveSession() && !isTransfer && !isConsult) {
            sipManager.sendDTMF(tone)
        }

        // The second argument is true only in EXTENSION.
        if (getDialPadState() == DialPadState.EXTENSION) {
            numberEntry.addDigit(key, true)
        } else {
            numberEntry.addDigit(key, false)
        }
    }

    override fun onDialerLongClicked(key: Char) {
        // digits can't be added while a contact is shown in the number entry
        if (numberEntry.isContact() && getDialPadState() != DialPadState.EXTENSION) {
            // Send message back to the user
            val toast = Toast.makeText(activity, R.string.dialpad_remove_contact_to_dial, Toast.LENGTH_SHORT)
            toast.setGravity(Gravity.BOTTOM, 0, 50)
            toast.show()

            return
        }

        // Only a long press on '0' does anything: it plays a 450 ms tone and inserts '+'.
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

    override fun getScreenSize(): Point {
        return MightyCallUtils.getScreenSize(activity)
    }

    override fun onBNumberChanged(bNumber: String?) {
        val props = HashMap<String, String>()
        props["Category"] = "UI"
        props["Screen"] = "Phone_Dialog"
        // A null bNumber is recorded as the text "null".
        props["Current_State"] = bNumber.toString()
        // Read before storeUserBusinessNumber() so that the old value is logged.
        props["Previous_State"] =
            application.userBusinessNumber
        mixpanel.record("Business_Number_Change", props)

        // Saved user business number
        application.storeUserBusinessNumber(bNumber)

        // Set UI with business number
        bNumberComp.setBNumber(bNumber)
    }

    /**
     * These flags live in the companion, so every instance of this fragment shares them and they
     * outlive any single instance.
     */
    companion object {

        internal var isHoldOn: Boolean = false
        private var isTransfer: Boolean = false
        private var isConsult: Boolean = false
        private var isConsultCallActive: Boolean = false
        private var isConsultCall = false
        private var isIncoming: Boolean = false
    }
}
