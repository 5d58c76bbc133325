/*
 * Lets the user choose call-journal filters and saves them for the calling screen, which gets
 * RESULT_OK only when the results button is pressed. The view model holds the filter state; each
 * FiltrationTypeComp draws one filter group and reports taps back here, while a
 * CalendarDialogFragment supplies custom dates. Each change goes to the view model, then updateUI
 * redraws the components, sets visibility and resizes the bottom spacer, so the results button
 * shows only when the state differs from the snapshot taken at start or at the last onUpdate.
 * Detail screens for a single filter are opened through an activity-result launcher, and their
 * JSON result is merged back the same way.
 */
package com.almenix.mightycall.ui.filters

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.android.volley.NetworkError
import com.google.gson.Gson
import com.almenix.mightycall.MightyCallApplication
import com.almenix.mightycall.R
import com.almenix.mightycall.models.models.FiltrationType
import com.almenix.mightycall.network.repositories.TeamRepository
import com.almenix.mightycall.notifications.NotificationInternalHelper
import com.almenix.mightycall.preferences.PreferencesHelper
import com.almenix.mightycall.ui.components.dialogs.CalendarDialogFragment
import com.almenix.mightycall.ui.components.journal.filters.FiltrationTypeComp
import com.almenix.mightycall.ui.contracts.TeamActivityContract
import com.almenix.mightycall.util.MixPanelInt
import com.almenix.mightycall.util.ext.convertDpToPixel
import com.almenix.mightycall.util.ext.isNetworkAvailable

class JournalFiltersActivity :
    AppCompatActivity(),
    FiltrationTypeComp.OnButtonsClickListener,
    CalendarDialogFragment.CalendarDialogListener,
    JournalFiltersViewModel.UpdateListener,
    MixPanelInt {
    override val CATEGORY: String = "UI"
    override val SCREEN: String = "Journal_Filter"

    private lateinit var dateFilter: FiltrationTypeComp
    private lateinit var inboundTypeCallFilter: FiltrationTypeComp
    private lateinit var outboundTypeCallFilter: FiltrationTypeComp
    private lateinit var statusOfRequestFilter: FiltrationTypeComp
    private lateinit var bNumbersFilter: FiltrationTypeComp
    private lateinit var teamFilter: FiltrationTypeComp
    private lateinit var voicemailStatusFilter: FiltrationTypeComp

    private lateinit var dividerLine: View
    private lateinit var underDividerEmptyView: View

    /**
     * Created in setupUI with this activity as its listener; it holds the saved custom date, which
     * is compared with currentDate to detect an unsaved date change.
     */
    private var calendarDialogFragment: CalendarDialogFragment? = null
    private var journalFiltersViewModel: JournalFiltersViewModel? = null
    /**
     * Used for every filter detail screen, not only teams: openFilterActivityForResult launches it
     * for whatever FiltrationType a component asks to open.
     */
    private var teamResultLauncher: ActivityResultLauncher<Bundle?>? = null

    /**
     * Read from the launch bundle; each is false when the bundle or key is missing, which keeps
     * the call-type or voicemail filters hidden.
     */
    private var isCallChipSelected: Boolean = false
    private var isVoicemailChipSelected: Boolean = false

    /**
     * Baseline snapshot of the view model's state taken in getOldDataLists; setViewVisibility
     * compares the live values against it to decide whether there are unapplied changes.
     */
    private var filtersStates: ArrayList<Boolean> = arrayListOf()
    private var teamNames: ArrayList<String> = arrayListOf()
    /**
     * Working date tag for the date filter, with "Custom" meaning no specific date is chosen; it
     * is seeded from the calendar's saved date and is passed as the current tag to every date
     * setFilter call.
     */
    private var currentDate: String = "Custom"

    private lateinit var showResultsBtn: Button
    private lateinit var emptyView: View

    private val showResultsButtonClickListener =
        View.OnClickListener {
            // Without a network the filters are not saved and the screen stays open, so the user
            // can retry.
            if (!isNetworkAvailable()) {
                NotificationInternalHelper.showNetworkError(this@JournalFiltersActivity, NetworkError())
            } else {
                // Sorting runs before saving so the stored filters are written in sorted order.
                journalFiltersViewModel?.sortFilters()
                journalFiltersViewModel?.saveFilters(PreferencesHelper.defaultPreferences)
                calendarDialogFragment?.saveCurrentDate(this@JournalFiltersActivity)
                setResult(Activity.RESULT_OK, Intent())
                finish()
                // This still runs after finish() because finish only schedules the activity to
                // close, so the recorded state is the one just saved.
                mixpanelRecordAll("Show_Results")
            }
        }

    /**
     * Must run before updateUI, since the two chip flags decide which filter groups
     * setViewVisibility shows.
     */
    private fun getIntentData() {
        intent.getBundleExtra("JournalFiltersActivityContractKey")?.let {
            isCallChipSelected = it.getBoolean("calls", false)
            isVoicemailChipSelected = it.getBoolean("voicemails", false)
        }
    }

    /**
     * Requires the view model to exist; with a null view model the baseline keeps its previous
     * values.
     */
    private fun getOldDataLists() {
        journalFiltersViewModel?.let {
            filtersStates = it.filtersStates
            teamNames = it.teamNames
        }
    }

    private fun setLaunchers() {
        // Registered from onCreate, as AndroidX requires launchers to be registered before the
        // activity is started.
        teamResultLauncher =
            registerForActivityResult(TeamActivityContract()) { handleTeamResult(it) }
    }

    private fun setupUI() {
        dateFilter = findViewById(R.id.date_filter)
        inboundTypeCallFilter = findViewById(R.id.inbound_type_call_filter)
        outboundTypeCallFilter = findViewById(R.id.outbound_type_call_filter)
        statusOfRequestFilter = findViewById(R.id.status_of_request_filter)
        bNumbersFilter = findViewById(R.id.b_numbers_filter)
        teamFilter = findViewById(R.id.team_filter)
        voicemailStatusFilter = findViewById(R.id.voicemail_status_filter)

        dividerLine = findViewById(R.id.divider_line)
        underDividerEmptyView = findViewById(R.id.under_filters_empty_view_2)

        calendarDialogFragment = CalendarDialogFragment(this)
        // Falls back to "Custom" when the fragment gives no saved date, so the comparison in
        // setViewVisibility never sees null.
        currentDate = calendarDialogFragment?.getSavedDate(this@JournalFiltersActivity) ?: "Custom"
        showResultsBtn = findViewById(R.id.show_results_btn)
        showResultsBtn.setOnClickListener(showResultsButtonClickListener)
        emptyView = findViewById(R.id.empty_view)
    }

    private fun setViewModels() {
        journalFiltersViewModel =
            JournalFiltersViewModel(
                TeamRepository(),
                PreferencesHelper.defaultPreferences,
                MightyCallApplication.getInstance().user,
                this,
            )
    }

    @Suppress("ktlint:standard:max-line-length")
    private fun setViewVisibility() {
        // Everything that depends on a condition is hidden first and only re-shown below, so a
        // group never stays visible once its condition no longer holds.
        inboundTypeCallFilter.visibility = View.GONE
        outboundTypeCallFilter.visibility = View.GONE
        voicemailStatusFilter.visibility = View.GONE
        showResultsBtn.visibility = View.GONE

        journalFiltersViewModel?.let {
            dividerLine.visibility = if (it.dividerLineVisibility) View.VISIBLE else View.GONE
            underDividerEmptyView.visibility = if (it.dividerLineVisibility) View.VISIBLE else View.GONE
            bNumbersFilter.visibility = if (it.businessNumberCompVisibility) View.VISIBLE else View.GONE
            teamFilter.visibility = if (it.teamCompVisibility) View.VISIBLE else View.GONE
        }

        // For example, with calls true and voicemails false, the inbound and outbound groups
        // become visible and the voicemail group stays hidden.
        if (isCallChipSelected) {
            inboundTypeCallFilter.visibility = View.VISIBLE
            outboundTypeCallFilter.visibility = View.VISIBLE
        }

        if (isVoicemailChipSelected) {
            voicemailStatusFilter.visibility = View.VISIBLE
        }

        val currFiltersStates = journalFiltersViewModel?.filtersStates
        val currTeamNames = journalFiltersViewModel?.teamNames
        val dateForSearch = calendarDialogFragment?.getSavedDate(this@JournalFiltersActivity) ?: "Custom"
        // Any single difference is enough: a changed filter state, a changed team list, or a date
        // picked in the dialog that is not yet saved (currentDate holds the new tag while
        // getSavedDate still returns the old one) makes the results button appear.
        if ((
                filtersStates != currFiltersStates || (
                    currentDate != dateForSearch ||
                        teamNames != currTeamNames
                    )
            )
        ) {
            showResultsBtn.visibility = View.VISIBLE
        }
    }

    /**
     * Pairs each component with its current FiltrationType from the view model and redraws it,
     * passing this activity so the component's taps come back to this activity's handlers.
     */
    private fun updateFilters() {
        journalFiltersViewModel?.apply {
            val filters = listOf(
                Pair(dateFilter, getFiltrationType(FiltrationType.FilterType.DATE)),
                Pair(inboundTypeCallFilter, getFiltrationType(FiltrationType.FilterType.INBOUND_TYPE_CALL)),
                Pair(outboundTypeCallFilter, getFiltrationType(FiltrationType.FilterType.OUTBOUND_TYPE_CALL)),
                Pair(voicemailStatusFilter, getFiltrationType(FiltrationType.FilterType.VOICEMAIL_STATUS)),
                Pair(statusOfRequestFilter, getFiltrationType(FiltrationType.FilterType.STATUS_OF_REQUEST)),
                Pair(bNumbersFilter, getFiltrationType(FiltrationType.FilterType.BUSINESS_NUMBERS)),
                Pair(teamFilter, getFiltrationType(FiltrationType.FilterType.TEAM))
            )

            for ((filter, type) in filters) {
                filter.setFilterUI(type, this@JournalFiltersActivity)
            }
        }
    }

    /**
     * The filter is sent as JSON under "Filter_Type" along with the voicemail chip flag; the hold
     * and push animation is applied as the detail screen opens.
     */
    private fun openFilterActivityForResult(type: FiltrationType) {
        val gson = Gson()
        val typeInJson = gson.toJson(type)
        val bundle = Bundle()
        bundle.putString("Filter_Type", typeInJson)
        bundle.putBoolean("VM_BOX", isVoicemailChipSelected)
        teamResultLauncher?.launch(bundle)
        overridePendingTransition(R.anim.hold, R.anim.push_right_out_to_bottom)
    }

    /**
     * A null result changes nothing; an empty string is read as a default FiltrationType and any
     * other string is parsed as JSON, and in both cases the view model is updated before the
     * screen is redrawn.
     */
    private fun handleTeamResult(result: String?) {
        if (result != null) {
            var type = FiltrationType()
            val gson = Gson()
            if (result.isNotEmpty()) {
                type = gson.fromJson(result, FiltrationType::class.java)
            }
            journalFiltersViewModel?.setFilter(type)
            updateUI()
        }
    }

    /**
     * Closes without calling setResult, so the caller gets the default cancelled result and
     * unsaved changes are dropped.
     */
    override fun onBackPressed() {
        finish()
        overridePendingTransition(R.anim.push_left_in_to_top, R.anim.push_left_out_to_top)
        mixpanelRecord("Back")
    }

    /**
     * The order matters: components are redrawn first, then visibility is set, and only then is
     * the spacer sized, because its height depends on whether the results button ended up visible.
     */
    private fun updateUI() {
        updateFilters()
        setViewVisibility()
        setEmptyViewParams()
    }

    override fun onButtonClicked(
        type: FiltrationType.FilterType,
        tag: String,
        defaultSelected: Boolean,
    ) {
        val map = mixPanelDefaultProps()
        // Checked first so that, when the view model asks for it, the custom date is cleared and
        // the date filter is set back to "Custom" unselected before the tap itself is handled.
        val needResetCalendar = journalFiltersViewModel?.needResetCalendar(type, tag) ?: false
        if (needResetCalendar) {
            calendarDialogFragment?.resetCalendar()
            journalFiltersViewModel?.setFilter(FiltrationType.FilterType.DATE, currentDate, "Custom", false)
            currentDate = "Custom"
        }

        val needShowCalendar = journalFiltersViewModel?.needShowCalendar(type, tag) ?: false
        // When the calendar opens, no filter is set yet; the chosen date arrives later through
        // onClickButton.
        if (needShowCalendar) {
            calendarDialogFragment?.show(supportFragmentManager, "Calendar")
            map["Filter_By_Date_State"] = "Custom"
            mixpanelRecord("Filter_By_Date", map)
        } else {
            journalFiltersViewModel?.setFilter(
                type,
                tag,
                null,
                defaultSelected,
            )
            updateUI()
            // Rebuilds the menu so the clear-filters item reflects the new hasFilters result.
            invalidateOptionsMenu()
            val filtrationStringForMixpanel =
                journalFiltersViewModel?.getFiltrationStringForMixpanel(type) ?: ""
            when (type) {
                FiltrationType.FilterType.DATE -> {
                    map["Filter_By_Date_State"] = filtrationStringForMixpanel
                    mixpanelRecord("Filter_By_Date", map)
                }

                // Inbound and outbound changes are both recorded under the same key and event
                // name.
                FiltrationType.FilterType.INBOUND_TYPE_CALL -> {
                    map["Filter_By_Type_State"] = filtrationStringForMixpanel
                    mixpanelRecord("Filter_By_Type", map)
                }

                FiltrationType.FilterType.OUTBOUND_TYPE_CALL -> {
                    map["Filter_By_Type_State"] = filtrationStringForMixpanel
                    mixpanelRecord("Filter_By_Type", map)
                }

                FiltrationType.FilterType.VOICEMAIL_STATUS -> {
                    map["Filter_By_Voicemail_Type_State"] = filtrationStringForMixpanel
                    mixpanelRecord("Filter_By_Voicemail_Status", map)
                }

                FiltrationType.FilterType.STATUS_OF_REQUEST -> {
                    map["Filter_By_Status_State"] = filtrationStringForMixpanel
                    mixpanelRecord("Filter_By_Status", map)
                }

                FiltrationType.FilterType.BUSINESS_NUMBERS -> {
                    map["Filter_By_BN_State"] = filtrationStringForMixpanel
                    mixpanelRecord("Filter_By_BN", map)
                }

                FiltrationType.FilterType.TEAM -> {
                    map["Filter_By_Team_State"] = filtrationStringForMixpanel
                    mixpanelRecord("Filter_By_Team", map)
                }

                else -> {}
            }
        }
    }

    /**
     * Handles the calendar dialog's answer in three cases: select resets the date filter to an
     * unselected "Custom"; a null date leaves currentDate as it is and marks it selected unless it
     * is "Custom"; any other date is applied as selected and becomes currentDate.
     */
    override fun onClickButton(
        date: String?,
        select: Boolean,
    ) {
        if (select) {
            journalFiltersViewModel?.setFilter(
                FiltrationType.FilterType.DATE,
                currentDate,
                "Custom",
                false,
            )
            currentDate = "Custom"
        } else if (date == null) {
            // With no date chosen and nothing set before, the date filter stays unselected instead
            // of marking "Custom" as active.
            if ("Custom" == currentDate) {
                journalFiltersViewModel?.setFilter(
                    FiltrationType.FilterType.DATE,
                    currentDate,
                    null,
                    false,
                )
            } else {
                journalFiltersViewModel?.setFilter(
                    FiltrationType.FilterType.DATE,
                    currentDate,
                    null,
                    true,
                )
            }
        } else {
            journalFiltersViewModel?.setFilter(
                FiltrationType.FilterType.DATE,
                currentDate,
                date,
                true,
            )
            currentDate = date
        }

        updateUI()
        invalidateOptionsMenu()
    }

    override fun openActivity(type: FiltrationType) {
        openFilterActivityForResult(type)
    }

    // Setting up actionbar
    private fun setActionBar() {
        val mActionBarToolbar: Toolbar = findViewById(R.id.filters_toolbar)
        setSupportActionBar(mActionBarToolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            show()
            title = getString(R.string.journal_filters)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_journal_filters, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        super.onOptionsItemSelected(item)
        when (item.itemId) {
            // Routes the toolbar up arrow through onBackPressed, so it uses the same animation and
            // analytics event as the back key.
            android.R.id.home -> {
                onBackPressed()
            }

            R.id.clear_filters -> {
                // The view model, the calendar and currentDate are all reset together, so the date
                // comparison in setViewVisibility starts again from "Custom".
                journalFiltersViewModel?.setDefaultValues()
                calendarDialogFragment?.resetCalendar()
                currentDate = "Custom"
                invalidateOptionsMenu()
                updateUI()
            }
        }
        // Returns true for every item, so any other menu item also counts as handled.
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        val clearFiltersItem = menu?.findItem(R.id.clear_filters)

        // Hidden by default, so a null view model or no active filters keeps the clear action off
        // the toolbar.
        clearFiltersItem?.isVisible = false
        if (journalFiltersViewModel?.hasFilters() == true) {
            clearFiltersItem?.isVisible = true
        }

        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * The order of calls is required: the toolbar before the menu is built, intent flags and the
     * view model before the baseline snapshot, the launcher before the activity starts, and views
     * bound before updateUI touches the lateinit fields.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_journal_filters)

        setActionBar()
        getIntentData()
        setViewModels()
        getOldDataLists()
        setLaunchers()
        setupUI()
        updateUI()
        mixpanelRecordAll("Page_View_Journal_Filter")
    }

    /**
     * Called by the view model when its data changes; the baseline is taken again first, so the
     * results button then reflects only changes made after this update.
     */
    override fun onUpdate() {
        getOldDataLists()
        updateUI()
    }

    // Sizes the empty view below the filters to leave room for the results button once it is laid out
    private fun setEmptyViewParams() {
        val lp = emptyView.layoutParams
        // Posted so the button's measured height is known; the layout params read above are
        // assigned again to make the spacer take its new height.
        showResultsBtn.post {
            if (showResultsBtn.visibility == View.VISIBLE) {
                val margin = 16f.convertDpToPixel(resources.displayMetrics)
                lp.height = showResultsBtn.height + margin
            } else {
                lp.height = 4f.convertDpToPixel(resources.displayMetrics)
            }
            emptyView.layoutParams = lp
        }
    }

    /**
     * Sends one event carrying the current state of every filter group, each falling back to an
     * empty string when the view model is missing.
     */
    private fun mixpanelRecordAll(action: String) {
        val map = mixPanelDefaultProps()
        map["Filter_By_Date_State"] =
            journalFiltersViewModel?.getFiltrationStringForMixpanel(FiltrationType.FilterType.DATE) ?: ""
        map["Filter_By_Type_State"] =
            journalFiltersViewModel?.getFiltrationStringForMixpanel(FiltrationType.FilterType.INBOUND_TYPE_CALL)
                ?: ""
        map["Filter_By_Type_State"] =
            journalFiltersViewModel?.getFiltrationStringForMixpanel(FiltrationType.FilterType.OUTBOUND_TYPE_CALL)
                ?: ""
        map["Filter_By_Voicemail_Type_State"] =
            journalFiltersViewModel?.getFiltrationStringForMixpanel(FiltrationType.FilterType.VOICEMAIL_STATUS)
                ?: ""
        map["Filter_By_Status_State"] =
            journalFiltersViewModel?.getFiltrationStringForMixpanel(FiltrationType.FilterType.STATUS_OF_REQUEST)
                ?: ""
        map["Filter_By_BN_State"] =
            journalFiltersViewModel?.getFiltrationStringForMixpanel(FiltrationType.FilterType.BUSINESS_NUMBERS)
                ?: ""
        map["Filter_By_Team_State"] =
            journalFiltersViewModel?.getFiltrationStringForMixpanel(FiltrationType.FilterType.TEAM)
                ?: ""
        mixpanelRecord(action, map)
    }
}
