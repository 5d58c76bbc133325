package com.almenix.mightycall.gui

import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ImageButton
import androidx.appcompat.app.ActionBar
import androidx.constraintlayout.widget.ConstraintLayout
import com.almenix.mightycall.MightyCallApplication
import com.almenix.mightycall.R
import com.almenix.mightycall.gui.components.BlockUIComp
import com.almenix.mightycall.gui.components.CallButtonsComp
import com.almenix.mightycall.gui.components.DialerComp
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
import com.almenix.mightycall.gui.components.parties.PartiesComponent
import com.almenix.mightycall.routing.Router
import com.almenix.mightycall.sip.SIPManagerListener
import com.almenix.mightycall.util.MightyCallUtils

// Fragment of the dialpad screen. updateUIState applies a dialpad state to the UI:
// it hides or shows the components, sets titles and toolbar options, and configures
// the call buttons for that state.
class DialpadFragment2 : BaseFragment(), SIPManagerListener, View.OnTouchListener,
        OnCallButtonsListener, OnDialerListener, OnBNChangedListener, OnNumberEntryListener, OnTUIListener,
        OnPartiesListener, OnFeedbackDialogListener, OnCallMethodDialogListener, OnMixMethodDialogListener {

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


    private lateinit var callButtons: CallButtonsComp
    private lateinit var mainActivity: MainActivity
    private lateinit var partiesFirstLine: PartiesComponent
    private lateinit var partiesSecondLine: PartiesComponent
    private lateinit var dialer: DialerComp
    private lateinit var numberEntry: NumberEntryComp
    private lateinit var numbersPartContainer: ConstraintLayout
    private lateinit var tui: TUIComp
    private lateinit var blockUIComp: BlockUIComp
    private lateinit var bNumberComp: BusinessNumberComp
    private lateinit var application: MightyCallApplication
    private lateinit var actionBar: ActionBar
    private lateinit var contactsButton: ImageButton

    private var dialPadState: DialPadState? = null

    /**
     * Applies one dialpad state to the screen. Every call first resets all components to a common
     * hidden baseline, then the branch for the state turns on only what it needs. Because of this,
     * no visibility, padding or button setting carries over from the previous state unless it is
     * set again here.
     */
    private fun updateUIState(state: DialPadState) {
        Log.d("DialPad", "update ui state ${state.name}")

        // Returns before dialPadState is assigned, so with no activity, or a finishing one, the
        // stored state keeps its previous value and nothing is touched.
        if (activity == null || activity!!.isFinishing) return

        val countryCode = application.user.countrycode
        val userBusinessNumber = application.userBusinessNumber
        val bNumbers = application.user.bNumbersWithLabels

        // The new state is stored before the options menu is invalidated, so the menu is rebuilt
        // after dialPadState already holds the new value.
        dialPadState = state
        // Baseline shared by every state: all components hidden except callButtons, all call
        // buttons and timers hidden, number selection disabled, and no bottom padding.
        contactsButton.visibility = View.GONE
        dialer.visibility = View.GONE
        numberEntry.visibility = View.GONE
        bNumberComp.visibility = View.GONE
        partiesFirstLine.visibility = View.GONE
        partiesSecondLine.visibility = View.GONE
        blockUIComp.visibility = View.GONE
        tui.visibility = View.GONE
        callButtons.visibility = View.VISIBLE
        bNumberComp.isEnableNumberSelection(false)
        numbersPartContainer.setPadding(0, 0, 0, 0)
        callButtons.setEndCallButtonVisibility(false)
        callButtons.setStartCallButtonVisibility(false)
        callButtons.setAddCallButtonVisibility(false)
        callButtons.setTransferCallButtonVisibility(false)
        partiesFirstLine.setTimerVisibility(false)
        partiesSecondLine.setTimerVisibility(false)
        activity!!.invalidateOptionsMenu() // regenerate options menu

        updateBluetoothButtonsState()

        // Only DEFAULT passes false here. Every other state, BLOCKED included, passes true.
        if (state == DialPadState.DEFAULT) {
            setCallButtonsState(false)
        } else {
            setCallButtonsState(true)
        }

        when (state) {
            DialPadState.BLOCKED -> {
                contactsButton.visibility = View.VISIBLE
                dialer.visibility = View.VISIBLE
                numberEntry.visibility = View.VISIBLE
                bNumberComp.visibility = View.VISIBLE
                blockUIComp.visibility = View.VISIBLE
                // FLAG_KEEP_SCREEN_ON is cleared only in BLOCKED and DEFAULT, and added only in
                // CALL_TRYING, IN_CALL and CONFERENCE_CALL. INCOMING_CALL, IN_CALL_SECOND_LINE,
                // ADD_CALL, TRANSFER_CALL and EXTENSION leave the flag as the previous state set
                // it.
                mainActivity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                callButtons.setStartCallButtonVisibility(true)
                dialer.setEnabledAll()
            }
            DialPadState.DEFAULT -> {
                tui.resetToDefault()
                contactsButton.visibility = View.VISIBLE
                dialer.visibility = View.VISIBLE
                numberEntry.visibility = View.VISIBLE
                bNumberComp.visibility = View.VISIBLE
                bNumberComp.isEnableNumberSelection(true)
                // The business number component is rebuilt on each entry to DEFAULT. It is reset,
                // given the labelled numbers list, then the user's business number, then the call
                // type.
                bNumberComp.reset()
                bNumberComp.setBNumbers(bNumbers)
                bNumberComp.bNumber = userBusinessNumber
                bNumberComp.callType = CallType.OUTGOING
                numberEntry.setRegion(countryCode)
                callButtons.setStartCallButtonVisibility(true)
                // Both timers show "00:00" again, so the next call does not start from the
                // previous call's value.
                partiesFirstLine.setTimer("00:00")
                partiesSecondLine.setTimer("00:00")
                mainActivity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

                // Toolbar and bottom menu changes run only while mainActivity is not finishing.
                // Visibility changes above them still apply.
                if (!mainActivity.isFinishing) {
                    actionBar.setTitle(mainActivity.getString(R.string.toolbar_title_dialpad))
                    actionBar.setDisplayHomeAsUpEnabled(false)
                    mainActivity.setBottomMenuVisible(true)
                }
            }
            DialPadState.CALL_TRYING -> {
                bNumberComp.visibility = View.VISIBLE
                partiesFirstLine.visibility = View.VISIBLE
                tui.visibility = View.VISIBLE
                tui.resetToDefault()
                partiesFirstLine.setBorderVisible(false)
                callButtons.setEndCallButtonVisibility(true)
                mainActivity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

                if (!mainActivity.isFinishing) {
                    actionBar.setTitle(mainActivity.getString(R.string.menu_dialpad_title_ongoing_call))
                    actionBar.setDisplayHomeAsUpEnabled(false)
                    Router.getInstance().setMenuVisibility(false)
                }
            }
            DialPadState.IN_CALL_SECOND_LINE -> {
                bNumberComp.visibility = View.GONE
                partiesFirstLine.visibility = View.VISIBLE
                partiesSecondLine.visibility = View.VISIBLE
                tui.visibility = View.VISIBLE
                // With a second line, HOLD is enabled and shown unselected.
                tui.setButtonEnabled(TUIButtons.HOLD, true)
                tui.setButtonSelected(TUIButtons.HOLD, false)
                partiesFirstLine.setBorderVisible(true)
                partiesSecondLine.setTimerVisibility(true)
                callButtons.setEndCallButtonVisibility(true)

                if (!mainActivity.isFinishing) {
                    actionBar.setTitle(mainActivity.getString(R.string.menu_dialpad_title_second_line))
                    actionBar.setDisplayHomeAsUpEnabled(false)
                    mainActivity.setBottomMenuVisible(false)
                }
            }
            // CONFERENCE_CALL reuses the IN_CALL layout and adds the second line timer.
            DialPadState.IN_CALL, DialPadState.CONFERENCE_CALL -> {
                bNumberComp.visibility = View.VISIBLE
                partiesFirstLine.visibility = View.VISIBLE
                tui.visibility = View.VISIBLE
                partiesFirstLine.setBorderVisible(false)
                callButtons.setEndCallButtonVisibility(true)
                partiesFirstLine.setTimerVisibility(true)
                if (state == DialPadState.CONFERENCE_CALL) {
                    partiesSecondLine.setTimerVisibility(true)
                }
                mainActivity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

                if (!mainActivity.isFinishing) {
                    actionBar.setTitle(mainActivity.getString(R.string.menu_dialpad_title_ongoing_call))
                    actionBar.setDisplayHomeAsUpEnabled(false)
                    mainActivity.setBottomMenuVisible(false)
                    // For a conference, this replaces the ongoing-call title that was set just
                    // above.
                    if (state == DialPadState.CONFERENCE_CALL) {
                        actionBar.setTitle(mainActivity.getString(R.string.menu_dialpad_title_conference))
                        actionBar.setDisplayHomeAsUpEnabled(false)
                        mainActivity.setBottomMenuVisible(false)
                    }
                }
            }
            DialPadState.INCOMING_CALL -> {
                bNumberComp.visibility = View.VISIBLE
                partiesFirstLine.visibility = View.VISIBLE
                tui.visibility = View.VISIBLE
                tui.resetToDefault()
                callButtons.setStartCallButtonVisibility(true)
                callButtons.setEndCallButtonVisibility(true)

                if (!mainActivity.isFinishing) {
                    actionBar.setTitle(mainActivity.getString(R.string.menu_dialpad_title_incoming))
                    actionBar.setDisplayHomeAsUpEnabled(false)
                    mainActivity.setBottomMenuVisible(false)
                }
            }
            DialPadState.ADD_CALL -> {
                dialer.visibility = View.VISIBLE
                numberEntry.visibility = View.VISIBLE
                callButtons.visibility = View.VISIBLE
                // ADD_CALL, TRANSFER_CALL and EXTENSION add 24 dp of bottom padding to the numbers
                // container. Every other state keeps the zero padding from the baseline.
                numbersPartContainer.setPadding(
                    0, 0, 0,
                    MightyCallUtils.dpToPx(24)
                )
                callButtons.setAddCallButtonVisibility(true)
                // Clears any digits left in the entry, so the added or transferred number is typed
                // from empty.
                numberEntry.reset()
                dialer.setEnabledAll()

                if (!mainActivity.isFinishing) {
                    actionBar.setTitle(mainActivity.getString(R.string.toolbar_title_add_call))
                    // These dialing sub-states show a back arrow in the toolbar. The call states
                    // above disable the home-as-up button.
                    actionBar.setDisplayHomeAsUpEnabled(true)
                    actionBar.setHomeAsUpIndicator(R.drawable.back_arrow_toolbar)
                    mainActivity.setBottomMenuVisible(false)
                }
            }
            DialPadState.TRANSFER_CALL -> {
                dialer.visibility = View.VISIBLE
                numberEntry.visibility = View.VISIBLE
                callButtons.visibility = View.VISIBLE
                numbersPartContainer.setPadding(
                    0, 0, 0,
                    MightyCallUtils.dpToPx(24)
                )
                callButtons.setTransferCallButtonVisibility(true)
                numberEntry.reset()
                dialer.setEnabledAll()

                if (!mainActivity.isFinishing) {

                    actionBar.setTitle(mainActivity.getString(R.string.toolbar_title_transfer_call))
                    actionBar.setDisplayHomeAsUpEnabled(true)
                    actionBar.setHomeAsUpIndicator(R.drawable.back_arrow_toolbar)
                    mainActivity.setBottomMenuVisible(false)
                }
            }
            DialPadState.EXTENSION -> {
                dialer.visibility = View.VISIBLE
                numberEntry.visibility = View.VISIBLE
                numbersPartContainer.setPadding(
                    0, 0, 0,
                    MightyCallUtils.dpToPx(24)
                )
                callButtons.setEndCallButtonVisibility(true)
                dialer.setEnabledAll()

                if (!mainActivity.isFinishing) {
                    actionBar.setTitle(mainActivity.getString(R.string.toolbar_title_extension))
                    actionBar.setDisplayHomeAsUpEnabled(true)
                    actionBar.setHomeAsUpIndicator(R.drawable.back_arrow_toolbar)
                    mainActivity.setBottomMenuVisible(false)
                }
            }
        }
    }

    companion object {
        const val ADD_CALL = "add_call"
        const val TRANSFER_CALL = "transfer_call"
    }
}
