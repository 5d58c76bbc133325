package com.almenix.mightycall.gui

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
import java.util.Date

class DialpadFragment2 : BaseFragment(),
    SIPManagerListener,
    View.OnTouchListener,
    OnCallButtonsListener,
    OnDialerListener,
    OnBNChangedListener,
    OnNumberEntryListener,
    OnTUIListener,
    OnPartiesListener,
    OnFeedbackDialogListener,
    OnCallMethodDialogListener,
    OnMixMethodDialogListener {

    private lateinit var application: MightyCallApplication
    lateinit var sipManager: SIPManager
    private lateinit var tui: TUIComp
    private var partiesMap: HashMap<String, Participant>? = null
    private lateinit var partiesFirstLine: PartiesComponent
    private lateinit var partiesSecondLine: PartiesComponent
    private var consultCallStartTime: Date? = null

    override fun onConsultCallDisconneted() {
        isConsultCall = false
        isConsultCallActive = false
        isHoldOn = false

        // A null map, before any party update, is handled like a single-party call.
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
        // The first line was put on hold for the consult call, so it is resumed here.
        sipManager.sendUnHoldCommand()

        partiesFirstLine.setCallStatus(PartiesComponent.CallStatus.DEFAULT)

        // The flags are cleared first so this state change sees the call as no longer consulting.
        updateUIState(DialPadState.IN_CALL)
    }

    override fun onConsultCallActive(parties: ArrayList<String>) {
        isConsultCall = true
        isConsultCallActive = true
        isHoldOn = false

        // Set only once per consult call: repeated active callbacks keep the first start time, and
        // onConsultCallDialing clears it so the next consult call starts fresh.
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

    override fun onConsultCallDialing(parties: ArrayList<String>) {
        isConsultCall = true
        // Cleared here so the following onConsultCallActive records a new start time.
        consultCallStartTime = null

        val text = getString(R.string.call_status_calling)
        partiesSecondLine.setTimer(text)

        updateUIState(DialPadState.IN_CALL_SECOND_LINE)

        tui.setButtonVisibility(TUIButtons.EXTENSION, false)

        tui.setButtonVisibility(TUIButtons.HOLD, false)

        tui.setButtonVisibility(TUIButtons.CONFERENCE, false)

        tui.setButtonVisibility(TUIButtons.ADD_CALL, false)
    }
    override fun onCallPartiesChanged(parties: ArrayList<String>) {
        // Rebuilt on every change; a party string listed twice keeps only its last Participant.
        partiesMap = HashMap()

        for (party in parties) {
            // Matches by phone first and falls back to GUID; without a user match the device
            // contacts supply the name, phone and avatar.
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

        // While a consult call is active, the party list goes to the second line and the held
        // first line stays as it was.
        if(!isConsultCallActive) partiesFirstLine.setParties(ArrayList(partiesMap!!.values))
        else partiesSecondLine.setParties(ArrayList(partiesMap!!.values))
        
        // With one party the main call is restored, honouring the current hold flag; an empty list
        // falls through to the last branch.
        if (parties.size == 1) {
            onMainCallActive(parties, isHoldOn)
            onControlEnabled(isHoldOn)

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

    companion object {
        const val ADD_CALL = "add_call"
        /**
         * These flags live in the companion object, so they are shared by every instance of this
         * fragment and outlive a recreated view.
         */
        private var isConsultCall: Boolean = false
        private var isConsultCallActive: Boolean = false
        private var isHoldOn: Boolean = false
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
}
