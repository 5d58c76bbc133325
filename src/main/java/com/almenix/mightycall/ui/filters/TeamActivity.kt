/*
 * Lets the user pick which teams a journal filter covers. It reads a FiltrationType sent as JSON
 * in the launching intent, shows its names as category-grouped rows through TeamAdapter, and
 * returns the edited FiltrationType as JSON in the result intent. onCreate must build the view
 * model before setData fills it, and setData must fill the lists before the UI and menu read them.
 * The activity's dataList and dataStates are the same list objects the view model adopts, so
 * toggles and select-all changes made here are what the adapter reads back. Analytics events are
 * sent only for TEAM filters.
 */
package com.almenix.mightycall.ui.filters

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.almenix.mightycall.R
import com.almenix.mightycall.models.models.FiltrationType
import com.almenix.mightycall.ui.filters.rv.TeamAdapter
import com.almenix.mightycall.util.MixPanelInt
import com.almenix.mightycall.util.ext.convertDpToPixel
import androidx.appcompat.app.AppCompatActivity

class TeamActivity : AppCompatActivity(),
    TeamAdapter.EventListener,
    TeamAdapter.ItemClickListener,
    MixPanelInt {

    /**
     * Read from the VM_BOX extra and handed to the adapter through isVoicemailChipSelected.
     */
    private var isVoicemailChipSelected = false

    override val CATEGORY: String 
        get() = "UI"
    override val SCREEN: String
        get() = "Journal_Filter_Users"

    private var teamViewModel: TeamViewModel? = null
    private var submitBtn: Button? = null

    private var filtrationType: FiltrationType? = null

    private var emptyView: View? = null
    private var teamRView: RecyclerView? = null
    private var mAdapter: TeamAdapter? = null
    private val dataList = ArrayList<String>()
    private val dataStates = ArrayList<Boolean>()
    private val categoryList = ArrayList<JournalFiltersViewModel.FilterCategory>()
    /**
     * Snapshot of dataStates taken after loading; the submit button is shown only while the
     * current states differ from it.
     */
    private val oldDataStates = ArrayList<Boolean>()

    override fun mixpanelRecord(label: String) {
        // Events are dropped unless the filter being edited is a TEAM filter; the two overloads
        // below apply the same gate.
        if (filtrationType?.type == FiltrationType.FilterType.TEAM) {
            super.mixpanelRecord(label)
        }
    }

    override fun mixpanelRecord(label: String, nameOfArgument: String, argument: String) {
        if (filtrationType?.type == FiltrationType.FilterType.TEAM) {
            super.mixpanelRecord(label, nameOfArgument, argument)
        }
    }

    override fun mixpanelRecord(label: String, props: Map<String, String>) {
        if (filtrationType?.type == FiltrationType.FilterType.TEAM) {
            super.mixpanelRecord(label, props)
        }
    }

    override fun isVoicemailChipSelected(): Boolean {
        return isVoicemailChipSelected
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_journal_filter_team)

        setViewModels()

        setData()

        setActionBar()

        setupUI()
        setListeners()
        updateUI()

        val props = mixPanelDefaultProps()
        // Taken after setData, which turns an all-false selection into all-true, so an initial
        // empty selection is reported as "All".
        props["Filter_By_Team_State"] = teamViewModel?.getFiltrationCountForMixpanel(dataStates) ?: ""
        mixpanelRecord("Page_View", props)
    }

    private fun setViewModels() {
        // Starts empty; setData later hands it the real lists, which it adopts because its team
        // list is still empty.
        teamViewModel = TeamViewModel(ArrayList(), ArrayList(), ArrayList())
    }

    private fun setActionBar() {
        val myToolBar: androidx.appcompat.widget.Toolbar = findViewById(R.id.toolBar)

        setSupportActionBar(myToolBar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            show()
            setTitle(getString(R.string.select_team))
        }
    }

    private fun setData() {
        val extras = intent.getBundleExtra("TeamActivityContractKey")
        isVoicemailChipSelected = extras?.getBoolean("VM_BOX") ?: false

        // The default FiltrationType is kept when the bundle is missing or the Filter_Type JSON is
        // missing or empty.
        filtrationType = FiltrationType()
        val json = extras?.getString("Filter_Type")
        val gson = Gson()
        if (json != null && json.isNotEmpty()) {
            filtrationType = gson.fromJson(json, FiltrationType::class.java)
        }

        filtrationType?.let {
            dataList.addAll(it.dataList)
            dataStates.addAll(it.dataState)
            categoryList.addAll(it.categoryList)
            // No selection arrives as all-false, so it is shown here as every team selected; the
            // submit listener reverses this.
            if (!dataStates.contains(true)) {
                dataStates.replaceAll { true }
            }
        }
        oldDataStates.addAll(dataStates)
        // Passes the list objects themselves, not copies, so the view model sees later edits to
        // dataStates.
        teamViewModel?.updateData(dataList, dataStates, categoryList)
    }

    private fun setupUI() {
        submitBtn = findViewById(R.id.team_btn_submit)
        emptyView = findViewById(R.id.team_empty)
        teamRView = findViewById(R.id.team_rv)

        setTeamRView()
    }

    private fun setListeners() {
        submitBtn?.setOnClickListener(submitButtonClickListener)
    }

    private fun updateUI() {
        setEmptyViewParams()
        invalidateOptionsMenu()
    }

    private fun setTeamRView() {
        mAdapter = TeamAdapter(this, this)
        teamRView?.adapter = mAdapter
        teamRView?.layoutManager = LinearLayoutManager(this)
    }

    @Deprecated("")
    override fun onBackPressed() {
        // Closes without calling setResult, so the caller gets the default canceled result and
        // none of the changes.
        finish()
        overridePendingTransition(R.anim.fade_in_quick, R.anim.fade_out_quick)
        mixpanelRecord("Back")
    }

    // menu options
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_with_select_unselect_all_groups, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        super.onOptionsItemSelected(item)
        when (item.itemId) {
            R.id.menu_item_select_all -> {
                // Changes the shared states in place; updateUI then recomputes the submit button
                // and the menu visibility.
                dataStates.replaceAll { true }
                mAdapter?.notifyItemRangeChanged(0, dataStates.size)
                updateUI()
                mixpanelRecord("Select_All")

            }
            R.id.menu_item_unselect_all -> {
                dataStates.replaceAll { false }
                mAdapter?.notifyItemRangeChanged(0, dataStates.size)
                updateUI()
                mixpanelRecord("Unselect_All")
            }

            android.R.id.home -> {
                onBackPressed()
            }
        }
        // Every item, handled or not, is reported as consumed.
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        val menuItem1 = menu?.findItem(R.id.menu_item_select_all)
        val menuItem2 = menu?.findItem(R.id.menu_item_unselect_all)

        menuItem1?.isVisible = false
        menuItem2?.isVisible = false

        // All selected shows only Unselect all, none selected shows only Select all, and a mix
        // shows both; an empty list counts as all selected.
        if (!dataStates.contains(false)) {
            menuItem1?.isVisible = false
            menuItem2?.isVisible = true
        } else if (!dataStates.contains(true)) {
            menuItem1?.isVisible = true
            menuItem2?.isVisible = false
        } else {
            menuItem1?.isVisible = true
            menuItem2?.isVisible = true
        }

        return super.onPrepareOptionsMenu(menu)
    }

    private fun setEmptyViewParams() {
        val params = emptyView?.layoutParams
        submitBtn?.let {
            // Element-wise list comparison, so toggling an item and then toggling it back hides
            // the button again.
            if (dataStates == oldDataStates) {
                it.visibility = View.GONE
            } else {
                it.visibility = View.VISIBLE
            }

            // Posted so the button's height is read after layout; the empty view then acts as a
            // spacer of button height plus 16dp, or 4dp when the button is gone.
            it.post({
                if (it.visibility == View.VISIBLE) {
                    params?.height = it.height + 16f.convertDpToPixel(resources.displayMetrics)
                } else {
                    params?.height = 4f.convertDpToPixel(resources.displayMetrics)
                }
                emptyView?.layoutParams = params
            })
        }
    }

    /**
     * Adapter callbacks pass row positions that include category headers and delegate to the view
     * model, substituting an empty string, false, FilterCategory.NULL or 0 when it returns null.
     */
    override fun getItem(position: Int): String {
        return teamViewModel?.getItem(position) ?: ""
    }

    override fun getItemState(position: Int): Boolean {
        return teamViewModel?.getItemState(position) ?: false
    }

    override fun getCategories(position: Int): JournalFiltersViewModel.FilterCategory {
        return teamViewModel?.getCategories(position) ?: JournalFiltersViewModel.FilterCategory.NULL
    }

    override fun getItemViewType(position: Int): Int {
        return teamViewModel?.getViewType(position) ?: 0
    }

    override fun getItemCount(): Int {
        return teamViewModel?.getCount() ?: 0
    }

    override fun onItemClicked(tag: String, itemState: Boolean) {
        // The tag must be a name in dataList; with duplicate names only the first match is
        // updated.
        val index = dataList.indexOf(tag)
        dataStates[index] = itemState
        updateUI()
    }

    private val submitButtonClickListener =
        View.OnClickListener {
            filtrationType?.dataList = dataList
            // Selecting everything is sent back as all-false, the same encoding that setData
            // expands into all-true.
            if (!this.dataStates.contains(false)) {
                this.dataStates.replaceAll { false }
            }
            filtrationType?.dataState = dataStates
            filtrationType?.categoryList = categoryList

            val returnIntent = Intent()
            // Returned under the same key the caller used for its bundle extra.
            returnIntent.putExtra("TeamActivityContractKey", Gson().toJson(filtrationType))
            setResult(RESULT_OK, returnIntent)

            finish()

            val props = mixPanelDefaultProps()
            props["Filter_By_Agents_State"] = teamViewModel?.getFiltrationCountForMixpanel(dataStates) ?: ""
            mixpanelRecord("Submit", props)
        }
}
