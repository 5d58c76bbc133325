package com.almenix.mightycall.gui

import android.content.BroadcastReceiver
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.os.Handler
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.ImageButton
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.almenix.mightycall.MightyCallApplication
import com.almenix.mightycall.R
import com.almenix.mightycall.gui.components.BlockUIComp
import com.almenix.mightycall.gui.components.CallButtonsComp
import com.almenix.mightycall.gui.components.DialerComp
import com.almenix.mightycall.gui.components.OnCallButtonsListener
import com.almenix.mightycall.gui.components.OnDialerListener
import com.almenix.mightycall.gui.components.OnTUIListener
import com.almenix.mightycall.gui.components.TUIComp
import com.almenix.mightycall.gui.components.bnumberscomp.BusinessNumberComp
import com.almenix.mightycall.gui.components.bnumberscomp.OnBNChangedListener
import com.almenix.mightycall.gui.components.dialogs.OnCallMethodDialogListener
import com.almenix.mightycall.gui.components.dialogs.OnFeedbackDialogListener
import com.almenix.mightycall.gui.components.dialogs.OnMixMethodDialogListener
import com.almenix.mightycall.gui.components.numberentry.NumberEntryComp
import com.almenix.mightycall.gui.components.numberentry.OnNumberEntryListener
import com.almenix.mightycall.gui.components.parties.OnPartiesListener
import com.almenix.mightycall.gui.components.parties.PartiesComponent
import com.almenix.mightycall.gui.contacts.ContactsActivity
import com.almenix.mightycall.managers.MixpanelManager
import com.almenix.mightycall.preferences.Preferences
import com.almenix.mightycall.sip.SIPManager
import com.almenix.mightycall.sip.SIPManagerListener
import com.almenix.mightycall.util.MightyCallUtils
import java.util.HashMap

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

    //region ->SIP
    lateinit var sipManager: SIPManager
        private set
    /**
     * Throws if the fragment has no activity, so it is only usable while attached.
     */
    val mixpanel: MixpanelManager
        get() = (activity!!.application as MightyCallApplication).mixpanel
    //endregion

    //region ----------- UIComponents --------
    private lateinit var partiesFirstLine: PartiesComponent
    private lateinit var partiesSecondLine: PartiesComponent
    private lateinit var callButtons: CallButtonsComp
    private lateinit var bNumberComp: BusinessNumberComp
    private lateinit var numberEntry: NumberEntryComp
    private lateinit var dialer: DialerComp
    private lateinit var blockUIComp: BlockUIComp
    private lateinit var contactsButton: ImageButton
    private lateinit var tui: TUIComp
    //endregion

    //region --------- Members -----------
    private var attached: Boolean = false
    private var isCallingNow: Boolean = false
    private lateinit var prefs: SharedPreferences
    private lateinit var application: MightyCallApplication
    //endregion

    //region --------- InternalMethods ----------

    private lateinit var addCallReceiver: BroadcastReceiver
    private lateinit var transferCallReceiver: BroadcastReceiver
    private lateinit var callCancelBroadcastReceiver: BroadcastReceiver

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

    /**
     * The receivers must be assigned before this runs. onDestroy unregisters all three, so it
     * relies on this method having run.
     */
    private fun setupEvents() {
        LocalBroadcastManager.getInstance(context!!)
            .registerReceiver(addCallReceiver, IntentFilter(ADD_CALL))

        LocalBroadcastManager.getInstance(context!!)
            .registerReceiver(transferCallReceiver, IntentFilter("transfer_call"))

        // These action strings must match exactly the ones the senders broadcast, or the receivers
        // never fire.
        LocalBroadcastManager.getInstance(context!!)
            .registerReceiver(callCancelBroadcastReceiver, IntentFilter("com.almenix.mightycall.intent.action.CALL_CANCELED"))

        contactsButton!!.setOnClickListener { onContactButtonClicked() }
        callButtons.setOnCallButtonsListener(this)
        dialer.setOnDialerListener(this)
        bNumberComp.setOnBNChangeListener(this)
        numberEntry.setOnNumberEntryListener(this)
        tui.setTUIListener(this)
        partiesFirstLine.setOnPartiesListener(this)
        partiesSecondLine.setOnPartiesListener(this)
    }

    /**
     * Unregisters every receiver registered in setupEvents.
     */
    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(context!!).unregisterReceiver(callCancelBroadcastReceiver)
        LocalBroadcastManager.getInstance(context!!).unregisterReceiver(addCallReceiver)
        LocalBroadcastManager.getInstance(context!!).unregisterReceiver(transferCallReceiver)
    }

    @JvmOverloads
    fun setPhone(phone: String, displayName: String? = null) {
        // Until the fragment is attached, the call is re-posted every 300 ms on the current
        // thread's looper. It has no retry limit, so it keeps polling for as long as the fragment
        // stays detached.
        if(attached) {
            setCalledParty(phone,displayName)
        }else
            Handler().postDelayed({
                setPhone(phone,displayName)
            },300)
    }

    private fun setCalledParty(phone: String,displayName: String?) {
        val contact: MightyCallUtils.NameEntry = MightyCallUtils
            .getContactDisplayNameByNumber(context, phone)
        // With a call already active, the number is dialed at once instead of being put into the
        // entry field.
        if (sipManager!!.isActiveActivteCall) performCall(phone) else {
            // A match in the address book wins over the caller-supplied displayName. displayName
            // is only used for numbers that are not contacts.
            if (contact.isContact) {
                val name = contact.name
                val number = contact.phone
                numberEntry!!.setContact(name, number)
            } else {
                if(displayName!= null)
                    numberEntry!!.setContact(displayName,phone)
                else
                    numberEntry!!.setPhone(phone)
            }
        }
    }

    /**
     * Uses the same 300 ms re-post loop as setPhone until the fragment is attached.
     */
    fun setBusinessNumber(number: String) {
        if (attached) {
            bNumberComp!!.setBNumber(number)
        }else
            Handler().postDelayed({setBusinessNumber(number)},300)
    }

    /**
     * Does nothing unless the fragment is attached, a user is loaded and no call is active. It
     * only ever moves the pad into BLOCKED and never clears that state.
     */
    fun updateBlockedUI() {
        when {
            attached -> when {
                application!!.user_2 != null -> when {
                    !sipManager!!.isActiveActivteCall -> when {
                        // A missing business number is checked first, so it takes priority over
                        // the subscription check.
                        !application!!.user_2.doesUserHaveBNumbers() -> {
                            blockUIComp!!.setErrorText(BlockUIComp.BlockType.NO_BUSINESS_NUMBER)
                            updateUIState(DialPadState.BLOCKED)
                        }
                        // If subscription info is still null, the pad is left as it is rather than
                        // being blocked.
                        application!!.subscriptionInfo != null -> {
                            val subscriptionInfo = application!!.subscriptionInfo
                            if (!subscriptionInfo.isThereSubscriptionInfo()) {
                                blockUIComp!!.setErrorText(BlockUIComp.BlockType.LOCKED_OPTION)
                                updateUIState(DialPadState.BLOCKED)
                            }
                        }
                    }
                }
            }
        }
    }

    //endregion
    override fun onCreateOptionsMenu(
        menu: Menu,
        inflater: MenuInflater
    ) {
        inflater.inflate(R.menu.dialpad_menu, menu)
        val feedbackItem: MenuItem = menu.findItem(R.id.call_feedback)
        val methosItem: MenuItem = menu.findItem(R.id.call_method)
        // While a call is in progress, feedback is hidden when the menu is built.
        feedbackItem.isVisible = !isCallingNow
        // Option "0" shows the mix icon and "1" shows the SIM icon. Any other value, including
        // null, shows the IP icon.
        when(application.userDialingOption) {
            "0" ->
                methosItem.icon = ContextCompat.getDrawable(activity!!, R.drawable.ic_i_24dp_call_method_mix_norm)
            "1" ->
                methosItem.icon = ContextCompat.getDrawable(activity!!, R.drawable.ic_i_24dp_call_method_sim)
            else ->
                methosItem.icon = ContextCompat.getDrawable(activity!!, R.drawable.ic_i_24_dp_call_method_ip)
        }

    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        val feedbackItem: MenuItem = menu.findItem(R.id.call_feedback)
        val methosItem: MenuItem = menu.findItem(R.id.call_method)

        // The option items are shown only in DEFAULT and hidden in the listed call and blocked
        // states. TRANSFER_CALL falls through and keeps whatever visibility the items already had.
        when (getDialPadState()) {
            DialPadState.CALL_TRYING, DialPadState.BLOCKED, DialPadState.EXTENSION, DialPadState.IN_CALL, DialPadState.INCOMING_CALL, DialPadState.CONFERENCE_CALL, DialPadState.ADD_CALL, DialPadState.IN_CALL_SECOND_LINE -> {
                methosItem.isVisible = false
                feedbackItem.isVisible = false
            }
            DialPadState.DEFAULT -> {
                methosItem.isVisible = true
                feedbackItem.isVisible = true
            }
            else -> {
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.call_feedback -> {
                callFeedbackMenuItemSelected()
                true
            }
            R.id.call_method -> {
                callMethodMenuItemSelected()
                true
            }
            // The Up/home button returns the pad to the IN_CALL view instead of navigating away.
            android.R.id.home -> {
                updateUIState(DialPadState.IN_CALL)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun onContactButtonClicked() {
        mixpanel.record(
            "Contact_Book",
            "UI",
            "Phone"
        )
        startActivity(Intent(activity, ContactsActivity::class.java))
    }
    private fun callFeedbackMenuItemSelected() {
        val shouldShowDialog: Boolean = Preferences.getShouldShowFeedbackDialog(prefs)
        val map: MutableMap<String, String> = HashMap()
        map["Category"] = "UI"
        map["Screen"] = "Phone"
        map["Current_State"] = getCurrentStateCall()
        // The event is recorded either way. "Available" tells whether the dialog was shown or the
        // repeat-click notice was shown instead.
        if (shouldShowDialog) {
            showFeedbackDialog()
            map["Available"] = "Yes"
        } else {
            MightyCallUtils.showCrouton(activity,
                getString(R.string.dialpad_feedback_dialog_repeat_click_error))
            map["Available"] = "No"
            
        }
        mixpanel.record("Call_Feedback", map)
    }

     fun callMethodMenuItemSelected() {
        showCallMethodDialog()
    }

    companion object {
        /**
         * Local-broadcast action for the add-call receiver. Senders must use this same value.
         */
        const val ADD_CALL = "add_call"
    }

}
