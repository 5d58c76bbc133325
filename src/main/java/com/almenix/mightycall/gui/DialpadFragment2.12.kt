package com.almenix.mightycall.gui

import android.util.Log
import android.view.View
import com.almenix.mightycall.MightyCallApplication
import com.almenix.mightycall.gui.components.OnCallButtonsListener
import com.almenix.mightycall.gui.components.OnDialerListener
import com.almenix.mightycall.gui.components.OnTUIListener
import com.almenix.mightycall.gui.components.TUIButtons
import com.almenix.mightycall.gui.components.TUIComp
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
import com.almenix.mightycall.sip.SIPManagerListener
import com.almenix.mightycall.types.User
import com.almenix.mightycall.util.MightyCallUtils
import com.portsip.PortSipEnumDefine
import java.util.ArrayList
import java.util.Date
import java.util.HashMap

class DialpadFragment2 : BaseFragment(), SIPManagerListener, View.OnTouchListener, OnCallButtonsListener, OnDialerListener, OnBNChangedListener, OnNumberEntryListener, OnTUIListener, OnPartiesListener, OnFeedbackDialogListener, OnCallMethodDialogListener, OnMixMethodDialogListener {

    private lateinit var application: MightyCallApplication
    private var callStartTime: Date? = null
    private var consultCallStartTime: Date? = null
    private lateinit var partiesFirstLine: PartiesComponent
    private lateinit var partiesSecondLine: PartiesComponent
    private lateinit var tui: TUIComp
    internal val mixpanel: MixpanelManager
    private var partiesMap: HashMap<String, Participant>? = null

    override fun onMainCallDisconnected(parties: ArrayList<String>) {
        // Rebuilt on every call, so parties from an earlier disconnect are dropped; an empty list
        // leaves an empty map. Keys are the raw numbers, so a repeated number keeps only its last
        // participant.
        partiesMap = HashMap()
        for (party in parties) {
            var user: User? = null
            if (application.users != null) user = application.users.findUserByPhone(party)

            val participant = Participant()
            if (user != null) {
                participant.name = user.fullName
            } else {
                val contactId = MightyCallUtils.getContactDisplayNameByNumber(activity, party)
                // Only a non-empty contact name is used; otherwise the participant keeps its
                // default name.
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
        // Captured before the flags are cleared below; reading isConsultCall after the reset would
        // always give false and the consult-to-main promotion would never run.
        val wasConsultCall = isConsultCall
        isHoldOn = false
        isConsult = false
        isConsultCall = false
        if (isIncoming) partiesFirstLine.callStatus = PartiesComponent.CallStatus.INCOMING
        else partiesFirstLine.callStatus = PartiesComponent.CallStatus.OUTGOING
        if (wasConsultCall) {
            // The consult call becomes the main call
            callStartTime = consultCallStartTime
            // Must run before the second line is cleared below, or the promoted call would show no
            // parties.
            partiesFirstLine.parties = partiesSecondLine.parties
            updateTime()
        }
        isConsultCallActive = false
        consultCallStartTime = null
        partiesSecondLine.visibility = View.GONE
        // The second line is reset to an empty, hidden, zeroed state so a later consult call
        // starts clean.
        partiesSecondLine.setTimer("00:00")
        partiesSecondLine.parties = ArrayList()
        tui.setButtonVisibility(TUIButtons.CONFERENCE, false)
        tui.setButtonVisibility(TUIButtons.ADD_CALL, true)
    }

    override fun onCallerChanged(phone: String) {
        partiesMap = HashMap()
        val user: User?

        if (application.users != null)
            // Looked up by GUID although the parameter is named phone; the map entry is still
            // keyed by the raw value.
            user = application.users.findUserByGuid(phone)
        else
            user = null

        val participant = Participant()
        participant.phone = MightyCallUtils.formatPhoneNumber(phone)
        participant.avatar = MightyCallUtils.getContactAvatar(context, participant.phone)

        if (user != null) {
            participant.name = user.fullName
            // A matched user shows their extension in place of the formatted number.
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

    override fun onControlEnabled(enabled: Boolean) {
        // No activity means the fragment is detached, so the button updates are skipped.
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

    private fun updateBluetoothButtonsState() {
        val sipManager = application.sipManager
        // Any exception from listing devices or reading the audio route is only logged, and the
        // Bluetooth buttons keep their previous state.
        try {
            for (device in sipManager.devices) {
                Log.d("DialPad", "device=$device")
            }
            if (MightyCallApplication.isBluetoothHeadsetConnected()) {
                tui.setBluetoothEnabled(true)
                // Selection is only ever turned on here, never cleared.
                if (sipManager.audioDevice == PortSipEnumDefine.AudioDevice.BLUETOOTH) tui.setButtonSelected(TUIButtons.CHANNELS_BLUETOOTH, true)
            } else tui.setBluetoothEnabled(false)
        } catch (e: Exception) {
            Log.d("DialPad", "updateBluetoothButtonsState() error \n" + e.localizedMessage)
        }

    }

    fun bluetoothConnected() {
        tui.setBluetoothEnabled(true)
        tui.setButtonSelected(TUIButtons.CHANNELS_BLUETOOTH, true)
        // Routing audio to Bluetooth and the speaker flag are kept exclusive, so the speaker flag
        // is cleared whether the headset connects or disconnects.
        isSpeakerOn = false
        MightyCallApplication.getInstance().sipManager.setBluetooth(true)
    }

    fun bluetoothDisconnected() {
        tui.setBluetoothEnabled(false)
        tui.setButtonSelected(TUIButtons.CHANNELS_BLUETOOTH, false)
        isSpeakerOn = false
        MightyCallApplication.getInstance().sipManager.setBluetooth(false)
    }

    override fun onNumberChanged(number: String) {}

    override fun onViewLongClicked(view: NumberEntryComp.NumberEntryViews) {}

    enum class DialPadState {
        BLOCKED, DEFAULT, CALL_TRYING, INCOMING_CALL, IN_CALL, IN_CALL_SECOND_LINE, EXTENSION, CONFERENCE_CALL, ADD_CALL, TRANSFER_CALL
    }

    /**
     * These flags live on the class, not the instance, so they are shared by every
     * DialpadFragment2 and outlive a recreated fragment.
     */
    companion object {
        private var isIncoming = false
        private var isConsultCall = false
        private var isConsultCallActive = false
        private var isConsult = false
        private var isHoldOn = false
        private var isSpeakerOn = false
    }
}
