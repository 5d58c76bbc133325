package com.almenix.mightycall.gui

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.view.WindowManager
import com.android.volley.NoConnectionError
import com.android.volley.Response
import com.android.volley.VolleyError
import com.almenix.mightycall.MightyCallApplication
import com.almenix.mightycall.MightyCallHttpApiV2
import com.almenix.mightycall.R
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
import com.almenix.mightycall.sip.SIPManagerListener
import com.almenix.mightycall.types.Result
import com.almenix.mightycall.util.MightyCallUtils
import java.util.HashMap
import java.util.Timer
import java.util.TimerTask

/**
 * DialpadFragment
 *
 * {@link #DialpadFragment2} is a dialpad that uses {@link #BusinessNumberComp}
 * to allow the selection of business number used to make a call as well as {@link #TUIComp}
 * to display all on-call options and pressed buttons states. Uses also {@link #PartiesComponent}
 * as a component to show parties added to the call and its connection status.
 */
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
    OnCallMethodDialogListener, OnMixMethodDialogListener {

    private var callTimer: Timer? = null
    private var isCallingNow = false
    private lateinit var application: MightyCallApplication
    private lateinit var tui: TUIComp
    lateinit var mixpanel: MixpanelManager
    private lateinit var numberEntry: NumberEntryComp
    private lateinit var partiesFirstLine: PartiesComponent
    private lateinit var bNumberComp: BusinessNumberComp
    private lateinit var mainActivity: MainActivity
    private var partiesMap: HashMap<String, Participant>? = null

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

    private fun callViaBizNumber(finalPhoneMarket: String, profileFnumber: String, bNumber: String) {
        // Numbers of five characters or fewer are dropped silently, with no request, no dialog and
        // no Mixpanel event.
        if (finalPhoneMarket.length > 5) {
            // On success the device dials the business number bNumber. On failure the dialog
            // instead offers to dial finalPhoneMarket directly.
            MightyCallHttpApiV2.getInstance().requestCall(
                profileFnumber,
                finalPhoneMarket,
                object : Response.Listener<Result> {
                    // The result is not inspected and may be null. Any success response starts the
                    // call to bNumber.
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

                        // NoConnectionError is tested before the message, so a lost connection
                        // always gets the network message. The message tests are case-sensitive
                        // suffix matches, e.g. a message ending in "404" gets the disabled-call
                        // text. A null message or any other suffix falls through to the generic
                        // error.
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

                        // This is recorded once per failure, after the dialog is shown. The map
                        // always carries Category, Screen, Current_State and Error_Text.
                        mixpanel.record("Start_Call_Error", map)
                    }
                })
        }
    }

    /**
     * The positive button dials phoneNumber through MightyCallUtils.call, not through the business
     * number. Cancel only dismisses the dialog.
     */
    private fun callOnError(phoneNumber: String, message: String) {
        val builder = AlertDialog.Builder(activity)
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
        updateUIState(DialPadState.CALL_TRYING)
        // These flags live in the companion object, so every instance of this fragment shares
        // them. They are reset at the start of each outgoing call.
        isMute = false
        isSpeakerOn = false
        isIncoming = false
        isCallingNow = true

        bNumberComp.setCallType(CallType.OUTGOING)

        // Init UI components
        partiesFirstLine.setCallStatus(PartiesComponent.CallStatus.OUTGOING)

        tui.setButtonVisibility(TUIButtons.CONFERENCE, false)
        tui.setButtonVisibility(TUIButtons.ADD_CALL, true)
        tui.setButtonEnabled(TUIButtons.MUTE, true)
        tui.setButtonEnabled(TUIButtons.SPEAKER, true)
        tui.setButtonEnabled(TUIButtons.HOLD, false)
        tui.setButtonEnabled(TUIButtons.EXTENSION, false)
        tui.setButtonEnabled(TUIButtons.TRANSFER, false)
        // ADD_CALL was just made visible, but it stays disabled while the call is still trying.
        tui.setButtonEnabled(TUIButtons.ADD_CALL, false)

        val contactDisplayName = MightyCallUtils.getContactDisplayNameByNumber(
            context,
            numberEntry.getNumberEntered()
        )
        // Caller naming order: a device contact wins, then a known user by extension, then the raw
        // number with an empty name.
        val user = application.users.findUserByPhone(numberEntry.getNumberEntered())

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
            // The phone from the contact lookup is used even when no contact matched.
            partiesFirstLine.setMainCaller("", contactDisplayName.phone, null)
        }

        // The null check keeps repeated call events from starting a second timer. The task runs
        // immediately, then every 1000 ms on the Timer's own background thread, not the main
        // thread.
        if (callTimer == null) {
            callTimer = Timer()
            callTimer!!.scheduleAtFixedRate(object : TimerTask() {
                override fun run() {
                    updateTime()
                }
            }, 0, 1000)
        }

    }

    override fun onIncomingCallAnswered(phone: String) {
        // Each answered incoming call starts with an empty participant map, dropping any earlier
        // entries.
        partiesMap = HashMap<String, Participant>()

        // The screen is kept on for the whole answered call.
        mainActivity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        tui.setButtonEnabled(TUIButtons.EXTENSION, true)
        // Start timer
        if (callTimer == null) {
            // This is the same guard as in onCallTrying, so a timer already running from that path
            // is reused, not restarted.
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

    companion object {
        private var isSpeakerOn = false
        private var isMute = false
        private var isIncoming = false
        const val ADD_CALL = "add_call"
    }
}
