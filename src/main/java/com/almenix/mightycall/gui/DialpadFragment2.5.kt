package com.almenix.mightycall.gui

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.preference.PreferenceManager
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import com.android.volley.NoConnectionError
import com.android.volley.Response
import com.android.volley.VolleyError
import com.almenix.mightycall.MightyCallApplication
import com.almenix.mightycall.MightyCallHttpApiV2
import com.almenix.mightycall.R
import com.almenix.mightycall.gui.components.DialerComp
import com.almenix.mightycall.gui.components.OnCallButtonsListener
import com.almenix.mightycall.gui.components.OnDialerListener
import com.almenix.mightycall.gui.components.OnTUIListener
import com.almenix.mightycall.gui.components.TUIButtons
import com.almenix.mightycall.gui.components.bnumberscomp.OnBNChangedListener
import com.almenix.mightycall.gui.components.dialogs.CallMethodDialog
import com.almenix.mightycall.gui.components.dialogs.FeedbackDialog
import com.almenix.mightycall.gui.components.dialogs.MixMethodDialog
import com.almenix.mightycall.gui.components.dialogs.OnCallMethodDialogListener
import com.almenix.mightycall.gui.components.dialogs.OnFeedbackDialogListener
import com.almenix.mightycall.gui.components.dialogs.OnMixMethodDialogListener
import com.almenix.mightycall.gui.components.numberentry.NumberEntryComp
import com.almenix.mightycall.gui.components.numberentry.OnNumberEntryListener
import com.almenix.mightycall.gui.components.parties.OnPartiesListener
import com.almenix.mightycall.gui.components.parties.Participant
import com.almenix.mightycall.gui.components.parties.PartiesComponent
import com.almenix.mightycall.gui.contacts.ContactsActivity
import com.almenix.mightycall.managers.MixpanelManager
import com.almenix.mightycall.preferences.Preferences
import com.almenix.mightycall.sip.SIPManager
import com.almenix.mightycall.sip.SIPManagerListener
import com.almenix.mightycall.types.Result
import com.almenix.mightycall.util.MightyCallUtils

class DialpadFragment2 : BaseFragment(), SIPManagerListener, View.OnTouchListener,
        OnCallButtonsListener, OnDialerListener, OnBNChangedListener, OnNumberEntryListener, OnTUIListener,
        OnPartiesListener, OnFeedbackDialogListener, OnCallMethodDialogListener, OnMixMethodDialogListener {
    private lateinit var application: MightyCallApplication
    private lateinit var dialer: DialerComp
    private lateinit var numberEntry: NumberEntryComp
    private lateinit var partiesFirstLine: PartiesComponent

    private var partiesMap: HashMap<String, Participant>? = null

    internal lateinit var sipManager: SIPManager
    internal lateinit var mixpanel: MixpanelManager

    private var callDuration: String? = null

    enum class DialPadState {
        BLOCKED, DEFAULT, CALL_TRYING, INCOMING_CALL, IN_CALL, IN_CALL_SECOND_LINE, EXTENSION,
        CONFERENCE_CALL, ADD_CALL, TRANSFER_CALL
    }

    override fun onBNumberAlertStateChanged(openState: Boolean) {
        // Only closing the business-number alert counts as a cancel. The event carries the
        // business number current at that moment.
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

            NumberEntryComp.NumberEntryViews.CLEAR_BUTTON -> {
                // After the number is cleared, every dialer key is enabled again.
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

    override fun onButtonClicked(button: TUIButtons, state: Boolean) {
        val activity = activity as MainActivity?

        val map = HashMap<String, String?>()
        map.put("Category", "UI")
        map.put("Screen", "Phone")
        // callDuration may still be null here. The map allows null values, so the event is
        // recorded without a duration.
        map.put("Call_Duration", callDuration)

        when (button) {
            TUIButtons.HOLD -> {

                if (state) {
                    sipManager.sendHoldCommand()
                } else {
                    sipManager.sendUnHoldCommand()
                }

                // After hold or unhold, the first line's status is reset to the call's direction,
                // taken from the shared isIncoming flag.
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
                // isDialpadAction is raised before setSpeaker, so it is already true during that
                // call. The same order is kept for the channel buttons.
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
                // An existing consult call is merged and the screen moves to CONFERENCE_CALL.
                // Otherwise the contacts picker opens in consult mode so a party can be chosen.
                if (isConsultCall) {
                    sipManager.sendMergeCallsCommand()
                    updateUIState(DialPadState.CONFERENCE_CALL)
                    partiesFirstLine.setCallStatus(PartiesComponent.CallStatus.OUTGOING)
                } else {

                    if (!isConsult) {
                        isConsult = true
                    }

                    val intent = Intent(activity, ContactsActivity::class.java)
                    // PARTIES is attached only when the map holds at least one key. With no
                    // parties the extra is absent, not an empty list.
                    if (partiesMap != null)
                        if (partiesMap!!.keys.size > 0)
                            intent.putStringArrayListExtra("PARTIES", ArrayList(partiesMap!!.keys))
                    intent.putExtra("FROM_CALL_CONSULT", true)
                    intent.flags = Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP
                    // Conference, add-call and transfer all open the picker with request code 99,
                    // so the code alone does not say which button started it. isConsult or
                    // isTransfer is set beforehand.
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

                // With a consult call up and fewer than two parties, transfer completes by hanging
                // up rather than by picking a contact. isTransfer is set first so it is already
                // true while hangUp runs.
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
            TUIButtons.EXTENSION -> {
                // The number entry switches to extension input before the UI state changes to
                // EXTENSION.
                numberEntry.setExtension()
                updateUIState(DialPadState.EXTENSION)
            }
            else -> TODO()
        }
    }

    override fun getFManager(): FragmentManager {
        // Requires an attached host that is an AppCompatActivity. A detached fragment or any other
        // host throws here.
        return (activity!! as AppCompatActivity).supportFragmentManager
    }

    private fun showFeedbackDialog() {
        val activity = activity!!
        FeedbackDialog.addDialog(activity as Activity, this)
    }

    private fun showCallMethodDialog() {
        val user = application.user
        val option = application.userDialingOption
        // With no business numbers, whether null or empty, no calling-method dialog is shown.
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

    override fun onFeedbackDialogResult(success: Boolean, message: String?, audioProblemList: ArrayList<String>?, audioProblemsDescription: String?) {
        val user = application.user
        val versionName = MightyCallUtils.getVersionName(activity)
        val androidVersion = MightyCallUtils.getAndroidVersion()
        val deviceName = MightyCallUtils.deviceName
        val time = MightyCallUtils.getTime("UTC")

        // The report header combines user, app, device and OS details with the diagnostic string,
        // stamped in UTC.
        val subject = "user name: " + user.fullName +
                "\napp version: " + versionName +
                "\ndevice: " + deviceName +
                "\nOS: " + androidVersion + "\n\n" + application.diagInfoString +
                "\n\nDateTime of report: " + time

        val props = HashMap<String, String>()
        props["Category"] = "UI"
        props["Screen"] = "Phone_Dialog_Call_Feedback"

        // A declined dialog only records Not_Now. No request is sent and the show-feedback
        // preference is left unchanged.
        if (success) {
            showProgressDialog(getString(R.string.sms_sending), false)
            val newMessage = "User message:======: \n" + message + "\n"

            MightyCallHttpApiV2.getInstance().sendFeedbackMessage(newMessage, subject, Response.Listener<Result> { result ->
                val prefEditor = PreferenceManager.getDefaultSharedPreferences(activity).edit()
                // The dialog is switched off only after the server accepts the message. On error
                // the preference stays as it was.
                Preferences.setShouldShowFeedbackDialog(prefEditor, false)
                dismissProgressDialog()
                Toast.makeText(activity, getString(R.string.dialpad_feedback_dialog_message_about_successful_sending), Toast.LENGTH_SHORT).show()

                // A null problem list is recorded as the text "null".
                props["Audio_Problem"] = audioProblemList.toString()
                props["Other_Audio_Problem"] = audioProblemsDescription!!

                mixpanel.record("Send", props)
            }, object : Response.ErrorListener {
                override fun onErrorResponse(error: VolleyError) {

                    if (error is NoConnectionError) {
                        MightyCallUtils.showCrouton(activity, getString(R.string.no_internet_connection_message))
                    } else {
                        MightyCallUtils.showNetworkError(activity, error)
                    }
                    // The progress dialog is dismissed on both the success and error paths, so
                    // neither leaves it on screen.
                    dismissProgressDialog()
                }
            })
        } else {
            mixpanel.record("Not_Now", props)
        }
    }

    override fun onFeedbackDialogShowed(status: Boolean) {
        // Page_View is recorded only when the dialog was actually shown.
        if (status) {
            val map = HashMap<String, String>()
            map.put("Category", "UI")
            map.put("Screen", "Phone_Dialog_Call_Feedback")
            mixpanel.record("Page_View", map)
        }
    }

    companion object {

        const val ADD_CALL = "add_call"

        /**
         * These flags live in the companion object, so they are shared by every instance of this
         * fragment and outlive a recreated fragment; they reset only when the process restarts.
         */
        private var isSpeakerOn: Boolean = false
        private var isConsult: Boolean = false
        private var isIncoming: Boolean = false
        private var isTransfer: Boolean = false
        private var isConsultCall: Boolean = false
    }
}
