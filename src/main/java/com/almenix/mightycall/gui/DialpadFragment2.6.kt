package com.almenix.mightycall.gui

import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.almenix.mightycall.MightyCallApplication
import com.almenix.mightycall.R
import com.almenix.mightycall.gui.components.OnCallButtonsListener
import com.almenix.mightycall.gui.components.OnDialerListener
import com.almenix.mightycall.gui.components.OnTUIListener
import com.almenix.mightycall.gui.components.bnumberscomp.BusinessNumberComp
import com.almenix.mightycall.gui.components.bnumberscomp.CallType
import com.almenix.mightycall.gui.components.bnumberscomp.OnBNChangedListener
import com.almenix.mightycall.gui.components.dialogs.CallMethodDialog
import com.almenix.mightycall.gui.components.dialogs.MixMethodDialog
import com.almenix.mightycall.gui.components.dialogs.OnCallMethodDialogListener
import com.almenix.mightycall.gui.components.dialogs.OnFeedbackDialogListener
import com.almenix.mightycall.gui.components.dialogs.OnMixMethodDialogListener
import com.almenix.mightycall.gui.components.numberentry.OnNumberEntryListener
import com.almenix.mightycall.gui.components.parties.OnPartiesListener
import com.almenix.mightycall.managers.MixpanelManager
import com.almenix.mightycall.managers.PermissionsManager
import com.almenix.mightycall.preferences.Preferences
import com.almenix.mightycall.sip.SIPManager
import com.almenix.mightycall.sip.SIPManagerListener
import com.almenix.mightycall.types.User
import com.almenix.mightycall.util.MightyCallUtils

class DialpadFragment2 : BaseFragment(), SIPManagerListener, View.OnTouchListener, OnCallButtonsListener,
        OnDialerListener, OnBNChangedListener, OnNumberEntryListener, OnTUIListener, OnPartiesListener,
        OnFeedbackDialogListener, OnCallMethodDialogListener, OnMixMethodDialogListener {

    //Business_Number_UI
    private lateinit var bNumberComp: BusinessNumberComp

    private lateinit var application: MightyCallApplication
    internal lateinit var sipManager: SIPManager
    private lateinit var prefs: SharedPreferences
    internal lateinit var mixpanel: MixpanelManager

    private var ready: Boolean = false

    enum class DialPadState {
        BLOCKED, DEFAULT, CALL_TRYING, INCOMING_CALL, IN_CALL, IN_CALL_SECOND_LINE,
        EXTENSION, CONFERENCE_CALL, ADD_CALL, TRANSFER_CALL
    }

    companion object

    /**
     * Previous_State is the stored option code read before storeUserDialOption overwrites it,
     * while Current_State is the label for the new code. The !! throws if no option was stored
     * before.
     */
    override fun onCallMethodDialogCallMethodSelected(callMethod: CallMethodDialog.CallMethods) {
        val user: User? = application.user_2
        val previousState: String? = application.userDialingOption
        val bNumbers = application.user_2.bNumbersWithLabels
        val dimension = HashMap<String, String>()
        dimension["Category"] = "UI"
        dimension["Screen"] = "Phone_Dialog"
        when (callMethod) {
            CallMethodDialog.CallMethods.CELLULAR -> {
                application!!.storeUserDialOption("1")
                activity!!.invalidateOptionsMenu()
                // The cellular method offers one entry: the user's own formatted phone number,
                // with an empty label and SIM call type.
                val inString = MightyCallUtils.formatPhoneNumber(application!!.getUserPhoneNumber())
                val bNumbers2 = HashMap<String, String>()
                bNumbers2[inString] = ""
                bNumberComp.setCallType(CallType.SIM)
                bNumberComp.setBNumbers(bNumbers2)
                dimension["Current_State"] = getCurrentStateCall("1")
                dimension["Previous_State"] = previousState!!
                mixpanel.record("Calling_Method_Change", dimension)
            }
            CallMethodDialog.CallMethods.IP -> {
                application!!.storeUserDialOption("2")
                activity!!.invalidateOptionsMenu()
                bNumberComp.setCallType(CallType.OUTGOING)
                bNumberComp.setBNumbers(bNumbers)
                bNumberComp.setBNumber(application!!.getUserBusinessNumber())
                dimension["Current_State"] = getCurrentStateCall("2")
                dimension["Previous_State"] = previousState!!
                mixpanel.record("Calling_Method_Change", dimension)
            }
            CallMethodDialog.CallMethods.MIXED -> {
                application!!.storeUserDialOption("0")
                activity!!.invalidateOptionsMenu()
                bNumberComp.setCallType(CallType.OUTGOING)
                bNumberComp.setBNumbers(bNumbers)
                bNumberComp.setBNumber(application!!.getUserBusinessNumber())
                dimension["Current_State"] = getCurrentStateCall("0")
                dimension["Previous_State"] = previousState!!
                mixpanel.record("Calling_Method_Change", dimension)
                val dimmension2 = HashMap<String, String>()
                dimmension2["Category"] = "UI"
                dimmension2["Screen"] = "Phone_Dialog_Mixed_Method"
                if (Preferences.getShouldShowDialogAboutMixMethod(prefs)) {
                    var userPhoneNumber = application!!.getUserPhoneNumber()
                    // If no phone number is stored, the dialog is shown the user's getFNumber(),
                    // or an empty string if that is null too.
                    if (userPhoneNumber == null || userPhoneNumber.length == 0) {
                        userPhoneNumber = if (user!!.getFNumber() != null) user!!.getFNumber() else ""
                    }
                    showMixMethodDialog(userPhoneNumber!!)
                }
            }
        }
    }

    private fun getCurrentStateCall(option: String?): String {
        // A null option falls back to the stored option. Any code other than "0" or "1", including
        // null, is reported as "IP".
        val currentOption: String? = option ?: application.userDialingOption
        when (currentOption) {
            "0" -> return "Mixed"
            "1" -> return "Cellular"
            else -> return "IP"
        }
    }

    private val currentStateCall: String
        get() = getCurrentStateCall(null)

    override fun onCallMethodDialogCancel() {
        mixpanel.record("Calling_Method_Cancel", "UI", "Phone_Dialog", "Current_State", currentStateCall)
    }

    /**
     * This callback is used by [OnMixMethodDialogListener]
     * Called when the don't show again checkbox is checked or unckecked.
     */
    override fun onMixMethodDialogChecked(status: Boolean) {
        // A checked box means "don't show again", so the stored flag is always the inverse of
        // status.
        if (status)
            Preferences.setShouldShowDialogAboutMixMethod(prefs.edit(), false)
        else
            Preferences.setShouldShowDialogAboutMixMethod(prefs.edit(), true)

        val dimension = HashMap<String, String>()
        dimension["Category"] = "UI"
        dimension["Screen"] = "Phone_Dialog_Mixed_Method"
        val phone = application!!.getUserPhoneNumber()
        // Current_Phone is added only when a number is known; the event is recorded either way.
        if (phone != null) {
            dimension["Current_Phone"] = phone!!
        }
        mixpanel.record("Don't_Show_Again", dimension)
    }

    /**
     * This callback is used by [OnMixMethodDialogListener]
     * Called when the mixed method dialog was showed up to the user.
     */
    override fun onMixMethodDialogShowed(status: Boolean) {
        val dimension = HashMap<String, String>()
        dimension["Category"] = "UI"
        dimension["Screen"] = "Phone_Dialog_Mixed_Method"
        // Page_View is recorded only when status is true.
        if (status) {
            val phone = application!!.getUserPhoneNumber()
            if (phone != null) {
                dimension["Current_Phone"] = phone!!
            }
            mixpanel.record("Page_View", dimension)
        }
    }

    /**
     * This callback is used by [OnMixMethodDialogListener]
     * Called when any button (positive or negative) of the dialog was clicked.
     *
     * @param button The button clicked
     */
    override fun onMixMethodDialogButtonsClicked(button: MixMethodDialog.DialogButtons) {

        val dimension = HashMap<String, String>()
        dimension["Category"] = "UI"
        dimension["Screen"] = "Phone_Dialog_Mixed_Method"
        when (button) {
            MixMethodDialog.DialogButtons.POSITIVE_BUTTON -> {
                val phone = application!!.getUserPhoneNumber()
                if (phone != null) {
                    dimension["Current_Phone"] = phone!!
                }
                mixpanel.record("Change_Number", dimension)
                return
            }
            MixMethodDialog.DialogButtons.NEGATIVE_BUTTON -> {
                val phone = application!!.getUserPhoneNumber()
                if (phone != null) {
                    dimension["Current_Phone"] = phone!!
                }
                // This reads the flag as persisted at click time, so it gives "Yes" once the
                // checkbox has turned the dialog off.
                dimension["Don't_Show_Again"] = if (Preferences.getShouldShowDialogAboutMixMethod(prefs)) "No" else "Yes"
                mixpanel.record("OK", dimension)
            }
        }
    }

    /**
     * Called when any button (positive or negative) of the change phone number dialog was clicked.
     *
     * @param button The button clicked
     * @param number The phone number entered in the dialog
     */
    override fun onChangePhoneNumberDialogButtonsClicked(button: MixMethodDialog.DialogButtons, number: String) {
        when (button) {
            MixMethodDialog.DialogButtons.POSITIVE_BUTTON -> {
                // The stripped number is checked against the currently stored number. Only a
                // passing number is written, both to user_2 and to persistent storage; otherwise
                // both stay unchanged.
                if (MightyCallUtils.checkPhoneNumber(activity, MightyCallUtils.stripPhoneNumber(number),
                                MightyCallApplication.getInstance().userPhoneNumber)) {
                    MightyCallApplication.getInstance().user_2.phoneNumber = MightyCallUtils.stripPhoneNumber(number)
                    MightyCallApplication.getInstance().storeUserPhoneNumber(MightyCallUtils.stripPhoneNumber(number))
                }
            }
            MixMethodDialog.DialogButtons.NEGATIVE_BUTTON -> throw NotImplementedError()
            else -> {
            }
        }
    }

    fun acceptCall() {
        // Without the calls permission the call is not answered. A permission request or rationale
        // dialog is started instead.
        if (!checkCallPermissionsAndRequest())
            return
        // The order is: stop the ringing, kill any other incoming call, then answer the session
        // call.
        MightyCallApplication.getInstance().stopRing()
        application.killCallIfAnyIncoming(activity)
        sipManager.answerSessionCall()
    }

    /**
     * Returns true only when the permission is already granted. Otherwise it shows a rationale
     * dialog or requests the permission directly, and returns false.
     */
    private fun checkCallPermissionsAndRequest(): Boolean {
        if (PermissionsManager.getPermissionStatus(context!!, PermissionsManager.Permissions.CALLS)) {
            return true
        } else if (PermissionsManager.shouldShowRequestPermissionRationale(activity!!, PermissionsManager.Permissions.CALLS)) {
            val builder = AlertDialog.Builder(activity!!)
            builder.setTitle(R.string.permissions_request_title)
            builder.setPositiveButton(android.R.string.ok, null)
            builder.setMessage(R.string.calls_permissions_request)
            // The request runs on dismiss rather than on the OK button, so it fires however the
            // rationale dialog is closed.
            builder.setOnDismissListener { dialogInterface -> PermissionsManager.requestPermission(activity!!, PermissionsManager.Permissions.CALLS, PermissionsManager.Request.CALLS_REQUEST) }
            builder.show()
        } else {
            PermissionsManager.requestPermission(activity!!, PermissionsManager.Permissions.CALLS, PermissionsManager.Request.CALLS_REQUEST)
        }
        return false
    }

    override fun onResume() {
        Log.d("DialPad", "on Resume")
        mixpanel.record("Page_View", "UI", "Phone")
        // ready is set before updateUIState runs, and onStop clears it again.
        ready = true
        // Client states 0 and 1 both reset the pad to DEFAULT. Any other state leaves the UI as it
        // was.
        if (sipManager.getSipClientState() == 1) {
            updateUIState(DialPadState.DEFAULT)
        } else if (sipManager.getSipClientState() == 0) {
            updateUIState(DialPadState.DEFAULT)
        }
        super.onResume()
    }

    override fun onStop() {
        ready = false
        super.onStop()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The fragment instance is kept across configuration changes, so its lateinit fields
        // survive activity recreation.
        retainInstance = true
        setHasOptionsMenu(true)
    }
}
