/*
 * Backs the phone dialpad screen. It keeps the typed number, extension digits, region flag,
 * matching contact, button visibility and error text as state flows, and mirrors the shared call
 * state from CallStateManager into LiveData. Key presses go through processKey or processExtKey,
 * and each number change runs onNumberChanged to recompute the derived flags. startCall checks the
 * number with canCall, then picks a SIP call, a call through the business number, or a plain SIM
 * call based on the user's dialing option. The in-call controls and hang-up paths send SIP
 * commands and then publish button and dialpad state through CallStateManager.
 */
package com.almenix.mightycall.ui.dialpad

import android.app.AlertDialog
import android.content.Intent
import android.media.AudioManager
import android.media.ToneGenerator
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.android.volley.NetworkError
import com.android.volley.NoConnectionError
import com.android.volley.VolleyError
import com.google.i18n.phonenumbers.NumberParseException
import com.almenix.mightycall.MightyCallApplication
import com.almenix.mightycall.R
import com.almenix.mightycall.managers.ContactsHelper
import com.almenix.mightycall.managers.PhoneNumberHelper
import com.almenix.mightycall.managers.ProfileManager
import com.almenix.mightycall.managers.audio.BaseAudioManager
import com.almenix.mightycall.managers.roles.RolesManager
import com.almenix.mightycall.managers.state.CallState
import com.almenix.mightycall.managers.state.CallStateManager
import com.almenix.mightycall.managers.state.ConsultState
import com.almenix.mightycall.managers.state.SipLinesChanged
import com.almenix.mightycall.models.types.NameEntry
import com.almenix.mightycall.models.types.Result
import com.almenix.mightycall.network.api.MobileAPI
import com.almenix.mightycall.routing.Router
import com.almenix.mightycall.sip.SIPLines
import com.almenix.mightycall.ui.contacts.ContactsActivity
import com.almenix.mightycall.ui.dialpad.keypad.KeypadKey
import com.almenix.mightycall.ui.dialpad.tui.TUIButtons
import com.almenix.mightycall.util.AppHelper
import com.almenix.mightycall.util.Log
import com.almenix.mightycall.util.MixPanelInt
import com.almenix.mightycall.util.ext.isNetworkAvailable
import com.almenix.mightycall.util.ext.isInternalNumber
import com.almenix.mightycall.util.ext.isInternationalNumber
import com.almenix.mightycall.util.ext.isSpecialNumber
import com.almenix.mightycall.util.ext.isUSNumber
import com.almenix.mightycall.util.ext.stripPhoneNumber
import com.almenix.mightycall.util.ext.stripPhoneNumberForSIP
import com.almenix.mightycall.util.ext.stripSeparators
import com.almenix.mightycall.util.ext.countryCodeToFlagEmoji
import com.almenix.mightycall.util.ext.toDuration
import com.almenix.mightycall.util.ext.toOnOff
import com.almenix.mightycall.util.sim.SIMCallManager
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Also implements MixPanelInt, so every mixpanelRecord call made here is tagged with the CATEGORY
 * and SCREEN values below.
 */
class DialpadViewModel : ViewModel(), MixPanelInt {
    override val CATEGORY = "UI"
    override val SCREEN = "Phone"

    private val TAG = "DialpadViewModel"
    private val app: MightyCallApplication by lazy { MightyCallApplication.getInstance() }
    /**
     * Matched only after deleteRegionCode has removed the leading plus and country code, so
     * "+1911" with region US still counts as "911".
     */
    private val emergencyCallNumbers = listOf("911", "112", "933")

    /**
     * Written only by the collector started in init. startCall and the check* helpers read its
     * value to learn the current dialpad state.
     */
    private val mCallState = MutableLiveData<CallState>()

    val callState: LiveData<CallState>
        get() = mCallState

    /**
     * "+1" is treated as the empty state of the number field. Clear, blank setNumber and
     * resetDialpadState all restore it, and startCall treats it as "nothing typed".
     */
    private val defNumber = "+1"
    private val _number = MutableStateFlow(defNumber)
    val number: StateFlow<String> = _number.asStateFlow()

    // Extension entry state
    private val _extension = MutableStateFlow("")
    val extension: StateFlow<String> = _extension.asStateFlow()

    private val _showExtensionPad = MutableStateFlow(false)
    val showExtensionPad: StateFlow<Boolean> = _showExtensionPad.asStateFlow()

    /**
     * Holds the last number that reached the dialing branch in startCall. Pressing dial on an
     * empty or "+1" field puts it back for redial.
     */
    private var dialedPhone: String = ""

    private val defRegion = "US"
    private val _region = MutableStateFlow(defRegion)
    val region: StateFlow<String> = _region.asStateFlow()

    /**
     * Default flag shown with defRegion. setRegion restores it when given a blank region, and
     * checkEmoji sets it again for numbers that start with "+1".
     */
    private val defEmoji = "\uD83C\uDDFA\uD83C\uDDF8"
    private val _emoji = MutableStateFlow(defEmoji)
    val emoji: StateFlow<String> = _emoji.asStateFlow()

    private val _showComposeButton = MutableStateFlow(false)
    val showComposeButton: StateFlow<Boolean> = _showComposeButton.asStateFlow()

    private val _showBackspaceButton = MutableStateFlow(true)
    val showBackspaceButton: StateFlow<Boolean> = _showBackspaceButton.asStateFlow()

    private val _showAddContactsButton = MutableStateFlow(false)
    val showAddContactsButton: StateFlow<Boolean> = _showAddContactsButton.asStateFlow()

    // Contact display state; null = no saved contact for the number
    private val _contact = MutableStateFlow<NameEntry?>(null)
    val contact: StateFlow<NameEntry?> = _contact.asStateFlow()

    private val _contactPhoto = MutableStateFlow<Uri?>(null)
    val contactPhoto: StateFlow<Uri?> = _contactPhoto.asStateFlow()

    // Error messages
    private val mRegularError = MutableStateFlow("")
    val regularError: StateFlow<String> = mRegularError.asStateFlow()

    private val mNetworkError = MutableStateFlow<VolleyError?>(null)
    val networkError: StateFlow<VolleyError?> = mNetworkError.asStateFlow()

    // Progress and call wave animation state
    private val _progress = MutableStateFlow(false)
    val progress: StateFlow<Boolean> = _progress.asStateFlow()

    private val mCallWave = MutableStateFlow(false)
    val callWave: StateFlow<Boolean> = mCallWave.asStateFlow()

    /**
     * Null when construction failed in init. processExtKey then skips the local tone but still
     * sends DTMF.
     */
    private var toneGen: ToneGenerator? = null

    init {
        // Seeds CallStateManager with the logged-in user's business numbers. Empty values are
        // passed when the user is not loaded yet.
        setBusinessNumber(app.userBusinessNumber ?: "")
        setBusinessNumbers(app.user?.bNumbersWithLabels ?: hashMapOf())

        // Keep mCallState in sync with CallStateManager.
        viewModelScope.launch {
            CallStateManager.callState.collect { state -> mCallState.value = state }
        }

        // Refresh the TUI every 500 ms and stop the call wave once no line is active.
        viewModelScope.launch {
            while (true) {
                delay(500)
                CallStateManager.updateTuiRespectingAudioState()
                if (mCallWave.value && app.sipManager.sipLines.activeLine == null) {
                    mCallWave.value = false
                }
            }
        }

        // ToneGenerator can throw when the audio system refuses to create it. The catch lets the
        // ViewModel still build, with toneGen left null.
        try {
            toneGen = ToneGenerator(AudioManager.STREAM_NOTIFICATION, 55)
        } catch (e: Exception) {
            Log.e(TAG, "ToneGenerator init error: ${e.message}")
        }
    }

    override fun onCleared() {
        // Releases the tone generator's audio resources. It is nulled so that a late processExtKey
        // cannot use a released instance.
        toneGen?.release()
        toneGen = null
        super.onCleared()
    }

    /**
     * Returns this so calls can be chained, the same way setDialpadState(...).commit() is used
     * below.
     */
    private fun setBusinessNumbers(bNumbers: HashMap<String, String>): DialpadViewModel {
        CallStateManager.setBusinessNumbers(bNumbers)
        return this
    }

    private fun setDialpadState(state: DialpadState): DialpadViewModel {
        CallStateManager.setDialpadState(state)
        return this
    }

    // ==========================================================================
    // Actions
    // ==========================================================================

    fun processKey(key: KeypadKey, activity: AppCompatActivity?) {
        Log.d(TAG, "Pressed $key")

        // All keys, dial and hang-up included, are ignored while the SIP login progress is shown
        // or an outgoing call is still trying.
        if (_progress.value || CallStateManager.callState.value.dialpadState == DialpadState.CALL_TRYING) return

        AppHelper.vibrate(50)

        when (key) {
            // Digit, plus, star and hash keys append a character to the number. For example, "+1"
            // followed by KEY_5 becomes "+15".
            KeypadKey.KEY_0 -> { _number.value = _number.value + "0"; mixpanelRecord("Number_Input") }
            KeypadKey.KEY_1 -> { _number.value = _number.value + "1"; mixpanelRecord("Number_Input") }
            KeypadKey.KEY_2 -> { _number.value = _number.value + "2"; mixpanelRecord("Number_Input") }
            KeypadKey.KEY_3 -> { _number.value = _number.value + "3"; mixpanelRecord("Number_Input") }
            KeypadKey.KEY_4 -> { _number.value = _number.value + "4"; mixpanelRecord("Number_Input") }
            KeypadKey.KEY_5 -> { _number.value = _number.value + "5"; mixpanelRecord("Number_Input") }
            KeypadKey.KEY_6 -> { _number.value = _number.value + "6"; mixpanelRecord("Number_Input") }
            KeypadKey.KEY_7 -> { _number.value = _number.value + "7"; mixpanelRecord("Number_Input") }
            KeypadKey.KEY_8 -> { _number.value = _number.value + "8"; mixpanelRecord("Number_Input") }
            KeypadKey.KEY_9 -> { _number.value = _number.value + "9"; mixpanelRecord("Number_Input") }
            KeypadKey.KEY_PLUS -> { _number.value = _number.value + "+"; mixpanelRecord("Number_Input") }
            KeypadKey.KEY_DIAL -> startCall(activity)
            KeypadKey.KEY_HANGUP -> endCall()
            KeypadKey.KEY_BACKSPACE -> { backSpace(); mixpanelRecord("Backspace") }
            // Clear goes back to "+1" and the default region. onNumberChanged below then
            // recomputes the flag from "+1".
            KeypadKey.KEY_CLEAR -> { _number.value = defNumber; setRegion(defRegion); mixpanelRecord("Clear_Number") }
            KeypadKey.KEY_ASTERISK -> { _number.value = _number.value + "*"; mixpanelRecord("Number_Input") }
            KeypadKey.KEY_NUMBER -> { _number.value = _number.value + "#"; mixpanelRecord("Number_Input") }
            KeypadKey.KEY_COMPOSE -> { startText(); mixpanelRecord("New_Text") }
            else -> {}
        }

        // Runs after every accepted key, including dial and hang-up, so the buttons, flag and
        // contact always match the current number.
        onNumberChanged()
    }

    fun processExtKey(key: KeypadKey) {
        Log.d(TAG, "Pressed $key")
        AppHelper.vibrate(50)

        // The index follows ToneGenerator's DTMF constants: 0 to 9 are the digits, 10 is star and
        // 11 is pound. The same index goes to sendDTMF. Extension digits do not touch the main
        // number, so onNumberChanged is not called.
        val toneIdx = when (key) {
            KeypadKey.KEY_1 -> { _extension.value = _extension.value + "1"; mixpanelRecord("Number_Input"); 1 }
            KeypadKey.KEY_2 -> { _extension.value = _extension.value + "2"; mixpanelRecord("Number_Input"); 2 }
            KeypadKey.KEY_3 -> { _extension.value = _extension.value + "3"; mixpanelRecord("Number_Input"); 3 }
            KeypadKey.KEY_4 -> { _extension.value = _extension.value + "4"; mixpanelRecord("Number_Input"); 4 }
            KeypadKey.KEY_5 -> { _extension.value = _extension.value + "5"; mixpanelRecord("Number_Input"); 5 }
            KeypadKey.KEY_6 -> { _extension.value = _extension.value + "6"; mixpanelRecord("Number_Input"); 6 }
            KeypadKey.KEY_7 -> { _extension.value = _extension.value + "7"; mixpanelRecord("Number_Input"); 7 }
            KeypadKey.KEY_8 -> { _extension.value = _extension.value + "8"; mixpanelRecord("Number_Input"); 8 }
            KeypadKey.KEY_9 -> { _extension.value = _extension.value + "9"; mixpanelRecord("Number_Input"); 9 }
            KeypadKey.KEY_0 -> { _extension.value = _extension.value + "0"; mixpanelRecord("Number_Input"); 0 }
            KeypadKey.KEY_ASTERISK -> { _extension.value = _extension.value + "*"; mixpanelRecord("Number_Input"); 10 }
            KeypadKey.KEY_NUMBER -> { _extension.value = _extension.value + "#"; mixpanelRecord("Number_Input"); 11 }
            else -> { Log.d(TAG, "Ignored $key"); -1 }
        }

        // Unsupported keys stop here, after the vibration, with no tone and no DTMF.
        if (toneIdx < 0) return
        // The system dialing-tone setting defaults to 1 (on) when it is absent. Only the local
        // beep depends on it, not the DTMF sent to the call.
        val playSound = Settings.System.getInt(app.contentResolver, Settings.System.DTMF_TONE_WHEN_DIALING, 1) != 0
        val toneGen = this.toneGen
        // Plays the tone for 150 ms.
        if (toneGen != null && playSound) toneGen.startTone(toneIdx, 150)
        val sipManager = app.sipManager
        if (sipManager.isActiveSession) sipManager.sendDTMF(toneIdx)
    }

    fun setNumber(number: String) {
        // Blank input resets to "+1". Special numbers are kept exactly as given, with no stripping
        // and no country code.
        if (number.isBlank()) { _number.value = defNumber }
        else if (number.isSpecialNumber()) { _number.value = number }
        else {
            // The plus sign is remembered separately from the stripped digits, so a number that
            // was already international never gets a second country code.
            var strip = number.stripPhoneNumber(true)
            val prefix = if (number.startsWith("+")) "+" else ""

            // With country-code appending on and no plus sign: if stripping gives "5551234567"
            // (more than 6 characters) and the region is US, the region's country code 1 is not a
            // prefix, so the number becomes "+15551234567". Stripped text of 6 characters or
            // fewer, or text that already starts with the code, keeps no plus sign.
            if (app.appendCountryCode && "+" != prefix) {
                if (strip.length > 6 && _region.value.isNotEmpty()) {
                    val countryCode = PhoneNumberHelper.phoneUtil.getCountryCodeForRegion(_region.value).toString()
                    if (!strip.startsWith(countryCode)) strip = "+$countryCode$strip"
                }
                _number.value = if (strip.startsWith("+")) strip else "$prefix$strip"
            } else {
                _number.value = "$prefix$strip"
            }
        }

        // Sends a SipLinesChanged event on every number change made here, even a reset to "+1".
        CallStateManager.sendSipEvent(SipLinesChanged())
        onNumberChanged()
    }

    fun setRegion(region: String) {
        // A blank region falls back to US and its default flag. Any other code is shown as its
        // flag emoji.
        if (region.isBlank()) { _region.value = defRegion; _emoji.value = defEmoji }
        else { _region.value = region; _emoji.value = region.countryCodeToFlagEmoji() }
    }

    fun setLastIncomingCallPhone(value: String): DialpadViewModel {
        CallStateManager.setLastIncomingCallPhone(value)
        return this
    }

    fun setLastIncomingCallBNumber(value: String): DialpadViewModel {
        CallStateManager.setLastIncomingCallBNumber(value)
        return this
    }

    fun setBusinessNumber(value: String): DialpadViewModel {
        CallStateManager.setBusinessNumber(value)
        return this
    }

    fun setExtensionPad(show: Boolean) {
        _showExtensionPad.value = show
        if (show) mixpanelRecord("Dial_Extension")
    }

    fun setCallWave(show: Boolean) { mCallWave.value = show }

    fun commit() { CallStateManager.commit() }

    /**
     * Clears the typed number, contact and extension first. It then picks the dialpad state from
     * the SIP lines: no lines or no active line gives DEFAULT, a line still receiving a call gives
     * INCOMING_CALL, and a connected session with network gives IN_CALL. Anything else falls back
     * to DEFAULT.
     */
    fun resetDialpadState() {
        _number.value = defNumber
        _contact.value = null
        _contactPhoto.value = null
        _extension.value = ""
        _showExtensionPad.value = false

        val lines = app.sipManager?.sipLines
        Log.d(TAG, "resetDialpadState() lines=$lines")

        if (lines == null || lines.count() == 0) {
            setDialpadState(DialpadState.DEFAULT).commit()
        } else {
            val activeLine = lines.activeLine
            when {
                activeLine == null -> setDialpadState(DialpadState.DEFAULT).commit()
                activeLine.recvCallState -> setDialpadState(DialpadState.INCOMING_CALL).commit()
                // A connected line counts as in-call only while the network is up. Without network
                // the dialpad returns to DEFAULT.
                activeLine.sessionState && app.isNetworkAvailable() -> setDialpadState(DialpadState.IN_CALL).commit()
                else -> setDialpadState(DialpadState.DEFAULT).commit()
            }
        }
    }

    // ==========================================================================
    // TUI Actions
    // ==========================================================================

    fun tuiMute() {
        // Reads the current state before toggling, so the recorded Current_State is the state
        // before the press. tuiSpeaker and tuiBluetooth work the same way.
        val isMuted = BaseAudioManager.get().microphoneMuteState
        val props = defProps()
        props["Current_State"] = isMuted.toOnOff()
        mixpanelRecord("Mute", props)
        BaseAudioManager.get().microphoneMuteState = !isMuted
    }

    fun tuiSpeaker() {
        val isSpeaker = BaseAudioManager.get().speakerState
        val props = defProps()
        props["Current_State"] = isSpeaker.toOnOff()
        mixpanelRecord("Speaker", props)
        BaseAudioManager.get().speakerState = !isSpeaker
    }

    fun tuiBluetooth() {
        val isBluetooth = BaseAudioManager.get().bluetoothState
        val props = defProps()
        props["Current_State"] = isBluetooth.toOnOff()
        mixpanelRecord("Bluetooth", props)
        BaseAudioManager.get().bluetoothState = !isBluetooth
    }

    fun tuiHold() {
        // Missing SIP lines or no active line counts as not on hold, so the press puts the call on
        // hold.
        val isOnHold = app.sipManager?.sipLines?.activeLine?.holdState ?: false
        val props = defProps()
        props["Current_State"] = isOnHold.toOnOff()
        mixpanelRecord("Hold", props)
        // The HOLD button is updated and published before the SIP command is sent, so the UI shows
        // the new state at once.
        if (isOnHold) {
            CallStateManager.setTuiButtonState(TUIButtons.HOLD, selected = false).commitTui()
            app.sipManager.sendUnHoldCommand()
        } else {
            CallStateManager.setTuiButtonState(TUIButtons.HOLD, selected = true).commitTui()
            app.sipManager.sendHoldCommand()
        }
    }

    fun tuiAddCall(activity: AppCompatActivity?) {
        mixpanelRecord("Add_Call", defProps())
        activity?.let {
            // Resets the number to "+1" before opening contacts, so the new party is picked there
            // and not taken from the old field.
            setNumber("")
            val intent = Intent(it, ContactsActivity::class.java)
            intent.putExtra("FROM_CALL_CONSULT", true)

            // Passes the current call's phone numbers to the contacts screen. The extra is left
            // off when there are none.
            val parties = getPartiesList()
            if (parties.isNotEmpty()) intent.putStringArrayListExtra("PARTIES", parties)

            intent.flags = 16777216
            it.startActivity(intent)
            it.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
        }
    }

    fun tuiConference() {
        mixpanelRecord("Conference", defProps())
        // Merging only happens while a consult call exists. Otherwise the press records the event
        // and does nothing else.
        if (app.sipManager.isConsultCall) {
            app.sipManager.sendMergeCallsCommand()
            CallStateManager.setDialpadState(DialpadState.CONFERENCE_CALL).commit()
        }
    }

    fun tuiTransfer(activity: AppCompatActivity?) {
        mixpanelRecord("Transfer_Call", defProps())

        // During a consult call the press hangs up the active line instead of opening the contacts
        // picker.
        if (isConsultCall()) {
            app.sipManager?.hangUp()
        } else {
            activity?.let {
                setNumber("")
                val intent = Intent(it, ContactsActivity::class.java)
                intent.putExtra("FROM_CALL_TRANSFER", true)

                val parties = getPartiesList()
                if (parties.isNotEmpty()) intent.putStringArrayListExtra("PARTIES", parties)

                intent.flags = 16777216
                it.startActivity(intent)
                it.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
            }
        }
    }

    /**
     * The SWITCH button is enabled and shown only when there are at least two lines, both a held
     * line and an active line exist, they are different lines, and the active one has a live
     * session. The rule matches the check in switchLines.
     */
    fun setTuiSwitchButtonRespectingLineState(sipLines: SIPLines) {
        var enabled = true
        if (sipLines.count() > 1) {
            val lineOnHold = sipLines.lineOnHold
            val lineActive = sipLines.activeLine
            if (lineActive == null || lineOnHold == null || lineActive == lineOnHold || !lineActive.sessionState)
                enabled = false
        } else {
            enabled = false
        }
        CallStateManager.setTuiButtonState(TUIButtons.SWITCH, enabled, visible = enabled).commitTui()
    }

    // ==========================================================================
    // Keypad Actions
    // ==========================================================================

    fun startCall(activity: AppCompatActivity?) {
        // Redial: a press with a previous number and an empty or "+1" field only refills the
        // field. The next press places the call.
        if (dialedPhone.isNotBlank() && (_number.value.isEmpty() || _number.value == defNumber)) {
            _number.value = dialedPhone
            return
        }

        if (!canCall()) return

        // Records the event under the dialing option's label: "0" is Mixed, "1" is Cellular,
        // anything else is IP.
        mixpanelRecord("Start_Call", "Current_State", getCurrentStateCall())

        // Emergency numbers skip the business-number role check and open the system dialer with
        // the country code removed.
        if (isEmergencyCallNumber()) {
            callToEmergencyCallNumber(activity)
            Log.d(TAG, "callToEmergencyCallNumber")
        } else {
            val roleManager = RolesManager()

            // The role check depends on whether the number is internal. On failure a notice is
            // shown when an activity exists, and no call is made.
            if (!roleManager.checkBusinessNumberAvailabilityForCalls(_number.value.isInternalNumber())) {
                activity?.let { roleManager.showNoBusinessNumberCroutonForCalls(it) }
                return
            }

            // Every dialing step below needs a non-null activity. With a null activity nothing is
            // dialed and dialedPhone keeps its old value.
            activity?.let {
                val number = _number.value.stripPhoneNumberForSIP()
                val dialingOption = app.userDialingOption
                val bNumber = app.userBusinessNumber

                val props = hashMapOf(
                    "Category" to CATEGORY,
                    "Screen" to SCREEN,
                    "Current_State" to getCurrentStateCall())

                // Sets the audio mode to in-call and asks for audio focus before any dialing path.
                // A refused focus is only logged and the call goes ahead.
                BaseAudioManager.get().setAudioStatus(BaseAudioManager.AudioAction.IN_CALL)
                if (!BaseAudioManager.get().requestAudioFocus(2, 1))
                    Log.d(TAG, "AUDIOFOCUS_REQUEST_FAILED")

                val sipManager = app.sipManager
                val currentCallState = callState.value?.dialpadState ?: DialpadState.DEFAULT

                // While adding a call the number is dialed as a consult leg, and while
                // transferring it is sent as the transfer target. Only in other states does the
                // dialing option decide the route.
                when (currentCallState) {
                    DialpadState.ADD_CALL -> {
                        setTuiDialingConsult()
                        sipManager.sendDialConsultantCommandWithNumber(number)
                    }
                    DialpadState.TRANSFER_CALL -> {
                        sipManager?.sendTransferCommandWithNumber(number)
                    }
                    else -> {
                        // Option "2" dials over SIP. When SIP is not logged in, it asks for login
                        // and shows progress (which makes processKey ignore keys), then checks
                        // once after 7 seconds. It either dials or records the failure and shows
                        // the connection dialog.
                        if (dialingOption.equals("2", ignoreCase = true)) {
                            if (sipManager.isSIPLoggedIn)
                                sipManager.callToNumber(number, contact.value, contactPhoto.value)
                            else {
                                sipManager.requestLogin()
                                showProgressDialog()
                                // Give the SIP login time to complete before dialing.
                                Handler(Looper.getMainLooper()).postDelayed({
                                    dismissProgressDialog()
                                    if (sipManager.isSIPLoggedIn) {
                                        // Reads the contact flows when the delay ends, not when
                                        // dial was pressed.
                                        sipManager.callToNumber(number, _contact.value, _contactPhoto.value)
                                    } else {
                                        props["Error_Text"] = app.getString(R.string.sip_connection_failed_message)
                                        mixpanelRecord("Start_Call_Error", props)
                                        mixpanelRecord("Proxy_Error_Notification")
                                        DialpadHelper(it).showFailedConnectionDialog()
                                    }
                                }, 7000)
                            }
                        } else if ("0" == dialingOption) {
                            if (number.isInternalNumber()) {
                                val user = app.users.findUserByPhone(number)
                                if (user?.firstPhone != null) callViaSim(activity, user.firstPhone)
                            } else if (bNumber != null)
                                callViaBizNumber(activity, number, app.userPhoneNumber, bNumber)
                        } else {
                            // Any other option dials the number directly by SIM.
                            callViaSim(activity, number)
                        }
                    }
                }

                // Stores the typed number, not the SIP-stripped one, so redial restores exactly
                // what was shown.
                dialedPhone = _number.value
            }
        }
    }

    fun endAllCalls() {
        val sipManager = app.sipManager
        sipManager?.let {
            // A consult in progress is ended first, then the active call and all lines are hung
            // up. After that the local lines are cleared and the dialpad is reset.
            if (canTerminateConsult()) app.sipManager?.sendTerminateAllCommand()
            it.hangUp()
            it.hangupAllLines()
        }
        CallStateManager.setIncomingCallDialog(false)
        app.sipManager.sipLines.clear(BaseAudioManager.get())
        resetDialpadState()
    }

    // ==========================================================================
    // Methods
    // ==========================================================================

    private fun dismissProgressDialog() { _progress.value = false }

    private fun showProgressDialog() { _progress.value = true }

    private fun onNumberChanged() {
        checkComposeButton()
        checkBackspaceButton()
        checkAddContactsButton()
        checkEmoji()
        checkContact()
    }

    private fun checkAddContactsButton() {
        val value = _number.value
        // The add-contact button needs an international, non-special number while the dialpad is
        // DEFAULT. The lookup must return an entry that is not a contact: a null lookup gives null
        // == false, which is false, so the button stays hidden.
        _showAddContactsButton.value = value.isInternationalNumber() && !value.isSpecialNumber() &&
            mCallState.value?.dialpadState == DialpadState.DEFAULT &&
            ContactsHelper.getContactDisplayNameByNumber(value)?.isContact == false
    }

    private fun checkBackspaceButton() {
        // With "+1" as the reset value this is false only after backspace has removed every
        // character.
        _showBackspaceButton.value = _number.value.isNotEmpty()
    }

    private fun checkComposeButton() {
        // Texting is offered only for US numbers in the DEFAULT state, and only when the role
        // check allows texting from a business number.
        _showComposeButton.value = _number.value.isUSNumber() &&
            mCallState.value?.dialpadState == DialpadState.DEFAULT &&
            RolesManager().checkBusinessNumberAvailabilityForTexts()
    }

    private fun checkContact() {
        val value = _number.value
        if (value.isBlank()) {
            _contact.value = null
            _contactPhoto.value = null
        } else {
            val nameEntry = ContactsHelper.getContactDisplayNameByNumber(value)
            if (nameEntry != null && nameEntry.isContact) {
                _contact.value = nameEntry
                // The photo is cleared before the async lookup, so the previous number's photo is
                // never shown next to the new contact. It is set only if the lookup finds one.
                _contactPhoto.value = null
                viewModelScope.launch {
                    ContactsHelper.getPhoneContactInfoByNumber(value)?.photoUri?.let { _contactPhoto.value = it }
                }
            } else {
                _contact.value = null
                _contactPhoto.value = null
            }
        }
    }

    private fun checkEmoji() {
        val value = _number.value
        // Numbers shorter than 5 characters that match a known user are shown as internal, with
        // region "ZZ" and their own emoji, and the method returns. If the internal emoji is still
        // showing but the number no longer matches, a different emoji replaces it and the checks
        // below still run.
        if (value.length < 5) {
            // Short numbers that belong to a known user are shown as internal extensions.
            if (MightyCallApplication.getInstance().users.findUserByPhone(value) != null) {
                _region.value = "ZZ"
                _emoji.value = "\uD83D\uDC68\u200D\uD83D\uDE80"
                return
            }
            if (_emoji.value == "\uD83D\uDC68\u200D\uD83D\uDE80") {
                _region.value = "ZZ"
                _emoji.value = "\uD83C\uDF0E"
            }
        }

        // "+1" numbers map straight to US. Others are parsed with the current region as the
        // default, and the flag follows the parsed country code.
        if (value.startsWith("+1")) {
            _region.value = "US"
            _emoji.value = "\uD83C\uDDFA\uD83C\uDDF8"
        } else {
            val phoneUtil = PhoneNumberHelper.phoneUtil
            try {
                setRegion(phoneUtil.getRegionCodeForCountryCode(phoneUtil.parse(value, _region.value).countryCode))
            } catch (e: NumberParseException) {
                // The number cannot be parsed yet; keep the current region.
            }
        }
    }

    private fun backSpace() {
        _number.value.let {
            // it holds the value from before deletion. An old length of 1 or less means the field
            // is now empty, so the region resets. For example, "+" becomes "" and the region goes
            // back to US, while "+1" becomes "+" and the region stays.
            if (it.isNotEmpty()) _number.value = it.take((it.length - 1).coerceAtLeast(0))
            if (it.length <= 1) setRegion(defRegion)
        }
    }

    private fun startText() {
        val currentUser = ProfileManager.currentUser
        Router.createSMS(
            _number.value,
            CallStateManager.getBusinessNumber(),
            currentUser?.isSMSLocked == false)
    }

    private fun endCall() {
        // With a consult in progress, hang-up ends all legs through one command and skips the
        // local end-of-call handling below.
        if (canTerminateConsult()) {
            app.sipManager?.sendTerminateAllCommand()
        } else {
            onCallEnd()
            app.sipManager?.let { sipManager ->
                if (sipManager.isActiveActiveCall)
                    sipManager.sendMixPanelCallEnd(CATEGORY, SCREEN, "Rejected_by_user", "Call_Duration", getActiveCallDuration())
                else
                    mixpanelRecord("Reject_Call", CATEGORY, SCREEN)
                sipManager.hangUp()
            }
        }

        // Without network the lines are cleared and the dialpad is reset right away, whichever
        // branch ran above.
        if (!app.sipManager.isNetworkAvailable) {
            app.sipManager.sipLines.clear(BaseAudioManager.get())
            resetDialpadState()
        }
    }

    private fun callViaSim(activity: AppCompatActivity?, number_: String? = null): Boolean {
        try {
            // A null argument means the currently typed number.
            var number = number_ ?: _number.value

            // When country codes are not appended, a leading "+1" or "+7" is removed, and then an
            // 11-digit number starting with 1 loses that 1. For example, "+15551234567" becomes
            // "5551234567", and "15551234567" also becomes "5551234567".
            if ((number.startsWith("+1") || number.startsWith("+7")) && !app.appendCountryCode)
                number = number.substring(2)

            if (number.startsWith("1") && number.length == 11 && !app.appendCountryCode)
                number = number.substring(1)

            val callIntent = Intent(Intent.ACTION_CALL)
            // ACTION_CALL places the call directly and needs the call-phone permission. Any
            // exception, including a denied permission, is logged and gives false.
            callIntent.data = Uri.parse("tel:" + PhoneNumberHelper.formatPhoneNumber(number))
            activity?.startActivity(callIntent)
            return true
        } catch (e: Exception) {
            Log.e(TAG, "Error: ${e.message}")
        }
        return false
    }

    private fun callViaBizNumber(activity: AppCompatActivity?, number: String, fromNumber: String, bNumber: String) {
        // Numbers of 5 characters or fewer are silently not requested.
        if (number.length > 5)
            // Asks the server to set up the call from the user's phone to the target. On success
            // the device dials the business number by SIM.
            MobileAPI.getInstance().requestCall(fromNumber, number, { _: Result ->
                callViaSim(activity, bNumber)
            }, { error: VolleyError ->
                val props = hashMapOf(
                    "Category" to CATEGORY,
                    "Screen" to SCREEN,
                    "Current_State" to getCurrentStateCall())

                // The dialog needs a live activity. The failure event is recorded either way, with
                // Error_Text only when the dialog was shown.
                if (activity != null && !activity.isFinishing) {
                    // The error message is matched in order. A no-connection error comes first,
                    // then a null message, then the first of the codes 404, 433 and 503 that
                    // appears in the text. Anything else gets the generic message.
                    val messageId = when {
                        error is NoConnectionError -> R.string.activity_details_call_network_error_message
                        error.message == null -> R.string.activity_details_call_error_message
                        error.message!!.contains("404") -> R.string.activity_details_call_disabled_error_message
                        error.message!!.contains("433") -> R.string.activity_details_call_int_error_message
                        error.message!!.contains("503") -> R.string.activity_details_call_int_disabled_error_message
                        else -> R.string.activity_details_call_error_message
                    }
                    val errorText = app.getString(messageId)
                    callOnError(activity, errorText)
                    props["Error_Text"] = errorText
                }

                mixpanelRecord("Start_Call_Error", props)
            })
    }

    private fun callOnError(activity: AppCompatActivity?, errMsg: String) {
        val builder = AlertDialog.Builder(activity)
        builder.setMessage(errMsg)
        builder.setNegativeButton(app.getString(R.string.activity_details_cancel)) { dialog, _ -> dialog.dismiss() }
        builder.setPositiveButton(app.getString(R.string.activity_details_call_btn)) { dialog, _ ->
            dialog.dismiss()
            // Retry calls callViaSim without a number, so it dials the currently typed number
            // directly by SIM and skips the business-number route.
            if (activity != null) callViaSim(activity)
        }
        builder.create().show()
    }

    private fun callToEmergencyCallNumber(activity: AppCompatActivity?) {
        val num = deleteRegionCode()
        // ACTION_DIAL only opens the system dialer with the number filled in. The user still has
        // to start the call there.
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$num"))
        activity?.startActivity(intent)
    }

    private fun deleteRegionCode(): String {
        var number = _number.value

        if (number.startsWith("+")) {
            // libphonenumber returns 0 for an unknown region, and the check then leaves the number
            // alone. Otherwise as many leading characters as "+<code>" has are cut, whatever
            // digits follow the plus. For example, "+1911" with region US becomes "911".
            val countryCode = PhoneNumberHelper.phoneUtil.getCountryCodeForRegion(_region.value)
            if (countryCode > 0)
                number = number.substring("+$countryCode".length.coerceAtMost(number.length))
        }

        return number
    }

    private fun onCallEnd() {
        val sipManager = app.sipManager
        Log.d(TAG, "onCallEnd lines=${sipManager?.sipLines}")
        CallStateManager.setIncomingCallDialog(false)
        // If a line is on hold, it is resumed and the dialpad stays IN_CALL. That let block yields
        // the Unit from commit(), which is never null, so resetDialpadState runs only when there
        // is no held line.
        if (sipManager?.sipLines?.lineOnHold?.let {
                sipManager.sendUnHoldCommand(it)
                setDialpadState(DialpadState.IN_CALL).commit()
            } == null) resetDialpadState()
    }

    fun switchLines() {
        val sipLines = app.sipManager.sipLines

        if (sipLines.count() > 1) {
            val lineOnHold = sipLines.lineOnHold
            val lineActive = sipLines.activeLine

            // Same conditions as setTuiSwitchButtonRespectingLineState. The current line is held
            // and SWITCH is disabled at once, so a second press cannot start another swap.
            if (lineActive != null && lineOnHold != null && lineActive != lineOnHold && lineActive.sessionState) {
                app.sipManager.sendHoldCommand(lineActive)
                lineActive.setHoldState(true)
                CallStateManager.setTuiButtonState(TUIButtons.SWITCH, false).commitTui()

                // After 1 second the held line becomes active and is resumed. HOLD is deselected,
                // SWITCH is re-enabled, and both the TUI and the dialpad state are published.
                Handler(Looper.getMainLooper()).postDelayed({
                    sipLines.setActiveLine(lineOnHold)
                    app.sipManager.sendUnHoldCommand(lineOnHold)
                    lineOnHold.setHoldState(false)
                    CallStateManager.setTuiButtonState(TUIButtons.HOLD, selected = false)
                    CallStateManager.setTuiButtonState(TUIButtons.SWITCH, true)
                    CallStateManager.commitTui()
                    CallStateManager.commit()
                }, 1000)
            }
        }
    }

    private fun canTerminateConsult(): Boolean {
        val activeLine = app.sipManager?.sipLines?.activeLine
        // Any consult state other than DEFAULT on the active line counts as a consult to end.
        return activeLine != null && activeLine.consult.consultState != ConsultState.DEFAULT
    }

    private fun canCall(): Boolean {
        // Earlier errors are cleared first, so each dial attempt shows only its own error.
        clearRegularError()
        clearNetworkError()
        val callStateSIM = SIMCallManager.get().callState
        // An active SIM call blocks every number, emergency numbers included.
        if (SIMCallManager.CallState.ACTIVE == callStateSIM) {
            setRegularError("SIM CALL IS ACTIVE")
            return false
        }

        // Emergency numbers skip all later checks, including the network check.
        if (isEmergencyCallNumber()) return true

        val curNumber = _number.value
        val props = hashMapOf(
            "Category" to CATEGORY,
            "Screen" to SCREEN,
            "Current_State" to getCurrentStateCall())

        // A single character, for example "7", is rejected as an incorrect number.
        if (curNumber.length < 2) {
            setRegularError(app.getString(R.string.dialed_phone_incorrect_message))
            return false
        }

        val user = app.user
        if (user != null) {
            // && binds tighter than ||, so calling is blocked when the user has no business
            // numbers, or when subscription info exists but reports no subscription.
            if (!user.doesUserHaveBNumbers() ||
                app.subscriptionInfo != null && !app.subscriptionInfo.isThereSubscriptionInfo
            ) {
                setRegularError(app.getString(R.string.activity_details_call_disabled_error_message))
                props["Error_Text"] = app.getString(R.string.activity_details_call_disabled_error_message)
                mixpanelRecord("Start_Call_Error", props)
                return false
            }

            if (user.login.equals(curNumber, ignoreCase = true) ||
                user.isNumberInBNumbers(curNumber)) {
                setRegularError(app.getString(R.string.cant_dial_yourself_error))
                props["Error_Text"] = app.getString(R.string.cant_dial_yourself_error)
                mixpanelRecord("Start_Call_Error", props)
                return false
            }

            // Numbers of 3 characters or fewer must belong to a known user other than the caller.
            // Unknown short numbers are rejected without a recorded event.
            if (curNumber.length <= 3) {
                val contact = app.users.findUserByPhone(curNumber)
                if (contact == null) {
                    setRegularError(app.getString(R.string.dialed_phone_incorrect_message))
                    return false
                }
                if (contact.login.equals(user.login, ignoreCase = true)) {
                    setRegularError(app.getString(R.string.cant_dial_yourself_error))
                    props["Error_Text"] = app.getString(R.string.cant_dial_yourself_error)
                    mixpanelRecord("Start_Call_Error", props)
                    return false
                }
            }
        }

        val isNetworkAvailable = app.isNetworkAvailable()

        if (!isNetworkAvailable) {
            setError(NetworkError())
            props["Error_Text"] = app.getString(R.string.no_internet_connection_message)
            mixpanelRecord("Start_Call_Error", props)
            return false
        }

        return true
    }

    /**
     * Common event properties, with the active call's duration, which is empty when no line is
     * active.
     */
    private fun defProps(): HashMap<String, String> = hashMapOf(
            "Category" to CATEGORY,
            "Screen" to SCREEN,
            "Call_Duration" to getActiveCallDuration())

    /**
     * internal so the screen can clear the messages once they have been shown.
     */
    internal fun clearRegularError() { mRegularError.value = "" }

    internal fun clearNetworkError() { mNetworkError.value = null }

    private fun setRegularError(msg: String) {
        mRegularError.value = msg
        Log.e(TAG, "canCall() error: $msg")
    }

    private fun setError(networkError: VolleyError) {
        mNetworkError.value = networkError
        Log.d(TAG, "canCall() network error: $networkError")
    }

    /**
     * Used when a consult leg is dialed. The audio controls stay enabled, and hold, conference,
     * extension, transfer, add-call and switch are disabled. The changes are published by the
     * single commitTui at the end.
     */
    private fun setTuiDialingConsult() {
        CallStateManager.setTuiButtonState(TUIButtons.MUTE, true)
        CallStateManager.setTuiButtonState(TUIButtons.AUDIO_CHANNELS, true)
        CallStateManager.setTuiButtonState(TUIButtons.SPEAKER, true)
        CallStateManager.setTuiButtonState(TUIButtons.CHANNELS_BLUETOOTH, true)
        CallStateManager.setTuiButtonState(TUIButtons.CHANNELS_SPEAKER, true)
        CallStateManager.setTuiButtonState(TUIButtons.HOLD, false)
        CallStateManager.setTuiButtonState(TUIButtons.CONFERENCE, false)
        CallStateManager.setTuiButtonState(TUIButtons.EXTENSION, false)
        CallStateManager.setTuiButtonState(TUIButtons.TRANSFER, false)
        CallStateManager.setTuiButtonState(TUIButtons.ADD_CALL, false)
        CallStateManager.setTuiButtonState(TUIButtons.SWITCH, false).commitTui()
    }

    private fun getActiveCallDuration(): String {
        val sipLines = MightyCallApplication.getInstance().sipManager?.sipLines
        val activeLine = sipLines?.activeLine

        return activeLine?.let {
            // The line timestamp is compared with currentTimeMillis, so it is in milliseconds. For
            // example, a difference of 125000 gives 125 seconds before formatting.
            val diffInSeconds = (System.currentTimeMillis() - it.timestamp) / 1000
            diffInSeconds.toDuration()
        } ?: ""
    }

    private fun getCurrentStateCall(): String = getCurrentStateCall(null)

    internal fun getCurrentStateCall(currentDialingOption: String?): String {
        // An explicit option overrides the user's setting. Option "2" and any unknown value are
        // labelled IP.
        val dialingOption = (currentDialingOption ?: app.userDialingOption)
        return when (dialingOption) {
            "0" -> "Mixed"
            "1" -> "Cellular"
            else -> "IP"
        }
    }

    private fun isConsultCall(): Boolean {
        val isConsult = app.sipManager
            ?.sipLines
            ?.activeLine
            ?.consult
            ?.consultState
            ?.let { it != ConsultState.DEFAULT }
            ?: false
        return isConsult
    }

    private fun isEmergencyCallNumber(): Boolean {
        val num = deleteRegionCode()
        return emergencyCallNumbers.contains(num) && num.length == 3
    }

    private fun getPartiesList(): ArrayList<String> {
        val parties = ArrayList<String>()

        val activeLine = app.sipManager.sipLines.activeLine
        activeLine?.let {
            // The caller's number is added first without a duplicate check. Participants are added
            // only if their stripped number is not already in the list.
            if (it.fromPhone.isNotBlank()) parties.add(it.fromPhone.stripSeparators())
            for (participant in it.parties) {
                val phone = participant.phone
                if (phone.isNotBlank()) {
                    val strippedPhone: String = phone.stripSeparators()
                    if (!parties.contains(strippedPhone)) parties.add(strippedPhone)
                }
            }
        }

        return parties
    }

}
