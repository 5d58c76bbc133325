/*
 * Lets the user find a contact or type a phone number and then opens an SMS thread with it. Text
 * typed into the input is pushed to NewMessageViewModel, which calls back through onListUpdated,
 * startThreadWithItem or requestBusinessNumberForThread. The adapter reads its rows from this
 * activity as data provider, and the activity passes each read through to the view model. Two
 * SelectNumberComp instances share one listener and are told apart by identity. Opening a thread
 * stores its id in lastId, and the thread screen's result then decides whether this screen stays
 * open.
 */
package com.almenix.mightycall.ui.message

import android.graphics.Point
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.almenix.mightycall.MightyCallApplication
import com.almenix.mightycall.R
import com.almenix.mightycall.databinding.ActivityNewMessageBinding
import com.almenix.mightycall.managers.PhoneNumberHelper
import com.almenix.mightycall.models.models.journal.JournalItem
import com.almenix.mightycall.models.types.NameEntry
import com.almenix.mightycall.ui.components.journal.textInputComp.TextInputComp
import com.almenix.mightycall.ui.components.selectnumbercomp.SelectNumberComp
import com.almenix.mightycall.ui.contracts.CreateContactContract
import com.almenix.mightycall.ui.contracts.JournalRequestActivityContract
import com.almenix.mightycall.ui.message.rv.NewMessageAdapter
import com.almenix.mightycall.util.MixPanelInt
import com.almenix.mightycall.util.UIHelper
import com.almenix.mightycall.util.ext.isPointInsideViewBounds
import kotlin.math.roundToInt

/**
 * Acts as the listener for both pickers, the text input, the view model and the adapter, so all
 * the screen's callbacks arrive here.
 */
class NewMessageActivity : AppCompatActivity(), SelectNumberComp.SelectNumberCompListener,
    TextInputComp.TextInputCompInterface, NewMessageViewModel.NewMessageViewModelListener,
    NewMessageAdapter.NewMessageAdapterDataProvider,
    NewMessageAdapter.NewMessageAdapterListener, MixPanelInt {

    /**
     * Assigned in onCreate before any setup step runs; reading it earlier throws because it is
     * lateinit.
     */
    private lateinit var bind: ActivityNewMessageBinding

    // - MixPanel
    override val CATEGORY = "UI"
    /**
     * CATEGORY and SCREEN are the values this class supplies to the MixPanelInt interface.
     */
    override val SCREEN = "New_Message"

    // - ViewModel
    private val viewModel = NewMessageViewModel(this)

    // - ViewModel Adapter
    private val adapter = NewMessageAdapter(this, this)

    // - Comps
    private var selectNumberComp: SelectNumberComp? = null
    /**
     * A second picker, used only to choose which business number a new thread should be opened on.
     */
    private var selectThreadComp: SelectNumberComp? = null

    // - Activity Results
    private var createContactContract: ActivityResultLauncher<String?>? = null
    private var openThreadContract: ActivityResultLauncher<JournalItem?>? = null

    /**
     * Id of the thread last launched, compared with the id the thread screen returns.
     */
    private var lastId: String? = null

    //
    // - Private Methods
    //

    private fun correctNumberForSMS(phoneNumber: String): String {
        // A number without a leading plus gets a plus added when appendCountryCode is on. If it
        // already starts with 1, only the plus is added: "12345678901" becomes "+12345678901" and
        // "2345678901" becomes "+12345678901". Numbers starting with a plus, and any number when
        // the flag is off, are returned unchanged.
        var result = phoneNumber

        if (!result.startsWith("+") && MightyCallApplication.getInstance().appendCountryCode) {
            if (result.startsWith("1")) {
                result = "+$phoneNumber"
            } else {
                result = "+1$phoneNumber"
            }
        }

        return result
    }

    private fun openJournalRequest(activity: AppCompatActivity, item: JournalItem) {
        // - Storing the id of the open thread
        lastId = item.id

        // lastId is set before the launch, so the result callback always compares against this
        // item.
        this.openThreadContract?.launch(item)

        // - Overriding transition animation
        @Suppress("DEPRECATION")
        activity.overridePendingTransition(R.anim.modal_in, R.anim.modal_out)
    }

    private fun registerContract() {
        // The returned entry replaces the input text. A null result clears the input to an empty
        // string.
        this.createContactContract = registerForActivityResult(CreateContactContract()) { newEntry ->
            this.bind.newMessageTextInputComp.text = newEntry ?: ""
        }
        this.openThreadContract = registerForActivityResult(JournalRequestActivityContract()) { result ->
            // - Closing this screen unless the returned thread is the one we've requested
            if (result?.id != lastId) {
                finish()
            }
        }
    }

    private fun setError(text: String?) {
        this.bind.newMessageErrorTextView.text = text
    }

    /**
     * With withLoader false only the progress bar is shown. Hiding always hides both views,
     * whatever withLoader is.
     */
    private fun setLoading(isLoading: Boolean, withLoader: Boolean = true) {
        if (isLoading) {
            if (withLoader) {
                this.bind.newMessageLoader.visibility = View.VISIBLE
            }

            this.bind.newMessageProgressBar.visibility = View.VISIBLE
        } else {
            this.bind.newMessageLoader.visibility = View.GONE
            this.bind.newMessageProgressBar.visibility = View.GONE
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(this.bind.newMessageToolbar)

        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            title = getString(R.string.toolbar_title_new_message)
        }
    }

    private fun setupUI() {
        this.bind.newMessageRecyclerView.adapter = this.adapter
        this.bind.newMessageRecyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)

        this.selectNumberComp = SelectNumberComp(this, this)
        // Unlike selectNumberComp, this picker turns on the verification button and uses a title
        // of its own.
        this.selectThreadComp = SelectNumberComp(this, this).also {
            it.setVerificationButtonState(true)
            it.setTitle(getString(R.string.contact_number_select_number_title))
        }

        // - TextInputComp Setup
        this.bind.newMessageTextInputComp.listener = this
        this.bind.newMessageTextInputComp.multiLineState = false
        this.bind.newMessageTextInputComp.clearButtonState = true
        this.bind.newMessageTextInputComp.focus(this, false)
        this.bind.newMessageTextInputComp.title = getString(R.string.input_comp_title_new_text_message)
        this.bind.newMessageTextInputComp.phoneFormatMode = true

        // Only the progress bar shows at start, and it stays until the view model first calls
        // onListUpdated.
        setLoading(true, false)
    }

    //
    // - Public Methods
    //

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // - Check if the user is clicking in the input.
        //   If not then hide the keyboard.
        ev?.let {
            // Raw screen coordinates are rounded to whole pixels because Point holds ints.
            val touchPoint = Point(it.rawX.roundToInt(), it.rawY.roundToInt())
            val isInsideInput = this.bind.newMessageTextInputComp.isPointInsideViewBounds(touchPoint)

            // Any touch outside the input hides the keyboard. The event is still passed to super
            // in every case, so taps on other views keep working.
            if (!isInsideInput) {
                UIHelper.hideKeyboard(this)
            }
        }

        return super.dispatchTouchEvent(ev)
    }

    //
    // - AppCompatActivity
    //

    private val onBackPressedCallback = object : OnBackPressedCallback(true) {
        // Finishes first, then swaps in the slide-to-bottom exit animation and records the "Back"
        // event. The toolbar's home button also ends up here through the dispatcher.
        override fun handleOnBackPressed() {
            finish()
            @Suppress("DEPRECATION")
            overridePendingTransition(R.anim.modal_still, R.anim.modal_to_bottom)

            // - MixPanel
            mixpanelRecord("Back")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Back handling, toolbar and UI are set up before the contracts are registered.
        // registerForActivityResult must be called before the activity reaches STARTED, and
        // onCreate satisfies that.
        super.onCreate(savedInstanceState)
        this.bind = ActivityNewMessageBinding.inflate(layoutInflater)
        setContentView(this.bind.root)

        // - Back Pressed
        onBackPressedDispatcher.addCallback(this, onBackPressedCallback)

        // - Toolbar
        setupToolbar()

        // - UI
        setupUI()

        // - Contract
        registerContract()

        // - MixPanel
        mixpanelRecord("Page_View_New_Message")
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.new_message_options, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The result of super is ignored, and this method returns true for every item, known or
        // not.
        super.onOptionsItemSelected(item)

        when (item.itemId) {
            android.R.id.home -> {
                onBackPressedDispatcher.onBackPressed()
            }
            R.id.button_change_b_number -> {
                val smsNumber = this.viewModel.getCurrentSMSNumber()
                val numbers = this.viewModel.getSMSNumbers()

                // With no numbers the picker is not shown, but "Change_BN" is still recorded.
                if (numbers != null) {
                    this.selectNumberComp?.show(numbers, smsNumber)
                }

                // - MixPanel
                mixpanelRecord("Change_BN")
            }
        }
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        val numbers = this.viewModel.getSMSNumbers()

        // The change-number item is removed when there are fewer than two SMS numbers. For
        // example, a single number leaves nothing to switch to.
        if (numbers == null || numbers.size < 2) {
            menu?.removeItem(R.id.button_change_b_number)
        }

        return super.onPrepareOptionsMenu(menu)
    }

    override fun onResume() {
        super.onResume()

        // - Restoring the input text
        this.viewModel.setInputString(this.bind.newMessageTextInputComp.text)
    }

    //
    // - TextInputComp Interface
    //

    override fun onTextChanged(text: String) {
        this.viewModel.setInputString(text)

        // Any edit clears an earlier invalid-number error.
        setError(null)
    }

    //
    // - SelectNumberComp Interface
    //

    override fun onCancel(comp: SelectNumberComp) {

    }

    override fun onNumberSelected(comp: SelectNumberComp, number: String) {
        // Comparing against the stored instances decides which picker answered.
        if (comp == this.selectNumberComp) {
            this.viewModel.updateCurrentSMSNumber(number)

            // - MixPanel
            mixpanelRecord("Select_BN")
        } else if (comp == this.selectThreadComp) {
            // Nothing happens if the view model has no journal item for the chosen business
            // number.
            val item = this.viewModel.getJournalItemWithBusinessNumber(number) ?: return
            openJournalRequest(this, item)
        }
    }

    //
    // - Thread Requests
    //

    override fun startThreadWithItem(journalItem: JournalItem) {
        setLoading(false)
        openJournalRequest(this, journalItem)
    }

    override fun requestBusinessNumberForThread(businessNumbers: HashMap<String, String>) {
        setLoading(false)

        // - Presenting the SelectNumberComp if we need
        // - to know on which number to open a new thread.
        val formattedCurrentNumber = viewModel.getCurrentSMSNumber()?.let { PhoneNumberHelper.formatPhoneNumber(it) }
        val descriptionFormat = getString(R.string.contact_number_select_b_number, formattedCurrentNumber)

        this.selectThreadComp?.setText(descriptionFormat)
        // The current SMS number is passed along with the choices so the picker can mark it.
        this.selectThreadComp?.show(businessNumbers, this.viewModel.getCurrentSMSNumber())
    }

    //
    // - NewMessageViewModelListener Interface
    //

    override fun onListUpdated() {
        setLoading(false)
        // Rebuilds every row, because the view model reports no finer change.
        this.adapter.notifyDataSetChanged()
    }

    //
    // - NewMessageAdapterDataProvider
    //

    override fun getCreateItemName(): String? = this.viewModel.currentString

    override fun getCount(): Int = this.viewModel.getCount()

    override val isContactFound: Boolean
        get() = this.viewModel.isContactFound

    override fun getItemAtPosition(position: Int): NameEntry? {
        return viewModel.getItemByPosition(position)
    }

    //
    // - NewMessageAdapterListener
    //

    override fun onSendSMSSelected(number: String?) {
        // Hiding the keyboard if the user press the "Send SMS" button.
        UIHelper.hideKeyboard(this)

        // - Sending an SMS to that number
        number?.let {
            // A number taken from a contact row is normalised before the thread request. Loading
            // stays visible until one of the thread callbacks hides it.
            val smsNumber = this.correctNumberForSMS(it)

            setLoading(true)
            this.viewModel.requestThread(smsNumber)

            // - MixPanel
            mixpanelRecord("Tap_Contact")
        } ?: run {
            // - The user press the "Send SMS" button in Create Item
            // - We need to validate the typed number.
            if (!viewModel.isQueryValid()) {
                // - The user inserted an invalid number.
                setError(getString(R.string.contact_number_send_sms_error))

                // - MixPanel
                mixpanelRecord("Tap_Contact_Error")
            } else {
                // - The user inserted a valid number.
                setLoading(true)
                this.viewModel.requestThread(viewModel.currentString)

                // - MixPanel
                mixpanelRecord("Tap_Contact")
            }
        }
    }

    override fun onCreateContactSelected() {
        // The view model's current typed query is passed to the create-contact screen as its
        // input.
        val contactEmail = this.viewModel.currentString

        // - Launching the activity and getting the result (if any)
        createContactContract?.launch(contactEmail)

        // - MixPanel
        mixpanelRecord("Add_Contact")
    }
}
