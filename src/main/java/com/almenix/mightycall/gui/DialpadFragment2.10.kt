package com.almenix.mightycall.gui

import android.os.Handler
import android.view.View
import com.almenix.mightycall.MightyCallApplication
import com.almenix.mightycall.R
import com.almenix.mightycall.gui.components.OnCallButtonsListener
import com.almenix.mightycall.gui.components.OnDialerListener
import com.almenix.mightycall.gui.components.OnTUIListener
import com.almenix.mightycall.gui.components.TUIButtons
import com.almenix.mightycall.gui.components.TUIComp
import com.almenix.mightycall.gui.components.bnumberscomp.OnBNChangedListener
import com.almenix.mightycall.gui.components.dialogs.OnCallMethodDialogListener
import com.almenix.mightycall.gui.components.dialogs.OnFeedbackDialogListener
import com.almenix.mightycall.gui.components.dialogs.OnMixMethodDialogListener
import com.almenix.mightycall.gui.components.numberentry.OnNumberEntryListener
import com.almenix.mightycall.gui.components.parties.OnPartiesListener
import com.almenix.mightycall.gui.components.parties.Participant
import com.almenix.mightycall.gui.components.parties.PartiesComponent
import com.almenix.mightycall.sip.SIPManager
import com.almenix.mightycall.sip.SIPManagerListener
import com.almenix.mightycall.types.User
import com.almenix.mightycall.util.MightyCallUtils
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.Locale

class DialpadFragment2 : BaseFragment(), SIPManagerListener,  View.OnTouchListener, OnCallButtonsListener,
    OnDialerListener, OnBNChangedListener, OnNumberEntryListener, OnTUIListener,
    OnPartiesListener, OnFeedbackDialogListener, OnCallMethodDialogListener, OnMixMethodDialogListener {

    /**
     * These flags are shared by every instance of the fragment and outlive any single view, so
     * they must be reset explicitly as call states change.
     */
    companion object {
        private var isConsult = false
        private var isConsultCall = false
        private var isConsultCallActive = false
        private var isHoldOn = false
        private var isIncoming = false
        private var switchToBTOnce = false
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

    private lateinit var sipManager: SIPManager
    private lateinit var application: MightyCallApplication
    private var callStartTime: Date? = null
    private var consultCallStartTime: Date? = null
    private var callDuration: String? = null
    private lateinit var partiesFirstLine: PartiesComponent
    private lateinit var partiesSecondLine: PartiesComponent
    private lateinit var tui: TUIComp

    private var partiesMap: HashMap<String, Participant>? = null

    private fun updateTime()  {
        if (activity == null) {
            return
        }
        // Posting to the main looper keeps the timer views touched only on the UI thread,
        // whichever thread called updateTime.
        Handler(activity!!.mainLooper).post(object : Runnable {
            override fun run() {
                val now = Date()
                var secDuration: Long = 0
                var threeWayDuration: Long = 0
                // Fetched lazily here as well as in onMainCallActive, so the timer starts even if
                // this runs first; switchToBTOnce is raised only on a pass that finds no start
                // time.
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
                if (!MightyCallUtils.getNetworkStatus(activity)) {
                    if (context != null) {
                        partiesFirstLine.setTimer(context!!.getString(R.string.dialpad_connecting))
                    }
                } else {
                    // Minutes wrap at 60 and hours are dropped, so 3725 s shows as "02:05" (62 min
                    // % 60 = 2, 5 s).
                    if (callStartTime != null) {
                        time = String.format(
                            Locale.getDefault(), "%02d:%02d",
                            secDuration / 60 % 60,
                            secDuration % 60
                        )

                        partiesFirstLine.setTimer(time)
                    }
                }

                // When a consult call is running, this overwrites time, so callDuration ends up
                // holding the second line's duration rather than the main call's.
                if (consultCallStartTime != null) {
                    time = String.format(
                        Locale.getDefault(), "%02d:%02d",
                        threeWayDuration / 60 % 60,
                        threeWayDuration % 60
                    )

                    partiesSecondLine.setTimer(time)
                }

                // Stays null while offline with no consult call, because nothing was formatted on
                // that pass.
                callDuration = time
            }
        })
    }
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
                // The avatar is looked up by the formatted number before a known user's extension
                // replaces it as the displayed phone.
                party.setPhone(MightyCallUtils.formatPhoneNumber(parity))
                party.setAvatar(MightyCallUtils.getContactAvatar(context, party.getPhone()))
                if (user != null) {
                    party.setName(user.getFullName())
                    party.setPhone(user.getExtention())
                } else {
                    val name = MightyCallUtils.getContactDisplayNameByNumber(activity, parity)
                    // The lookup result must be non-null; only a non-empty name overrides the
                    // default.
                    if (name!!.getName() != null && name.getName().length > 0) {
                        party.setName(name.getName())
                    }
                }
                partiesArray.add(party)
                // partiesMap must be assigned before this callback; the !! throws otherwise.
                // Entries are keyed by the raw party id, so a repeated id replaces the earlier
                // participant.
                partiesMap!![parity] = party
            }

            partiesFirstLine.setParties(partiesArray)
            partiesFirstLine.setCallStatus(PartiesComponent.CallStatus.DEFAULT)

            if (parties.size == 1) {
                if (ctrlEnabled) {
                    // With one party left and a consult call pending, the consult leg has become
                    // the main call: its start time carries over to the first-line timer and the
                    // second line is hidden.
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
                // Set visible first so the branch below decides the final state; the last call
                // wins.
                tui.setButtonVisibility(TUIButtons.ADD_CALL, true)
                tui.setButtonVisibility(TUIButtons.EXTENSION, false)
                tui.setButtonVisibility(TUIButtons.TRANSFER, false)

                if (ctrlEnabled) {
                    // Six parties is the cap; with control, ADD_CALL is hidden at the cap, and
                    // without control it always stays visible.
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

    override fun onMainCallActiveWConsult(parties: ArrayList<String>) {
        isConsultCallActive = false
        isHoldOn = false
        // The first line shows the direction of the original call while the second line is held.
        if (isIncoming) {
            partiesFirstLine.setCallStatus(PartiesComponent.CallStatus.INCOMING)
        } else {
            partiesFirstLine.setCallStatus(PartiesComponent.CallStatus.OUTGOING)
        }
        partiesSecondLine.setCallStatus(PartiesComponent.CallStatus.HOLD_LINE)
        tui.setButtonVisibility(TUIButtons.HOLD, true)
        tui.setButtonEnabled(TUIButtons.HOLD, true)
    }

    override fun onAllOnHold(parties: ArrayList<String>) {
        tui.setButtonVisibility(TUIButtons.HOLD, true)
        tui.setButtonEnabled(TUIButtons.HOLD, true)
        // Selected HOLD marks both lines held, so a later onMainCallActive must clear it.
        tui.setButtonSelected(TUIButtons.HOLD, true)
        partiesFirstLine.setCallStatus(PartiesComponent.CallStatus.HOLD_LINE)
        partiesSecondLine.setCallStatus(PartiesComponent.CallStatus.HOLD_LINE)
    }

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
            // activity is assumed non-null here, unlike onMainCallActive, which checks before
            // touching the UI.
            val app = activity!!.application as MightyCallApplication

            var user: User? = null
            if (app.getUsers() != null) {
                user = app.getUsers()!!.findUserByGuid(parity)
            }

            val party = Participant()
            // The raw party id is shown unformatted here, unlike the active-call path.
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

}
