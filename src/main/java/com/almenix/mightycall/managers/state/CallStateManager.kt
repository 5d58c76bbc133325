/*
 * Holds in-call state in a process-wide singleton and exposes it to observers through StateFlow
 * and LiveData. Setters for the dialpad state and the numbers only update private fields and
 * return the object for chaining. Nothing reaches callState until commit() copies those fields
 * into a new CallState. TUI button changes are written into the current TUIState's button map, and
 * commitTui() refreshes the audio-driven buttons before publishing a new TUIState around that map.
 * Audio statistics arrive through processAudioStats, which updates the current sample, a
 * per-series history and a signal indicator; a null argument ends the series, reports the history
 * and resets all of it.
 */
package com.almenix.mightycall.managers.state

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.almenix.mightycall.MightyCallApplication
import com.almenix.mightycall.integrations.IntegrationInfo
import com.almenix.mightycall.managers.audio.BaseAudioManager
import com.almenix.mightycall.sip.SIPAudioHelper
import com.almenix.mightycall.sip.SIPAudioStats
import com.almenix.mightycall.sip.SIPIndicatorState
import com.almenix.mightycall.sip.getIndicatorLevel
import com.almenix.mightycall.ui.dialpad.DialpadState
import com.almenix.mightycall.ui.dialpad.tui.TUIButtons
import com.almenix.mightycall.util.Log
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

object CallStateManager {
    private const val TAG = "CallStateManager"

    /**
     * Resolved on first use. The _callMethod initializer reads it, so the lookup happens when this
     * object is first initialized.
     */
    private val app: MightyCallApplication by lazy {
        MightyCallApplication.getInstance()
    }

    /**
     * Starts with both the audio popup layout and the audio channel switch hidden.
     */
    private val mTUIState = MutableStateFlow(
        TUIState(isAudioPopupLayoutVisible = false, isAudioChannelSwitchVisible = false)
    )
    val tuiState: StateFlow<TUIState> = mTUIState.asStateFlow()

    /**
     * Snapshot seen before any commit(): DEFAULT dialpad state, empty numbers and an empty
     * business number map.
     */
    private val mCallState = MutableStateFlow(
        CallState(DialpadState.DEFAULT, "", "", "", HashMap(), "", "")
    )
    val callState: StateFlow<CallState> = mCallState.asStateFlow()


    /**
     * Pending values from here on are published only as part of a CallState when commit() runs.
     */
    private var mDialpadState: DialpadState = DialpadState.DEFAULT

    private var mLastIncomingCallBNumber: String = ""
    private var mLastIncomingCallPhone: String = ""

    private var mBusinessNumber: String = ""
    private var mTransferNumber: String = ""
    private var mConsultNumber: String = ""
    private var mBusinessNumbers: HashMap<String, String> = HashMap()

    private val mSipEvent = MutableStateFlow<SipEvent?>(null)
    val sipEvent: StateFlow<SipEvent?> = mSipEvent.asStateFlow()

    /**
     * Every non-null sample of the current stats series, kept for averaging and for reporting when
     * the series ends.
     */
    private val mStatsList = ArrayList<SIPAudioStats>()

    private val mAudioStats = MutableStateFlow<SIPAudioStats?>(null)
    val audioStats: StateFlow<SIPAudioStats?> = mAudioStats.asStateFlow()

    /**
     * The sample that was current before the latest one. It is the baseline for currentPacketLoss
     * and for the indicator level.
     */
    private var mPreviousStats: SIPAudioStats? = null

    /**
     * The last two indicator levels, compared to decide SIPIndicatorState.forceUpdate.
     */
    private var mCurrentLevel: Int? = null
    private var mPreviousLevel: Int? = null
    private val mIndicator = MutableStateFlow<SIPIndicatorState?>(null)
    val indicator: StateFlow<SIPIndicatorState?> = mIndicator.asStateFlow()

    /**
     * Seeded from the application's dialing option and rechecked on each commit().
     */
    private val _callMethod = MutableStateFlow(app.userDialingOption)
    val callMethod: StateFlow<String> = _callMethod.asStateFlow()

    /**
     * LiveData setValue must run on the main thread, so the incoming-call setters below have to be
     * called from it.
     */
    private val mIncomingCallDialog = MutableLiveData<Boolean>()
    private val mIncomingCallIntegrations = MutableLiveData<IntegrationInfo?>()
    private val mIncomingCallValidated = MutableLiveData<Boolean>()
    private val mIncomingCallName = MutableLiveData<String>()
    private val mIncomingCallPhone = MutableLiveData<String>()
    private val mIncomingCallVoicemailAvailable = MutableLiveData<Boolean>()

    /**
     * Sends stats saved in mStatsList to MixPanel.
     */
    private fun sendAudioStatsToMixPanel() {
        // A series with no samples reports nothing.
        if (mStatsList.isNotEmpty()) {
            val sipAudioHelper = SIPAudioHelper()
            val result = sipAudioHelper.processStats(mStatsList)
            sipAudioHelper.sendResult(result)
        }
    }

    /**
     * @return Current SIPAudioStats.packetsLostPercent value if mStatsList is empty, otherwise
     *         returns average value of SIPAudioStats.packetsLostPercent
     */
    val averagePacketLoss: Double
        get() {
            // Fallback when there is no history: the latest sample's own percentage, or 0.0 when
            // there is no sample.
            var averagePacketLoss = if (audioStats.value == null) {
                0.0
            } else {
                audioStats.value!!.packetsLostPercent
            }

            // Example: samples of 2.0 and 4.0 percent give (2.0 + 4.0) / 2 = 3.0. A negative
            // result is clamped to 0.0 below.
            if (mStatsList.isNotEmpty()) {
                var sum = 0.0
                for (stats in mStatsList) {
                    sum += stats.packetsLostPercent
                }
                averagePacketLoss = sum / mStatsList.size
            }
            if (averagePacketLoss < 0.0) {
                averagePacketLoss = 0.0
            }
            return averagePacketLoss
        }

    /**
     * @return Packet loss percentage between the previous and current SIPAudioStats, or the
     *         current packetsLostPercent value if no new packets were counted
     */
    val currentPacketLoss: Double
        get() {
            var currentPacketLoss: Double

            if (audioStats.value == null) {
                currentPacketLoss = 0.0
            } else {
                currentPacketLoss = audioStats.value!!.packetsLostPercent
                // Measures loss only over the interval between the previous and current samples,
                // using counters summed over both directions.
                if (mPreviousStats != null) {
                    val currentPacketsCount: Int =
                        audioStats.value!!.recvPackets + audioStats.value!!.sentPackets
                    val previousPacketsCount: Int =
                        mPreviousStats!!.recvPackets + mPreviousStats!!.sentPackets
                    val packetsCountDiff: Int = currentPacketsCount - previousPacketsCount
                    // Example: totals of 1000 then 1200 packets with 10 then 20 lost give 100 * 10
                    // / 200 = 5.0. With no new packets, the cumulative percentage is kept, which
                    // also avoids dividing by zero.
                    if (packetsCountDiff > 0) {
                        val currentPacketsLostCount: Int =
                            audioStats.value!!.recvPacketsLost + audioStats.value!!.sentPacketsLost
                        val previousPacketsLostCount: Int =
                            mPreviousStats!!.recvPacketsLost + mPreviousStats!!.sentPacketsLost
                        val packetsLostCountDiff: Int =
                            currentPacketsLostCount - previousPacketsLostCount
                        currentPacketLoss =
                            100.0 * (packetsLostCountDiff.toDouble() / packetsCountDiff)
                    } else {
                        // keep current packet loss value
                    }
                }
            }

            // A lost count smaller than the previous one makes the difference negative, and that
            // result is clamped to zero.
            if (currentPacketLoss < 0.0) {
                currentPacketLoss = 0.0
            }

            return currentPacketLoss
        }

    /**
     * Feeds one stats sample into the current series. A null sample ends the series.
     */
    fun processAudioStats(audioStats: SIPAudioStats?, force: Boolean = false) {

        if (audioStats != null) {
            // The old current value is captured before it is replaced, so it becomes the
            // comparison baseline.
            mPreviousStats = this.audioStats.value
            mAudioStats.value = audioStats
            mStatsList.add(audioStats)

            // force pins the level to 1 instead of deriving it from the change against the
            // previous sample.
            val currentLevel = if (force) 1
            else audioStats.getIndicatorLevel(mPreviousStats)

            mPreviousLevel = mCurrentLevel
            mCurrentLevel = currentLevel

            // forceUpdate is true for the first level of a series and whenever the level differs
            // from the last one.
            mIndicator.value = SIPIndicatorState(
                level = currentLevel,
                forceUpdate = mPreviousLevel == null || currentLevel != mPreviousLevel
            )

        } else {
            // The report must happen before clearing; clearing first would leave an empty list and
            // nothing would be sent.
            sendAudioStatsToMixPanel()
            mStatsList.clear()
            mAudioStats.value = null
            mPreviousStats = null
            mCurrentLevel = null
            mPreviousLevel = null
            mIndicator.value = null
        }
    }

    /**
     * Rewrites sipStats in place, treating every packet counted since the current sample as lost,
     * and publishes nothing itself. Example: current recvPackets 500 with 3 lost and new
     * recvPackets 520 give recvPacketsLost 3 + 20 = 23.
     */
    fun processFullLossStats(sipStats: SIPAudioStats) {
        if (audioStats.value != null) {
            // incrementing packetsLost values with packetsRecv values
            sipStats.recvPacketsLost = audioStats.value!!.recvPacketsLost +
                    (sipStats.recvPackets - audioStats.value!!.recvPackets)
            sipStats.sentPacketsLost = audioStats.value!!.sentPacketsLost +
                    (sipStats.sentPackets - audioStats.value!!.sentPackets)
        } else {
            // Without a current sample, all counted packets are treated as lost.
            sipStats.recvPacketsLost = sipStats.recvPackets
            sipStats.sentPacketsLost = sipStats.sentPackets
        }
    }

    fun sendSipEvent(event: SipEvent) {
        // StateFlow conflates values, so a collector may miss an event that is replaced before it
        // runs. Re-sending the same instance does not emit again.
        mSipEvent.value = event
    }

    fun setBusinessNumber(value: String): CallStateManager {
        Log.d(TAG, "setBusinessNumber()")
        mBusinessNumber = value
        return this
    }

    /**
     * Business numbers with their labels. Reset from the current user in the
     * DialpadState.DEFAULT dialpad state.
     */
    fun setBusinessNumbers(value: HashMap<String, String>): CallStateManager {
        Log.d(TAG, "setBusinessNumbers()")
        mBusinessNumbers = value
        return this
    }

    fun setConsultNumber(value: String): CallStateManager {
        Log.d(TAG, "setConsultNumber()")
        mConsultNumber = value
        return this
    }

    /**
     * Stores the state for the next commit() and applies its side effects immediately.
     */
    fun setDialpadState(dialpadState: DialpadState): CallStateManager {
        Log.d(TAG, "setDialpadState()")
        mDialpadState = dialpadState
        when (dialpadState) {
            // Reloads the business number and the labelled numbers from the current user, using
            // empty values when either is absent, and clears the indicator.
            DialpadState.DEFAULT -> {
                val businessNumber: String = MightyCallApplication.getInstance().userBusinessNumber
                    ?: ""
                val map = MightyCallApplication.getInstance().user?.bNumbersWithLabels
                    ?: HashMap<String, String>()
                mBusinessNumbers = map
                mBusinessNumber = businessNumber
                mIndicator.value = null
            }
            DialpadState.CALL_TRYING -> {
                mIndicator.value = null
            }
            // For both INCOMING_CALL and IN_CALL, shows the add-call button, hides the conference
            // button and publishes the TUI state right away.
            DialpadState.INCOMING_CALL -> {
                setTuiButtonState(TUIButtons.ADD_CALL, null, null, true)
                setTuiButtonState(TUIButtons.CONFERENCE, null, null, false)
                commitTui()
            }
            DialpadState.IN_CALL -> {
                setTuiButtonState(TUIButtons.ADD_CALL, null, null, true)
                setTuiButtonState(TUIButtons.CONFERENCE, null, null, false)
                commitTui()
            }
            DialpadState.ADD_CALL -> {
                mIndicator.value = null
            }
            DialpadState.TRANSFER_CALL -> {
                mIndicator.value = null
            }
            else -> {

            }
        }
        return this
    }

    fun setIncomingCallDialog(show: Boolean) {
        mIncomingCallDialog.value = show
        // Closing the dialog also clears the integration info and resets validation, so values
        // from the previous call do not carry over.
        if (!show) {
            mIncomingCallIntegrations.value = null
            mIncomingCallValidated.value = false
        }
    }

    fun setIncomingCallIntegrations(integrationInfo: IntegrationInfo?) {
        mIncomingCallIntegrations.value = integrationInfo
    }

    fun setIncomingCallName(value: String) {
        mIncomingCallName.value = value
    }

    fun setIncomingCallPhone(value: String) {
        mIncomingCallPhone.value = value
    }

    fun setIncomingCallValidated(validated: Boolean) {
        mIncomingCallValidated.value = validated
    }

    fun setIncomingCallVoicemailAvailable(available: Boolean) {
        mIncomingCallVoicemailAvailable.value = available
    }

    fun setLastIncomingCallBNumber(value: String): CallStateManager {
        Log.d(TAG, "setLastIncomingCallBNumber()")
        mLastIncomingCallBNumber = value
        return this
    }

    fun setLastIncomingCallPhone(value: String): CallStateManager {
        Log.d(TAG, "setLastIncomingCallPhone()")
        mLastIncomingCallPhone = value
        return this
    }

    fun setTransferNumber(value: String): CallStateManager {
        Log.d(TAG, "setTransferNumber()")
        mTransferNumber = value
        return this
    }

    fun setTuiAudioChannelSwitchVisible(value: Boolean): CallStateManager {
        // Hiding the channel switch also hides the audio popup layout. Showing it leaves the popup
        // as it was.
        if (value) mTUIState.value = TUIState(
            tuiButtons = mTUIState.value.tuiButtons,
            isAudioPopupLayoutVisible = mTUIState.value.isAudioPopupLayoutVisible,
            isAudioChannelSwitchVisible = value
        )
        else mTUIState.value = TUIState(
            tuiButtons = mTUIState.value.tuiButtons,
            isAudioPopupLayoutVisible = false,
            isAudioChannelSwitchVisible = value
        )
        return this
    }

    fun setTuiAudioPopupLayoutVisible(value: Boolean) {
        mTUIState.value = TUIState(
            tuiButtons = mTUIState.value.tuiButtons,
            isAudioPopupLayoutVisible = value,
            isAudioChannelSwitchVisible = mTUIState.value.isAudioChannelSwitchVisible
        )
    }

    fun setTuiButtonState(button: TUIButtons, enabled: Boolean? = null,
                          selected: Boolean? = null, visible: Boolean? = null): CallStateManager {

        // A button with no entry starts enabled, unselected and visible. Null arguments below
        // leave the matching flag unchanged.
        val tuiButtonState: TUIButtonState = tuiState.value.tuiButtons[button] ?: TUIButtonState()

        if (enabled != null) { tuiButtonState.isEnabled = enabled }
        if (selected != null) { tuiButtonState.isSelected = selected }
        if (visible != null) { tuiButtonState.isVisible = visible }

        // Writes into the map held by the current TUIState without setting a new flow value.
        // commitTui() is what wraps the map in a new TUIState.
        tuiState.value.tuiButtons[button] = tuiButtonState

        return this
    }

    fun getBusinessNumber(): String {
        return mBusinessNumber
    }

    fun getConsultNumber(): String {
        return mConsultNumber
    }

    val incomingCallDialog: LiveData<Boolean>
        get() = mIncomingCallDialog

    val incomingCallIntegrations: LiveData<IntegrationInfo?>
        get() = mIncomingCallIntegrations

    val incomingCallName: LiveData<String>
        get() = mIncomingCallName

    val incomingCallPhone: LiveData<String>
        get() = mIncomingCallPhone

    val incomingCallValidated: LiveData<Boolean>
        get() = mIncomingCallValidated

    val incomingCallVoicemailAvailable: LiveData<Boolean>
        get() = mIncomingCallVoicemailAvailable

    fun getLastIncomingCallBNumber(): String {
        return mLastIncomingCallBNumber
    }

    fun getLastIncomingCallPhone(): String {
        return mLastIncomingCallPhone
    }

    fun getTransferNumber(): String {
        return mTransferNumber
    }

    fun toggleTuiAudioChannelSwitchVisible(): CallStateManager {
        mTUIState.value = TUIState(
            tuiButtons = mTUIState.value.tuiButtons,
            isAudioPopupLayoutVisible = mTUIState.value.isAudioPopupLayoutVisible,
            isAudioChannelSwitchVisible = !mTUIState.value.isAudioChannelSwitchVisible
        )
        return this
    }

    fun toggleTuiAudioPopupLayoutVisible(): CallStateManager {
        mTUIState.value = TUIState(
            tuiButtons = mTUIState.value.tuiButtons,
            isAudioPopupLayoutVisible = !mTUIState.value.isAudioPopupLayoutVisible,
            isAudioChannelSwitchVisible = mTUIState.value.isAudioChannelSwitchVisible
        )
        return this
    }

    /**
     * Publishes the collected call state values to the call state flow.
     */
    fun commit() {
        // Takes a snapshot of every pending field at once, so callState never mixes values from
        // two commits.
        Log.d(TAG, "commit()")
        mCallState.value = CallState(
            dialpadState =  mDialpadState,
            lastIncomingCallBNumber = mLastIncomingCallBNumber,
            lastIncomingCallPhone = mLastIncomingCallPhone,
            businessNumber = mBusinessNumber,
            businessNumbers = mBusinessNumbers,
            transferNumber = mTransferNumber,
            consultNumber = mConsultNumber,
        )
        // Rechecks the application's dialing option on each commit and assigns it only when it
        // differs.
        updateCallMethod()
    }

    /**
     * Refreshes the TUI buttons from the audio state and publishes a new TUI state.
     */
    fun commitTui() {
        // Audio-driven buttons are refreshed first, then a new TUIState is built around the same
        // button map.
        updateTuiRespectingAudioState()
        mTUIState.value = TUIState(
            tuiButtons = mTUIState.value.tuiButtons,
            isAudioPopupLayoutVisible = mTUIState.value.isAudioPopupLayoutVisible,
            isAudioChannelSwitchVisible = mTUIState.value.isAudioChannelSwitchVisible
        )
    }

    fun updateTuiRespectingAudioState() {
        val audio = BaseAudioManager.get()
        val bluetoothHeadset = BaseAudioManager.get().isBtHeadsetConnected

        setTuiButtonState(TUIButtons.CHANNELS_BLUETOOTH, enabled = bluetoothHeadset)
        setTuiButtonState(TUIButtons.MUTE, selected = audio.microphoneMuteState,
            visible = true)
        setTuiButtonState(TUIButtons.SPEAKER, selected = audio.speakerState,
            visible = true)

        setTuiButtonState(TUIButtons.CHANNELS_SPEAKER,
            enabled = true, selected = BaseAudioManager.get().speakerState, visible = true)
        // With a headset connected, the channel switch is shown and the Bluetooth channel mirrors
        // bluetoothState. Otherwise the switch and the audio popup are hidden and the Bluetooth
        // channel is shown unselected.
        if (audio.isHeadsetConnected) {
            setTuiAudioChannelSwitchVisible(true)
            setTuiButtonState(TUIButtons.CHANNELS_BLUETOOTH,
                enabled = true, selected = BaseAudioManager.get().bluetoothState, visible = true)
        } else {
            setTuiAudioChannelSwitchVisible(false)
            setTuiButtonState(TUIButtons.CHANNELS_BLUETOOTH, enabled = true, selected = false, visible = true)
        }
    }

    private fun updateCallMethod() {
        val currentCallMethod: String = app.userDialingOption
        if (currentCallMethod != _callMethod.value) {
            _callMethod.value = currentCallMethod
        }
    }
}
