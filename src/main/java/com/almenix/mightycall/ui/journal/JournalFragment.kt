/*
 * Shows a paged, date-grouped journal list with type chips, filters, search, pull-to-refresh and
 * swipe-to-call or swipe-to-text actions. Every reload follows the same path.
 * clearJournalItemsList resets paging and rebuilds the filter view model and the adapter.
 * updateTab then picks the visible state, and getJournalRequest is called on JournalItemsViewModel
 * with the current filter values. Results come back through the JournalRequestListener callbacks
 * onResponse, noRequest and onErrorResponse, which update page, journalItemsSize, noRecords and
 * isLoading and call updateTab again. The adapter and the sticky header decoration read all row
 * data through this fragment's listener methods, which forward to the view model.
 */
package com.almenix.mightycall.ui.journal

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.InputType
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.animation.LayoutAnimationController
import android.widget.Button
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.view.MenuProvider
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.android.volley.AuthFailureError
import com.android.volley.NetworkError
import com.android.volley.VolleyError
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.firebase.perf.FirebasePerformance
import com.almenix.mightycall.MightyCallApplication
import com.almenix.mightycall.R
import com.almenix.mightycall.configuration.ConfigurationManager
import com.almenix.mightycall.events.EventPlayerBackward
import com.almenix.mightycall.events.EventPlayerForward
import com.almenix.mightycall.events.EventPlayerPlay
import com.almenix.mightycall.events.EventPlayerRewind
import com.almenix.mightycall.managers.roles.RolesManager
import com.almenix.mightycall.models.models.CallRecordingPlayerSetting
import com.almenix.mightycall.models.models.journal.JournalItem
import com.almenix.mightycall.network.repositories.TeamRepository
import com.almenix.mightycall.notifications.NotificationInternalHelper
import com.almenix.mightycall.preferences.PreferencesHelper
import com.almenix.mightycall.routing.Router
import com.almenix.mightycall.ui.MainActivity
import com.almenix.mightycall.ui.animation.Covert
import com.almenix.mightycall.ui.base.BaseFragment
import com.almenix.mightycall.ui.contacts.rv.ContactHistoryAdapter
import com.almenix.mightycall.ui.contacts.rv.ContactHistoryEventListener
import com.almenix.mightycall.ui.contacts.rv.ContactHistoryViewHolder
import com.almenix.mightycall.ui.contacts.rv.HeaderItemDecoration
import com.almenix.mightycall.ui.contracts.JournalFiltersActivityContract
import com.almenix.mightycall.ui.contracts.JournalRequestActivityContract
import com.almenix.mightycall.ui.filters.JournalFiltersViewModel
import com.almenix.mightycall.util.Log
import com.almenix.mightycall.util.MixPanelInt
import com.almenix.mightycall.util.UIHelper
import com.almenix.mightycall.util.ext.description
import com.almenix.mightycall.util.ext.isNetworkAvailable
import com.almenix.mightycall.util.ext.isNumeric
import com.almenix.mightycall.util.ext.registerReceiverCompat
import io.reactivex.rxjava3.subjects.PublishSubject
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.ArrayList
import java.util.HashMap

/**
 * Acts as the journal screen and as the callback target for the adapter, the sticky header
 * decoration, the view model's request listener, the search view and the menu. Most interface
 * methods forward to journalItemsViewModel and fall back to a neutral value (0, false, null or an
 * empty string) while it is null.
 */
class JournalFragment : BaseFragment(), ContactHistoryEventListener,
    SearchView.OnCloseListener, JournalItemsViewModel.JournalRequestListener,
    HeaderItemDecoration.StickyHeaderInterface,
    JournalListener,
    MixPanelInt,
    MenuProvider {
    /**
     * Log tag for lifecycle and network messages; the player event handlers log under SCREEN
     * instead.
     */
    private val TAG = "Journal"

    /**
     * CATEGORY and SCREEN are the values this screen supplies to the MixPanelInt interface.
     */
    override val CATEGORY = "UI"
    override val SCREEN = "Journal_List"

    /**
     * Created in onCreateView through ViewModelProvider, so it is scoped to this fragment; it is
     * null before that, which is why every access is null-safe.
     */
    private var journalItemsViewModel: JournalItemsViewModel? = null
    /**
     * Not taken from a provider. clearJournalItemsList replaces it on every reload with a new
     * instance built from the default preferences and the current user. It stays null until the
     * first reload or search.
     */
    private var journalFiltersViewModel: JournalFiltersViewModel? = null

    /**
     * Built once when the fragment is constructed and shared by the four player event handlers.
     * showPlayer later overwrites its Type and Current State entries, so player events report the
     * last item whose player was opened.
     */
    private val propsPlayer = mixPanelDefaultProps()

    private lateinit var chipGroup: ChipGroup
    private lateinit var filterChip: Chip
    private lateinit var callsChip: Chip
    private lateinit var voiceMailsChip: Chip
    private lateinit var textsChip: Chip
    private lateinit var filtersActiveDot: ImageView
    /**
     * Shared by the three type chips and the filter chip. Each change updates the chips map and
     * persists it through the view model. It then clears filters that no longer apply to the
     * chosen types and reloads from page one. Finally it leaves search mode, so the search field
     * and the list agree.
     */
    private val journalChipCheckedListener =
        CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
            when (buttonView.id) {
                R.id.journalCallsChip -> chips[CHIP_CALLS] = isChecked
                R.id.journalVoicemailChip -> chips[CHIP_VOICEMAILS] = isChecked
                R.id.journalMessagesChip -> chips[CHIP_MESSAGES] = isChecked
            }

            // chips.toMap() passes the view model a read-only copy rather than the live mutable
            // map.
            journalItemsViewModel?.saveChipsKit(chips.toMap(), requireActivity())

            // The resets read the chips' checked state directly, not the map. They save the pruned
            // filters before updateUI replaces the filter view model and issues the request.
            resetCallFilters()
            resetVMStatusesFilters()
            resetVMBoxFilters()
            updateUI()

            // Leaves search mode: menu shown, keyboard hidden, query listener reattached and focus
            // dropped. onSearch is cleared because the scroll listener skips paging while it is
            // true.
            Router.setMenuVisibility(true)
            UIHelper.hideKeyboard(activity)
            mSearchView?.apply {
                setOnQueryTextListener(queryTextListener)
                clearFocus()
            }
            onSearch = false
            // invalidateOptionsMenu makes the activity rebuild its menu, which calls onCreateMenu
            // again and inflates a fresh search item and SearchView.
            activity?.invalidateOptionsMenu()

            mixpanelRecord("Change_Chips")
        }

    private lateinit var actionBar: ActionBar
    private var mainActivity: MainActivity? = null

    private var mSearchView: SearchView? = null

    private lateinit var journalRView: RecyclerView
    private lateinit var animation: LayoutAnimationController
    private lateinit var itemDecoration: HeaderItemDecoration
    private var journalFilterResultLauncher: ActivityResultLauncher<Bundle?>? = null
    private var journalRequestResultLauncher: ActivityResultLauncher<JournalItem?>? = null
    /**
     * Adapter position of the card whose detail screen was opened; -1 means none, and the
     * request-result callback resets it to -1 after use.
     */
    private var rwItemPosition = -1
    /**
     * True while the first visible row is position 0. The scroll listener sets it, and it is
     * passed to the adapter when the floating date header is bound.
     */
    private var firstPosition = false

    /**
     * Running total of items received across pages since the last clearJournalItemsList. updateTab
     * treats zero as the empty or loading state.
     */
    private var journalItemsSize = 0

    /**
     * Set by onErrorResponse and cleared by the retry and token-update paths. While it is true,
     * updateTab shows only the server error container and disables pull-to-refresh.
     */
    private var isServerError = false
    private lateinit var serverErrorButton: Button
    private lateinit var serverErrorContainer: LinearLayout
    private lateinit var serverErrorTextView: TextView
    /**
     * Clears the error flag first because updateUI calls updateTab, which would otherwise show the
     * error state again, then reloads from page one.
     */
    private val serverErrorButtonClickListener = View.OnClickListener {
        isServerError = false
        swipeContainer.isEnabled = true
        updateUI()
        mixpanelRecord("Retry")
    }
    private lateinit var swipeContainer: SwipeRefreshLayout
    /**
     * Pull-to-refresh leaves the list alone while nothing is loaded yet. With items present and
     * the device offline, the spinner is stopped, a network error is shown and a request is issued
     * for the current page. When online, the whole list is reloaded through updateUI. The
     * blacklist update runs on every pull, whether or not items are loaded.
     */
    private val swipeContainerRefreshListener = SwipeRefreshLayout.OnRefreshListener {
        if (journalItemsSize > 0) {
            val currentActivity = activity
            if (currentActivity != null && !currentActivity.isNetworkAvailable()) {
                swipeContainer.isRefreshing = false
                activity?.let {
                    NotificationInternalHelper.showNetworkError(it, NetworkError())
                }
                updateTab()

                journalFiltersViewModel?.let { journalFiltersViewModel ->
                    journalItemsViewModel?.getJournalRequest(
                        requireActivity(),
                        page,
                        pageSize,
                        journalFiltersViewModel.fromDate,
                        journalFiltersViewModel.toDate,
                        journalFiltersViewModel.inboundList,
                        journalFiltersViewModel.outboundList,
                        journalFiltersViewModel.voicemailStatuses,
                        journalFiltersViewModel.requestStatuses,
                        journalFiltersViewModel.agentsIDs,
                        journalFiltersViewModel.groupsIDs,
                        journalFiltersViewModel.vmBoxesIDs,
                        journalFiltersViewModel.businessNumbers
                    )
                }
            } else {
                updateUI()
            }
        }
        MightyCallApplication.getInstance().blackListManager.processUpdate()
    }

    private var covertConfig: Covert.Config? = null

    /**
     * Layout animation resource id, set in setupUI to the fall-down animation.
     */
    private var animationId: Int = 0

    private var journalRequestList = arrayListOf<JournalItem>()
    /**
     * True from the moment the scroll listener issues a next-page request until onResponse. It
     * blocks duplicate page requests and is exposed to the adapter through isLoading().
     */
    private var isLoading = false
    /**
     * 1-based number of the next page to request. It is incremented only when a response brings at
     * least one item and is reset to 1 by clearJournalItemsList.
     */
    private var page = 1
    /**
     * Page size and the load-more threshold come from ConfigurationManager and are read once, when
     * the fragment is constructed.
     */
    private var pageSize =
        ConfigurationManager.journalLoadItemCount
    /**
     * Set when a response or noRequest reports nothing more to show. It stops further paging in
     * the scroll listener and selects the empty-state view when journalItemsSize is zero.
     */
    private var noRecords = false
    private var loadMoreOffset =
        ConfigurationManager.journalLoadMoreOffset
    /**
     * True while the search action view is expanded. Scroll paging is suspended, and updateTab
     * switches the empty-state text to the search-not-found hint.
     */
    private var onSearch = false
    private var mainContainer: CoordinatorLayout? = null
    private lateinit var noCommunicationContainer: LinearLayout
    private lateinit var noCommunicationTextView: TextView
    private lateinit var noCommunicationImage: ImageView
    private lateinit var progressBar: ProgressBar

    /**
     * Guards registerReceivers and onDestroy, so each receiver is registered at most once per
     * fragment instance even if onCreateView runs again for a new view.
     */
    private var receiversRegistered = false
    /**
     * Receives this fragment and is registered in registerReceivers for the LIMIT_KEY action.
     */
    private val contactUpdatedReceiver = ContactUpdatedReceiver(this)
    /**
     * On a CRM token update broadcast, the error state is dropped and the list is reloaded from
     * page one without any user action.
     */
    private val tokenUpdatedReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            isServerError = false
            swipeContainer.isEnabled = true
            updateUI()
        }
    }

    /**
     * Drives both the upstairs FAB and infinite scroll. A page is requested when the visible rows
     * come within loadMoreOffset of the end. For example, 8 visible rows starting at position 35
     * of 50 items, with an offset of 10, gives 43 >= 40.
     */
    private val journalRWScrollListener: RecyclerView.OnScrollListener = object :
        RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            val layoutManager = recyclerView.layoutManager as LinearLayoutManager?
            if (layoutManager != null) {
                val visibleItemCount: Int = layoutManager.childCount
                val totalItemCount: Int = layoutManager.itemCount
                val pastVisibleItems = layoutManager.findFirstVisibleItemPosition()
                // The upstairs FAB is hidden while the top row is visible. This runs before the
                // paging guards, so it updates on every scroll.
                firstPosition = if (pastVisibleItems == 0) {
                    Router.setUpstairsFabVisibility(false)

                    true
                } else {
                    Router.setUpstairsFabVisibility(true)
                    false
                }
                if (noRecords) return
                // Stops paging once a page came back short. With pageSize 20, after two full pages
                // page is 3 and journalItemsSize is 40, so 40 < 40 is false and paging continues.
                // If the second page had 15 items, the total is 35 < 40 and no more pages are
                // requested.
                if (journalItemsSize < (pageSize * (page - 1))) return
                if (onSearch) return
                if (!isLoading) {
                    if (visibleItemCount + pastVisibleItems >= totalItemCount - loadMoreOffset) {
                        val context = context
                        // Offline, no request is made and isLoading stays false, so a later scroll
                        // can try again. The error is shown only on downward scrolls (dy > 0).
                        if (context != null && !context.isNetworkAvailable()) {
                            if (dy > 0) {
                                activity?.let {
                                    NotificationInternalHelper.showNetworkError(
                                        it,
                                        NetworkError()
                                    )
                                }
                            }

                            return
                        }

                        // isLoading is set before the request so that further onScrolled calls
                        // during the same fling do not request the same page again; onResponse
                        // clears it.
                        isLoading = true
                        journalItemsViewModel?.setLoading(true)
                        updateTab()

                        //Load new data into RecyclerView
                        if (journalFiltersViewModel != null && journalItemsViewModel != null) {
                            // Requests the page numbered by page; a non-empty onResponse
                            // increments it, so the next trigger asks for the following page.
                            journalItemsViewModel!!.getJournalRequest(
                                requireActivity(),
                                page,
                                pageSize,
                                journalFiltersViewModel!!.fromDate,
                                journalFiltersViewModel!!.toDate,
                                journalFiltersViewModel!!.inboundList,
                                journalFiltersViewModel!!.outboundList,
                                journalFiltersViewModel!!.voicemailStatuses,
                                journalFiltersViewModel!!.requestStatuses,
                                journalFiltersViewModel!!.agentsIDs,
                                journalFiltersViewModel!!.groupsIDs,
                                journalFiltersViewModel!!.vmBoxesIDs,
                                journalFiltersViewModel!!.businessNumbers
                            )
                        }
                    }
                }
            }
        }
    }
    /**
     * Hides the FAB only when the list is at the very bottom (it cannot scroll down but can scroll
     * up) and no page is loading. In every other case the FAB is shown, so a list too short to
     * scroll keeps it.
     */
    private val journalRWScrollChangeListener = View.OnScrollChangeListener { _, _, _, _, _ ->

        if (!journalRView.canScrollVertically(1) && journalRView.canScrollVertically(-1)) {
            if (!isLoading) {
                Router.setFabVisibility(false)
            } else {
                Router.setFabVisibility(true)
            }
        } else {
            Router.setFabVisibility(true)
        }
    }

    /**
     * Both submit and each text change run performSearch, so every keystroke clears the list and
     * issues a new search request; only submit hides the keyboard.
     */
    private val queryTextListener: SearchView.OnQueryTextListener =
        object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                performSearch(query)

                UIHelper.hideKeyboard(activity)

                return true
            }

            override fun onQueryTextChange(newText: String): Boolean {
                performSearch(newText)

                return true
            }
        }

    /**
     * Created in setupUI and replaced on every reload by clearJournalItemsList, so read it through
     * this field each time rather than keeping a reference.
     */
    lateinit var mAdapter: JournalAdapter

    /**
     * Checked state of the type chips, keyed by the companion constants. It is filled from the
     * view model's saved kit in onCreateView, before setupUI applies it to the chips.
     */
    private var chips: MutableMap<String, Boolean> = mutableMapOf()

    /**
     * Emits true once, in onDestroy, to any subscriber that must stop refreshing when this
     * fragment goes away.
     */
    val stopRefreshTrigger = PublishSubject.create<Boolean>()

    /**
     * Adds the current chip selection, as formatted by the view model, to the base analytics
     * properties; an empty string is used while the view model is null.
     */
    override fun mixPanelDefaultProps(): HashMap<String, String> {
        val props = super<MixPanelInt>.mixPanelDefaultProps()

        props["Chips"] =
            journalItemsViewModel?.chipsForMixpanel ?: ""

        return props
    }

    /**
     * The four player handlers are called on the main thread only between onStart and onStop,
     * while the fragment is registered on the default EventBus.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventPlayerForward) {
        Log.d(SCREEN, "EventPlayerForward $event")
        mixpanelRecord("Forward_Record", propsPlayer)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventPlayerBackward) {
        Log.d(SCREEN, "EventPlayerBackward $event")
        mixpanelRecord("Backward_Record", propsPlayer)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventPlayerRewind) {
        Log.d(SCREEN, "EventPlayerRewind $event")
        mixpanelRecord("Wind_Record", propsPlayer)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventPlayerPlay) {
        Log.d(SCREEN, "EventPlayerPlay $event")
        mixpanelRecord("Play", propsPlayer)
    }

    /**
     * Both result launchers are registered here because the Activity Result API requires
     * registration before the fragment is started; the performance trace covers only this method.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        val onCreateJournal = FirebasePerformance.startTrace("onCreateJournal")

        super.onCreate(savedInstanceState)

        journalFilterResultLauncher = registerForActivityResult(
            JournalFiltersActivityContract()
        ) {
            // Any return from the filter screen reloads from page one, whatever the result, so
            // changed filters take effect.
            updateUI()
        }

        // The detail screen returns the possibly updated item, which is written back at the
        // position remembered in onHistoryCardClicked. A null result leaves rwItemPosition
        // unchanged.
        journalRequestResultLauncher = registerForActivityResult(
            JournalRequestActivityContract()
        ) { journalItem ->
            if (journalItem == null) return@registerForActivityResult
            if (rwItemPosition != -1) {
                mAdapter.updateJournalRequestItem(rwItemPosition, journalItem)
            }
            rwItemPosition = -1
        }

        onCreateJournal.stop()
    }

    /**
     * Runs on every menu build, including those caused by invalidateOptionsMenu, so the expand
     * listener, query listener and close listener are attached to each new SearchView.
     */
    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.menu_journal, menu)

        menu.findItem(R.id.menu_item_new_message)?.apply {
            // The new-message action is visible only when the roles check allows texting from a
            // business number.
            isVisible = RolesManager().checkBusinessNumberAvailabilityForTexts()
        }

        menu.findItem(R.id.menu_search).apply {
            setOnActionExpandListener(object :
                MenuItem.OnActionExpandListener {
                override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                    // Expanding search only sets onSearch; the list is cleared and requested when
                    // the query listener fires. Collapsing reloads the full list.
                    onSearch = true
                    mixpanelRecord("Search")
                    return true
                }

                override fun onMenuItemActionCollapse(menuItem: MenuItem): Boolean {
                    onSearch = false
                    updateUI()
                    return true
                }
            })

            mSearchView = (actionView as SearchView).apply {
                setOnQueryTextListener(queryTextListener)
            }
        }

        mSearchView?.inputType = InputType.TYPE_CLASS_TEXT
        mSearchView?.setOnCloseListener(this)
    }

    /**
     * Setup order matters. The view model and saved chips must exist before setupUI applies them,
     * and setupUI creates the views and adapter that setupEvents wires up. updateUI runs last to
     * build the filters and request the first page.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val onCreateView = FirebasePerformance.startTrace("onCreateViewJournal")

        Log.d(TAG, "onCreateView")
        val root = inflater.inflate(R.layout.fragment_journal, container, false)

        // The fragment installs its own toolbar as the host activity's action bar, so the title
        // and menu come from this screen; the cast requires a MainActivity host.
        mainActivity = activity as MainActivity
        val toolbar = root.findViewById<View>(R.id.toolbar_journal) as Toolbar
        mainActivity?.setSupportActionBar(toolbar)

        mainActivity?.supportActionBar?.let {
            actionBar = it

            it.setDisplayHomeAsUpEnabled(false)

            it.title = mainActivity?.getString(R.string.journal)
        }

        // Menu callbacks reach this provider only while the view lifecycle is at least RESUMED,
        // and the provider is removed when the view is destroyed.
        requireActivity().addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)

        Router.setFabVisibility(true)
        Router.setUpstairsFabVisibility(true)

        // The listener is set before any request so that results reach this fragment's onResponse,
        // noRequest and onErrorResponse.
        journalItemsViewModel = ViewModelProvider(this)[JournalItemsViewModel::class.java].apply {
            setListener(this@JournalFragment)

            // If nothing was saved, chips stays empty and setupUI leaves each chip at its layout
            // default.
            loadChipsKit(requireActivity())?.let {
                chips = it.toMutableMap()
            }
        }

        registerReceivers()
        setupUI(root)
        setupEvents()
        updateUI()

        onCreateView.stop()

        return root
    }

    /**
     * Forces portrait, shows the bottom menu and refreshes the filter dot, which may have changed
     * on the filter screen. The adapter is redrawn 200 ms later.
     */
    override fun onResume() {
        val onResume = FirebasePerformance.startTrace("onResumeJournal")

        super.onResume()

        activity?.let {
            it.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT

            (it as MainActivity).setBottomMenuVisibility(true)
        }

        setFiltersActiveDotVisibility()

        Handler(Looper.getMainLooper()).postDelayed({
            mAdapter.notifyDataSetChanged()
        }, 200)

        onResume.stop()
    }

    /**
     * Only the new-message item is handled; any other item returns false. When texting is locked,
     * an info crouton is shown. Otherwise the item is disabled for 200 ms around Router.createSMS,
     * so a second tap cannot open the composer twice. The Text event is recorded in both cases.
     */
    override fun onMenuItemSelected(item: MenuItem): Boolean {
        var result = false
        if (item.itemId == R.id.menu_item_new_message) {
            if (MightyCallApplication.getInstance().user.isSMSLocked) {
                mainActivity?.let {
                    NotificationInternalHelper.showCroutonInfo(
                        it,
                        getString(R.string.alert_message_text)
                    )
                }
            } else {
                item.isEnabled = false

                Handler(Looper.getMainLooper())
                    .postDelayed(
                        {
                            Router.createSMS(null, null, true)
                            item.isEnabled = true
                        },
                        200L
                    )
            }
            mixpanelRecord("Text")
            result = true
        }
        return result
    }

    override fun onMenuClosed(menu: Menu) {}

    override fun onPrepareMenu(menu: Menu) {}

    /**
     * Registering in onStart and unregistering in onStop keeps EventBus from delivering events
     * while the fragment is stopped.
     */
    public override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    public override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Receivers are unregistered from the activity they were registered on, and only if
     * registerReceivers ran, since unregistering a receiver that is not registered throws.
     */
    override fun onDestroy() {
        super.onDestroy()

        stopRefreshTrigger.onNext(true)

        if (receiversRegistered) {
            requireActivity().unregisterReceiver(contactUpdatedReceiver)
            requireActivity().unregisterReceiver(tokenUpdatedReceiver)
            receiversRegistered = false
        }
    }

    /**
     * Sticky header lookup: the view model maps any row to the position of the header above it;
     * the result is 0 when there is no view model.
     */
    public override fun getHeaderPositionForItem(itemPosition: Int): Int {
        return journalItemsViewModel?.getHeaderPositionForItem(itemPosition) ?: 0
    }

    public override fun getHeaderLayout(headerPosition: Int): Int {
        return R.layout.date_header
    }

    /**
     * Ignores positions that are not headers. For a header, it asks the adapter to fill the
     * floating date view, passing firstPosition so the adapter knows whether the list is at its
     * top.
     */
    public override fun bindHeaderData(header: View, headerPosition: Int) {
        if (!isHeader(headerPosition)) {
            return
        }

        journalItemsViewModel?.getDateString(headerPosition)?.let {
            mAdapter.setFloatingDateLayout(
                header,
                it, firstPosition
            )
        }
    }

    public override fun isHeader(itemPosition: Int): Boolean {
        return journalItemsViewModel?.isHeader(itemPosition) ?: false
    }

    override fun setHeaderTitle(position: Int): String {
        return journalItemsViewModel?.getDateString(position) ?: ""
    }

    /**
     * A row counts as first only if it is not also last, and the reverse holds for
     * isItemInLastPosition. A group with a single row therefore reports false for both.
     */
    override fun isItemInFirstPosition(position: Int): Boolean {
        return (journalItemsViewModel?.isItemInFirstPosition(position) ?: false)
                && (journalItemsViewModel?.isItemInLastPosition(position) != true)
    }

    override fun isItemInLastPosition(position: Int): Boolean {
        return (journalItemsViewModel?.isItemInLastPosition(position) ?: false)
                && (journalItemsViewModel?.isItemInFirstPosition(position) != true)
    }

    /**
     * No data for the current request. The list and paging state are reset first, and noRecords is
     * set after the reset so that updateTab shows the empty state instead of the progress bar.
     */
    override fun noRequest() {
        clearJournalItemsList()

        noRecords = true
        updateTab()

        mixpanelRecord(
            "Page_View_Journal_List",
            mixPanelDefaultProps().apply { this["Current State"] = "No_Request" })
    }

    /**
     * A non-empty page adds to journalItemsSize and advances page. An empty page sets noRecords
     * without changing page, which stops paging. In both cases loading ends, the refresh spinner
     * stops and updateTab picks the visible state.
     */
    override fun onResponse(journalItems: ArrayList<JournalItem>) {
        val props = mixPanelDefaultProps()

        if (journalItems.isNotEmpty()) {
            journalRequestList = journalItems
            journalItemsSize += journalItems.size
            noRecords = false
            page++

            mAdapter.notifyDataSetChanged()

            mixpanelRecord(
                "Page_View_Journal_List",
                props.apply { this["Current State"] = "Requests" })
        } else {
            noRecords = true
            mixpanelRecord(
                "Page_View_Journal_List",
                props.apply { this["Current State"] = "No_Request" })
        }

        isLoading = false
        journalItemsViewModel?.setLoading(false)

        swipeContainer.isRefreshing = false
        updateTab()
    }

    /**
     * For an auth failure, the retry button is disabled while the view model refreshes
     * credentials. The button fades in over 3000 ms and is enabled only when the fade ends. Every
     * error, auth or not, then sets isServerError and shows the error state.
     */
    override fun onErrorResponse(error: VolleyError) {
        if (error is AuthFailureError) {
            Log.d(TAG, "JournalFragment onErrorResponse AuthFailureError")

            serverErrorButton.isEnabled = false

            journalItemsViewModel?.updateCredentials()

            serverErrorButton.alpha = 0f
            serverErrorButton.animate()
                .setDuration(3000)
                .alpha(1f)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        serverErrorButton.isEnabled = true
                    }
                })
        }

        isServerError = true
        updateTab()

        Log.d(TAG, "Error getting Journal Data: " + error.description())

        mixpanelRecord(
            "Page_View_Journal_List",
            mixPanelDefaultProps().apply {
                this["Current State"] = "Unavailable"
                // Reason falls back to an empty string when the error has no message.
                this["Reason"] = error.message ?: ""
            })
    }

    override fun onUpdateRequestCard(position: Int) {
        mAdapter.notifyItemChanged(position)
    }

    override fun onVoicemailDeleted(requestId: String) {
        journalItemsViewModel?.clearVoicemail(requestId)
        mAdapter.notifyDataSetChanged()
    }

    override fun getJournalItem(headerPosition: Int): JournalItem? {
        return journalItemsViewModel?.getItem(headerPosition)
    }

    /**
     * The view model returns a drawable resource id for each row, resolved here against the
     * activity; the result is null when either is missing.
     */
    override fun getItemBackground(headerPosition: Int): Drawable? {
        return if (journalItemsViewModel != null && activity != null) {
            ContextCompat.getDrawable(
                activity!!,
                journalItemsViewModel!!.getItemBackground(headerPosition)
            )
        } else {
            null
        }
    }

    /**
     * Row count used by the adapter; 0 while there is no view model.
     */
    override fun getItemCount(): Int {
        return journalItemsViewModel?.getCount() ?: 0
    }

    override fun isLoading(): Boolean {
        return isLoading
    }

    /**
     * Kept for the listener interface; forwards to the three-argument view model update.
     */
    @Deprecated("")
    override fun updateJournalRequestCard(
        humanId: String?,
        duration: Int,
        recordingLink: String?,
        isReadConverted: Boolean?
    ) {
        journalItemsViewModel?.updateJournalRequestCard(
            humanId,
            recordingLink,
            isReadConverted
        )
    }

    /**
     * These public overloads let other code update a card by id or by adapter position. They only
     * forward to the view model; this fragment issues no adapter notification for them.
     */
    fun updateRequestCard(humanID: String?, voicemailRead: Boolean) {
        journalItemsViewModel?.updateJournalRequestCard(humanID, voicemailRead)
    }

    fun updateRequestCard(
        callId: String?, duration: Int,
        recordingLink: String?,
        isReadConverted: Boolean
    ) {
        journalItemsViewModel?.updateJournalRequestCard(
            callId,
            duration,
            recordingLink,
            isReadConverted
        )
    }

    fun updateRequestCard(
        rWItemPosition: Int,
        requestStatus: Int
    ) {
        journalItemsViewModel?.updateJournalRequestCard(
            rWItemPosition,
            requestStatus
        )
    }

    override fun updateJournalRequestItem(journalItem: JournalItem) {
        journalItemsViewModel?.updateJournalItem(journalItem)
    }

    override fun getItemViewType(headerPosition: Int): Int {
        return journalItemsViewModel?.getViewType(headerPosition) ?: 0
    }

    /**
     * Closing the search view reloads the full list; returning false lets the SearchView run its
     * default close behavior.
     */
    override fun onClose(): Boolean {
        updateUI()

        return false
    }

    /**
     * Resets paging to page one and replaces both the filter view model and the adapter. noRecords
     * is cleared here, so callers that need the empty state must set it afterwards, as noRequest
     * does. When the activity is missing or finishing, the counters are still reset but the old
     * adapter stays in place.
     */
    private fun clearJournalItemsList() {
        journalItemsSize = 0
        isLoading = false
        page = 1
        noRecords = false

        journalItemsViewModel?.clear()
        journalFiltersViewModel = JournalFiltersViewModel(
            TeamRepository(),
            PreferencesHelper.defaultPreferences,
            MightyCallApplication.getInstance().user
        )
        activity?.takeIf {
            !it.isFinishing
        }?.let { activity ->
            mAdapter = JournalAdapter(activity as AppCompatActivity, lifecycleScope, this)
            mAdapter.setOnContactHistoryEventListener(this)

            journalRView.apply {
                // The old decoration is removed before a new one is built for the fresh adapter,
                // so headers are not drawn twice; the layout animation is reapplied so the new
                // rows animate in.
                removeItemDecoration(itemDecoration)
                swapAdapter(mAdapter, false)
                itemDecoration = HeaderItemDecoration(this, this@JournalFragment)
                addItemDecoration(itemDecoration)
                layoutAnimation = this@JournalFragment.animation
            }
        }
    }

    /**
     * Redraws every row 500 ms after a swipe, so the swiped card is drawn back in place.
     */
    private fun restoreRecyclerViewerItem(position: Int) {
        val mHandler = Handler(Looper.getMainLooper())
        mHandler.postDelayed(
            {
                mAdapter.notifyDataSetChanged()
            }, 500
        )
    }

    /**
     * Remembers the tapped position so the result callback in onCreate can write the returned item
     * back to the same row. It then opens the detail screen with a zoom transition and records
     * whether the item was read.
     */
    override fun onHistoryCardClicked(
        journalItem: JournalItemViewModel,
        rWItemPosition: Int
    ) {
        this@JournalFragment.rwItemPosition = rWItemPosition
        journalRequestResultLauncher?.launch(journalItem.getJournalItem())
        mainActivity?.overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out)

        val props = mixPanelDefaultProps().apply {
            this["Type"] = journalItem.getTypeForMixPanel()
            if (journalItem.getReadStatus() == true)
                this["Current State"] = "Read"
            else
                this["Current State"] = "Unread"
        }
        mixpanelRecord("Tap_Request", props)
    }

    /**
     * Returns the same player status for every row, taken from the view model; -1 when there is no
     * view model.
     */
    override fun getCallRecordingPlayerPlayStatus(headerPosition: Int): Int {
        return journalItemsViewModel?.callRecordingPlayerPlayStatus ?: -1
    }

    /**
     * Shows exactly one state by first hiding every container. A server error wins. Otherwise an
     * empty list shows the empty-state container (when noRecords is set) or the progress bar, and
     * a non-empty list shows the RecyclerView. Returns early when detached, because getString
     * would throw.
     */
    private fun updateTab() {
        if (context == null) {
            Log.d(TAG, "Context not attached! Return from UpdateTab()")
            return
        }

        journalRView.visibility = View.GONE
        noCommunicationContainer.visibility = View.GONE
        serverErrorContainer.visibility = View.GONE
        progressBar.visibility = View.GONE
        swipeContainer.isEnabled = true

        Router.setUpstairsFabVisibility(false)

        // In search mode, the empty-state text and image become the not-found hint; they are only
        // visible if the empty branch below shows the container.
        if (onSearch) {
            swipeContainer.isEnabled = false

            noCommunicationTextView.text = getString(R.string.search_not_found_hint)
            noCommunicationImage.setImageResource(R.drawable.journal_search_not_fount_hint)
        }

        if (isServerError) {
            swipeContainer.isEnabled = false
            serverErrorContainer.visibility = View.VISIBLE
            // The message is followed by the support phone number, underlined and in blue; when
            // calling support is available, setupUI makes the text view dial that number while the
            // error is shown.
            val spanText = SpannableStringBuilder()
            val text = SpannableString(getString(R.string.serverError))
            spanText.append(text)
            val phone = SpannableString(ConfigurationManager.supportPhone)
            phone.setSpan(UnderlineSpan(), 0, phone.length, 0)
            phone.setSpan(
                ForegroundColorSpan(Color.BLUE),
                0,
                phone.length,
                0
            )
            spanText.append(phone)
            serverErrorTextView.setText(spanText, TextView.BufferType.SPANNABLE)

            // Without call-to-support, the phone number is dropped and only the plain message
            // remains.
            if (!ConfigurationManager.isCallToSupportAvailable) {
                serverErrorTextView.text = getString(R.string.serverError)
            }

        } else if (journalItemsSize == 0) {


            if (noRecords) {
                swipeContainer.isEnabled = false
                noCommunicationContainer.visibility = View.VISIBLE
                // With active filters, the empty state shows the not-found hint instead of the
                // default text.
                if (journalFiltersViewModel != null && journalFiltersViewModel!!.hasFilters()) {
                    noCommunicationTextView.text = getString(R.string.search_not_found_hint)
                    noCommunicationImage.setImageResource(R.drawable.journal_search_not_fount_hint)
                }
            } else {
                swipeContainer.isEnabled = false
                progressBar.visibility = View.VISIBLE
            }

            val context = context
            // The offline check runs after the empty or loading state is chosen. 500 ms later, if
            // the fragment is still added, that state is replaced by the connection error.
            // isServerError stays false, so the text's click-to-call is inactive.
            if (context != null && !context.isNetworkAvailable()) {
                // Show the error state with a retry button when offline
                Handler(Looper.getMainLooper()).postDelayed(
                    {
                        if (!isAdded) return@postDelayed
                        progressBar.visibility = View.GONE
                        noCommunicationContainer.visibility = View.GONE
                        serverErrorContainer.visibility = View.VISIBLE
                        serverErrorTextView.text = getString(R.string.serverConnectionError)
                        serverErrorButton.setOnClickListener {
                            isServerError = false
                            swipeContainer.isEnabled = true
                            updateUI()
                            mixpanelRecord("Retry")
                        }
                    }, 500
                )
            }
        } else {
            journalRView.visibility = View.VISIBLE
        }
    }

    /**
     * Jumps to the top without smooth scrolling and records the Up event.
     */
    fun moveToTopOfList() {
        journalRView.scrollToPosition(0)
        mixpanelRecord("Up")
    }

    /**
     * Opens the recording player only for items with a recording link, starting playback at once
     * in the uncompressed state. The item's type and read state are stored in propsPlayer for
     * later player events.
     */
    override fun showPlayer(
        journalItem: JournalItemViewModel,
        position: Int
    ) {
        if (journalItem.getRecordingLink() == null) return

        val playerSettings = CallRecordingPlayerSetting()
        playerSettings.setJournalItemValues(journalItem)
        playerSettings.position = position
        playerSettings.setStartPlayerStatus(true)
        playerSettings.setCompressedState(false)

        Router.showCallRecordingPlayer(playerSettings)
        propsPlayer["Type"] = journalItem.getTypeForMixPanel()
        propsPlayer["Current State"] = journalItem.getReadStatusForMixPanel()
    }

    /**
     * Tells the filter screen which sections to offer: call filters when the view model reports
     * the calls chip as chosen, voicemail filters when the voicemail chip is.
     */
    private fun openFilterActivityForResult() {
        val activity =
            activity as MainActivity?

        val isCallChipVisible =
            journalItemsViewModel?.isCallChipChosen(requireActivity()) ?: false
        val isVMBoxChipVisible =
            journalItemsViewModel?.isVoicemailChipChosen(requireActivity()) ?: false

        val filterDialogSettings = Bundle()
        filterDialogSettings.putBoolean("calls", isCallChipVisible)
        filterDialogSettings.putBoolean("voicemails", isVMBoxChipVisible)

        journalFilterResultLauncher?.launch(filterDialogSettings)
        activity?.overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out)
    }

    /**
     * The parameter holds the search query. Each call resets the list and uses the query overload
     * of getJournalRequest, which takes no page or pageSize.
     */
    private fun performSearch(date: String) {
        activity?.takeIf {
            !it.isFinishing
        }?.let { activity ->

            clearJournalItemsList()

            updateTab()

            journalFiltersViewModel?.let { journalFiltersViewModel ->
                journalItemsViewModel?.getJournalRequest(
                    activity,
                    date,
                    journalFiltersViewModel.fromDate,
                    journalFiltersViewModel.toDate,
                    journalFiltersViewModel.inboundList,
                    journalFiltersViewModel.outboundList,
                    journalFiltersViewModel.voicemailStatuses,
                    journalFiltersViewModel.requestStatuses,
                    journalFiltersViewModel.agentsIDs,
                    journalFiltersViewModel.groupsIDs,
                    journalFiltersViewModel.vmBoxesIDs,
                    journalFiltersViewModel.businessNumbers
                )
            }
        }
    }

    /**
     * Both receivers are registered on the activity, not on the fragment, and onDestroy
     * unregisters them there.
     */
    private fun registerReceivers() {
        if (!receiversRegistered) {
            val contactsUpdateFilter = IntentFilter("LIMIT_KEY")
            requireActivity().registerReceiverCompat(
                contactUpdatedReceiver,
                contactsUpdateFilter
            )

            val tokenUpdateFilter =
                IntentFilter("com.almenix.mightycall.intent.action.CRM_TOKEN_UPDATED")
            requireActivity().registerReceiverCompat(
                tokenUpdatedReceiver,
                tokenUpdateFilter
            )

            receiversRegistered = true
        }
    }

    /**
     * Call filters are cleared only when calls are deselected while another type is still chosen.
     * For example, calls off and voicemails on clears, sorts and saves the call filters; with all
     * three chips off nothing is reset.
     */
    private fun resetCallFilters() {
        if (!callsChip.isChecked &&
            (voiceMailsChip.isChecked ||
                    textsChip.isChecked)
        ) {
            journalFiltersViewModel?.resetCallFilters()
            journalFiltersViewModel?.sortFilters()
            journalFiltersViewModel?.saveFilters(PreferencesHelper.defaultPreferences)

            setFiltersActiveDotVisibility()
        }
    }

    /**
     * The voicemail-box filters here and the voicemail-status filters below use the same condition
     * on the voicemail chip; each clears, sorts and saves its own part.
     */
    private fun resetVMBoxFilters() {
        if (!voiceMailsChip.isChecked &&
            (callsChip.isChecked ||
                    textsChip.isChecked)
        ) {
            journalFiltersViewModel?.resetVMBoxFilters()
            journalFiltersViewModel?.sortFilters()
            journalFiltersViewModel?.saveFilters(PreferencesHelper.defaultPreferences)

            setFiltersActiveDotVisibility()
        }
    }

    private fun resetVMStatusesFilters() {
        if (!voiceMailsChip.isChecked &&
            (callsChip.isChecked ||
                    textsChip.isChecked)
        ) {
            journalFiltersViewModel?.resetVMStatusesFilters()
            journalFiltersViewModel?.sortFilters()
            journalFiltersViewModel?.saveFilters(PreferencesHelper.defaultPreferences)

            setFiltersActiveDotVisibility()
        }
    }

    /**
     * Uses whatever visibility the filter view model reports; the dot is hidden while that view
     * model is null, as before the first reload.
     */
    private fun setFiltersActiveDotVisibility() {
        filtersActiveDot.visibility = journalFiltersViewModel?.filterIndicatorVisibility ?: View.GONE
    }

    /**
     * Listeners are attached only after setupUI has applied the saved chip states, so restoring
     * those states does not fire the chip listener and trigger reloads.
     */
    private fun setupEvents() {
        callsChip.setOnCheckedChangeListener(journalChipCheckedListener)
        voiceMailsChip.setOnCheckedChangeListener(journalChipCheckedListener)
        textsChip.setOnCheckedChangeListener(journalChipCheckedListener)
        filterChip.setOnCheckedChangeListener(journalChipCheckedListener)

        // The same listener that clearJournalItemsList sets on each new adapter.
        mAdapter.setOnContactHistoryEventListener(this@JournalFragment)
        journalRView.addOnScrollListener(journalRWScrollListener)
        journalRView.setOnScrollChangeListener(journalRWScrollChangeListener)
        serverErrorButton.setOnClickListener(serverErrorButtonClickListener)
        swipeContainer.setOnRefreshListener(swipeContainerRefreshListener)
    }

    private fun setupUI(view: View) {
        chipGroup = view.findViewById(R.id.journalFilterChipGroup)
        filterChip = view.findViewById(R.id.journalFilterChip)
        callsChip = view.findViewById(R.id.journalCallsChip)
        voiceMailsChip = view.findViewById(R.id.journalVoicemailChip)
        textsChip = view.findViewById(R.id.journalMessagesChip)
        filtersActiveDot = view.findViewById(R.id.filtersActiveDot)
        swipeContainer = view.findViewById(R.id.swipeContainer)
        swipeContainer.setColorSchemeResources(R.color.colorAccent)
        mainContainer = view.findViewById(R.id.mainContainer)
        noCommunicationContainer = view.findViewById(R.id.journalNoCommunicationContainer)
        noCommunicationTextView = view.findViewById(R.id.journalNoCommunicationTextView)
        noCommunicationImage = view.findViewById(R.id.journalNoCommunicationImage)
        progressBar = view.findViewById(R.id.journalProgressBar)
        serverErrorContainer = view.findViewById(R.id.journalServerErrorContainer)
        serverErrorButton = view.findViewById(R.id.journalServerErrorButton)
        serverErrorTextView = view.findViewById(R.id.journalServerErrorText)
        // isServerError is a fragment field, so this click-to-call acts only while a server error
        // is recorded.
        if (ConfigurationManager.isCallToSupportAvailable) {
            serverErrorTextView.setOnClickListener {
                if (isServerError) {
                    Router.makeCall(ConfigurationManager.supportPhone)
                }
            }
        }

        // Swipe configuration for Covert: two icons with their colors, two background colors and a
        // flag, in the order Covert.Config expects.
        journalRView = view.findViewById(R.id.journalRView)
        covertConfig = Covert.Config(
            Covert.Icon(
                R.drawable.list_item_swip_icon3,
                R.color.colorAccent,
                R.color.colorTextLight
            ),
            Covert.Icon(
                R.drawable.list_item_swip_icon,
                R.color.colorPrimary,
                R.color.colorRedLight
            ),
            R.color.colorPrimary,
            R.color.colorGreenBg,
            true
        )


        // Requires an AppCompatActivity host; the adapter receives this fragment as its listener.
        mAdapter = JournalAdapter(activity as AppCompatActivity, lifecycleScope, this)

        journalRView.adapter = mAdapter

        // Only view types 1, 2 and 3 are cast to ContactHistoryViewHolder. On activation the card
        // gets the journal item shape as background. When reset is called with isDragging true,
        // the row's own background is restored from the view model.
        Covert
            .with(covertConfig!!)
            .setIsActiveCallback { viewHolder ->
                if (viewHolder.getItemViewType() == 1 ||
                    viewHolder.getItemViewType() == 2 ||
                    viewHolder.getItemViewType() == 3
                ) {
                    (viewHolder as ContactHistoryViewHolder).insideContainer
                        .background = activity?.let {
                        ContextCompat.getDrawable(it, R.drawable.journal_item_shape)
                    }
                }
                true
            }
            .doOnSwipe { viewHolder, direction ->
                if (viewHolder.getItemViewType() == 1 ||
                    viewHolder.getItemViewType() == 2 ||
                    viewHolder.getItemViewType() == 3
                ) {
                    viewHolder as ContactHistoryViewHolder

                    val journalItem =
                        journalItemsViewModel?.getItem(viewHolder.bindingAdapterPosition)
                    // Right swipe: calls the client after 200 ms, but only if the client address
                    // is numeric; the row is redrawn in either case.
                    if (direction == Covert.SwipeDirection.RIGHT) {
                        restoreRecyclerViewerItem(viewHolder.bindingAdapterPosition)
                        journalItem?.getClientAddress()?.apply {
                            if (isNumeric()) {
                                Handler(Looper.getMainLooper()).postDelayed({
                                    Router.makeCall(
                                        journalItem.getClientAddress()
                                    )
                                }, 200)
                            }
                        }
                    }
                    // Left swipe: opens the SMS composer for a numeric client address, using the
                    // item's business number; the last argument is true only when texting is not
                    // locked.
                    if (direction == Covert.SwipeDirection.LEFT) {
                        restoreRecyclerViewerItem(viewHolder.bindingAdapterPosition)
                        journalItem?.getClientAddress()?.apply {
                            if (isNumeric()) {
                                Router.createSMS(
                                    journalItem.getClientAddress(),
                                    journalItem.bNumber, MightyCallApplication.getInstance()
                                        .user.isSMSLocked.not()
                                )
                            }
                        }
                    }
                }
            }
            .setSwipeEnabledCallback { viewHolder ->
                viewHolder.itemViewType != ContactHistoryAdapter.HISTORY_HEADER
                        && viewHolder.itemViewType != ContactHistoryAdapter.HISTORY_EMPTY
            }
            .reset { isDragging, viewHolder ->
                if (isDragging) {
                    if (viewHolder.getItemViewType() == 1 ||
                        viewHolder.getItemViewType() == 2 ||
                        viewHolder.getItemViewType() == 3
                    ) {
                        (viewHolder as ContactHistoryViewHolder).insideContainer
                            .background = activity?.let {
                            journalItemsViewModel?.getItemBackground(viewHolder.bindingAdapterPosition)
                                ?.let { drawableInt ->
                                    ContextCompat.getDrawable(
                                        it,
                                        drawableInt
                                    )
                                }
                        }
                    }
                }
            }
            .attachTo(journalRView)
        // The decoration reads header positions and data through this fragment's
        // StickyHeaderInterface methods.
        itemDecoration = HeaderItemDecoration(journalRView, this)
        journalRView.addItemDecoration(itemDecoration)
        // Up to 60 off-screen rows are kept in the view cache before going to the recycled pool,
        // which reduces rebinding on short scrolls.
        journalRView.setHasFixedSize(true)
        journalRView.setItemViewCacheSize(60)
        animationId = R.anim.layout_animation_fall_down
        val mAnimationController =
            AnimationUtils.loadLayoutAnimation(activity, animationId)
        animation = mAnimationController
        journalRView.layoutAnimation = animation


        //chip
        chipGroup.isSingleSelection = false

        // The filter chip acts as a button, not a toggle. It is disabled for 1000 ms after each
        // tap so a double tap cannot open the filter screen twice; offline it shows a network
        // error instead.
        filterChip.isCheckedIconVisible = false
        filterChip.isCheckable = false
        filterChip.setOnClickListener { chipView ->
            chipView.isEnabled = false
            Handler(Looper.getMainLooper()).postDelayed({ chipView.isEnabled = true }, 1000)
            mixpanelRecord("Filter")
            val context = context
            if (context != null && !context.isNetworkAvailable()) {
                activity?.let {
                    NotificationInternalHelper.showNetworkError(it, NetworkError())
                }
            } else {
                openFilterActivityForResult()
            }
        }

        // A saved state is applied only for keys present in chips; a missing key keeps the
        // layout's default.
        callsChip.apply {
            isCheckedIconVisible = false
            isCheckable = true
            if (chips.containsKey(CHIP_CALLS)) {
                isChecked = chips[CHIP_CALLS] == true
            }
        }

        voiceMailsChip.apply {
            isCheckable = true
            isCheckedIconVisible = false
            if (chips.containsKey(CHIP_VOICEMAILS)) {
                isChecked = chips[CHIP_VOICEMAILS] == true
            }
        }

        textsChip.apply {
            isCheckable = true
            isCheckedIconVisible = false
            if (chips.containsKey(CHIP_MESSAGES)) {
                isChecked = chips[CHIP_MESSAGES] == true
            }
        }

        // Initial state before the first request: list and progress bar visible. updateUI replaces
        // this through updateTab right after.
        journalRView.visibility = View.VISIBLE
        noCommunicationContainer.visibility = View.GONE
        serverErrorContainer.visibility = View.GONE
        progressBar.visibility = View.VISIBLE

        //Hidden up fab
        Router.setUpstairsFabVisibility(false)
    }

    /**
     * Full reload: resets to page one, shows the loading state, then requests the first page with
     * the newly built filters. Does nothing while the fragment has no activity.
     */
    fun updateUI() {
        activity?.let { activity ->
            clearJournalItemsList()
            updateTab()
            //Load new data into RecyclerView
            journalFiltersViewModel?.let { journalFiltersViewModel ->
                journalItemsViewModel?.getJournalRequest(
                    activity,
                    page,
                    pageSize,
                    journalFiltersViewModel.fromDate,
                    journalFiltersViewModel.toDate,
                    journalFiltersViewModel.inboundList,
                    journalFiltersViewModel.outboundList,
                    journalFiltersViewModel.voicemailStatuses,
                    journalFiltersViewModel.requestStatuses,
                    journalFiltersViewModel.agentsIDs,
                    journalFiltersViewModel.groupsIDs,
                    journalFiltersViewModel.vmBoxesIDs,
                    journalFiltersViewModel.businessNumbers
                )
            }
        }
    }

    /**
     * Keys of the chips map, and so of the chip states handed to saveChipsKit.
     */
    companion object {
        const val CHIP_CALLS = "calls"
        const val CHIP_VOICEMAILS = "voicemails"
        const val CHIP_MESSAGES = "messages"
    }
}
