/*
 * Hosts the phone screen as Compose content and picks the dialpad, add/transfer or conversation
 * view from the dialpad state in CallStateManager. onCreateView hides the floating buttons,
 * registers a local receiver whose CALL_CANCELED broadcasts reset the shared view model's dialpad
 * state, and sets content that collects SIP events. Pending consult and transfer numbers, plus
 * view-model errors, are cleared as they are acted on during composition. onResume clears the call
 * wave, unlocks orientation and records an analytics page view per dialpad state, and onDestroy
 * unregisters the receiver.
 */
package com.almenix.mightycall.ui.dialpad

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.Surface
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.almenix.mightycall.MightyCallApplication
import com.almenix.mightycall.managers.state.CallStateManager
import com.almenix.mightycall.managers.state.SipCallEnd
import com.almenix.mightycall.managers.state.SipInviteBusy
import com.almenix.mightycall.managers.state.SipInviteFailed
import com.almenix.mightycall.notifications.NotificationInternalHelper
import com.almenix.mightycall.routing.Router
import com.almenix.mightycall.ui.MainActivity
import com.almenix.mightycall.ui.dialpad.add.DialpadAdd
import com.almenix.mightycall.ui.dialpad.conversation.Conversation
import com.almenix.mightycall.ui.dialpad.main.Dialpad
import com.almenix.mightycall.ui.theme.MainTheme
import com.almenix.mightycall.util.MixPanelInt

class DialpadFragment : Fragment(), MixPanelInt {
    override val CATEGORY: String = "UI"
    override val SCREEN: String = "Phone"

    /**
     * Lazy, so the application instance is looked up on first use rather than at construction.
     */
    val app by lazy { MightyCallApplication.getInstance() }
    /**
     * Scoped to the host activity, so the dialpad state and number are shared with other fragments
     * of that activity and outlive this fragment's view.
     */
    val viewModel: DialpadViewModel by activityViewModels()

    @OptIn(ExperimentalComposeUiApi::class)
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Both FABs are hidden here and again in onResume, because onCreateView does not run again
        // when a fragment with an existing view resumes.
        Router.setFabVisibility(false)
        Router.setUpstairsFabVisibility(false)
        // With no attached context, registration is skipped and CALL_CANCELED broadcasts are not
        // received.
        if (this.context != null) {
            val bManager = LocalBroadcastManager.getInstance(this.context as Context)
            val intentFilterCallCanceled = IntentFilter("com.almenix.mightycall.intent.action.CALL_CANCELED")
            bManager.registerReceiver(callCancelBroadcastReceiver, intentFilterCallCanceled)
        }
        return ComposeView(requireContext()).apply {
            setContent {
                MainTheme {
                    Surface(
                        modifier = Modifier
                            .fillMaxSize()
                            .semantics {
                                testTagsAsResourceId = true
                            }
                    ) {
                        // The constant key starts this collector once per composition and cancels
                        // it when the composition leaves, so events are not collected twice.
                        LaunchedEffect("dialpadEvents") {
                            // For every SIP event, whatever its type, the line-switch button is
                            // recomputed from the current lines when a SIP manager exists, before
                            // the type-specific handling below.
                            CallStateManager.sipEvent.collect { sipEvent ->
                                app.sipManager?.sipLines?.let { sipLines ->
                                    viewModel.setTuiSwitchButtonRespectingLineState(sipLines)
                                }

                                when (sipEvent) {
                                    is SipCallEnd -> {
                                        // The typed number is cleared when a call ends, so the
                                        // next call starts from an empty dialpad.
                                        viewModel.setNumber("")
                                    } is SipInviteFailed -> {
                                        // When the fragment is detached, activity is null and no
                                        // dialog is shown.
                                        activity?.let { activity ->
                                            DialpadHelper(activity).showFailedCallDialog(sipEvent.errorCode)
                                        }
                                    } is SipInviteBusy -> {
                                        activity?.let { act ->
                                            DialpadHelper(act).showBusyLine {
                                                // This only runs when the busy dialog's callback
                                                // fires. It sets "00000000000" and dials it only
                                                // when userDialingOption equals "2"; for any other
                                                // option, nothing happens.
                                                if ("2" == app.userDialingOption) {
                                                    viewModel.setNumber("00000000000")
                                                    viewModel.startCall(act as AppCompatActivity)
                                                }
                                            }
                                        }
                                    }
                                    else -> {}
                                }
                            }
                        }

                        // Collected as state, so every call-state change re-runs this block and
                        // the branches below.
                        val state by CallStateManager.callState.collectAsState()

                        val regularError by viewModel.regularError.collectAsState()
                        val networkError by viewModel.networkError.collectAsState()

                        val consultNumber = state.consultNumber
                        // The consult number works as a one-shot request. One commit blanks it and
                        // switches to ADD_CALL, then the number is dialed. For example, "555"
                        // becomes an ADD_CALL screen dialing "555", and the consult field reads ""
                        // on the next pass.
                        if (consultNumber.isNotBlank()) {
                            CallStateManager.setConsultNumber("").setDialpadState(DialpadState.ADD_CALL).commit()
                            viewModel.setNumber(consultNumber)
                            activity?.let { viewModel.startCall(it as AppCompatActivity) }
                        }

                        val transferNumber = state.transferNumber
                        // Same one-shot pattern as the consult number, but the state switches to
                        // TRANSFER_CALL.
                        if (transferNumber.isNotBlank()) {
                            CallStateManager.setTransferNumber("").setDialpadState(DialpadState.TRANSFER_CALL).commit()
                            viewModel.setNumber(transferNumber)
                            activity?.let { viewModel.startCall(it as AppCompatActivity) }
                        }

                        // The crouton is skipped when the activity is finishing or missing, but
                        // the error is cleared in every case, so a stale message is not shown
                        // later.
                        if (regularError.isNotBlank()) {
                            activity?.let {
                                if (it.isFinishing.not()) {
                                    NotificationInternalHelper.showCroutonFail(it, regularError, 0)
                                }
                            }
                            viewModel.clearRegularError()
                        }

                        // A null networkError means none is pending. Otherwise it is shown if the
                        // activity is alive, then cleared as with regularError.
                        networkError?.let { networkException ->
                            activity?.let {
                                if (it.isFinishing.not()) {
                                    NotificationInternalHelper.showNetworkError(it, networkException)
                                }
                            }
                            viewModel.clearNetworkError()
                        }

                        // DEFAULT and CALL_TRYING show the dialpad with the bottom menu. ADD_CALL
                        // and TRANSFER_CALL show the add screen with the menu hidden. Every other
                        // state shows the conversation with the menu hidden.
                        when (state.dialpadState) {
                            DialpadState.DEFAULT, DialpadState.CALL_TRYING -> {
                                Dialpad(activity = activity as AppCompatActivity?, viewModel = viewModel)
                                (activity as MainActivity).bottomMenuVisibility = true
                            }
                            DialpadState.ADD_CALL, DialpadState.TRANSFER_CALL -> {
                                DialpadAdd(activity = activity as AppCompatActivity?, model = viewModel)
                                (activity as MainActivity).bottomMenuVisibility = false
                            }
                            else -> {
                                // The lambda is the conversation's back action. It returns to
                                // contacts if that was the last active fragment, otherwise to the
                                // journal, then restores the bottom menu.
                                Conversation(activity = activity as AppCompatActivity?, viewModel = viewModel) {
                                    // Back action from the call screen
                                    mixpanelRecord("Back")
                                    when (Router.lastActiveFragment) {
                                        Router.MCFragments.CONTACTS -> Router.setFragment(Router.MCFragments.CONTACTS)
                                        else -> Router.setFragment(Router.MCFragments.JOURNAL)
                                    }
                                    (activity as MainActivity).bottomMenuVisibility = true

                                    // Show the call wave while a line is still active
                                    app.sipManager?.sipLines?.let { sipLines ->
                                        sipLines.activeLine?.let {
                                            // When leaving the call screen with a line still
                                            // active, the call wave is turned on and committed.
                                            // onResume turns it off again.
                                            viewModel.setCallWave(true)
                                            viewModel.commit()
                                        }
                                    }
                                }
                                (activity as MainActivity).bottomMenuVisibility = false
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * This mirrors the registration in onCreateView and is likewise skipped when no context is
     * attached.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (context != null) {
            val bManager = LocalBroadcastManager.getInstance(context as Context)
            bManager.unregisterReceiver(callCancelBroadcastReceiver)
        }
    }

    /**
     * Any CALL_CANCELED local broadcast resets the shared dialpad state; the intent's contents are
     * not read.
     */
    private val callCancelBroadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            viewModel.resetDialpadState()
        }
    }

    override fun onResume() {
        // Cleared on every resume, so a wave set by the conversation's back action lasts only
        // while the fragment is away.
        viewModel.setCallWave(false)
        activity?.let { it.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED }
        Router.setFabVisibility(false)
        Router.setUpstairsFabVisibility(false)
        // Reads the current value directly instead of collecting it. For example, CALL_TRYING
        // records Phone_Call with Current_State "Outgoing_Call_Ringing". Any state not listed
        // records nothing.
        when (CallStateManager.callState.value.dialpadState) {
            DialpadState.DEFAULT -> {
                mixpanelRecord("Page_View")
            }
            DialpadState.CALL_TRYING -> {
                val props = mixPanelDefaultProps()
                props["Current_State"] = "Outgoing_Call_Ringing"
                mixpanelRecordScreen("Page_View", "Phone_Call", props)
            }
            DialpadState.INCOMING_CALL -> {
                val props = mixPanelDefaultProps()
                props["Current_State"] = "Incoming_Call_Ringing"
                mixpanelRecordScreen("Page_View", "Phone_Call", props)
            }
            DialpadState.IN_CALL, DialpadState.IN_CALL_SECOND_LINE, DialpadState.EXTENSION, DialpadState.CONFERENCE_CALL, DialpadState.ADD_CALL, DialpadState.TRANSFER_CALL -> {
                val props = mixPanelDefaultProps()
                // Without a SIP manager or an active line, the check is false, so the state is
                // reported as an incoming conversation.
                if (app.sipManager?.sipLines?.activeLine?.isOutgoing == true) {
                    props["Current_State"] = "Outgoing_Call_Conversation"
                } else {
                    props["Current_State"] = "Incoming_Call_Conversation"
                }
                mixpanelRecordScreen("Page_View", "Phone_Call", props)
            }
            else -> {}
        }
        // The superclass resume runs after the state updates and analytics above.
        super.onResume()
    }
}
