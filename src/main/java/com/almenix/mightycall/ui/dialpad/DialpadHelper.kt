/*
 * Connects dialpad actions to dialogs, stored calling preferences, the shared CallStateManager
 * state and analytics events. A call-method choice arrives through changeCallMethod or the
 * CallMethodDialog callback. It stores a dialing-option code on the application ("1" SIM, "2" IP,
 * "0" mixed), asks the activity to rebuild its options menu, rewrites the business numbers in
 * CallStateManager, and may open MixMethodDialog, whose callbacks can save a new user phone
 * number. The feedback path checks a preference, shows FeedbackDialog and sends the report through
 * MobileAPI, clearing that preference on success. The helper also shows the business-number and
 * country pickers and the failure notifications, and most of its UI methods check the nullable
 * activity first.
 */
package com.almenix.mightycall.ui.dialpad

import android.content.Intent
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import com.android.volley.Response
import com.almenix.mightycall.MightyCallApplication
import com.almenix.mightycall.R
import com.almenix.mightycall.managers.AnalyticsManager
import com.almenix.mightycall.managers.PhoneNumberHelper
import com.almenix.mightycall.managers.state.CallState
import com.almenix.mightycall.managers.state.CallStateManager
import com.almenix.mightycall.models.types.Result
import com.almenix.mightycall.network.api.MobileAPI
import com.almenix.mightycall.notifications.NotificationInternalHelper
import com.almenix.mightycall.preferences.Preferences
import com.almenix.mightycall.routing.Router
import com.almenix.mightycall.ui.components.dialogs.CallMethodDialog
import com.almenix.mightycall.ui.components.dialogs.FeedbackDialog
import com.almenix.mightycall.ui.components.dialogs.MixMethodDialog
import com.almenix.mightycall.ui.components.dialogs.MixMethodDialog.DialogButtons
import com.almenix.mightycall.ui.components.dialogs.OnCallMethodDialogListener
import com.almenix.mightycall.ui.components.dialogs.OnFeedbackDialogListener
import com.almenix.mightycall.ui.components.dialogs.OnMixMethodDialogListener
import com.almenix.mightycall.ui.components.selectnumbercomp.SelectNumberComp
import com.almenix.mightycall.ui.countrypicker.CountryPicker
import com.almenix.mightycall.ui.dialpad.bottomsheets.CallMethodAction
import com.almenix.mightycall.util.AppHelper
import com.almenix.mightycall.util.Log
import com.almenix.mightycall.util.MixPanelInt
import com.almenix.mightycall.util.TimeHelper
import com.almenix.mightycall.util.ext.stripPhoneNumber
import androidx.preference.PreferenceManager

/**
 * The helper implements every dialog listener itself, so it passes `this` to each dialog and
 * receives their button, cancel and show events here.
 */
class DialpadHelper(val activity: FragmentActivity?) : MixPanelInt,
    OnFeedbackDialogListener,
    OnCallMethodDialogListener,
    OnMixMethodDialogListener,
    SelectNumberComp.SelectNumberCompListener {


    /**
     * Log tag, used only by showFailedCallDialog.
     */
    private val TAG = "DialpadHelper"
    private val mixpanel: AnalyticsManager = AnalyticsManager.getInstance()
    /**
     * These override the MixPanelInt properties, and CATEGORY is also copied by hand into the
     * explicit parameter maps below.
     */
    override val CATEGORY = "UI"
    override val SCREEN = "Phone"
    /**
     * Both are lazy, so building the helper does not touch the application singleton until a
     * method first needs it.
     */
    private val app: MightyCallApplication by lazy { MightyCallApplication.getInstance() }
    private val prefs by lazy {
        MightyCallApplication.getInstance().prefs
    }


    /**
     * Turns a dialing-option code into the label sent to analytics, using the stored option when
     * no code is passed. For example, "1" gives "Cellular", "0" gives "Mixed", and "2", null or
     * any other code gives "IP".
     */
    private fun getCurrentStateCall(state: String? = null): String
    {
        val currentState = if (state != null) state else app.userDialingOption

        // The "IP" default covers every code outside the three handled below, so the result is
        // never empty.
        var currentStateMixpanel = "IP"
        if (currentState == "2")
            currentStateMixpanel = "IP"
        else if (currentState == "1")
            currentStateMixpanel = "Cellular"
        else if (currentState == "0")
            currentStateMixpanel = "Mixed"

        return currentStateMixpanel
    }


    private fun callMethodMenuItemSelected()
    {
        showCallMethodDialog()
    }


    private fun showCallMethodDialog()
    {
        val user = app.user
        val callingMethod = app.userDialingOption

        // With no business numbers the call-method dialog is silently not shown, and that includes
        // the notification buttons that route here.
        if ((user.bNumbers == null || user.bNumbers.size < 1)) return
        if (activity != null) CallMethodDialog.addDialog(activity, callingMethod, this)
    }


    private fun showFeedbackDialog()
    {
        if (activity != null) FeedbackDialog.addDialog(activity, this)
    }


    private fun showMixMethodDialog(userPhone: String)
    {
        if (activity != null) MixMethodDialog.addDialog(activity, userPhone, this)
    }


    /**
     * Opens the add-contact screen that Router supplies and passes the number under the "phone"
     * extra; a null activity makes this a no-op.
     */
    fun addContact(c: AppCompatActivity?, number: String)
    {
        if (c != null) {
            val contact = Intent(c, Router.getContactsAddClass())
            contact.putExtra("phone", number)
            c.startActivity(contact)
        }
    }


    /*
     * Send call feedback
     */
    fun callFeedbackMenuItemSelected()
    {

        // This preference decides between showing the feedback dialog and an informational notice.
        // Either way one "Call_Feedback" event is recorded, with Available set to "Yes" or "No".
        val showFeedbackMenuItem = Preferences.getShouldShowFeedbackDialog(prefs)
        val mpParams = HashMap<String,String>()
        mpParams["Current_State"] = getCurrentStateCall()

        if (showFeedbackMenuItem) {
            showFeedbackDialog()
            mpParams["Available"] = "Yes"
        }
        else {
            NotificationInternalHelper.showCroutonInfo(
                activity as AppCompatActivity,
                app.getString(R.string.dialpad_feedback_not_available)
            )
            mpParams["Available"] = "No"
        }

        mixpanelRecord("Call_Feedback", mpParams)
    }


    /**
     * changeCallMethod
     *
     * @param callMethod call method selected by user
     *
     *
     */
    fun changeCallMethod(callMethod: CallMethodAction)
    {
        val userInfo = app.user
        val userCallMethod: String?
        val userPhone: String
        // Read before any store below, so Previous_State carries the old raw code while
        // Current_State carries the new label. For example, switching from IP to SIM records
        // Previous_State "2" and Current_State "Cellular".
        val previousState = app.userDialingOption
        val bNumbersWithLabels = app.user.bNumbersWithLabels
        val mpParams = HashMap<String, String>()
        mpParams["Category"] = CATEGORY
        mpParams["Screen"] = "Phone_Dialog"

        when (callMethod) {

            /*
             * SIM_METHOD
             */
            CallMethodAction.SIM -> {

                mpParams["Current_State"] = getCurrentStateCall("1")
                mpParams["Previous_State"] = previousState
                // The change event is recorded even when the user re-picks the current method, but
                // stored state is touched only when the code differs.
                mixpanel.record("Calling_Method_Change", mpParams)

                // If method changed, store the data and recreate the views again
                if ("1" != app.userDialingOption) {
                    app.storeUserDialOption("1")
                    activity?.invalidateOptionsMenu()

                    //B-Number is the SIM number
                    userPhone = PhoneNumberHelper.formatPhoneNumber(app.userPhoneNumber)
                    // In SIM mode the business-number map holds only the formatted SIM number with
                    // an empty label, and no selected business number is set.
                    val bNumbers = HashMap<String, String>()
                    bNumbers[userPhone] = ""

                    CallStateManager.setBusinessNumbers(bNumbers).commit()
                }

            }

            /*
             * IP_METHOD
             */
            CallMethodAction.IP -> {

                mpParams["Current_State"] = getCurrentStateCall("2")
                mpParams["Previous_State"] = previousState
                mixpanel.record("Calling_Method_Change", mpParams)

                //If the call method changed store user preferences
                if ("2" != app.userDialingOption) {
                    app.storeUserDialOption("2")
                    activity?.invalidateOptionsMenu()

                    // IP mode restores the labelled business numbers and the stored selected
                    // number, using an empty string when none is stored.
                    CallStateManager
                        .setBusinessNumbers(bNumbersWithLabels)
                        .setBusinessNumber(app.userBusinessNumber ?: "")
                        .commit()
                }

            }

            /*
             * MIX_METHOD
             */

            CallMethodAction.MIXED -> {

                mpParams["Current_State"] = getCurrentStateCall("0")
                mpParams["Previous_State"] = previousState
                mixpanel.record("Calling_Method_Change", mpParams)

                if ("0" != app.userDialingOption) {

                    app.storeUserDialOption("0")
                    activity?.invalidateOptionsMenu()

                    CallStateManager
                        .setBusinessNumbers(bNumbersWithLabels)
                        .setBusinessNumber(app.userBusinessNumber ?: "")
                        .commit()

                    //Get user phone number
                    userCallMethod = app.userPhoneNumber
                    // The phone shown in the mixed-method dialog is the stored user phone when it
                    // is non-empty, otherwise the user's fNumber, otherwise "". For example, an
                    // empty stored phone with a null fNumber yields "".
                    userPhone =
                        (if (userCallMethod == null || userCallMethod.isEmpty()) if (userInfo.fNumber != null) userInfo.fNumber else "" else userCallMethod) ?: ""

                    // The mixed-method dialog appears only when the method actually changed to
                    // mixed.
                    showMixMethodDialog(userPhone)

                }


            }

            else -> {}

        }

    }


    /**
     * onCallMethodDialogCallMethodSelected method
     *
     * @param callMethod call method selected by user
     *
     *
     */
    override fun onCallMethodDialogCallMethodSelected(callMethod: CallMethodDialog.CallMethods) {

        var userPhone: String?

        val userInfo = app.user
        // Captured before storeUserDialOption runs, so Previous_State reports the method in force
        // when the dialog was opened.
        val callingMethod = app.userDialingOption
        val bNumbersWithLabels = app.user.bNumbersWithLabels

        val mpParams = HashMap<String, String>()
        mpParams["Category"] = CATEGORY
        mpParams["Screen"] = "Phone_Dialog"

        //update UI elements and preferences
        when (callMethod) {

            CallMethodDialog.CallMethods.SIM_METHOD -> {
                // Unlike changeCallMethod, this path stores the option and rewrites the business
                // numbers unconditionally, even if the same method is chosen again. It also
                // records analytics after the state change.
                app.storeUserDialOption("1")
                activity?.invalidateOptionsMenu()

                //B-Number is the SIM number
                userPhone = PhoneNumberHelper.formatPhoneNumber(app.userPhoneNumber)
                val bNumbers = HashMap<String, String>()
                bNumbers[userPhone] = ""

                CallStateManager.setBusinessNumbers(bNumbers).commit()

                mpParams["Current_State"] = getCurrentStateCall("1")
                mpParams["Previous_State"] = callingMethod
                mixpanel.record("Calling_Method_Change", mpParams)
            }

            CallMethodDialog.CallMethods.IP_METHOD -> {

                app.storeUserDialOption("2")
                activity?.invalidateOptionsMenu()

                CallStateManager
                    .setBusinessNumbers(bNumbersWithLabels)
                    .setBusinessNumber(app.userBusinessNumber ?: "")
                    .commit()

                mpParams["Current_State"] = getCurrentStateCall("2")
                mpParams["Previous_State"] = callingMethod
                mixpanel.record("Calling_Method_Change", mpParams)

            }

            CallMethodDialog.CallMethods.MIX_METHOD -> {

                app.storeUserDialOption("0")
                activity?.invalidateOptionsMenu()

                CallStateManager
                    .setBusinessNumbers(bNumbersWithLabels)
                    .setBusinessNumber(app.userBusinessNumber ?: "")
                    .commit()

                mpParams["Current_State"] = getCurrentStateCall("0")
                mpParams["Previous_State"] = callingMethod
                mixpanel.record("Calling_Method_Change", mpParams)

                val callMethodMixInfo = HashMap<String, String>()
                callMethodMixInfo["Category"] = CATEGORY
                callMethodMixInfo["Screen"] = "Phone_Dialog_Mixed_Method"


                //Get user phone number
                userPhone = app.userPhoneNumber
                // Same fallback as changeCallMethod: a non-empty stored phone, then fNumber, then
                // an empty string.
                userPhone =
                    if (userPhone == null || userPhone.isEmpty()) if (userInfo.fNumber != null) userInfo.fNumber else "" else userPhone

                showMixMethodDialog(userPhone ?: "")

            }

            else -> {}

        }


    }


    /**
     * DESC:
     *   Tracking event when user cancel dialog
     *
     */
    override fun onCallMethodDialogCancel()
    {
        // Records the cancel together with the label of the dialing option still in force.
        mixpanel.record("Calling_Method_Cancel", CATEGORY, "Phone_Dialog", "Current_State", getCurrentStateCall())
    }


    /**
     * DESC:
     *   Tracking event when user cancel choose a business number dialog
     *
     */
    override fun onCancel(comp: SelectNumberComp) {
        // The current business number, or "" if none, is sent under the "Current_State" key.
        mixpanel.record("Business_Number_Cancel", CATEGORY, "Phone_Dialog", "Current_State", app.userBusinessNumber ?: "")
    }


    /**
     * Change phone number dialog buttons listener
     *
     * @param button  button clicked by user
     * @param number phone number entered by user
     *
     *
     */
    override fun onChangePhoneNumberDialogButtonsClicked(button: DialogButtons, number: String) {

        when (button) {

            // The stripped number is saved only when PhoneNumberHelper.checkPhoneNumber accepts it
            // against the stored phone. It then updates both the in-memory user and the persisted
            // value, while the negative button changes nothing.
            DialogButtons.POSITIVE_BUTTON -> if (PhoneNumberHelper.checkPhoneNumber(
                    number.stripPhoneNumber(),
                    MightyCallApplication.getInstance().userPhoneNumber
                )) {
                MightyCallApplication.getInstance().user.phoneNumber = number.stripPhoneNumber()
                MightyCallApplication.getInstance().storeUserPhoneNumber(number.stripPhoneNumber())
            }

            DialogButtons.NEGATIVE_BUTTON -> {}
        }

    }


    /**
     * FeedbackDialogListener
     *
     * @param dismiss true to send the feedback, false if the user postponed it
     * @param feedbackMessage message entered by user
     * @param selectedCheckBox list of selected checkboxes
     * @param otherProblem other problems entered by user
     */
    override fun onFeedbackDialogResult(
        dismiss: Boolean,
        feedbackMessage: String?,
        selectedCheckBox: ArrayList<String>?,
        otherProblem: String?
    ) {

        val userInfo = app.user
        val versionName = AppHelper.getVersionName()
        val androidVersion = AppHelper.getAndroidVersion()
        val deviceName = AppHelper.deviceName
        val currentTime = TimeHelper.getTime()
        val userName = userInfo.fullName
        val diagnostics = app.diagInfoString

        // The report log combines user name, app version, device, OS version, the application's
        // diagnostics string and the report time into one newline-separated text.
        val feedbackLog = "user name: $userName" +
                "\napp version: $versionName" +
                "\ndevice: $deviceName" +
                "\nOS: $androidVersion" +
                "\n\n" + diagnostics +
                "\n\nDateTime of report: $currentTime"

        //Mixpanel properties
        val mpParams = HashMap<String, String>()
        mpParams["Category"] = CATEGORY
        mpParams["Screen"] = "Phone_Dialog_Call_Feedback"


        // Dismiss true means send the feedback; false means the user postponed it, which records
        // only "Not_Now".
        if (dismiss)
        {
            val fullMessage = "User message:======: \n$feedbackMessage\n"

            // The request is asynchronous, and everything in this success listener runs only after
            // the server accepts the report.
            MobileAPI.getInstance().sendFeedbackMessage(fullMessage, feedbackLog, Response.Listener<Result> {

                // Clearing this flag makes later callFeedbackMenuItemSelected calls show the "not
                // available" notice instead of the dialog.
                Preferences.setShouldShowFeedbackDialog(PreferenceManager.getDefaultSharedPreferences(app)!!.edit(), false)

                Toast.makeText(
                    activity,
                    app.getString(R.string.feedback_thank_you_message),
                    Toast.LENGTH_SHORT
                ).show()

                // The "Send" event is recorded only on success. A null checkbox list is written as
                // the text "null".
                mpParams["Audio_Problem"] = selectedCheckBox.toString()
                mpParams["Other_Audio_Problem"] = otherProblem!!
                mixpanel.record("Send", mpParams)


            }, Response.ErrorListener { error -> if (activity != null && !activity.isFinishing) NotificationInternalHelper.showNetworkError(activity, error) })

        }
        else {

            mixpanel.record("Not_Now", mpParams)

        }


    }


    /**
     * FeedbackDialogListener
     *
     * @param show True - Show this event in Mixpanel, False - doesn't show
     *
     *
     */
    override fun onFeedbackDialogShowed(show: Boolean)
    {

        // A "Page_View" event is recorded only when the dialog reports show as true.
        if (show)
        {
            val mpParams = HashMap<String, String>()
            mpParams["Category"] = CATEGORY
            mpParams["Screen"] = "Phone_Dialog_Call_Feedback"
            mixpanel.record("Page_View", mpParams)
        }

    }


    /**
     * MixMethodDialogListener
     *
     * @param button selected button(Positive, Negative)
     *
     *
     */
    override fun onMixMethodDialogButtonsClicked(button: DialogButtons) {


        val mpParams = HashMap<String, String>()
        mpParams["Category"] = CATEGORY
        mpParams["Screen"] = "Phone_Dialog_Mixed_Method"


        // The positive button records "Change_Number" and the negative records "OK", and both
        // include the stored phone when it is known.
        when (button) {

            DialogButtons.POSITIVE_BUTTON -> {
                val currentPhone = app.userPhoneNumber
                if (currentPhone != null) {
                    mpParams["Current_Phone"] = currentPhone
                }
                mixpanel.record("Change_Number", mpParams)
            }

            DialogButtons.NEGATIVE_BUTTON -> {
                val currentPhone = app.userPhoneNumber
                if (currentPhone != null) {
                    mpParams["Current_Phone"] = currentPhone
                }
                mixpanel.record("OK", mpParams)
            }

        }

    }


    /**
     * MixMethodDialogListener
     *
     * @param show Show this event in Mixpanel
     * True - Record 'Page_View' event in Mixpanel Otherwise, do nothing
     *
     *
     */
    override fun onMixMethodDialogShowed(show: Boolean) {

        val mpParams = HashMap<String, String>()
        mpParams["Category"] = CATEGORY
        mpParams["Screen"] = "Phone_Dialog_Mixed_Method"

        // The parameter map is always built, but the event is recorded only when show is true.
        if (show) {
            val currentPhone = app.userPhoneNumber
            if (currentPhone != null) {
                mpParams["Current_Phone"] = currentPhone
            }
            mixpanel.record("Page_View", mpParams)
        }
    }


    /**
     * DESC:
     *   onNumberSelected
     *   Callback function when user selected a number from bottom sheet
     * @param comp bottom sheet
     * @param number selected number
     *
     */
    override fun onNumberSelected(comp: SelectNumberComp, number: String) {

        val mpParams = HashMap<String, String>()
        mpParams["Category"] = CATEGORY
        mpParams["Screen"] = "Phone_Dialog"
        // The new number goes in Current_State and the old one in Previous_State. The event is
        // recorded before the store so the old value is still readable.
        mpParams["Current_State"] = number
        mpParams["Previous_State"] = app.userBusinessNumber ?: ""

        mixpanel.record("Business_Number_Change", mpParams)
        app.storeUserBusinessNumber(number)
    }



    /**
     * DESC:
     *   selectBusinessNumber
     *   Shows the business number picker
     *
     */
    fun selectBusinessNumber()
    {

        // The picker gets the list and the current selection from the shared CallState, and the
        // user's choice comes back through onNumberSelected or onCancel.
        if (activity != null) {
            mixpanelRecord("From_Business_Number")

            SelectNumberComp(activity, this).show(
                (CallStateManager.callState.value as CallState).businessNumbers,
                (CallStateManager.callState.value as CallState).businessNumber
            )
        }

    }


    /**
     * selectCountry method
     *
     */
    fun selectCountry(model: DialpadViewModel?) {

        // The tap is recorded even when the activity is null or finishing and no picker is shown.
        mixpanelRecord("Country_Code")

        if (activity != null && !activity.isFinishing) {
            val picker = CountryPicker.newInstance("Select Country")
            picker.show(activity.supportFragmentManager, "COUNTRY_PICKER")
            picker.setListener { name, code ->
                picker.dismiss()

                if (model != null) {
                    val phoneUtil = PhoneNumberHelper.phoneUtil
                    val num = model.number.value as String
                    // The length of the old region's dial code tells how many leading digits to
                    // drop from the stripped number before the new code is prefixed.
                    val oldDialCodeLength = phoneUtil.getCountryCodeForRegion( model.region.value as String).toString().length
                    val newDialCode = phoneUtil.getCountryCodeForRegion(code).toString()

                    // The region is updated before the number is rewritten.
                    model.setRegion(code!!)

                    //Set new number
                    val number = num.stripPhoneNumber(true)
                    // A blank number becomes only the new prefix. Otherwise the old code's digits
                    // are replaced: if the stripped text is "15551234", the old code has length 1
                    // and the new code is 44, the result is "+445551234".
                    if(number.isBlank()){
                        model.setNumber("+$newDialCode")
                    }else{
                        model.setNumber("+${newDialCode + number.drop(oldDialCodeLength)}")
                    }
                }


            }
        }

    }


    /**
     * showBusyLine method
     *
     */
    fun showBusyLine(onEndCall: () -> Unit) {

        if (activity != null) {

            // The action button records the event and then runs the caller's onEndCall, while the
            // close button only records.
            NotificationInternalHelper.showCroutonFail(activity, MightyCallApplication.getInstance().getString(R.string.routing_listener_busy_line), View.OnClickListener {
                mixpanelRecord("Line_Busy_End_Call")
                onEndCall()
            }, View.OnClickListener { mixpanelRecord("Line_Busy_Notification_Close") }, MightyCallApplication.getInstance().getString(R.string.force_update_dialog_hang_up_now))

        }

    }


    /**
     * showFailedCallDialog method
     *
     */
    fun showFailedCallDialog(errorCode: Int) {

        // The error code is only logged, and the same notification is shown for every code.
        Log.d(TAG, "showFailedCallDialog errorCode=$errorCode")

        if (activity != null) {

            // The action button reopens the call-method dialog so the user can switch methods
            // after a failed call.
            NotificationInternalHelper.showCroutonFail(activity, MightyCallApplication.getInstance().getString(R.string.failed_call_proxy_error_message), View.OnClickListener {

                callMethodMenuItemSelected()
                mixpanelRecord("Proxy_Error_Notification_ChangeCallSettings")

            }, View.OnClickListener { mixpanelRecord("Proxy_Error_Notification_Close") }, MightyCallApplication.getInstance().getString(R.string.dialpad_notifications_change_call_method))

        }

    }


    /**
     * showFailedConnectionDialog method
     *
     */
    fun showFailedConnectionDialog() {

        if (activity != null) {

            // Same buttons and analytics event names as the failed-call notice, with a
            // connection-failure message instead.
            NotificationInternalHelper.showCroutonFail(activity, MightyCallApplication.getInstance().getString(R.string.sip_connection_failed_message), View.OnClickListener {

                callMethodMenuItemSelected()
                mixpanelRecord("Proxy_Error_Notification_ChangeCallSettings")

            }, View.OnClickListener { mixpanelRecord("Proxy_Error_Notification_Close") }, MightyCallApplication.getInstance().getString(R.string.dialpad_notifications_change_call_method))

        }

    }


}
