/*
 * Dial-pad activity that joins four custom components through listener callbacks it implements.
 * Keypad presses become digits in the number entry, the call buttons toggle the end-call button,
 * and a business-number change is stored and the whole UI rebuilt. The options menu opens either a
 * feedback dialog or a call-method picker. The feedback dialog sends text, ticked problems and
 * device diagnostics to the server. The picker stores the chosen dial option and may lead on to a
 * dialog for changing the user's phone number. The call-state fields are shared with these dialogs
 * and copied into the analytics events they record.
 */
package com.almenix.mightycall.DEVTools

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Point
import android.media.ToneGenerator
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.preference.PreferenceManager
import android.text.InputFilter
import android.util.DisplayMetrics
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GestureDetectorCompat
import androidx.fragment.app.FragmentManager

import com.android.volley.NoConnectionError
import com.android.volley.Response
import com.countrypicker.CountryPicker
import com.almenix.mightycall.MightyCallApplication
import com.almenix.mightycall.MightyCallHttpApiV2
import com.almenix.mightycall.R
import com.almenix.mightycall.gui.components.CallButtonsComp
import com.almenix.mightycall.gui.components.DialerComp
import com.almenix.mightycall.gui.components.OnCallButtonsListener
import com.almenix.mightycall.gui.components.OnDialerListener
import com.almenix.mightycall.gui.components.bnumberscomp.BusinessNumberComp
import com.almenix.mightycall.gui.components.bnumberscomp.CallType
import com.almenix.mightycall.gui.components.bnumberscomp.OnBNChangedListener
import com.almenix.mightycall.gui.components.numberentry.NumberEntryComp
import com.almenix.mightycall.gui.components.numberentry.OnNumberEntryListener
import com.almenix.mightycall.managers.MixpanelManager
import com.almenix.mightycall.preferences.Preferences
import com.almenix.mightycall.types.NativeContact
import com.almenix.mightycall.types.Result
import com.almenix.mightycall.types.User
import com.almenix.mightycall.util.MightyCallUtils

import java.text.DateFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.Timer
import java.util.TimeZone

private const val TAG = "DialPad"

private const val SCREEN = "Phone"
private const val CATEGORY = "UI"

/**
 * Each component reports through the interface methods below; addUI registers this activity with
 * all four components.
 */
class NewDialPad : AppCompatActivity(),
        OnCallButtonsListener,OnDialerListener,
         OnBNChangedListener,
        OnNumberEntryListener{

    private lateinit var callButtons: CallButtonsComp
    private lateinit var dialer:DialerComp
    private lateinit var bNumberComp: BusinessNumberComp
    private lateinit var numberEntry: NumberEntryComp
    private val partiesMap = HashMap<String, String>()
    private var callTimer: Timer? = null
    private val scale = 100
    private var dialedPhone: String? = null
    private var mProgressDialog: ProgressDialog? = null

    private lateinit var application: MightyCallApplication
    private lateinit var prefs: SharedPreferences
    /**
     * Null until the business-number button in the call-method picker loads it;
     * showDialogForChangePhoneNumber prefills its field from this value.
     */
    var userPhoneNumber: String? = null
    private var countryPicker: CountryPicker? = null
    private var nativeContact: NativeContact? = null
    private var toneGen: ToneGenerator? = null


    private var isCalling = false
    private var switchToBTOnce = false
    private var isSpeakerOn = false
    private var isMute = false
    private var isHoldOn = false
    private var isTransfer = false
    /**
     * Only read, by onCreateOptionsMenu, to hide the feedback item while it is true.
     */
    private var isCallingNow = false
    private var callStartTime: Date? = null
    private var callDuration: String? = null
    /**
     * Both call-state fields are copied into analytics props only when they are not null.
     */
    private var currentStateCall: String? = null
    private var previousStateCall: String? = null
    private var isIncoming: Boolean = false
    private var isConsult: Boolean = false
    private var isConsultCall: Boolean = false
    private var isConsultCallActive: Boolean = false
    private var detector: GestureDetectorCompat? = null
    private var consultCallStartTime: Date? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be in place before addUI, which finds every component by id.
        setContentView(R.layout.activity_new_dialpad)

        Log.d("DialPad","onCreateView")

        MightyCallUtils.setupActionBar(this, supportActionBar, "Phone")

        application = MightyCallApplication.getInstance()
        prefs = PreferenceManager.getDefaultSharedPreferences(this)

        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display?.getMetrics(outMetrics)

        val density = resources.displayMetrics.density
        val dpHeight = outMetrics.heightPixels
        val dpWidth = outMetrics.widthPixels
        val dpi = outMetrics.density

        // Runs after application is assigned, since addUI reads the business number and the user
        // from it.
        addUI()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.dialpad_menu, menu)
        // The menu is built once and rebuilt only when invalidated, so the feedback item's
        // visibility reflects isCallingNow as it was at that moment.
        val item = menu!!.findItem(R.id.call_feedback)
        item.isVisible = !isCallingNow

        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.call_feedback -> {
                callFeedbackMenuItemSelected()
            }
            R.id.call_method -> {
                callMethodMenuItemSelected()
            }
        }

        // Handled items still fall through, so the return value is whatever the superclass reports
        // rather than true.
        return super.onOptionsItemSelected(item)
    }

    private fun callFeedbackMenuItemSelected() {
        // The Available property records which branch ran: Yes when the dialog opens, No when the
        // repeat-click message is shown instead.
        val should = Preferences.getShouldShowFeedbackDialog(prefs)

        val mixMethodProps = HashMap<String, String>()
        mixMethodProps.put("Category", "UI")
        mixMethodProps.put("Screen", "Phone")

        currentStateCall?.let {
            mixMethodProps.put("Current_State", it)
        }

        if (should) {
            showFeedbackDialog()
            mixMethodProps.put("Available","Yes")
        } else {
            MightyCallUtils.showCrouton(this, getString(R.string.dialpad_feedback_dialog_repeat_click_error))
            mixMethodProps.put("Available","No")
        }

        MixpanelManager.getInstance().record("Call_Feedback", mixMethodProps)
    }

    private fun callMethodMenuItemSelected() {
        Toast.makeText(this,"Call_Method",Toast.LENGTH_SHORT).show()
        showCallMethodDialog()
    }

    /**
     * Called from onCreate and again after every business-number change. Each run finds the views
     * again, re-registers this activity as listener and replaces the business numbers with the
     * fixed map below. It then selects the stored number, sets the call type to INCOMING and hides
     * the end-call button.
     */
    private fun addUI() {

        val userBusinessNumber = application.userBusinessNumber

        this.callButtons=findViewById(R.id.callButtons)
        this.dialer=findViewById(R.id.dialer)
        this.bNumberComp=findViewById(R.id.bNumberComp)
        this.numberEntry=findViewById(R.id.numberEntry)

        callButtons.setOnCallButtonsListener(this)
        dialer.setOnDialerListener(this)
        bNumberComp.setOnBNChangeListener(this)
        numberEntry.setOnNumberEntryListener(this)

        // Fixed list of business numbers
        val bNumbersTemp= HashMap<String, String>()
        bNumbersTemp["+18005550101"]="Toll-Free"
        bNumbersTemp["+18005550102"]="Toll-Free"
        bNumbersTemp["+18005550103"]="Toll-Free"
        bNumbersTemp["+18005550104"]="Toll-Free"

        bNumberComp.setBNumbers(bNumbersTemp)
        // Read back from application, where onBNumberChanged stores the new choice with
        // storeUserBusinessNumber before calling this method again.
        bNumberComp.bNumber=userBusinessNumber
        bNumberComp.setCallType(CallType.INCOMING)
        // Shown again only by onStartCallButtonClicked; nothing else here hides it apart from
        // another run of addUI.
        callButtons.setEndCallButtonVisibility(false)

        val user: User = application.user
        // The number entry's region follows the user's country code.
        numberEntry.setRegion(user.countrycode)

    }

    /**
     * Only reveals the end-call button; no call is placed here.
     */
    override fun onStartCallButtonClicked() {
        callButtons.setEndCallButtonVisibility(true)
    }

    override fun onEndCallButtonClicked() {
    }

    override fun onAddCallButtonClicked() {
    }

    override fun onTransferCallButtonClicked() {
        TODO("Not yet implemented")
    }

    override fun onDialerClicked(key: Char) {
        // Each key is appended to the number entry, passing false as the second argument.
        numberEntry.addDigit(key, false)
    }

    override fun onDialerLongClicked(key: Char) {
        // Long-pressing 0 enters '+' for an international prefix; long presses on other keys do
        // nothing here.
        if ('0' == key) {
            numberEntry.addDigit('+', false)
        }
    }

    override fun getScreenSize(): Point {
        // Returns a point with both coordinates zero.
        return Point()
    }


    /**
     * Shows a toast, stores the chosen number, then rebuilds the UI from it.
     */
    override fun onBNumberChanged(bNumber: String?) {
        Toast.makeText(this, "Business number changed on $bNumber", Toast.LENGTH_SHORT).show()

        /** Store to Shared Pref  */
        application.storeUserBusinessNumber(bNumber)
        addUI()
    }

    override fun onBNumberAlertStateChanged(openState: Boolean) {
    }

    override fun onBNumberClicked() {
    }

    override fun onViewClicked(view: NumberEntryComp.NumberEntryViews) {
        // Only the country selector reacts. The keyboard is hidden 200 ms later through a Handler
        // on this thread's looper, so it runs after the current click has finished.
        if (NumberEntryComp.NumberEntryViews.SELECT_COUNTRY == view) {
            Handler().postDelayed({
                MightyCallUtils.hideKeyboard(this@NewDialPad)
            }, 200)
        }
    }

    override fun onViewLongClicked(view: NumberEntryComp.NumberEntryViews) {
    }

    override fun onNumberChanged(number: String) {
    }

    override fun getFManager(): FragmentManager {
        // Gives the components this activity's support FragmentManager.
        return supportFragmentManager
    }

    /**
     * Shows the dial-option picker with a check image on the current option and one button per
     * option. Each button stores its code ("0" business number, "1" SIM, "2" IP telephony),
     * dismisses the picker and records a Calling_Method_Change event. The business-number button
     * can also open the mixed-method notice.
     */
    private fun showCallMethodDialog() {
        val builder = AlertDialog.Builder(this)
        val inflater = layoutInflater
        val contentView = inflater.inflate(R.layout.phone_picker, null)

        val user: User = application.user
        // Without any business numbers the method returns before building the dialog, so the menu
        // item shows nothing.
        if (user.bNumbers == null || user.bNumbers.size < 1) {
            return
        }

        val userDialingMethod = application.userDialingOption

        // Only "0" and "1" select their own image; any other stored value, including "2", marks IP
        // telephony.
        when {
            userDialingMethod.equals("0", ignoreCase = true) -> {
                contentView.findViewById<View>(R.id.picker_imgView_bnumber).visibility = View.VISIBLE
                contentView.findViewById<View>(R.id.picker_imgView_sim).visibility = View.GONE
                contentView.findViewById<View>(R.id.picker_imgView_ip_telephony).visibility = View.GONE
            }
            userDialingMethod.equals("1", ignoreCase = true) -> {
                contentView.findViewById<View>(R.id.picker_imgView_bnumber).visibility = View.GONE
                contentView.findViewById<View>(R.id.picker_imgView_sim).visibility = View.VISIBLE
                contentView.findViewById<View>(R.id.picker_imgView_ip_telephony).visibility = View.GONE
            }
            else -> {
                contentView.findViewById<View>(R.id.picker_imgView_bnumber).visibility = View.GONE
                contentView.findViewById<View>(R.id.picker_imgView_sim).visibility = View.GONE
                contentView.findViewById<View>(R.id.picker_imgView_ip_telephony).visibility = View.VISIBLE
            }
        }

        builder.setView(contentView)

        val dialog = builder.create()

        // Business-number option: stores "0", dismisses the picker and records the change before
        // the mixed-method notice is considered.
        contentView.findViewById<View>(R.id.call_bnumber_btn).setOnClickListener {
            application.storeUserDialOption("0")
            dialog.dismiss()
            val to = numberEntry.numberEntered

            var mixMethodProps = HashMap<String, String>()
            mixMethodProps.put("Category", "UI")
            mixMethodProps.put("Screen", "Phone_Dialog")

            currentStateCall?.let {
                mixMethodProps.put("Current_State", it)
            }
            previousStateCall?.let {
                mixMethodProps.put("Previous_State", it)
            }

            MixpanelManager.getInstance().record("Calling_Method_Change", mixMethodProps)

            // A new map, so the notice's events carry the Phone_Dialog_Mixed_Method screen and
            // none of the call-state keys from the event above.
            mixMethodProps = HashMap<String, String>()
            mixMethodProps.put("Category", "UI")
            mixMethodProps.put("Screen", "Phone_Dialog_Mixed_Method")

            // The notice appears only while this preference is true; its checkbox turns the
            // preference off when ticked and back on when unticked.
            if (Preferences.getShouldShowDialogAboutMixMethod(prefs)) {
                val mDialogView = View.inflate(this@NewDialPad, R.layout.dialog_checkbox, null)

                val alertCheckBox = mDialogView.findViewById<View>(R.id.checkbox_dialog) as CheckBox

                userPhoneNumber = application.getUserPhoneNumber()
                if (userPhoneNumber.isNullOrEmpty()) {
                    // Falls back to the user's fNumber and then to an empty string; the value
                    // stays in userPhoneNumber for the change-number dialog.
                    userPhoneNumber = if (user.fNumber != null) user.fNumber else ""
                }

                // Every toggle, ticked or not, records a Don't_Show_Again event. All of the
                // notice's callbacks write into the one shared map, so Current_Phone is
                // overwritten rather than added again.
                alertCheckBox.setOnCheckedChangeListener { buttonView, isChecked ->
                    if (isChecked) {
                        Preferences.setShouldShowDialogAboutMixMethod(prefs.edit(), false)
                    } else {
                        Preferences.setShouldShowDialogAboutMixMethod(prefs.edit(), true)
                    }

                    userPhoneNumber?.let {
                        mixMethodProps.put("Current_Phone", it)
                    }
                    MixpanelManager.getInstance().record("Don't_Show_Again", mixMethodProps)
                }
                alertCheckBox.setText(R.string.mix_call_dialog_checkbox)

                // Not cancelable, so only its two buttons close it; the builder's buttons dismiss
                // it after their handlers run.
                val builder = AlertDialog.Builder(this@NewDialPad, R.style.alertDialog)
                // Set the dialog title
                builder.setTitle(R.string.mix_call_dialog_title)
                        .setMessage(getString(R.string.mix_call_dialog_text_message,
                                MightyCallUtils.formatPhoneNumber(userPhoneNumber)))
                        .setView(mDialogView)
                        .setCancelable(false)
                        // Set the action buttons
                        .setPositiveButton(R.string.mix_call_dialog_positive_button) { dialog, id ->
                            showDialogForChangePhoneNumber()

                            userPhoneNumber?.let {
                                mixMethodProps.put("Current_Phone", it)
                            }
                            MixpanelManager.getInstance().record("Change_Number", mixMethodProps)
                        }
                        .setNegativeButton(R.string.mix_call_dialog_negative_button) { dialog, id ->
                            dialog.cancel()

                            userPhoneNumber?.let {
                                mixMethodProps.put("Current_Phone", it)
                            }
                            // Reports the preference as it is now: Yes when the checkbox has left
                            // it false.
                            val should = Preferences.getShouldShowDialogAboutMixMethod(prefs)
                            mixMethodProps.put("Don't_Show_Again", if (should) "No" else "Yes")
                            MixpanelManager.getInstance().record("OK", mixMethodProps)
                        }
                builder.show()

                userPhoneNumber?.let {
                    mixMethodProps.put("Current_Phone", it)
                }
                // Recorded as soon as the notice is shown, before either button is pressed.
                MixpanelManager.getInstance().record("Page_View", mixMethodProps)
            }
        }

            contentView.findViewById<View>(R.id.call_ip_telephony_btn).setOnClickListener {
                contentView.findViewById<View>(R.id.picker_imgView_bnumber).visibility = View.GONE
                contentView.findViewById<View>(R.id.picker_imgView_sim).visibility = View.GONE
                contentView.findViewById<View>(R.id.picker_imgView_ip_telephony).visibility = View.VISIBLE

                application.storeUserDialOption("2")

                dialog.dismiss()

                val to = numberEntry.getNumberEntered()

                dialog.dismiss()

                val mixMethodProps = HashMap<String, String>()
                mixMethodProps.put("Category", "UI")
                mixMethodProps.put("Screen", "Phone_Dialog")

                currentStateCall?.let {
                    mixMethodProps.put("Current_State", it)
                }
                previousStateCall?.let {
                    mixMethodProps.put("Previous_State", it)
                }

                MixpanelManager.getInstance().record("Calling_Method_Change", mixMethodProps)
            }

        contentView.findViewById<View>(R.id.call_sim_btn).setOnClickListener {
                contentView.findViewById<View>(R.id.picker_imgView_bnumber).visibility = View.GONE
                contentView.findViewById<View>(R.id.picker_imgView_sim).visibility = View.VISIBLE
                contentView.findViewById<View>(R.id.picker_imgView_ip_telephony).visibility = View.GONE

                application.storeUserDialOption("1")

                dialog.dismiss()

                val to = numberEntry.getNumberEntered()

                dialog.dismiss()

            val mixMethodProps = HashMap<String, String>()
            mixMethodProps.put("Category", "UI")
            mixMethodProps.put("Screen", "Phone_Dialog")

            currentStateCall?.let {
                mixMethodProps.put("Current_State", it)
            }
            previousStateCall?.let {
                mixMethodProps.put("Previous_State", it)
            }

            MixpanelManager.getInstance().record("Calling_Method_Change", mixMethodProps)

            }

        dialog.show()

        dialog.setOnDismissListener { }

        // Only a cancel, such as back or a touch outside, records Calling_Method_Cancel; the
        // option buttons call dismiss, which does not fire this listener.
        dialog.setOnCancelListener {
            MixpanelManager.getInstance().record("Calling_Method_Cancel",
                "UI", "Phone_Dialog", "Current_State" ,currentStateCall)
        }
    }

    /**
     * Feedback form with a free-text field and three problem checkboxes. The positive button gets
     * its listener only after show(), replacing the builder's default so the dialog stays open
     * when nothing is filled in. The Not_Now, Send and Page_View events share one props map.
     */
    private fun showFeedbackDialog() {
        val mixMethodProps = HashMap<String, String>()
        mixMethodProps.put("Category", "UI")
        mixMethodProps.put("Screen", "Phone_Dialog_Call_Feedback")

        val builder = AlertDialog.Builder(this, R.style.alertDialog)
        // Set the dialog title
        builder.setTitle(getString(R.string.dialpad_feedback_dialog_title))
                .setMessage(getString(R.string.dialpad_feedback_dialog_text))

        val inflater = layoutInflater
        val view = inflater.inflate(R.layout.dialpad_feedback_dialog, null)
        builder.setView(view)

        val feedbackEditText = view.findViewById<EditText>(R.id.feedback_dialog_edittext)
        // Input is capped at 500 characters.
        feedbackEditText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(500))

        val feedbackCheckbox1 = view.findViewById<CheckBox>(R.id.feedback_dialog_checkbox_1)
        val feedbackCheckbox2 = view.findViewById<CheckBox>(R.id.feedback_dialog_checkbox_2)
        val feedbackCheckbox3 = view.findViewById<CheckBox>(R.id.feedback_dialog_checkbox_3)

        // Set the action buttons
        builder.setPositiveButton(getString(R.string.dialpad_feedback_dialog_positive_button), null)
                .setNegativeButton(getString(R.string.dialpad_feedback_dialog_negative_button)) { dialog, id ->

                    MixpanelManager.getInstance().record("Not_Now", mixMethodProps)
                    dialog.cancel()
                }

        val dialog = builder.create()
        dialog.show()

        // getButton returns the button only once the dialog has been shown, hence this order.
        val buttonOk = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
        buttonOk.setOnClickListener {
            // With nothing typed and no box ticked, a toast asks for input and the dialog stays
            // open.
            if (feedbackEditText.text.length == 0
                    && !feedbackCheckbox1.isChecked
                    && !feedbackCheckbox2.isChecked
                    && !feedbackCheckbox3.isChecked) {
                Toast.makeText(application, getString(R.string.dialpad_feedback_dialog_message_about_not_filled_data),
                        Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            // Typed text is wrapped in line breaks after trimIndent; with no text this is a lone
            // "\n".
            val writtenFeedback = if (feedbackEditText.text.length > 0) {
                """
                            
                            ${feedbackEditText.text}
                            
                            """.trimIndent()
            } else "\n"

            // Three lines of "label: true/false", one per checkbox in the dialog's order, with the
            // written feedback appended after the third value.
            val feedbackCheckbox = """
                        ${getString(R.string.dialpad_feedback_dialog_trouble_checkbox_1)}: ${feedbackCheckbox1.isChecked}
                        ${getString(R.string.dialpad_feedback_dialog_trouble_checkbox_2)}: ${feedbackCheckbox2.isChecked}
                        ${getString(R.string.dialpad_feedback_dialog_trouble_checkbox_3)}: ${feedbackCheckbox3.isChecked}$writtenFeedback
                        """.trimIndent()

            this@NewDialPad?.let {
                val user = application.user

                // Stays "0" when the package lookup throws NameNotFoundException.
                var version: String? = "0"

                version = try {
                    packageManager.getPackageInfo(packageName, 0)?.versionName.toString()
                } catch (e: PackageManager.NameNotFoundException) {
                    e.printStackTrace()
                    version
                }

                val dateFormat = DateFormat.getDateTimeInstance()
                // The report time uses the default locale's date-time style but UTC as the zone.
                dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"))
                val formattedDate = dateFormat.format(Date())

                // Diagnostic block sent with the message: user name, app version, the device and
                // OS strings from the helpers below, the application's diag text, then the report
                // time.
                val diagnostic = """
                            user name: ${user.fullName}
                            app version: $version
                            device: ${getDeviceName()}
                            OS: ${getAndroidVersion()}
                            
                            ${application.diagInfoString}
                            
                            DateTime of report: $formattedDate
                            """.trimIndent()

                // Feedback is sent to the server when it has text with at least one character
                // above a space or at least one ticked checkbox.
                if (feedbackEditText.text.toString().trim { it <= ' ' }.isNotEmpty()
                        || feedbackCheckbox1.isChecked || feedbackCheckbox2.isChecked || feedbackCheckbox3.isChecked) {
                    // The header is followed by the checkbox lines and the written text built
                    // above.
                    val message = "User message:======: \n$feedbackCheckbox\n"
                    // Sent asynchronously. On success a confirmation crouton is shown; on failure,
                    // NoConnectionError gets a no-connection message and any other error the
                    // generic network message.
                    MightyCallHttpApiV2.getInstance().sendFeedbackMessage(message, diagnostic,
                            Response.Listener<Result> { result ->
                                // Cleared only after a successful send. Later taps on the feedback
                                // menu item then show the repeat-click crouton instead of this dialog.
                                Preferences.setShouldShowFeedbackDialog(prefs.edit(), false)
                                MightyCallUtils.showCrouton(this@NewDialPad,
                                        getString(R.string.dialpad_feedback_dialog_message_about_successful_sending),
                                        0)
                                dialog.cancel()
                            },
                            Response.ErrorListener { error ->
                                when (error) {
                                    is NoConnectionError -> MightyCallUtils.showCrouton(this@NewDialPad,
                                            getString(R.string.no_internet_connection_message))
                                    else -> MightyCallUtils.showNetworkError(this@NewDialPad, error)
                                }
                            })
                }

                // Runs whether or not a message was sent.
                MightyCallUtils.hideKeyboard(this@NewDialPad)
            }

            // Analytics run whether or not anything was sent: text made only of spaces with no box
            // ticked passes the empty check above but fails the send condition, and still reaches
            // this Send event.
            val checkbox = ArrayList<String>()

            // Fixed English labels for analytics, independent of the localized checkbox texts; the
            // list's toString gives e.g. "[Interruptions, No audio]".
            if (feedbackCheckbox1.isChecked)
                checkbox.add("Interruptions")
            if (feedbackCheckbox2.isChecked)
                checkbox.add("Delays")
            if (feedbackCheckbox3.isChecked)
                checkbox.add("No audio")

            mixMethodProps.put("Audio_Problem", checkbox.toString())
            mixMethodProps.put("Other_Audio_Problem", feedbackEditText.text.toString())

            MixpanelManager.getInstance().record("Send", mixMethodProps)

            // The dialog closes here without waiting for the server's reply; the callbacks above
            // still run when it arrives.
            dialog.cancel()
        }

        val mWindow = dialog.window
        // Applied after show() so the dialog window spans the screen width.
        mWindow?.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT)

        MixpanelManager.getInstance().record("Page_View", mixMethodProps)
    }

    fun getAndroidVersion(): String {
        // For example, SDK_INT 30 with release "11" gives "Android SDK: 30 (11)".
        val release = Build.VERSION.RELEASE
        val sdkVersion = Build.VERSION.SDK_INT
        return "Android SDK: $sdkVersion ($release)"
    }

    fun getDeviceName(): String {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        // Avoids repeating the maker when the model already starts with it (a case-sensitive
        // check). For example, maker "acme" with model "X1" gives "Acme X1", and model "acme X1"
        // alone gives "Acme X1".
        return if (model.startsWith(manufacturer)) {
            capitalize(model)
        } else {
            capitalize(manufacturer) + " " + model
        }
    }

    private fun capitalize(s: String?): String {
        // Null or empty gives ""; otherwise only the first character is upper-cased and the rest
        // is kept as is.
        if (s == null || s.isEmpty()) {
            return ""
        }
        val first = s[0]
        return if (Character.isUpperCase(first)) {
            s
        } else {
            Character.toUpperCase(first) + s.substring(1)
        }
    }

    /**
     * Prefills the field with the formatted userPhoneNumber. OK passes the text through
     * stripPhoneNumber and stores it only if checkPhoneNumber accepts it; the builder's button
     * closes the dialog either way.
     */
    fun showDialogForChangePhoneNumber() {
        val alert = AlertDialog.Builder(this)
        alert.setTitle(R.string.change_phone_number_dialog_title)

        val inflater = layoutInflater
        val dialogLayout = inflater.inflate(R.layout.dialog_change_pnone_number, null)
        val editText = dialogLayout.findViewById<EditText>(R.id.input_phone_number)
        editText.setText(MightyCallUtils.formatPhoneNumber(userPhoneNumber))
        alert.setView(dialogLayout)

        alert.setPositiveButton(android.R.string.ok) { dialog, _ ->
            if (checkPhoneNumber(MightyCallUtils.stripPhoneNumber(editText.text.toString()))) {
                dialog.dismiss()
                application.storeUserPhoneNumber(MightyCallUtils.stripPhoneNumber(editText.text.toString()))
            }
        }

        alert.setNegativeButton(android.R.string.cancel) { dialog, _ ->
            dialog.cancel()
        }

        alert.show()
    }

    private fun checkPhoneNumber(number: String): Boolean {
        // An unchanged number is accepted without validation
        if (number != application.userPhoneNumber) {
            // Checks run in this order and stop at the first failure, each with its own message: a
            // non-empty number under 9 characters, over 16 characters, without a leading '+', or
            // not digits. For example, "+1555" fails as too short and "15551234567" fails for the
            // missing '+'.
            if (number.length < 9 && number.isNotEmpty()) {
                MightyCallUtils.showCrouton(this, getString(R.string.forgot_phone_short_message))
                return false
            }

            if (number.length > 16) {
                MightyCallUtils.showCrouton(this, getString(R.string.forgot_phone_long_message))
                return false
            }

            if (number.isNotEmpty() && number[0] != '+') {
                MightyCallUtils.showCrouton(this, getString(R.string.forgot_phone_international_message))
                return false
            }

            // isNumeric accepts a leading '+', so the prefix required by the previous check does
            // not make this test fail. For example, "+15551234567" passes.
            if (!number.isEmpty() && !isNumeric(number)) {
                MightyCallUtils.showCrouton(this, getString(R.string.forgot_phone_incorrect_message))
                return false
            }

            // An empty changed number is refused without a message.
            if (number.isEmpty()) {
                return false
            }
        }

        val user: User = application.user
        // A passing number, or one equal to the stored number, is written to the user object
        // before true is returned.
        user.setPhoneNumber(number)

        return true
    }

    private fun isNumeric(str: String): Boolean {
        try {
            // matches requires the whole string to fit an optional '+' followed by at least one
            // digit, so "+" alone or "12-34" return false.
            if (!str.matches(Regex("\\+?[0-9]+"))) return false
        } catch (e: NumberFormatException) {
            return false
        }

        return true
    }
}
