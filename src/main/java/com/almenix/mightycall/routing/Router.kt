/*
 * Router is a singleton that keeps soft references to the host activity, its fragment manager, the
 * fragment container view and a listener, all set by setupRouter. It uses them to switch between
 * the three bottom tabs, start other screens and forward call actions to the SIP manager.
 * setFragment is the hub: it records the tab, brings MainActivity to the front, replaces the
 * container's fragment, saves the tab name to shared preferences, notifies the listener and keeps
 * a back stack that popFragment walks. Most methods re-read the soft references and do nothing
 * once the activity has been collected or cleared.
 */
package com.almenix.mightycall.routing

import com.almenix.mightycall.util.AppLogger
import android.app.Activity
import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.text.TextUtils
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.almenix.mightycall.MightyCallApplication
import com.almenix.mightycall.R
import com.almenix.mightycall.managers.PhoneNumberHelper
import com.almenix.mightycall.managers.ProfileManager
import com.almenix.mightycall.managers.ShortcutsManager
import com.almenix.mightycall.managers.push.PushNotificationsInterface
import com.almenix.mightycall.managers.roles.RolesManager
import com.almenix.mightycall.managers.state.CallStateManager
import com.almenix.mightycall.models.models.CallRecordingPlayerSetting
import com.almenix.mightycall.models.models.Contact
import com.almenix.mightycall.models.models.journal.JournalItem
import com.almenix.mightycall.network.repositories.JournalRequestRepository
import com.almenix.mightycall.notifications.NotificationInternalHelper
import com.almenix.mightycall.ui.MainActivity
import com.almenix.mightycall.ui.account.AccountActivity
import com.almenix.mightycall.ui.components.RateBottomSheetDialogFragment
import com.almenix.mightycall.ui.contacts.ContactsFragment
import com.almenix.mightycall.ui.contacts.new_.ContactAddActivity
import com.almenix.mightycall.ui.contacts.new_.ContactViewActivity
import com.almenix.mightycall.ui.contracts.JournalRequestActivityContract
import com.almenix.mightycall.ui.dialpad.DialpadFragment
import com.almenix.mightycall.ui.journal.JournalFragment
import com.almenix.mightycall.ui.login.LoginActivity
import com.almenix.mightycall.ui.message.NewMessageActivity
import com.almenix.mightycall.ui.problem.ProblemActivity
import com.almenix.mightycall.ui.tours.TourActivity
import com.almenix.mightycall.util.HelpScoutHelper
import com.almenix.mightycall.util.Log
import com.almenix.mightycall.util.ext.maskPhoneNumber
import java.lang.ref.SoftReference
import java.util.Locale
import java.util.Stack

object Router {
    /**
     * Null until setupRouter runs. After freeRouter the wrapper stays but get() returns null, so
     * callers check both.
     */
    private var activity: SoftReference<AppCompatActivity>? = null
    private var listener: SoftReference<OnRouterListener>? = null
    private var fragmentManager: SoftReference<FragmentManager>? = null
    private var fragmentContainer: SoftReference<View>? = null

    /**
     * DIALPAD is never stored here. Calling setFragment(DIALPAD) after CONTACTS leaves this at
     * CONTACTS.
     */
    var lastActiveFragment: MCFragments = MCFragments.JOURNAL
        private set
    private const val TAG = "Router"
    /**
     * An instance is created when the object initializes. getFragment reuses it while it is still
     * reachable, so request-card updates reach the fragment on screen.
     */
    private var journalFragment = SoftReference(JournalFragment())

    enum class MCFragments {
        CONTACTS, DIALPAD, JOURNAL
    }

    /**
     * Navigation history with the current tab on top. setFragment removes any earlier entry before
     * pushing, so each tab appears at most once.
     */
    private val stack = Stack<MCFragments>()

    /**
     * Make a call.
     *
     * @param number
     */
    fun makeCall(number: String?) {
        // Delegates to the three-argument overload with no business number.
        makeCall(number, null, false)
    }

    fun setFragment(fragmentName: MCFragments) {
        setFragment(fragmentName, false)
    }

    /**
     * Fragment for requests tab
     */
    fun updateJournalRequestCard(requestID: String?, removeDraft: Boolean) {
        // Does nothing if the soft-referenced JournalFragment has been collected or cleared by
        // logout.
        journalFragment.get()?.updateRequestCard(requestID, removeDraft)
    }

    /**
     * Make a call.
     *
     * @param context
     * @param phones
     */
    fun makeCall(context: Context, phones: ArrayList<String>) {
        // An empty list opens no dialog.
        if (phones.size == 0) {
            return
        }
        // The formatted strings are used only as dialog labels. The chosen index is applied to the
        // raw phones list, so the labels must line up with the raw numbers by position.
        val formattedPhones = PhoneNumberHelper.formatPhoneNumbers(phones)
        // A single number is dialed directly. For example, ["5551234"] goes straight to
        // makeCall("5551234").
        if (phones.size == 1) {
            makeCall(phones[0])
        } else {
            val builder = AlertDialog.Builder(context, R.style.AlertDialogTheme)
            val items = formattedPhones.toTypedArray()
            builder.setItems(items) { _, which -> makeCall(phones[which]) }
            builder.setTitle(R.string.call_action_message)
            builder.create().show()
        }
    }

    fun setFragment(fragmentName: MCFragments, bSuppressCallback: Boolean) {
        // The dialpad is treated as a transient destination and is not remembered as the last
        // active tab.
        if (fragmentName != MCFragments.DIALPAD) {
            lastActiveFragment = fragmentName
        }
        // Requires setupRouter to have run. Without a live activity, nothing below happens except
        // the lastActiveFragment update.
        if (activity == null || activity!!.get() == null) {
            return
        }
        // When bSuppressCallback is true, MainActivity is not relaunched, and below the listener
        // is notified even if the tab did not change.
        if (!bSuppressCallback) {
            popToRoot()
        }
        // DIALPAD and CONTACTS get a fresh fragment every time. JOURNAL reuses the cached
        // instance.
        val newFragment = getFragment(fragmentName)
        if(fragmentManager == null) {
            return
        }
        val fragManager = fragmentManager!!.get()
        if(fragManager == null) {
            return
        }

        if(fragmentContainer == null) {
            return
        }
        val container = fragmentContainer!!.get()
        if(container == null) {
            return
        }

        val transaction = fragManager.beginTransaction()
        transaction.replace(container.id, newFragment, null)
        // Allowing state loss lets the replacement run after onSaveInstanceState without throwing.
        transaction.commitAllowingStateLoss()

        // Send callback event
        val oldFragment = getLastSelectedFragment()
        saveLastFragment(fragmentName)

        if (listener != null && listener!!.get() != null) {
            // The listener hears about real tab changes, or every time when forced through
            // bSuppressCallback.
            if (fragmentName != oldFragment || bSuppressCallback) {
                listener!!.get()!!.onRouterFragmentChanged(fragmentName)
            }
        }

        // Add to stack, rebuild if necessary
        if (stack.search(fragmentName) != -1) {
            var popResult: MCFragments?
            do {
                popResult = stack.pop()
            } while (popResult != fragmentName)
        }
        stack.push(fragmentName)

        // The bottom menu is shown only when there is no active call and the SIP client state is
        // not 2.
        if (!MightyCallApplication.getInstance().sipManager.isActiveActiveCall &&
            MightyCallApplication.getInstance().sipManager.sipClientState != 2
        ) {
            setMenuVisibility(true)
        }
    }

    /**
     * Fragment for requests tab
     */
    fun updateJournalRequestCard(requestID: String?, typeRequest: Int, typeOther: String?, removeDraft: Boolean) {
        journalFragment.get()?.updateRequestCard(requestID, typeRequest, typeOther, removeDraft)
    }

    fun updateJournalRequestCard(type: Int, state: Int) {
        journalFragment.get()?.updateRequestCard(type, state)
    }

    /**
     * Switches to the dialpad and hands the number to MainActivity. A null number does nothing.
     */
    fun makeCall(number: String?, businessNumber: String?, useAnotherSmsNumber: Boolean) {
        if (number == null) {
            // No number provided
            return
        }

        // The number is masked before logging.
        AppLogger.i("makeCall ", number.maskPhoneNumber(), TAG)

        // Make sure we're on the dialpad
        setFragment(MCFragments.DIALPAD)
        val openedActivity = activity?.get()

        if(openedActivity == null) {
            Log.d(TAG, "makeCall(): no activity")
        } else if (openedActivity is MainActivity) {
            openedActivity.setPhone(number)
        }
    }

    /**
     * Same path as the three-argument overload, but also passes a non-null business number to
     * MainActivity and logs when the host is a different activity.
     */
    fun makeCall(number: String?, businessNumber: String?) {
        if (number == null) {
            // No number provided
            return
        }

        setFragment(MCFragments.DIALPAD)
        val openedActivity = activity?.get()

        if(openedActivity == null) {
            Log.d(TAG, "makeCall(): no activity")
        } else if (openedActivity is MainActivity) {
            openedActivity.setPhone(number)
            if (businessNumber != null) {
                openedActivity.setBusinessNumber(businessNumber)
            }
        } else {
            Log.d(TAG, "makeCall(): wrong activity")
        }
    }

    /**
     * CLEAR_TOP plus finish removes the current screen, so back does not return to it from the
     * tour.
     */
    fun openTourActivity() {
        val currentActivity = activity?.get()
        if (currentActivity != null) {
            val tourIntent = Intent(currentActivity, TourActivity::class.java)
            tourIntent.action = Intent.ACTION_MAIN
            tourIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            currentActivity.startActivity(tourIntent)
            currentActivity.finish()
        }
    }

    // Navigation
    fun popFragment(): Boolean {
        // Example: [JOURNAL, CONTACTS] pops CONTACTS, then pops JOURNAL and redisplays it, and
        // setFragment pushes it back, giving [JOURNAL]. With one entry or none the stack ends
        // empty and false is returned.
        if (!stack.empty()) {
            // Remove current item from stack
            stack.pop()
        }
        if (stack.empty()) {
            // We have removed the last item so nothing to display. Stay on the same screen.
            return false
        } else {
            // Notice previous item to return to
            val previous = stack.pop()
            // Display previous item
            setFragment(previous)
            return true
        }
    }

    /**
     * Call Control Methods
     */
    fun acceptCall() {
        // The incoming-call dialog flag is cleared before answering.
        CallStateManager.setIncomingCallDialog(false)
        val smgr = MightyCallApplication.getInstance().sipManager
        if (smgr != null) {
            val lines = smgr.sipLines

            // If a second call is waiting, it is answered and the other lines are hung up.
            // Otherwise the ringing session is answered.
            if (lines.isCallWaitingIncoming()) {
                smgr.callWaitingAnswerAndHangupOtherLines()
            } else {
                smgr.answerSessionCall()
            }
        }
    }

    /**
     * Opens the add-contact screen with an extra flag marking it as launched from a shortcut. Does
     * nothing without a live activity.
     */
    fun addContactFromShortcut() {

        val currentActivity = activity?.get()
        if (currentActivity != null) {
            val contactIntent = Intent(currentActivity, getContactsAddClass())

            contactIntent.action = Intent.ACTION_MAIN
            contactIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP

            val bundle = Bundle()
            bundle.putBoolean("Contacts.ADD_CONTACT_FROM_SHORTCUT", true)
            contactIntent.putExtras(bundle)

            currentActivity.startActivity(contactIntent)
        }
    }

    /**
     * A new message screen opens only when isLongMessage is true and a business number is
     * available for texts. Every other case shows the no-business-number crouton.
     */
    fun createSMS(address: String?, fromNumber: String?, isLongMessage: Boolean) {
        val openActivity = activity?.get() ?: return
        if(isLongMessage && RolesManager().checkBusinessNumberAvailabilityForTexts()){
            // A null address opens an empty NewMessageActivity instead of a journal request.
            val intent = if (address == null) {
                Intent(openActivity, NewMessageActivity::class.java)
            } else {

                // The sender is fromNumber, or else the current user's first SMS number. No user,
                // a null list or an empty list returns without opening anything.
                val outgoingPhoneNum = fromNumber
                    ?: ProfileManager.currentUser?.smsNumbers?.let { res ->
                        if(res.isNotEmpty()) {
                            res.first()
                        } else {
                            return
                        }
                    } ?: return
                // If the journal item cannot be generated, nothing is opened.
                val createRequest = JournalItem.generateNewJournalItem(address, outgoingPhoneNum) ?: return
                JournalRequestActivityContract().createIntent(openActivity, createRequest)

            }
            openActivity.startActivity(intent)
            openActivity.overridePendingTransition(
                R.anim.animation_contacts_open,
                R.anim.animation_contacts_close
            )
        }else {
            RolesManager().showNoBusinessNumberCroutonForTexts(openActivity)
        }
    }

    /**
     * Clears the referents but keeps the wrappers. The stack, lastActiveFragment and the cached
     * journal fragment are left as they are.
     */
    fun freeRouter() {
        activity?.clear()
        listener?.clear()
        fragmentManager?.clear()
        fragmentContainer?.clear()
    }

    /**
     * Returns null before setupRouter, after freeRouter, or once the activity has been collected.
     */
    fun getActivity() : AppCompatActivity? {
        return activity?.get()
    }

    fun getContactsAddClass() : Class<out AppCompatActivity> {
        return ContactAddActivity::class.java
    }

    fun getContactsViewClass() : Class<out AppCompatActivity> {
        return ContactViewActivity::class.java
    }

    /**
     * A new instance is built for DIALPAD and CONTACTS on each call.
     */
    fun getFragment(fragment: Router.MCFragments): Fragment {
        return when(fragment) {

            MCFragments.DIALPAD -> DialpadFragment()

            MCFragments.CONTACTS -> ContactsFragment()

            MCFragments.JOURNAL -> {
                // Reuses the cached journal if it is still reachable, otherwise creates one, and
                // re-wraps it so later updates target it.
                val journal = journalFragment.get() ?: JournalFragment()
                journalFragment = SoftReference( journal)
                return journal
            }
        }
    }

    /**
     * Returns null when there is no activity, no saved key, or a saved name that is not an enum
     * constant, because valueOf throws and the exception is caught.
     */
    fun getLastSelectedFragment(): Router.MCFragments? {
        val context = activity?.get() ?: return null

        val preferences = context.getSharedPreferences("Bottom_Menu", Context.MODE_PRIVATE)
        val fragmentName = preferences.getString("Menu_Item", null) ?: return null
        val fragment = try {
            MCFragments.valueOf(fragmentName)
        } catch (e: Exception) {
            null
        }

        return fragment
    }

    /**
     * Perform logout operation
     * @param pushNotificationsInterface Push notifications manager interface object to unsubscribe from push notifications
     */
    fun logout(pushNotificationsInterface: PushNotificationsInterface?) {
        // Hangs up, stores DIALPAD as the tab to restore, clears the activity's view models and
        // the cached journal, and moves to login before tearing down the application session.
        val application: MightyCallApplication = MightyCallApplication.getInstance()
        application.sipManager?.hangupAllLines()
        // The next setupRouter will open the dialpad.
        saveLastFragment(MCFragments.DIALPAD)

        activity?.get()?.viewModelStore?.clear()
        journalFragment.clear()

        toLoginActivity()

        application.hangUp()

        application.callNotificationsManager.clearCallNotifications()
        application.logOutUser(pushNotificationsInterface)
        ShortcutsManager.disablePinnedShortCuts(application.applicationContext)
        HelpScoutHelper().logout()
        application.statusManager.disconnect()
        Log.d(TAG, "logout()")
    }

    open fun userUpdated() {}

    /**
     * Fragment for requests tab
     * Move request card to the top of requests list
     */
    fun moveToTopOfJournalRequestsList() {
        journalFragment.get()?.moveToTopOfList()
    }

    /**
     * Opens the account screen only for a signed-in user allowed to view it, and only with a live
     * activity.
     */
    fun openAccount() {
        val currentUser = MightyCallApplication.getInstance().user
        if (currentUser != null && currentUser.mayViewAccountScreen()) {
            // Open Account Activity
            val currentActivity = activity?.get()
            if (currentActivity != null) {
                val accountIntent = Intent(currentActivity, AccountActivity::class.java)
                currentActivity.startActivity(accountIntent)
            }
        }
    }

    /**
     * Opens the contact view with the contact_id and a pinned-shortcut flag. Does nothing without
     * a live activity.
     */
    fun openContactFromShortcut(contactID: String) {

        val currentActivity = activity?.get()
        if (currentActivity != null) {
            val contactViewIntent = Intent(currentActivity, getContactsViewClass())

            contactViewIntent.action = Intent.ACTION_MAIN
            contactViewIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP

            val bundle = Bundle()
            bundle.putBoolean("open_contact_from_pinned_shortcut", true)
            bundle.putString("contact_id", contactID)
            contactViewIntent.putExtras(bundle)

            currentActivity.startActivity(contactViewIntent)
        }

    }

    /**
     * Uses the passed activity, not the stored one, so the result with request code 13 goes to
     * that activity's onActivityResult. A null contact does nothing.
     */
    fun openContact(activity: Activity, contact: Contact?,  openHistory: Boolean = false) {
        if (contact != null) {
            val contactsIntent = Intent(activity, getContactsViewClass())
            contactsIntent.putExtra("contact_id", contact.contactId)
            contactsIntent.putExtra("open_history", openHistory)
            activity.startActivityForResult(contactsIntent, 13)
            activity.overridePendingTransition(
                R.anim.animation_contacts_open,
                R.anim.animation_contacts_close
            )
        }
    }

    fun openDialpad() {
        setFragment(MCFragments.DIALPAD)
    }

    /**
     * The activity captured here is held by the posted runnable until it runs, 100 ms later on the
     * main thread.
     */
    fun openFeedback(id: String?, ts: String?) {
        val openedActivity = activity?.get() ?: return

        Handler(Looper.getMainLooper()).postDelayed({
            val newActivity = Intent(openedActivity, ProblemActivity::class.java)
            newActivity.putExtra("id", id)
            newActivity.putExtra("ts", ts)
            openedActivity.startActivity(newActivity)
        }, FEEDBACK_SCREEN_START_OPEN_DELAY)
    }

    fun openJournal() {
        setFragment(MCFragments.JOURNAL)
    }

    /**
     * The request is fetched asynchronously. The screen is started from the callback using the
     * activity captured when this method was called.
     */
    fun openJournalRequest(requestId: String) {
        val openedActivity = activity?.get() ?: return

        JournalRequestRepository().getRequest(requestId){ journalItem ->
            val intent = JournalRequestActivityContract().createIntent(openedActivity, journalItem)
            openedActivity.startActivity(intent)
            openedActivity.overridePendingTransition(R.anim.animation_contacts_open, R.anim.animation_contacts_close)
        }

    }

    fun openPrivacyPolicy(context: Context) {
        openPrivacyPolicyInExternalBrowser(context)
    }

    /**
     * Clears the incoming-call dialog flag, then hangs up through the SIP manager if one exists.
     */
    fun rejectCall() {
        CallStateManager.setIncomingCallDialog(false)
        val app = MightyCallApplication.getInstance()
        val smgr = app.sipManager
        smgr?.hangUp()
    }

    /**
     * Acts only when the saved tab is DIALPAD and the host activity is MainActivity. Otherwise the
     * change is ignored.
     */
    fun setBTStatus(connected: Boolean) {
        // Update BT icon when status changes
        val currentFragmentName = getLastSelectedFragment()
        if (currentFragmentName == MCFragments.DIALPAD) {
            val activity = activity?.get() ?: return
            if (connected) {
                if (activity is MainActivity) {
                    activity.bluetoothConnected()
                }
            } else {
                if (activity is MainActivity) {
                    activity.bluetoothDisconnected()
                }
            }
        }
    }

    fun setFabVisibility(visible: Boolean) {
        listener?.get()?.setFabVisibility(visible)
    }

    /**
     * Hiding always reaches the listener. Showing is blocked during a call, so
     * setMenuVisibility(true) with an active call does nothing.
     */
    fun setMenuVisibility(visible: Boolean) {
        // The bottom menu may only be shown while no call is in progress
        if (!MightyCallApplication.getInstance().sipManager.isActiveActiveCall &&
            MightyCallApplication.getInstance().sipManager.sipClientState != 2 || !visible) {
            listener?.get()?.setBottomMenuVisibility(visible)
        }
    }

    fun setUpstairsFabVisibility(visible: Boolean) {
        listener?.get()?.setUpstairsFabVisibility(visible)
    }

    /**
     * Must run before navigation methods. Restores the saved tab, or DIALPAD if none is saved,
     * with bSuppressCallback true, so the listener is always told the initial tab.
     */
    fun setupRouter(activity: AppCompatActivity, container: View, listener: OnRouterListener?) {
        this.activity = SoftReference(activity)
        this.listener = SoftReference<OnRouterListener>(listener)
        this.fragmentManager = SoftReference(activity.supportFragmentManager)
        this.fragmentContainer = SoftReference(container)
        val fragment = getLastSelectedFragment()
        if (fragment != null) {
            setFragment(fragment, true)
        } else {
            setFragment(MCFragments.DIALPAD, true)
        }
    }

    /**
     * The dialog is shown when the feedback helper allows it, or unconditionally when userAction
     * is "Open_From_Settings".
     */
    fun showBottomSheetDialog(userAction: String, activity: Activity?) {
        if (activity == null) {
            return
        }

        //check if user feedback dialog should be shown or not
        if (RateBottomSheetDialogFragment.shouldShowUserFeedbackDialog(activity) ||
            "Open_From_Settings" == userAction) {
            val fragment = RateBottomSheetDialogFragment()
            fragment.userAction = userAction
            val manager = (activity as AppCompatActivity).supportFragmentManager
            fragment.show(manager, "Bottom Sheet Dialog Fragment") // it shows the dialog
        }
    }

    fun showCallRecordingPlayer(setting: CallRecordingPlayerSetting) {
        listener?.get()?.showPlayer(setting)
    }

    /**
     * Returns false without an activity or while the app is in the background. Otherwise it
     * returns true when the keyguard restricts input or the screen is not interactive.
     */
    private fun isScreenLocked(): Boolean {
        val currentActivity = if (activity != null) activity!!.get() else null

        if (currentActivity == null || MightyCallApplication.getInstance().isAppInBackground()) {
            return false
        }

        val powerManager = MightyCallApplication.getInstance().applicationContext.getSystemService(Context.POWER_SERVICE) as PowerManager
        val isScreenOn = powerManager.isInteractive
        val myKM = MightyCallApplication.getInstance().applicationContext.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
        return (myKM.inKeyguardRestrictedInputMode() || !isScreenOn)
    }

    /**
     * An empty URL string does nothing. If starting the browser intent fails, for example when no
     * app handles it, an error is shown instead of crashing.
     */
    private fun openPrivacyPolicyInExternalBrowser(context: Context) {
        val url = context.getString(R.string.PrivacyPolicyUrl)

        if (TextUtils.isEmpty(url).not()) {
            try {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                context.startActivity(intent)
            } catch (exception: Exception) {
                NotificationInternalHelper.showBrowserError(context, TAG, exception.message)
            }
        }
    }

    /**
     * Skipped while the screen is locked. CLEAR_TOP brings an existing MainActivity forward and
     * finishes the activities above it.
     */
    private fun popToRoot() {
        val currentActivity = if(activity == null) null else activity!!.get()
        if(currentActivity == null) {
            return
        }

        if(isScreenLocked()) {
            return
        }

        // Launch MainActivity
        val mainIntent = Intent(currentActivity, MainActivity::class.java)
        mainIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        currentActivity.startActivity(mainIntent)
    }

    /**
     * Stores the enum name in the same "Bottom_Menu" file and "Menu_Item" key that
     * getLastSelectedFragment reads back with valueOf.
     */
    private fun saveLastFragment(fragmentName: MCFragments) {
        val currentActivity = if(activity == null) null else activity!!.get()
        if(currentActivity == null) {
            return
        }

        val preferences = currentActivity.getSharedPreferences("Bottom_Menu", Context.MODE_PRIVATE)
        val editor = preferences.edit()
        val fName = fragmentName.toString().uppercase(Locale.getDefault())

        editor.putString("Menu_Item", fName)
        editor.apply()
    }

    /**
     * CLEAR_TOP plus finish removes the current screen from the back stack before login.
     */
    private fun toLoginActivity() {
        val context = activity?.get()
        if(context != null) {
            val intent = Intent(context, LoginActivity::class.java)
            intent.action = Intent.ACTION_MAIN
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            context.startActivity(intent)
            context.finish()
        }
    }

    /**
     * Delay in milliseconds before the feedback screen opens.
     */
    private const val FEEDBACK_SCREEN_START_OPEN_DELAY = 100L
}
