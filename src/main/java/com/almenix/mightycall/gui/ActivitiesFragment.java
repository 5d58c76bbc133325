package com.almenix.mightycall.gui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.almenix.mightycall.MightyCallApplication;
import com.almenix.mightycall.MightyCallHttpApiV2;
import com.almenix.mightycall.R;
import com.almenix.mightycall.gui.activity.CallBackRequestCreatorActivity;
import com.almenix.mightycall.gui.activity.EmailRequestCreatorActivity;
import com.almenix.mightycall.gui.activity.NewActivity;
import com.almenix.mightycall.gui.activity.SMSComposerActivity;
import com.almenix.mightycall.managers.MixpanelManager;
import com.almenix.mightycall.models.Contact;
import com.almenix.mightycall.routing.Router;
import com.almenix.mightycall.types.ActivitiesData;
import com.almenix.mightycall.types.ActivitiesFilter;
import com.almenix.mightycall.types.ActivityM;
import com.almenix.mightycall.types.User;
import com.almenix.mightycall.types.Users;
import com.almenix.mightycall.util.MightyCallUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ActivitiesFragment extends BaseActivitiesFragment
        implements SearchView.OnQueryTextListener,
        SearchView.OnCloseListener,
        SwipeRefreshLayout.OnRefreshListener
{

    private static final String TAG = "gui.ActivitiesFragment";

    /**
     * Category and screen values attached to the analytics events recorded here, either as
     * positional arguments to record or as entries in a properties map.
     */
    public static final String CATEGORY = "UI";
    public final static String SCREEN_ACTIVITIES = "Activities";


    /**
     * Values for mSortID. Refresh and paging send the sort key "created" for
     * ACTIVITIES_SORT_CREATED and "age" for any other value, so ACTIVITIES_SORT_PRIORITY maps to
     * "age".
     */
    private static final int ACTIVITIES_SORT_CREATED = 0;
    private static final int ACTIVITIES_SORT_PRIORITY = 1;

    /**
     * Argument keys that onPause writes and onActivityCreated reads. The filter is stored as the
     * enum constant's name and read back with valueOf, so the stored string must be a valid
     * constant name.
     */
    public static final String ACTIVITIES_FILTER = "ActivitiesFragment.ACTIVITIES_FILTER";
    public static final String ACTIVITIES_USER = "ActivitiesFragment.ACTIVITIES_USER";

    private ActionBar actionBar;
    /**
     * Dialog opened by processNewAction. A real filter change in setActivitiesFilter dismisses it
     * and drops the reference, so it does not stay over a different list.
     */
    private AlertDialog newSmthDialog;

    private AppCompatActivity activity;
    /**
     * Anchor row for the scroll listener that toggles the bottom menu. It moves only when the
     * first visible row has drifted more than one row away from it, which keeps small scroll
     * jitter from flipping the menu.
     */
    private int currentLine = 0;

    /**
     * Redraws the current list when a broadcast with the "LIMIT_KEY" action arrives. It is
     * registered on the host activity in onCreateView and released in onDestroyView.
     */
    BroadcastReceiver contactsUpdatedReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (mAdapter != null)
                mAdapter.notifyDataSetChanged();
        }
    };

    private static final boolean DEBUG = false;

    private ListView mListView;
    private View header;
    private SearchView mSearchView;
    private SwipeRefreshLayout mSwipeRefreshLayout = null;
    private ActivitiesAdapter mAdapter;
    private SearchAdapter mSearchAdapter;
    /**
     * Current filter. It starts at ALL, is replaced from the arguments in onActivityCreated, and
     * is then changed only by setActivitiesFilter. ActivitiesAdapter falls back to it while its
     * own filter is unset.
     */
    private ActivitiesFilter mActivitiesFilter = ActivitiesFilter.ALL;
    /**
     * Login whose activities the main adapter requests. It defaults to the signed-in user whenever
     * the arguments carry none.
     */
    private String mUserLogin;
    /**
     * Assignee picked in the assign dialog. Null means nothing has been picked, and the done
     * button then sends no request.
     */
    private String mLogin;
    /**
     * Full name of the user being shown. It is put back as the action bar title when the last mark
     * is removed under ASSIGNED_USER.
     */
    private String mUserName;
    /**
     * mLoading is true from refreshList until listRefreshed or clearCache. mPaused mirrors the
     * pause state: refreshList does not show the spinner while paused, and onResume shows it if
     * loading is still running.
     */
    private boolean mLoading;
    private boolean mPaused;
    private TextView mEmptyListText;
    /**
     * Menu passed to the last onCreateOptionsMenu call. In search mode, mark handling shows and
     * hides its items directly instead of rebuilding the menu.
     */
    private Menu mMenu = null;
    private MightyCallApplication application;
    /**
     * Sort choice, either ACTIVITIES_SORT_CREATED or ACTIVITIES_SORT_PRIORITY. The sort dialog
     * sets it, and ActivitiesAdapter reads it on every page request.
     */
    private int mSortID;
    private HorizontalScrollView headerScrollview;
    private RelativeLayout newChip;
    private RelativeLayout allChip;
    private RelativeLayout myChip;
    private RelativeLayout archiveChip;
    /**
     * Tab labels for analytics ("All", "Archived", "My", "New"). setActivitiesFilter moves the old
     * label into previousTab before it writes the new one, so a chip click can report both.
     */
    private String currentTab;
    private String previousTab;


    /**
     * Tab label last set by setActivitiesFilter. It is null until a chip filter has been applied
     * through that method.
     */
    public String getCurrentTab() {
        return currentTab;
    }

    /**
     * Styles one chip as selected or normal by setting its text colour and background drawable. A
     * null chip, or a chip without a chip_name child, is left unchanged.
     */
    private void updateChip(RelativeLayout chip, final boolean isSelected)
    {
        if (chip == null || chip.findViewById(R.id.chip_name) == null)
            return;
        final TextView name = chip.findViewById(R.id.chip_name);
        name.setTextColor(isSelected ? ContextCompat.getColor(MightyCallApplication.getInstance(), R.color.chipTextColorSelected) :  ContextCompat.getColor(MightyCallApplication.getInstance(), R.color.chipTextColorNormal));
        chip.setBackground(isSelected ? MightyCallApplication.getInstance().getResources().getDrawable(R.drawable.chip_history_selected) : MightyCallApplication.getInstance().getDrawable(R.drawable.chip_history_normal));
        chip.requestLayout();
    }

    /**
     * Points the fragment at another user's activities, or at the signed-in user when user is
     * null. If no adapter exists yet, one is created only while a host activity is known.
     * Otherwise only the adapter's login is changed, which also zeroes its per-user totals.
     */
    public void setActivitiesUser(User user) {
        String old_user = mUserLogin;
        if (user != null)
        {
            mUserLogin = user.getLogin();
            mUserName = user.getFullName();
        }
        else
        {
            mUserLogin = application.getUser().getLogin();
            mUserName = application.getUser().getFullName();
        }

        if (mAdapter == null)
        {
            if (activity != null)
            {
                mAdapter = new ActivitiesAdapter(activity, mActivitiesFilter, mUserLogin);
            }
        }
        else
        {
            mAdapter.setActivitiesUserLogin(mUserLogin);
        }
        // The list is reloaded here only when a previous login existed and differs from the new
        // one ignoring case. The first assignment, when no previous login exists, leaves loading
        // to the caller.
        if (old_user != null && !old_user.equalsIgnoreCase(mUserLogin))  //If we reuse our fragment for another user we update contents
        {
            refreshList();
        }

        // The empty-list text follows the filter. The user-specific texts append the user's full
        // name and are set only when a user object was passed; with a null user the previous text
        // stays.
        switch (mActivitiesFilter)
        {
            case ASSIGNED_USER:
                if(user!=null)
                mEmptyListText.setText(String.format("%s %s", getString(R.string.activities_filter_user_assigned_empty), user.getFullName()));
                break;

            case CLOSED_USER:
                if(user!=null)
                mEmptyListText.setText(String.format("%s %s", getString(R.string.activities_filter_user_closed_empty), user.getFullName()));
                break;

            case ASSIGNED:
                mEmptyListText.setText(R.string.activities_filter_my_assigned_empty);
                break;

            case CLOSED:
                mEmptyListText.setText(R.string.activities_filter_all_closed_empty);
                break;

            case OPEN:
            case ALL:
                mEmptyListText.setText(R.string.activities_filter_new_empty);
                break;
        }
    }

    /**
     * Returns the list to the main adapter: clears the marks, closes any progress dialog, rebinds
     * mAdapter, recomputes the empty text and redraws. The header is removed before it is added,
     * so the list ends with one header whichever state it was in.
     */
    public void setContentToDefault()
    {
        mMarkedItems.clear();
        mListView.removeHeaderView(header);
        mListView.addHeaderView(header);
        dismissProgressDialog();
        mListView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        mAdapter.checkEmpty();
        updateUI();
    }

    public ActivitiesFilter getActivitiesFilter() {
        return mActivitiesFilter;
    }

    /**
     * Switches the main list to another filter. The reset block (marks, dialog, keyboard, search
     * query, adapter filter and reload) runs only when the filter actually changes. Header repair,
     * chip styling, the Page_View record and the menu invalidation run on every call, including a
     * repeat of the current filter.
     */
    public void setActivitiesFilter(ActivitiesFilter filter) {
        if (filter != mActivitiesFilter)
        {
            mMarkedItems.clear();
            if (newSmthDialog != null)
            {
                newSmthDialog.dismiss();
                newSmthDialog = null;
            }
            if (activity != null)
            {
                MightyCallUtils.hideKeyboard(activity);
            }
            // When the menu exists but no SearchView has been captured yet, it is taken from the
            // search item and its text cursor is changed through reflection on TextView's private
            // field. Any exception there is swallowed, so the default cursor simply remains.
            if (mSearchView == null && mMenu != null)
            {
                MenuItem searchItem = mMenu.findItem(R.id.activities_search);
                mSearchView = (SearchView) searchItem.getActionView();

                if (mSearchView != null)
                {
                    final int id =   mSearchView.getContext().getResources()
                            .getIdentifier("android:id/search_src_text", null, null);
                    AutoCompleteTextView et = ((AutoCompleteTextView) mSearchView.findViewById(id));
                    try
                    {

                        Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
                        mCursorDrawableRes.setAccessible(true);
                        mCursorDrawableRes.set(et, 0); //This sets the cursor resource ID to 0 (@null)
                    }
                    catch (Exception ignored)
                    {
                    }

                }
            }
            // Re-attaching the listeners and clearing the query removes search text left over from
            // the previous filter. setQuery is called with submit false, so the clear does not
            // start a search.
            if (mSearchView != null)
            {
                mSearchView.setOnQueryTextListener(this);
                mSearchView.setOnCloseListener(this);
                mSearchView.clearFocus();
                mSearchView.setQuery("", false);
            }
            // The new filter is stored before the adapter is told and the list is reloaded,
            // because the adapter falls back to mActivitiesFilter whenever its own filter is
            // unset.
            mActivitiesFilter = filter;
            if (mAdapter != null)
            {
                mAdapter.setActivitiesFilter(mActivitiesFilter);
                mListView.setAdapter(mAdapter);
            }
            refreshList();
        }
        // A header lost in search mode or under a user filter is restored when the list has none;
        // the user filters then remove it again in the switch below.
        if (mListView != null && mListView.getHeaderViewsCount() == 0 && header != null)
        {
            mListView.addHeaderView(header);
        }
        // Each of the four chip filters selects its own chip, moves the tab labels along and
        // records a Page_View once the application reference is set. ASSIGNED_USER and CLOSED_USER
        // have no chip; they only keep the list without a header.
        switch (mActivitiesFilter)
        {
            case ASSIGNED_USER:
            case CLOSED_USER:
                if (mListView != null)
                    mListView.removeHeaderView(header);
                break;
            case ALL:
                updateChip(allChip, true);
                updateChip(newChip, false);
                updateChip(myChip, false);
                updateChip(archiveChip, false);
                previousTab = currentTab;
                currentTab = "All";
                if (application != null)
                {
                    MixpanelManager.getInstance().record(
                            "Page_View",
                            CATEGORY,
                            SCREEN_ACTIVITIES,
                            "Current_Tab",
                            currentTab
                    );
                }
                break;
            case CLOSED:
                updateChip(allChip, false);
                updateChip(newChip, false);
                updateChip(myChip, false);
                updateChip(archiveChip, true);
                previousTab = currentTab;
                currentTab = "Archived";
                if (application != null)
                {
                    MixpanelManager.getInstance().record(
                            "Page_View",
                            CATEGORY,
                            SCREEN_ACTIVITIES,
                            "Current_Tab",
                            currentTab
                    );
                }
                break;
            case ASSIGNED:
                updateChip(allChip, false);
                updateChip(newChip, false);
                updateChip(myChip, true);
                updateChip(archiveChip, false);
                previousTab = currentTab;
                currentTab = "My";
                if (application != null)
                {
                    MixpanelManager.getInstance().record(
                            "Page_View",
                            CATEGORY,
                            SCREEN_ACTIVITIES,
                            "Current_Tab",
                            currentTab
                    );
                }
                break;
            case OPEN:
                updateChip(allChip, false);
                updateChip(newChip, true);
                updateChip(myChip, false);
                updateChip(archiveChip, false);
                previousTab = currentTab;
                currentTab = "New";
                if (application != null)
                {
                    MixpanelManager.getInstance().record(
                            "Page_View",
                            CATEGORY,
                            SCREEN_ACTIVITIES,
                            "Current_Tab",
                            currentTab
                    );
                }
                break;
        }

        updateUI();
        if (activity != null) {
            activity.invalidateOptionsMenu();
        }
    }


    /**
     * Drops every loaded row and every per-filter total in the adapter, then stops the spinner and
     * clears the loading flag. The list stays empty until the next refresh. The spinner is reached
     * behind the list-view check because onCreateView finds both together.
     */
    public void clearCache()
    {
        if (mAdapter != null)
        {
            mAdapter.clearCache();
            mAdapter.notifyDataSetChanged();
        }
        if (mListView != null)
        {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        mLoading = false;
    }

    private int currentNewActivityAction;


    /**
     * Reached from ActivitiesAdapter.refreshed once the first page of a refresh has arrived or
     * failed. It ends the loading state, redraws, recomputes the empty text and shows the router's
     * menu again.
     */
    private void listRefreshed()
    {
        if (mListView != null)
        {
            mLoading = false;
            mSwipeRefreshLayout.setRefreshing(false);
        }
        if (mAdapter != null)
        {
            mAdapter.notifyDataSetChanged();
            mAdapter.checkEmpty();
        }

        Router.Companion.getInstance().setMenuVisibility(true);
    }

    /**
     * Starts a full reload of the current filter. It sets mLoading, shows the spinner unless
     * paused and calls getUsers(false). After 800 ms it calls mAdapter.refresh, which requests
     * page zero. Nothing happens before onCreateView has found the list view.
     */
    public void refreshList()
    {
        if (mListView != null)
        {
            mLoading = true;
            mAdapter.notifyDataSetChanged();
            if (!mPaused)
                mSwipeRefreshLayout.setRefreshing(true);
            getUsers(false);
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mAdapter.refresh();
                }
            }, 800);

        }
    }


    /**
     * Reports empty when no adapter exists, or when the current filter's total is 0 or -1. -1 is
     * the value refresh and clearCache store until a response supplies the real count.
     */
    public boolean isActivitiesListEmpty()
    {
        return mAdapter == null || mAdapter.getMaxCount() <= 0;
    }

    /**
     * Called by SearchAdapter when the first page of a search arrives or fails. The error is not
     * inspected; only the searching dialog is closed.
     */
    public void adapterSearchFinished(VolleyError error)
    {
        dismissProgressDialog();
    }

    /**
     * With a null or empty filter it leaves search mode: it rebinds mAdapter and restores the
     * header except under ASSIGNED_USER. Otherwise it shows a searching dialog, creates the search
     * adapter on first use, starts the query and swaps the list over to it. The header is then
     * dropped, which later mark and menu handling read as search mode.
     */
    private void performSearch(String filter)
    {
        if (filter == null || filter.length() <= 0)
        {
            mMarkedItems.clear();
            mListView.removeHeaderView(header);

            if (getActivitiesFilter() == ActivitiesFilter.ASSIGNED_USER) {
            } else {
                mListView.addHeaderView(header);
            }
            dismissProgressDialog();
            mListView.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
            mAdapter.checkEmpty();
            updateUI();
            return;
        }
        showProgressDialog(getString(R.string.search_searching), true)
                .setOnDismissListener(this);
        if (mSearchAdapter == null)
        {
            mSearchAdapter = new SearchAdapter(getActivity());

        }
        mMarkedItems.clear();
        mSearchAdapter.search(filter);
        mListView.setAdapter(mSearchAdapter);
        mEmptyListText.setVisibility(View.GONE);
        if (mSearchView != null)
        {
            mSearchView.requestFocus();
        }
        updateUI();
        // The header goes only after the adapter swap and updateUI, and it stays off until
        // performSearch(null), onClose, the menu collapse or setContentToDefault puts it back.
        mListView.removeHeaderView(header);
        MightyCallUtils.hideKeyboard(getActivity());

    }

    /**
     * Releases the receiver registered in onCreateView together with the view. A failure to
     * unregister is only printed, so teardown continues.
     */
    @Override
    public void onDestroyView()
    {
        if (activity != null)
        {
            try
            {
                activity.unregisterReceiver(contactsUpdatedReceiver);
            }
            catch (IllegalArgumentException argException)
            {
                argException.printStackTrace();
            }
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy()
    {
        if (activity != null)
        {
            try
            {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered, which is the case once onDestroyView has released it.
                activity.unregisterReceiver(contactsUpdatedReceiver);
            }
            catch (IllegalArgumentException argException)
            {
                argException.printStackTrace();
            }
        }
        super.onDestroy();
    }

    /**
     * Opts in to options-menu callbacks, so onCreateOptionsMenu and onOptionsItemSelected run for
     * this fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    /**
     * Maps an activity's numeric type to the label sent as the Card_Type analytics property and in
     * the card-tap intent. Types 6 and 7 share one label, as do 8 and 9. A null activity, or a
     * type outside 0 to 10, gives an empty string.
     */
    public static String getCardType(ActivityM activityM) {
        if(activityM!=null) {
            switch (activityM.getType()) {
                case 0:
                    return "Email";
                case 1:
                    return "Callback";
                case 2:
                    return "Missed";
                case 3:
                    return "Voicemail";
                case 4:
                    return "ToDo";
                case 5:
                    return "InboxMessage";
                case 6:
                case 7:
                    return "Twitter";
                case 8:
                case 9:
                    return "Facebook";
                case 10:
                    return "Text";
            }
        }
        return "";
    }

    /**
     * Inflates the list and wires the refresh layout, the chips header, the scroll listener and
     * the chip clicks. It then styles the chips for the current filter and registers the contacts
     * receiver. application, activity, actionBar, the list, the header and the chips are all first
     * set here and are null before this call.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        LayoutInflater mInflater = inflater;

        View view = mInflater.inflate(R.layout.activities, null);
        application = MightyCallApplication.getInstance();
        activity = ((AppCompatActivity) getActivity());
        if (activity!=null)
        {
            actionBar = activity.getSupportActionBar();
        }

        if(actionBar!=null)
            actionBar.setElevation(2.0f);

        if (getArguments() != null)
        {
            ActivitiesFilter filter = ActivitiesFilter.valueOf(getArguments().getString(ACTIVITIES_FILTER));
            if (filter == ActivitiesFilter.ASSIGNED || filter == ActivitiesFilter.ASSIGNED_USER || filter == ActivitiesFilter.CLOSED || filter == ActivitiesFilter.CLOSED_USER)
            {
                view = mInflater.inflate(R.layout.activities, null);
            }
        }
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.mainBlueColor);

        mListView = view.findViewById(R.id.activities_list);

        // The chips header is kept in header so later calls can remove and re-add the same view;
        // whether it is on the list tells the main list apart from search results.
        View hdr = mInflater.inflate(R.layout.activities_chips_header, null);
        header = hdr;
        mListView.addHeaderView(hdr);
        mEmptyListText = view.findViewById(R.id.activities_empty_text);


        mListView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {

            }


            // Hides the bottom menu when the list has scrolled down more than one row past
            // currentLine and shows it when it has scrolled back up more than one row, moving the
            // anchor each time. Example: with the anchor at 0, first visible row 2 hides the menu
            // and sets the anchor to 2; first visible row 0 then shows it again. Lists that fit
            // entirely on screen are ignored.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                if (visibleItemCount == totalItemCount)
                {
                    return;
                }

                // Only a MainActivity host has the bottom menu. The host's simple class name is
                // compared before the cast, so other hosts skip it.
                if (activity != null && activity.getClass().getSimpleName().equals(MainActivity.class.getSimpleName()))
                {
                    MainActivity mainActivity = (MainActivity) getActivity();
                    if (mainActivity == null)
                    {
                        return;
                    }
                    {
                        if (firstVisibleItem - currentLine > 1)
                        {
                            mainActivity.setBottomMenuVisible(false);
                            currentLine = firstVisibleItem;
                        }
                        if (currentLine - firstVisibleItem > 1)
                        {
                            mainActivity.setBottomMenuVisible(true);
                            currentLine = firstVisibleItem;
                        }
                    }
                }
            }
        });

        newChip = (RelativeLayout) view.findViewById(R.id.new_filter_chip);
        // props is shared by all four chip listeners. Category and Screen are put once; the tab
        // entries are overwritten on each click before Change_Tab is recorded.
        final Map<String, String> props = new HashMap<String, String>();
        props.put("Category", CATEGORY);
        props.put("Screen", SCREEN_ACTIVITIES);
        // Each chip first clears any marks and invalidates the menu so edit mode ends, then
        // switches the filter. The tab values are read after setActivitiesFilter has moved them
        // along. New and All scroll the header to its left end; My and Archived scroll it to its
        // right end.
        newChip.setOnClickListener(v -> {
            if (activity != null)
            {
                if (mMarkedItems.size() > 0)
                {
                    activity.invalidateOptionsMenu();
                    mMarkedItems.clear();
                }
                setActivitiesFilter(ActivitiesFilter.OPEN);
                headerScrollview.fullScroll(View.FOCUS_LEFT);
                props.put("Current_Tab", currentTab);
                props.put("Previous_Tab", previousTab);
                MixpanelManager.getInstance().record("Change_Tab", props);
            }
        });
        mListView.addFooterView(new View(getActivity()), null, false);

        allChip = (RelativeLayout) view.findViewById(R.id.all_filter_chip);

        allChip.setOnClickListener(v -> {
            if (activity != null)
            {
                if (mMarkedItems.size() > 0)
                {
                    activity.invalidateOptionsMenu();
                    mMarkedItems.clear();
                }
                setActivitiesFilter(ActivitiesFilter.ALL);
                headerScrollview.fullScroll(View.FOCUS_LEFT);
                props.put("Current_Tab", currentTab);
                props.put("Previous_Tab", previousTab);
                MixpanelManager.getInstance().record("Change_Tab", props);
            }
        });

        myChip = (RelativeLayout) view.findViewById(R.id.my_filter_chip);
        myChip.setOnClickListener(v -> {
            if (activity != null)
            {
                if (mMarkedItems.size() > 0)
                {
                    activity.invalidateOptionsMenu();
                    mMarkedItems.clear();
                }
                setActivitiesFilter(ActivitiesFilter.ASSIGNED);
                headerScrollview.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
                props.put("Current_Tab", currentTab);
                props.put("Previous_Tab", previousTab);
                MixpanelManager.getInstance().record("Change_Tab", props);
            }
        });

        headerScrollview = (HorizontalScrollView) view.findViewById(R.id.activities_header);

        archiveChip = (RelativeLayout) view.findViewById(R.id.archived_filter_chip);
        archiveChip.setOnClickListener(v -> {
            if (activity != null)
            {
                if (mMarkedItems.size() > 0)
                {
                    activity.invalidateOptionsMenu();
                    mMarkedItems.clear();
                }
                setActivitiesFilter(ActivitiesFilter.CLOSED);
                headerScrollview.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
                props.put("Current_Tab", currentTab);
                props.put("Previous_Tab", previousTab);
                MixpanelManager.getInstance().record("Change_Tab", props);
            }
        });

        // Chip styling for the starting filter. The user filters match no case here and leave all
        // four chips as they were inflated.
        switch (mActivitiesFilter) {
            case ALL:
                updateChip(allChip, true);
                updateChip(newChip, false);
                updateChip(myChip, false);
                updateChip(archiveChip, false);
                break;
            case CLOSED:
                updateChip(allChip, false);
                updateChip(newChip, false);
                updateChip(myChip, false);
                updateChip(archiveChip, true);
                break;
            case ASSIGNED:
                updateChip(allChip, false);
                updateChip(newChip, false);
                updateChip(myChip, true);
                updateChip(archiveChip, false);
                break;
            case OPEN:
                updateChip(allChip, false);
                updateChip(newChip, true);
                updateChip(myChip, false);
                updateChip(archiveChip, false);
                break;
        }


        // The receiver is registered on the host activity, so it has to be unregistered there;
        // onDestroyView does this, and onDestroy tries again.
        IntentFilter contactsUpdatedIntentFilter = new IntentFilter();
        contactsUpdatedIntentFilter.addAction("LIMIT_KEY");
        if (activity != null)
        {
            activity.registerReceiver(contactsUpdatedReceiver, contactsUpdatedIntentFilter);
        }

        return view;
    }

    /**
     * Restores the filter and login from the arguments, falling back to the signed-in user's
     * login. It keeps an adapter that survived with the retained instance, binds it and starts the
     * first load, then installs the tap and long-press handlers.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // setRetainInstance keeps this fragment object, and with it mAdapter and its loaded rows,
        // when the host is recreated. The null check below then reuses that adapter instead of
        // building a new one.
        setRetainInstance(true);

        if (getArguments() != null)
        {
            mActivitiesFilter = ActivitiesFilter.valueOf(getArguments().getString(ACTIVITIES_FILTER));
            mUserLogin = getArguments().getString(ACTIVITIES_USER);
            if (mUserLogin == null)
            {
                mUserLogin = MightyCallApplication.getInstance().getUser().getLogin();
            }
        }
        else
        {
            mUserLogin = MightyCallApplication.getInstance().getUser().getLogin();
        }

        mMarkedItems.clear();
        if (mAdapter == null)
        {
            mAdapter = new ActivitiesAdapter(getActivity(), mActivitiesFilter, mUserLogin);
        }
        mListView.setAdapter(mAdapter);
        mAdapter.checkEmpty();
        refreshList();
        // Tapping an entry row records Tap_Card and opens ContentActivity with the activity
        // parcelled, TO_COMMENTS false and the card label, under request code 90. Section and
        // empty rows are ignored.
        mListView.setOnItemClickListener((parent, view, i, id) ->
        {

            Item item = (Item) parent.getAdapter().getItem(i);
            if (item.isItemEntry())
            {
                EntryItem entry = (EntryItem) item;
                ActivityM activityM = entry.mActivity;
                Map<String, String> props = new HashMap<String, String>();
                props.put("Category", CATEGORY);
                props.put("Screen", SCREEN_ACTIVITIES);
                props.put("Current_Tab", currentTab);
                props.put("Card_Type", getCardType(activityM));
                props.put("Date_Time_Activity", MightyCallUtils.getFullTime(getActivity(), activityM.getCreated()));
                MixpanelManager.getInstance().record("Tap_Card", props);
                final Intent intent = new Intent(activity, ContentActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
                ActivityM mActivity = entry.mActivity;
                Bundle bundle = new Bundle();
                bundle.putParcelable("ContentActivity.CONTENT_ACTIVITY", mActivity);
                bundle.putBoolean("ContentActivity.TO_COMMENTS", false);
                bundle.putString("Card_Type",getCardType(mActivity));
                intent.putExtras(bundle);
                startActivityForResult(intent, 90);
                activity.overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
            }

        });
        // Long-pressing an entry records LongTap_Card and offers a dialog of actions built from
        // the activity's type and state and the user's channel locks. Returning true consumes the
        // press so no click follows; non-entry rows return false.
        mListView.setOnItemLongClickListener((parent, view, position, id) ->
        {
            Item item = (Item) parent.getAdapter().getItem(position);

            if (item.isItemEntry())
            {
                final AlertDialog alertDialog;
                final ActivityM activityM = ((EntryItem) item).mActivity;

                User user = MightyCallApplication.getInstance().getUser();

                Map<String, String> props = new HashMap<String, String>();
                props.put("Category", CATEGORY);
                props.put("Screen", SCREEN_ACTIVITIES);
                props.put("Current_Tab", currentTab);
                props.put("Card_Type", getCardType(activityM));
                props.put("Date_Time_Activity", MightyCallUtils.getFullTime(getActivity(), activityM.getCreated()));
                MixpanelManager.getInstance().record("LongTap_Card", props);

                // activity types: 0 email request, 1 callback, 2 missed call, 3 voicemail, 5 email inbox,
                // 6/7 twitter, 8/9 facebook, 10 text message
                boolean isLocked = user.isEmailInboxLocked() && (activityM.getType() == 5) ||
                        (user.isTwitterLocked() && (activityM.getType() == 7 || activityM.getType() == 6)) ||
                        (user.isFacebookLocked() && (activityM.getType() == 8 || activityM.getType() == 9)) ||
                        (user.isSMSLocked() && (activityM.getType() == 10)) ||
                        (user.isContactUSLocked() && (activityM.getType() == 1 || activityM.getType() == 0));

                // When subscription info exists but carries no plan, every activity is treated as
                // locked. When subscription info is absent, only the per-channel locks count.
                if (MightyCallApplication.getInstance().getSubscriptionInfo() != null)
                {
                    isLocked = isLocked || MightyCallApplication.getInstance().getSubscriptionInfo().getPlan() == null;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getString(R.string.activities_filter_action_select_title));


                List<String> items = new ArrayList<String>();
                // A locked activity offers only complete or reopen. Which one is chosen by whether
                // its state is 3, the state this screen pairs with reopen.
                if (isLocked)
                {
                    if (activityM.getState() != 3)
                    {
                        items.add(getString(R.string.activities_complete));
                    }
                    else
                    {
                        items.add(getString(R.string.activities_reopen));
                    }
                }
                else
                {
                    // For callback, missed-call and voicemail types, the call, text-reply and
                    // contact entries appear only when formatting the stripped number gives a
                    // longer string than the raw number. Otherwise these types get no call or
                    // contact entries at all.
                    if (activityM.getType() == 2 ||
                            activityM.getType() == 1 ||
                            activityM.getType() == 3)

                    {
                        if (activityM.getRNumber() != null && (MightyCallUtils.formatPhoneNumber(MightyCallUtils.stripPhoneNumber(activityM.getRNumber())).length() > activityM.getRNumber().length()))
                        {
                            items.add(getString(R.string.activity_details_call_btn));
                            items.add(getString(R.string.activities_reply_via_text));

                            String sNumber = MightyCallUtils.stripPhoneNumber(activityM.getRNumber());

                            // Open contact appears when either the app's contact manager or the
                            // device lookup knows the number; add contact appears otherwise.
                            ArrayList<Contact> contacts = MightyCallApplication.getInstance().contactsManager.searchContactsByNumber(sNumber);

                            MightyCallUtils.NameEntry entry = MightyCallUtils.getContactDisplayNameByNumber(getContext(), activityM.getRNumber());
                            if (contacts != null && contacts.size() > 0)
                            {
                                items.add(getString(R.string.open_contact));
                            }
                            else if (entry!=null && entry.getContactID() != null)
                            {
                                items.add(getString(R.string.open_contact));
                            }
                            else
                            {
                                items.add(getString(R.string.menu_add_contact));
                            }
                        }
                    }
                    else if (activityM.getType() == 7)
                    {
                        items.add(getString(R.string.activity_details_show_profile));
                    }
                    else if (activityM.getType() == 9 || activityM.getType() == 8)
                    {
                        items.add(getString(R.string.activity_details_open_at_fb_btn));
                    }
                    else if (activityM.getType() == 0)
                    {
                        items.add(getString(R.string.activities_reply));
                    }
                    else if (activityM.getType() == 5)
                    {
                        items.add(getString(R.string.activity_details_get_msg_btn));
                    }
                    else if (activityM.getType() == 10 &&
                            activityM.getRNumber() != null &&
                            (MightyCallUtils.formatPhoneNumber(MightyCallUtils.stripPhoneNumber(activityM.getRNumber())).length() > activityM.getRNumber().length()))
                    {
                        items.add(getString(R.string.activity_details_call_btn));

                        items.add(getString(R.string.activities_reply_via_text));
                    }
                    // Comment is offered for every unlocked activity, and the assignment and
                    // complete/reopen entries follow it in that order.
                    items.add(getString(R.string.activity_details_comment_btn));

                    // Outside state 1, assignment is always offered. In state 1 it needs more than
                    // one known user, and a voicemail that cannot be grabbed is left out unless it
                    // is already assigned to the signed-in user.
                    if (activityM.getState() != 1)
                    {
                        items.add(getString(R.string.activities_assign_to_gr_btn));
                    }
                    else
                    {
                        Users users = MightyCallApplication.getInstance().getUsers();
                        if (users != null)
                        {
                            if (users.getUsersList().size() > 1)
                            {
                                if (!(activityM.getType() == 3 && !activityM.isCanbegrabbed() &&
                                        !(user.getLogin().equalsIgnoreCase(activityM.getAssignedTo()))))
                                {
                                    items.add(getString(R.string.activities_assign_to_gr_btn));
                                }
                            }
                        }
                    }

                    if (activityM.getState() != 3)
                    {
                        items.add(getString(R.string.activities_complete));
                    }
                    else
                    {
                        items.add(getString(R.string.activities_reopen));
                    }
                }

                // Entries are matched back to actions by their displayed text. The resource
                // strings shown together must therefore stay distinct, or a tap would run the
                // first branch whose text matches.
                ArrayAdapter<String> colorAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.select_dialog_item);
                for (int i = 0; i < items.size(); i++)
                {
                    colorAdapter.add(items.get(i));
                }

                String title = getString(R.string.activities_select_action);
                // The LongTap_Card_Action records reuse the long-press props map and add an Action
                // value. Show profile, open on Facebook, reply, get message and reopen record no
                // action.
                builder.setTitle(title)
                        .setAdapter(colorAdapter, (dialog, which) -> {
                            String strName = colorAdapter.getItem(which);
                            if (strName.equalsIgnoreCase(getString(R.string.activity_details_comment_btn)))
                            {
                                props.put("Action", "Comment");
                                MixpanelManager.getInstance().record("LongTap_Card_Action", props);
                                openCommentFragment(activityM);
                            }
                            else if (strName.equalsIgnoreCase(getString(R.string.open_contact)))
                            {
                                props.put("Action", "Open_Contact");
                                MixpanelManager.getInstance().record("LongTap_Card_Action", props);
                                openContact(activityM);
                            }
                            else if (strName.equalsIgnoreCase(getString(R.string.menu_add_contact)))
                            {
                                props.put("Action", "Add_Contact");
                                MixpanelManager.getInstance().record("LongTap_Card_Action", props);
                                createContact(activityM);
                            }
                            else if (strName.equalsIgnoreCase(getString(R.string.activity_details_call_btn)))
                            {
                                props.put("Action", "Call");
                                MixpanelManager.getInstance().record("LongTap_Card_Action", props);
                                call(activityM, true);
                            }
                            else if (strName.equalsIgnoreCase(getString(R.string.activity_details_show_profile)))
                            {
                                showProfile(activityM);
                            }
                            else if (strName.equalsIgnoreCase(getString(R.string.activity_details_open_at_fb_btn)))
                            {
                                openFacebook(activityM);
                            }
                            else if (strName.equalsIgnoreCase(getString(R.string.activities_reply)))
                            {
                                // Reply sends email requests to reply and text messages to their
                                // SMS view. Any other type goes to the composer, prefilled with
                                // the stripped number, but only when the user has business SMS
                                // numbers.
                                if (activityM.getType() == 0)
                                {
                                    reply(activityM);
                                }
                                else if (activityM.getType() == 10)
                                {
                                    openSMSFragment(activityM);
                                }
                                else if ((user.getSmsNumbers() == null || user.getSmsNumbers().size() == 0))
                                {
                                    MightyCallUtils.showDialog(getActivity(), getString(R.string.sms_no_business_numbers_error_title), getString(R.string.sms_no_business_numbers_error));
                                }
                                else
                                {
                                    AppCompatActivity activity = (AppCompatActivity) getActivity();
                                    final Bundle parameters = new Bundle();
                                    parameters.putString("SMSComposerActivity.SMS_TO_NUMBER", MightyCallUtils.stripPhoneNumber(activityM.getRNumber()));
                                    final Intent intent = new Intent(activity, SMSComposerActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
                                    intent.putExtras(parameters);
                                    startActivity(intent);
                                    activity.overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                                }
                            }
                            else if (strName.equalsIgnoreCase(getString(R.string.activity_details_get_msg_btn)))
                            {
                                getMessage(activityM);
                            }
                            else if (strName.equalsIgnoreCase(getString(R.string.activities_reply_via_text)))
                            {
                                // Text reply opens the SMS view of a type 10 activity. For call
                                // types it needs at least one business SMS number and then opens
                                // the composer addressed to the caller's stripped number.
                                if (activityM.getType() == 10)
                                {
                                    openSMSFragment(activityM);
                                }
                                else if ((user.getSmsNumbers() == null || user.getSmsNumbers().size() == 0))
                                {
                                    MightyCallUtils.showDialog(getActivity(), getString(R.string.sms_no_business_numbers_error_title), getString(R.string.sms_no_business_numbers_error));
                                }
                                else
                                {
                                    AppCompatActivity activity = (AppCompatActivity) getActivity();
                                    final Bundle parameters = new Bundle();
                                    parameters.putString("SMSComposerActivity.SMS_TO_NUMBER", MightyCallUtils.stripPhoneNumber(activityM.getRNumber()));
                                    final Intent intent = new Intent(activity, SMSComposerActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
                                    intent.putExtras(parameters);
                                    startActivity(intent);
                                    activity.overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);

                                }
                                props.put("Action", "TextReply");
                                MixpanelManager.getInstance().record("LongTap_Card_Action", props);
                            }
                            else if (strName.equalsIgnoreCase(getString(R.string.activities_complete)))
                            {
                                complete(activityM);
                                props.put("Action", "Complete");
                                MixpanelManager.getInstance().record("LongTap_Card_Action", props);

                            }
                            else if (strName.equalsIgnoreCase(getString(R.string.activities_reopen)))
                            {
                                reopen(activityM);
                            }
                            else if (strName.equalsIgnoreCase(getString(R.string.activities_assign_to_gr_btn)))
                            {
                                props.put("Action", "Assign");
                                MixpanelManager.getInstance().record("LongTap_Card_Action", props);
                                giveIt(activityM);
                            }
                        });
                alertDialog = builder.create();
                alertDialog.show();

                return true;
            }
            return false;
        });
    }

    /**
     * Adds the activity at position to the marked set and shows the new count in the title. The
     * first mark in the main list invalidates the menu, so onCreateOptionsMenu swaps in the edit
     * menu; in search mode the bulk items are shown on the current menu instead. position is
     * looked up in the wrapped adapter's items.
     */
    @Override
    public void addMark(int position)
    {
        // A count of 1 means the chips header is showing and the main list is active. The header
        // is removed in search mode and for ASSIGNED_USER. ASSIGNED_USER has its own branch, and
        // search mode goes to the search branch.
        int headersCount = mListView.getHeaderViewsCount();
        if (activity == null || activity.isFinishing())
            return;
        // This local named activity shadows the host field, which is why the host is reached
        // through this.activity below. It is set only in the main-list branch, so Icon_Activity is
        // recorded only for marks made there.
        ActivityM activity = null;
        if (getActivitiesFilter() == ActivitiesFilter.ASSIGNED_USER)
        {
            if (mMarkedItems.size() == 0)
            {
                getActivity().invalidateOptionsMenu();  //calls onPrepare
                this.activity.invalidateOptionsMenu();
            }

            if (mAdapter == null) return;
            ActivitiesArrayAdapter adapter = (ActivitiesArrayAdapter) mAdapter.getWrappedAdapter();
            Item item = adapter.getItem(position);
            if (item.isItemEntry())
            {
                mMarkedItems.add(((EntryItem) item).mActivity.getActivityId());
            }
            if (actionBar != null)
            {
                actionBar.setTitle(getString(R.string.list_selected) + " " + mMarkedItems.size());
            }
        }

        else if (headersCount == 1)
        {
            if (mMarkedItems.size() == 0)
            {
                getActivity().invalidateOptionsMenu();  //calls onPrepare
                this.activity.invalidateOptionsMenu();
            }
            if (mAdapter == null) return;
            ActivitiesArrayAdapter adapter = (ActivitiesArrayAdapter) mAdapter.getWrappedAdapter();
            Item item = adapter.getItem(position);

            if (item.isItemEntry())
            {
                activity = ((EntryItem) item).mActivity;
                mMarkedItems.add(activity.getActivityId());
            }
            if (actionBar != null)
            {
                actionBar.setTitle(getString(R.string.list_selected) + " " + mMarkedItems.size());
            }
        }
        else
        {
            // Search mode keeps the current menu. On the first mark it shows the assign and
            // archive items and hides sort.
            if (mMarkedItems.size() == 0)
            {
                mMenu.findItem(R.id.activities_assign).setVisible(true);
                mMenu.findItem(R.id.activities_archive).setVisible(true);
                mMenu.findItem(R.id.activities_sort).setVisible(false);
            }
            if (mSearchAdapter != null)
            {
                ActivitiesArrayAdapter adapter = (ActivitiesArrayAdapter) mSearchAdapter.getWrappedAdapter();
                Item item = adapter.getItem(position);
                if (item.isItemEntry())
                {
                    mMarkedItems.add(((EntryItem) item).mActivity.getActivityId());
                }
            }
        }

        if (activity != null)
        {
            Map<String, String> props = new HashMap<String, String>();
            props.put("Category", CATEGORY);
            props.put("Screen", SCREEN_ACTIVITIES);
            props.put("Current_Tab", currentTab);
            props.put("Button_Current_State", "Yes");
            props.put("Card_Type", getCardType(activity));
            props.put("Date_Time_Activity", MightyCallUtils.getFullTime(getActivity(), activity.getCreated()));
            MixpanelManager.getInstance().record("Icon_Activity", props);
        }
    }

    /**
     * Removes the activity at position from the marked set. Dropping the last mark invalidates the
     * menu so the normal menu returns, and under ASSIGNED_USER it also puts the user's name back
     * as the title; otherwise the title shows the new count. In search mode the bulk items are
     * hidden again once no mark remains.
     */
    @Override
    public void removeMark(int position)
    {
        int headersCount = mListView.getHeaderViewsCount();
        ActivityM activity = null;

        if (getActivitiesFilter() == ActivitiesFilter.ASSIGNED_USER)
        {
            Item item = ((ActivitiesArrayAdapter) mAdapter.getWrappedAdapter()).getItem(position);
            if (item.isItemEntry())
            {
                activity = ((EntryItem) item).mActivity;
            }

            if (activity != null)
            {
                if (mMarkedItems.size() == 1) //remove latest item
                {
                    getActivity().invalidateOptionsMenu();
                    if (actionBar != null)
                    {
                        actionBar.setTitle(mUserName);
                    }
                    mMarkedItems.remove(activity.getActivityId());
                }
                else if (mMarkedItems.size() > 0)
                {
                    mMarkedItems.remove(activity.getActivityId());
                    if (actionBar != null)
                    {
                        actionBar.setTitle(getString(R.string.list_selected) + " " + mMarkedItems.size());
                    }
                }
            }
        }

        else if (headersCount == 1)
        {
            Item item = ((ActivitiesArrayAdapter) mAdapter.getWrappedAdapter()).getItem(position);

            if (item.isItemEntry())
            {
                activity = ((EntryItem) item).mActivity;
            }
            if (activity != null)
            {
                if (mMarkedItems.size() == 1) //remove latest item
                {
                    getActivity().invalidateOptionsMenu();
                    mMarkedItems.remove(activity.getActivityId());
                }
                else if (mMarkedItems.size() > 0)
                {
                    mMarkedItems.remove(activity.getActivityId());
                    if (actionBar != null)
                    {
                        actionBar.setTitle(getString(R.string.list_selected) + " " + mMarkedItems.size());
                    }
                }
            }
        }
        else
        {
            if (mSearchAdapter != null)
            {
                ActivitiesArrayAdapter adapter = (ActivitiesArrayAdapter) mSearchAdapter.getWrappedAdapter();
                Item item = adapter.getItem(position);
                if (item.isItemEntry())
                {
                    activity = ((EntryItem) item).mActivity;
                }
                if (activity != null)
                {
                    mMarkedItems.remove(activity.getActivityId());
                }
                if (mMarkedItems.size() == 0)
                {
                    mMenu.findItem(R.id.activities_assign).setVisible(false);
                    mMenu.findItem(R.id.activities_archive).setVisible(false);
                    mMenu.findItem(R.id.activities_sort).setVisible(true);

                }
            }
        }
        // Unlike addMark, every branch here resolves the entry into the local, so Icon_Activity
        // with state No is recorded whenever an entry row was unmarked.
        if (activity != null)
        {
            Map<String, String> props = new HashMap<String, String>();
            props.put("Category", CATEGORY);
            props.put("Screen", SCREEN_ACTIVITIES);
            props.put("Current_Tab", currentTab);
            props.put("Button_Current_State", "No");
            props.put("Card_Type", getCardType(activity));
            props.put("Date_Time_Activity", MightyCallUtils.getFullTime(getActivity(), activity.getCreated()));
            MixpanelManager.getInstance().record("Icon_Activity", props);

        }
    }

    /**
     * Opens ContentActivity on the activity's comments under the same request code 90 as a card
     * tap. openSMSFragment below differs only in setting TO_SMS instead of TO_COMMENTS.
     */
    public void openCommentFragment(ActivityM activityM)
    {
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        final Intent intent = new Intent(activity, ContentActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
        Bundle bundle = new Bundle();
        bundle.putParcelable("ContentActivity.CONTENT_ACTIVITY", activityM);
        bundle.putBoolean("ContentActivity.TO_COMMENTS", true);
        intent.putExtras(bundle);
        startActivityForResult(intent, 90);
        activity.overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);

    }

    public void openSMSFragment(ActivityM activityM)
    {
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        final Intent intent = new Intent(activity, ContentActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
        Bundle bundle = new Bundle();
        bundle.putParcelable("ContentActivity.CONTENT_ACTIVITY", activityM);
        bundle.putBoolean("ContentActivity.TO_SMS", true);
        intent.putExtras(bundle);
        startActivityForResult(intent, 90);
        activity.overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Clears the paused flag and redraws. The menu is rebuilt only when no search query is active,
     * so an ongoing search keeps its menu.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        mPaused = false;
        updateUI();
        if (mSearchAdapter == null || mSearchAdapter.getFilter() == null || mSearchAdapter.getFilter().length() == 0)
        {
            getActivity().invalidateOptionsMenu();
        }

        MightyCallUtils.hideKeyboard(getActivity());

        // refreshList skips the spinner while paused, so a load still running at resume shows the
        // spinner here.
        if (mLoading)
        {
            mSwipeRefreshLayout.setRefreshing(true);
        }
        // When hosted in UserActivity, every resume switches to that user's assigned activities.
        // The user is read from the host intent extra keyed by the host's canonical class name; a
        // missing extra falls back to the signed-in user.
        if (activity != null)
        {
            final Intent intent = activity.getIntent();
            User user = intent.getParcelableExtra(activity.getClass().getCanonicalName());
            if (activity.getClass().getSimpleName().equals(UserActivity.class.getSimpleName()))
            {
                setActivitiesFilter(ActivitiesFilter.ASSIGNED_USER);
                setActivitiesUser(user);
            }
        }
    }

    /**
     * Writes the current filter and login back into the arguments so that a recreated fragment
     * restores them in onActivityCreated. Without arguments nothing is saved.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        mPaused = true;
        if (getArguments() != null)
        {
            getArguments().putString(ACTIVITIES_FILTER, mActivitiesFilter.toString());
            getArguments().putString(ACTIVITIES_USER, mUserLogin);
        }
        MightyCallUtils.hideKeyboard(getActivity());
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }


    /**
     * Inflates the normal menu with search when nothing is marked, and the edit menu otherwise.
     * The invalidateOptionsMenu calls elsewhere rely on this to switch between the two modes.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        mMenu = menu;
        if (mMarkedItems.size() == 0)
        {
            inflater.inflate(R.menu.activities_menu, menu);

            final MenuItem searchItem = menu.findItem(R.id.activities_search);
            MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener()
            {
                // Collapsing the search item restores the header and the main list through
                // performSearch(null), then rebuilds the menu.
                @Override
                public boolean onMenuItemActionCollapse(MenuItem item)
                {

                    mListView.removeHeaderView(header);

                    mListView.addHeaderView(header);

                    performSearch(null); //update search results.
                    if (getActivity() != null)
                    {
                        getActivity().invalidateOptionsMenu();
                    }
                    return true; // Return true to collapse action view
                }

                @Override
                public boolean onMenuItemActionExpand(MenuItem item)
                {
                    return true; // Return true to expand action view
                }
            });

            mSearchView = (SearchView) searchItem.getActionView();
            if (mSearchView != null)
            {
                final int id =   mSearchView.getContext().getResources()
                        .getIdentifier("android:id/search_src_text", null, null);
                AutoCompleteTextView et = ((AutoCompleteTextView) mSearchView.findViewById(id));
                try
                {

                    Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
                    mCursorDrawableRes.setAccessible(true);
                    mCursorDrawableRes.set(et, 0); //This sets the cursor resource ID to 0 (@null)
                }
                catch (Exception e)
                {
                    Log.d(TAG, e.toString());
                }

                mSearchView.setOnQueryTextListener(this);
            }

        } else
        {
            inflater.inflate(R.menu.activities_menu_edit, menu);
            // In edit mode, reopen is shown only for the closed filters, and assign and archive
            // only for the others.
            if (mActivitiesFilter == ActivitiesFilter.ASSIGNED || mActivitiesFilter == ActivitiesFilter.ASSIGNED_USER)
            {
                mMenu.findItem(R.id.activities_reopen).setVisible(false);
            }
            else if (mActivitiesFilter == ActivitiesFilter.CLOSED || mActivitiesFilter == ActivitiesFilter.CLOSED_USER)
            {
                mMenu.findItem(R.id.activities_assign).setVisible(false);
                mMenu.findItem(R.id.activities_archive).setVisible(false);
            }
            else
            {
                mMenu.findItem(R.id.activities_reopen).setVisible(false);
            }
        }
    }

    /**
     * Leaves edit mode by clearing all marks and rebuilding the menu. isEditMode below reads the
     * same set, so edit mode is simply a non-empty mark set.
     */
    public void closeEditMode() {
        mMarkedItems.clear();
        getActivity().invalidateOptionsMenu();
        updateUI();
    }

    public boolean isEditMode() {
        return mMarkedItems.size() > 0;
    }

    /**
     * Handles home, the new-activity dialog and new text. With an attached host it also handles
     * the bulk assign, archive and reopen items and the sort item. Every path returns true.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            if (activity != null)
            {
                activity.onBackPressed();
            }

            return true;
        }
        if (item.getItemId() == R.id.dashboard_menu_button)
        {
            androidx.appcompat.app.AlertDialog.Builder builderSingle = new androidx.appcompat.app.AlertDialog.Builder(activity, R.style.alertDialog);
            builderSingle.setTitle(R.string.activity_add);
            // The entries hold string resource ids, so the choice can be passed straight to
            // processNewActivityAction, which compares against the same ids.
            final int[] nResources = {R.string.menu_todo, R.string.menu_callback, R.string.menu_email};
            ArrayList<String> tempRes = new ArrayList();
            for (int i = 0; i < nResources.length; i++)
            {
                tempRes.add(getResources().getString(nResources[i]));
            }
            String[] strings = tempRes.toArray(new String[0]);
            if (strings.length > 0)
            {
                builderSingle.setSingleChoiceItems(strings, 0, (dialogInterface, i) -> currentNewActivityAction = nResources[i]);
            }


            builderSingle.setPositiveButton(R.string.activity_details_ok, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    processNewActivityAction(currentNewActivityAction);
                    dialog.dismiss();
                }
            });
            builderSingle.setNegativeButton(R.string.activity_cancel, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    currentNewActivityAction = 0;
                    dialog.dismiss();
                }
            });

            // The first entry is checked when the dialog opens, so OK without a tap creates a
            // to-do. Cancel resets the choice to 0, which is none of the three resource ids.
            currentNewActivityAction = nResources[0];
            builderSingle.show();
            return true;
        }
        if (item.getItemId() == R.id.dashboard_menu_button_action_text)
        {
            if (MightyCallApplication.getInstance().getUser().isSMSLocked())
            {
                MightyCallUtils.showCrouton(activity, getString(R.string.locked_option_title));
            }
            else
            {
                // The item stays disabled during the 200 ms delay and is enabled again after
                // Router.createSMS is called. hasNumbers is read when the delay ends, not when the
                // item was tapped.
                item.setEnabled(false);
                final Handler handler = new Handler();
                handler.postDelayed(() -> {
                    boolean hasNumbers = MightyCallApplication.getInstance().getUser().getSmsNumbers() != null && MightyCallApplication.getInstance().getUser().getSmsNumbers().size() > 0;
                    Router.Companion.getInstance().createSMS(null, null, hasNumbers);
                    item.setEnabled(true);

                }, 200);
            }
            return true;
        }
        if (item.getItemId() == R.id.activities_search)
        {
            getActivity();
        }
        Log.d(TAG, "onOptionsItemSelected:" + item.getItemId() + " r.id:2131361895");
        if (getActivity() != null)
        {
            if (item.getItemId() == R.id.activities_assign)
            {

                Map<String, String> props = new HashMap<String, String>();
                props.put("Category", CATEGORY);
                props.put("Screen", SCREEN_ACTIVITIES);
                props.put("Current_Tab", currentTab);
                props.put("Count_Activities", String.valueOf(mMarkedItems.size()));
                MixpanelManager.getInstance().record("Assignee", props);

                // The marked ids are copied before the dialog opens, so clearing the marks later
                // does not change the request.
                final List<String> activities = new ArrayList<>(mMarkedItems);

                final Users users = MightyCallApplication.getInstance().getUsers();
                // Without a loaded user list no dialog is shown; getUsers(true) is called and this
                // tap ends there.
                if (users == null)
                {
                    getUsers(true);
                    return true;
                }
                mLogin = null;
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                String title = getString(R.string.activity_details_select_user);
                builder.setTitle(title);
                final ArrayAdapter<String> colorAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.select_dialog_singlechoice);
                List<User> l = users.getUsersList();
                User me = MightyCallApplication.getInstance().getUser();

                // The picker lists every other user by full name, sorted ignoring case, with the
                // me entry inserted first. The signed-in user is recognised by comparing
                // getLoginV2 values.
                if (l != null)
                {
                    for (User item1 : l)
                    {
                        String strName = item1.getFullName();
                        if (!me.getLoginV2().equals(item1.getLoginV2()))
                            colorAdapter.add(strName);
                    }
                }

                colorAdapter.sort((item1, t1) -> String.CASE_INSENSITIVE_ORDER.compare(item1, t1));
                colorAdapter.insert(getString(R.string.activities_filter_me), 0);
                builder.setNegativeButton(getString(R.string.activity_details_cancel), (di, i) -> {
                    mLogin = null;
                    di.dismiss();
                });
                builder.setPositiveButton(getString(R.string.activity_details_done), (di, which) ->
                {
                    // Assignment sends state 1 together with the chosen login. On success the
                    // header count decides the follow-up: the main list reloads and broadcasts
                    // ACTIVITY_UPDATED with both reload flags true, while search mode re-runs the
                    // search and broadcasts with both flags false.
                    if (mLogin != null)
                    {
                        MightyCallHttpApiV2.getInstance().updateActivities(
                                activities,
                                new MightyCallHttpApiV2.UpdateActivityParams()
                                        .setAssignedTo(mLogin)
                                        .setState(1),
                                response -> {
                                    dismissProgressDialog();
                                    int headersCount = mListView.getHeaderViewsCount();

                                    Intent intent = new Intent();

                                    Map<String, String> props12 = new HashMap<String, String>();
                                    props12.put("Category", CATEGORY);
                                    props12.put("Screen", SCREEN_ACTIVITIES);
                                    props12.put("Current_Tab", currentTab);
                                    props12.put("Count_Activities", String.valueOf(mMarkedItems.size()));
                                    props12.put("Selected_User", mLogin);
                                    MixpanelManager.getInstance().record("Assignee_OK", props12);

                                    if (headersCount == 1)
                                    {
                                        refreshList();

                                        MightyCallUtils.showCrouton(getActivity(), getString(R.string.activities_successfully_assigned));
                                        intent.setAction("com.almenix.mightycall.intent.action.ACTIVITY_UPDATED");
                                        intent.putExtra("ActivityDetailsFragment.ACTIVITY_DETAILS_RELOAD_ACTIVITIES", true);
                                        intent.putExtra("ActivityDetailsFragment.ACTIVITY_DETAILS_RELOAD_FILTER", true);
                                        getActivity().sendBroadcast(intent);
                                        getActivity().invalidateOptionsMenu();

                                        MainActivity mainActivity = (MainActivity) getActivity();
                                        mMarkedItems.clear();
                                        getActivity().invalidateOptionsMenu();
                                        updateUI();
                                    }
                                    else
                                    {
                                        mMarkedItems.clear();
                                        mMenu.findItem(R.id.activities_archive).setVisible(false);
                                        mMenu.findItem(R.id.activities_assign).setVisible(false);
                                        mMenu.findItem(R.id.activities_sort).setVisible(true);
                                        mSearchAdapter.refresh();
                                        intent.setAction("com.almenix.mightycall.intent.action.ACTIVITY_UPDATED");
                                        intent.putExtra("ActivityDetailsFragment.ACTIVITY_DETAILS_RELOAD_ACTIVITIES", false);
                                        intent.putExtra("ActivityDetailsFragment.ACTIVITY_DETAILS_RELOAD_FILTER", false);
                                        getActivity().sendBroadcast(intent);
                                    }

                                },
                                error -> {
                                    // An auth failure logs the user out, and other failures show a
                                    // message. After any failure the marks are cleared and the
                                    // main list reloads.
                                    if (error instanceof AuthFailureError)
                                    {
                                        Router.Companion.getInstance().logout();
                                    }
                                    else if (error instanceof NoConnectionError)
                                        MightyCallUtils.showCrouton(getActivity(), getString(R.string.no_internet_connection_message));
                                    else
                                        MightyCallUtils.showCrouton(getActivity(), getString(R.string.activities_error_update_activities));
                                    dismissProgressDialog();
                                    getActivity().invalidateOptionsMenu();
                                    mMarkedItems.clear();
                                    getActivity().invalidateOptionsMenu();
                                    updateUI();
                                    refreshList();
                                }
                        );
                        showProgressDialog(getString(R.string.activities_updating), false);
                    }
                    di.dismiss();
                });
                // The me entry starts checked only under the My filter. Otherwise no entry is
                // checked and the done button starts disabled until a tap enables it.
                int checkedItem = -1;
                if (mActivitiesFilter == ActivitiesFilter.ASSIGNED)
                {
                    checkedItem = 0;
                }
                builder.setSingleChoiceItems(colorAdapter, checkedItem, (di, which) ->
                {
                    String strName = colorAdapter.getItem(which);
                    if (strName.equals(getString(R.string.activities_filter_me)))
                    {
                        mLogin = MightyCallApplication.getInstance().getUser().getLogin();
                    }
                    else
                    {
                        // Names are mapped back to logins through the first user with an equal
                        // full name, so two users sharing a name both resolve to the first one.
                        Users users1 = MightyCallApplication.getInstance().getUsers();
                        if (users1 != null && users1.getUsersList() != null)
                        {
                            for (User item1 : users1.getUsersList())
                            {
                                if (item1.getFullName().equals(strName))
                                {
                                    mLogin = item1.getLogin();
                                    break;
                                }
                            }
                        }
                    }
                    AlertDialog dialog = (AlertDialog) di;
                    Button btn = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    btn.setEnabled(true);
                    btn.setTextColor(getResources().getColor(R.color.mainBlueColor));
                });
                AlertDialog alert1 = builder.create();
                alert1.show();

                // getButton is called after show because the dialog's buttons are created when it
                // is shown. Before Lollipop a disabled button is also greyed by text colour.
                Button btn = alert1.getButton(DialogInterface.BUTTON_POSITIVE);
                if (btn != null)
                {
                    btn.setEnabled(checkedItem != -1);
                    if (checkedItem == -1 && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                    {
                        btn.setTextColor(getResources().getColor(R.color.button_disabled));
                    }
                }
            }
            else if (item.getItemId() == R.id.activities_archive)
            {
                Map<String, String> props = new HashMap<String, String>();
                props.put("Category", CATEGORY);
                props.put("Screen", SCREEN_ACTIVITIES);
                props.put("Current_Tab", currentTab);
                props.put("Count_Activities", String.valueOf(mMarkedItems.size()));
                MixpanelManager.getInstance().record("Complete", props);

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(getString(R.string.activities_complete_warning));

                // The count is captured now because the marks are cleared right after the request
                // starts, before Complete_OK is recorded with it.
                final String count = String.valueOf(mMarkedItems.size());

                // Declining ends edit mode: in the main list through a menu rebuild, in search
                // mode by hiding the bulk items directly and redrawing the search rows.
                builder.setNegativeButton(getString(R.string.activities_no), (di, i) -> {
                    if (mListView.getHeaderViewsCount() == 1)
                    {
                        getActivity().invalidateOptionsMenu();
                        mMarkedItems.clear();
                        getActivity().invalidateOptionsMenu();
                        updateUI();
                    }
                    else
                    {
                        mMarkedItems.clear();
                        mSearchAdapter.notifyDataSetChanged();
                        mMenu.findItem(R.id.activities_archive).setVisible(false);
                        mMenu.findItem(R.id.activities_assign).setVisible(false);
                        mMenu.findItem(R.id.activities_sort).setVisible(true);
                    }
                    di.dismiss();
                });
                builder.setPositiveButton(getString(R.string.activities_yes), (di, which) -> {
                    final List<String> activities = new ArrayList();
                    for (String key : mMarkedItems)
                    {
                        activities.add(key);
                    }
                    // Completion sends state 3 for every marked id. Edit mode is left as soon as
                    // the request starts, without waiting for the reply, and the reply then
                    // reloads the main list or re-runs the search.
                    MightyCallHttpApiV2.getInstance().updateActivities(
                            activities,
                            new MightyCallHttpApiV2.UpdateActivityParams()
                                    .setState(3),
                            response -> {
                                dismissProgressDialog();
                                MightyCallUtils.showCrouton(getActivity(), getString(R.string.activities_successfully_completed));
                                Intent intent = new Intent();

                                Map<String, String> props1 = new HashMap<String, String>();
                                props1.put("Category", CATEGORY);
                                props1.put("Screen", SCREEN_ACTIVITIES);
                                props1.put("Current_Tab", currentTab);
                                props1.put("Count_Activities", count);
                                MixpanelManager.getInstance().record("Complete_OK", props1);

                                if (mListView.getHeaderViewsCount() == 1)
                                {
                                    refreshList();
                                    intent.setAction("com.almenix.mightycall.intent.action.ACTIVITY_UPDATED");
                                    intent.putExtra("ActivityDetailsFragment.ACTIVITY_DETAILS_RELOAD_ACTIVITIES", true);
                                    intent.putExtra("ActivityDetailsFragment.ACTIVITY_DETAILS_RELOAD_FILTER", true);
                                    getActivity().sendBroadcast(intent);
                                }
                                else
                                {
                                    mSearchAdapter.refresh();
                                    intent.setAction("com.almenix.mightycall.intent.action.ACTIVITY_UPDATED");
                                    intent.putExtra("ActivityDetailsFragment.ACTIVITY_DETAILS_RELOAD_ACTIVITIES", false);
                                    intent.putExtra("ActivityDetailsFragment.ACTIVITY_DETAILS_RELOAD_FILTER", false);
                                    getActivity().sendBroadcast(intent);
                                }
                            },
                            error -> {
                                if (error instanceof AuthFailureError)
                                {
                                    Router.Companion.getInstance().logout();
                                }
                                else if (error instanceof NoConnectionError)
                                    MightyCallUtils.showCrouton(getActivity(), getString(R.string.no_internet_connection_message));
                                else
                                    MightyCallUtils.showCrouton(getActivity(), getString(R.string.activities_error_update_activities));
                                dismissProgressDialog();
                                refreshList();

                            }
                    );
                    showProgressDialog(getString(R.string.activity_details_completing), false);

                    if (mListView.getHeaderViewsCount() == 1)
                    {
                        getActivity().invalidateOptionsMenu();
                        mMarkedItems.clear();
                        getActivity().invalidateOptionsMenu();
                        updateUI();
                    }
                    else
                    {
                        mMarkedItems.clear();

                        mMenu.findItem(R.id.activities_archive).setVisible(false);
                        mMenu.findItem(R.id.activities_assign).setVisible(false);
                        mMenu.findItem(R.id.activities_sort).setVisible(true);
                        mSearchAdapter.notifyDataSetChanged();
                    }
                    di.dismiss();
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
            else if (item.getItemId() == R.id.activities_reopen)
            {
                MixpanelManager.getInstance().record("Reopen", CATEGORY, SCREEN_ACTIVITIES, "Count_Activities", String.valueOf(mMarkedItems.size()));

                User user = MightyCallApplication.getInstance().getUser();
                final List<String> activities = new ArrayList(mMarkedItems);

                // Reopen sends state 1 assigned to the signed-in user, with no confirmation
                // dialog. The marks are cleared as soon as the request starts.
                MightyCallHttpApiV2.getInstance().updateActivities(
                        activities,
                        new MightyCallHttpApiV2.UpdateActivityParams()
                                .setState(1)
                                .setAssignedTo(user.getLogin()),
                        response -> {
                            dismissProgressDialog();
                            MightyCallUtils.showCrouton(getActivity(), getString(R.string.activities_successfully_updated));
                            Intent intent = new Intent();

                            if (mListView.getHeaderViewsCount() == 1)
                            {
                                refreshList();
                                intent.setAction("com.almenix.mightycall.intent.action.ACTIVITY_UPDATED");
                                intent.putExtra("ActivityDetailsFragment.ACTIVITY_DETAILS_RELOAD_ACTIVITIES", true);
                                intent.putExtra("ActivityDetailsFragment.ACTIVITY_DETAILS_RELOAD_FILTER", true);
                                if (getActivity() != null)
                                    getActivity().sendBroadcast(intent);
                            }
                            else
                            {
                                mSearchAdapter.refresh();
                                intent.setAction("com.almenix.mightycall.intent.action.ACTIVITY_UPDATED");
                                intent.putExtra("ActivityDetailsFragment.ACTIVITY_DETAILS_RELOAD_ACTIVITIES", false);
                                intent.putExtra("ActivityDetailsFragment.ACTIVITY_DETAILS_RELOAD_FILTER", false);
                                getActivity().sendBroadcast(intent);
                            }
                        },
                        error -> {
                            if (error instanceof AuthFailureError)
                            {
                                Router.Companion.getInstance().logout();
                            }
                            else if (error instanceof NoConnectionError)
                                MightyCallUtils.showCrouton(getActivity(), getString(R.string.no_internet_connection_message));
                            else
                                MightyCallUtils.showCrouton(getActivity(), getString(R.string.activities_error_update_activities));
                            dismissProgressDialog();
                            refreshList();

                        }
                );
                showProgressDialog(getString(R.string.activity_details_reopening), false);

                if (mListView.getHeaderViewsCount() == 1)
                {
                    mMarkedItems.clear();
                    updateUI();
                }
                else
                {
                    mMarkedItems.clear();
                    mMenu.findItem(R.id.activities_archive).setVisible(false);
                    mMenu.findItem(R.id.activities_assign).setVisible(false);
                    mMenu.findItem(R.id.activities_sort).setVisible(true);
                    mSearchAdapter.notifyDataSetChanged();
                }
            }
            else if (item.getItemId() == R.id.activities_sort)
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                String title = getString(R.string.activities_filter_sort_select_title);
                builder.setTitle(title);
                final ArrayAdapter<String> colorAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.select_dialog_singlechoice);
                colorAdapter.add(getString(R.string.activities_filter_sort_created));
                colorAdapter.add(getString(R.string.activities_filter_sort_priority));

                builder.setPositiveButton(getString(R.string.activity_details_done), (dialog, which) -> dialog.dismiss());
                // The dialog checks row 0 for the created sort, row 1 for priority, and no row for
                // any other stored value. A tap stores the choice and reloads at once; done only
                // closes the dialog.
                int checkedItem = 0;
                if (mSortID != 0)
                {
                    if (mSortID == 1)
                        checkedItem = 1;
                    else
                        checkedItem = -1;
                }
                builder.setSingleChoiceItems(colorAdapter, checkedItem, (dialog, which) ->
                {
                    if (which == 0)
                        mSortID = ACTIVITIES_SORT_CREATED;
                    else if (which == 1)
                        mSortID = ACTIVITIES_SORT_PRIORITY;

                    if (mAdapter!=null)
                    {
                        refreshList();
                        updateUI();
                    }
                });
                AlertDialog alert1 = builder.create();
                alert1.show();
            }
        }
        return true;
    }

    /**
     * Offers new to-do, new call and new SMS after clearing the marks. Whether SMS is allowed is
     * decided once, when the dialog is built, from the user's business numbers. The dialog is kept
     * in newSmthDialog so a filter change can dismiss it. Nothing is shown without a host or a
     * signed-in user.
     */
    public void processNewAction()
    {
        mMarkedItems.clear();
        updateUI();
        if (getActivity() != null)
        {
            User user = MightyCallApplication.getInstance().getUser();

            if (user != null)
            {
                final boolean canMakeSMS = user.getSmsNumbers() != null && user.getSmsNumbers().size() > 0;

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                List<String> items = new ArrayList<String>();

                items.add(getString(R.string.action_new_todo_item));
                items.add(getString(R.string.action_new_call));
                items.add(getString(R.string.action_new_sms));

                final ArrayAdapter<String> colorAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.select_dialog_item);
                for (int i = 0; i < items.size(); i++)
                {
                    colorAdapter.add(items.get(i));
                }

                String title = getString(R.string.activities_select_action);
                builder.setTitle(title)
                        .setAdapter(colorAdapter, (dialog, which) ->
                        {
                            if (which == 0)
                            {
                                // The to-do branch casts the host to MainActivity, while the SMS
                                // branch uses the activity field.
                                MainActivity mainActivity = (MainActivity) getActivity();
                                final Intent intent = new Intent(mainActivity, NewActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
                                startActivity(intent);
                                mainActivity.overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                            }
                            else if (which == 1)
                            {

                                Router.Companion.getInstance().openDialpad();
                            }
                            else if (which == 2)
                            {
                                if (!canMakeSMS)
                                {
                                    MightyCallUtils.showDialog(getActivity(), getString(R.string.sms_no_business_numbers_error_title), getString(
                                            R.string.sms_no_business_numbers_error));
                                }
                                else
                                {
                                    final Intent intent = new Intent(activity, SMSComposerActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
                                    startActivity(intent);
                                    activity.overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                                }
                            }

                        });
                final AlertDialog alert = builder.create();
                alert.show();
                newSmthDialog = alert;
            }
        }
    }

    /**
     * Runs the choice from the new-activity dialog, given as one of the menu string resource ids;
     * -1 does nothing. Callback and email requests are refused with a crouton while contact-us is
     * locked, and to-do while there is no subscription plan. Allowed choices open their creator
     * screen after a 200 ms delay.
     */
    public void processNewActivityAction(int action)
    {
        User user = MightyCallApplication.getInstance().getUser();
        if (action == -1)
        {
            return;
        }
        if (action == R.string.menu_callback)
        {
            if (user.isContactUSLocked())
            {
                MightyCallUtils.showCrouton(activity, getString(R.string.locked_option_title));
            }
            else
            {
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        createCallbackActivity();

                    }
                }, 200);
            }
        }
        else if (action == R.string.menu_email)
        {
            if (user.isContactUSLocked())
            {
                MightyCallUtils.showCrouton(activity, getString(R.string.locked_option_title));
            }
            else
            {
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        createEmailRequestActivity();
                    }
                }, 200);

            }
        }
        else if (action == R.string.menu_todo)
        {
            if (MightyCallApplication.getInstance().getSubscriptionInfo() == null ||
                    MightyCallApplication.getInstance().getSubscriptionInfo().getPlan() == null)
            {
                MightyCallUtils.showCrouton(activity, getString(R.string.locked_option_title));
            }
            else
            {
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        createTODOActivity();
                    }
                }, 200);
            }
        }
    }

    /**
     * The three creators below start their screen from the host activity with the same intent flag
     * and slide animation.
     */
    private void createCallbackActivity()
    {
        final Intent intent = new Intent(activity, CallBackRequestCreatorActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
        startActivity(intent);
        activity.overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
    }

    private void createEmailRequestActivity()
    {
        final Intent intent = new Intent(activity, EmailRequestCreatorActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
        startActivity(intent);
        activity.overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
    }

    private void createTODOActivity()
    {
        final Intent intent = new Intent(activity, NewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
        startActivity(intent);
        activity.overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
    }

    /**
     * Typing does not search. Only a submitted query reaches performSearch.
     */
    @Override
    public boolean onQueryTextChange(String query)
    {
        return true;
    }

    /**
     * Submitted queries shorter than two characters are refused with a message. Example: "a" is
     * rejected, while "ab" starts a search.
     */
    @Override
    public boolean onQueryTextSubmit(String query)
    {
        MightyCallUtils.hideKeyboard(getActivity());
        if (query.length() >= 2)
        {
            performSearch(query);
        }
        else
        {
            MightyCallUtils.showCrouton(getActivity(), getString(R.string.search_error_short_string));
        }
        return true;
    }

    /**
     * Closing the search view returns to the main list. Returning false lets SearchView also run
     * its own close handling.
     */
    @Override
    public boolean onClose()
    {
        performSearch(null); //update search results.
        mListView.removeHeaderView(header);
        mListView.addHeaderView(header);

        return false;
    }

    /**
     * A swipe re-queries the search results when the list has no header and the host is not
     * UserActivity, since a user screen has no header even outside search. Otherwise it reloads
     * the main adapter, or only stops the spinner when there is none.
     */
    @Override
    public void onRefresh()
    {
        int headersCount = mListView.getHeaderViewsCount();
        if (activity == null)
            return;
        if (headersCount == 0 && !activity.getClass().getSimpleName().equals(UserActivity.class.getSimpleName()))
        {
            if (mSearchAdapter != null)
            {
                mSearchAdapter.refresh();
            }
        }
        else
        {
            if (mAdapter != null)
            {
                mAdapter.refresh();
            }
            else
            {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }

    }

    /**
     * Applies a changed activity to the loaded rows in place. When updateOnly is true the whole
     * list is reloaded as well.
     */
    public void updateActivity(ActivityM activityM, boolean updateOnly)
    {
        if (mAdapter != null)
        {
            mAdapter.updateActivity(activityM);
        }
        if (updateOnly)
            refreshList();
    }

    /**
     * Redraws whichever adapter exists, preferring the main one, and keeps the header off the list
     * under ASSIGNED_USER. It does nothing while detached.
     */
    public void updateUI()
    {
        if (getActivity() == null)
        {
            return;
        }
        {
            if (ActivitiesFilter.ASSIGNED_USER == mActivitiesFilter)
            {
                if (mListView != null)
                    mListView.removeHeaderView(header);
            }

            if (mAdapter != null)
            {
                mAdapter.notifyDataSetChanged();
            }
            else if (mSearchAdapter != null) mSearchAdapter.notifyDataSetChanged();

        }
    }

    /**
     * Pages activities for the current filter and user from the HTTP API into a wrapped
     * ActivitiesArrayAdapter. refresh requests page zero and sets mRefreshing. onResponse replaces
     * the rows on that page and appends on later pages, and cacheInBackground asks for the next
     * page while the list is shorter than the filter's total.
     */
    class ActivitiesAdapter extends SlideExpandableListAdapter implements Response.Listener<ActivitiesData>, Response.ErrorListener
    {

        private String mUserLogin;
        /**
         * mRefreshing is true from refresh until the first page or error arrives. Paging is
         * suspended meanwhile, and a late page from an earlier request is dropped.
         */
        private boolean mRefreshing;
        /**
         * One total per filter, each -1 until a reply supplies the server's count. Switching
         * filters keeps the others, but clearCache and refresh reset them.
         */
        private int mOpenMaxCount = -1;
        private int mAllMaxCount = -1;
        private int mUserClosedMaxCount = -1;
        private int mUserMaxCount = -1;
        private int mMyMaxCount = -1;
        private int mMyClosedMaxCount = -1;
        /**
         * The adapter's own filter starts null and is copied from the fragment's filter by
         * whichever method first needs it.
         */
        private ActivitiesFilter mAdapterActivitiesFilter;
        /**
         * Only the first refresh asks the API to allow cached data; every later request passes
         * false.
         */
        private boolean mLoadCached;

        ActivitiesAdapter(Context context, ActivitiesFilter filter,
                          String login)
        {
            // With every total at -1, cacheInBackground finds no row count below it, so paging
            // cannot start before the first response.
            super(new ActivitiesArrayAdapter(context), false);
            mActivitiesFilter = filter;
            mOpenMaxCount = -1;
            mAllMaxCount = -1;
            mMyMaxCount = -1;
            mMyClosedMaxCount = -1;
            mUserClosedMaxCount = -1;
            mUserMaxCount = -1;
            mLoadCached = true;
            mUserLogin = login;
            setRunInBackground(false);
        }

        /**
         * Changing the user zeroes both per-user totals. That stops paging for them until refresh
         * resets them to -1 and a response supplies the new count.
         */
        void setActivitiesUserLogin(String login)
        {
            mUserLogin = login;
            mUserClosedMaxCount = 0;
            mUserMaxCount = 0;

            if (mAdapterActivitiesFilter == null)
            {
                mAdapterActivitiesFilter = mActivitiesFilter;
            }
        }

        /**
         * Only the adapter's filter changes here. The loaded rows stay until the next refresh
         * replaces them.
         */
        void setActivitiesFilter(ActivitiesFilter filter)
        {
            if (mAdapterActivitiesFilter == null)
            {
                mAdapterActivitiesFilter = mActivitiesFilter;
            }

            mAdapterActivitiesFilter = filter;
        }

        /**
         * Invalidates only the current filter's total, marks a refresh as in progress and requests
         * offset 0, sorted by "created" or "age" according to mSortID. Rows already shown stay
         * until the reply replaces them.
         */
        void refresh()
        {
            if (mAdapterActivitiesFilter == null)
            {
                mAdapterActivitiesFilter = mActivitiesFilter;
            }

            if (mAdapterActivitiesFilter == ActivitiesFilter.ALL)
            {
                mAllMaxCount = -1;
            }
            else if (mAdapterActivitiesFilter == ActivitiesFilter.ASSIGNED_USER)
            {
                mUserMaxCount = -1;
            }
            else if (mAdapterActivitiesFilter == ActivitiesFilter.CLOSED_USER)
            {
                mUserClosedMaxCount = -1;
            }
            else if (mAdapterActivitiesFilter == ActivitiesFilter.OPEN)
            {
                mOpenMaxCount = -1;
            }
            else if (mAdapterActivitiesFilter == ActivitiesFilter.ASSIGNED)
            {
                mMyMaxCount = -1;
            }
            else if (mAdapterActivitiesFilter == ActivitiesFilter.CLOSED)
            {
                mMyClosedMaxCount = -1;
            }
            mRefreshing = true;
            Log.d(TAG, "Activities Fragment getting data ");
            if (mSortID == ACTIVITIES_SORT_CREATED)
                MightyCallHttpApiV2.getInstance().getActivitiesData(this, this, mAdapterActivitiesFilter, mUserLogin, "created", 0, mLoadCached);
            else
                MightyCallHttpApiV2.getInstance().getActivitiesData(this, this, mAdapterActivitiesFilter, mUserLogin, "age", 0, mLoadCached);
            mLoadCached = false;
        }

        /**
         * Ends a refresh at most once: the first reply or error after refresh reaches
         * listRefreshed, and later ones are ignored until the next refresh.
         */
        void refreshed(VolleyError error)
        {
            if (mRefreshing)
            {
                mRefreshing = false;
                listRefreshed();
            }
        }

        /**
         * Shows or hides the empty text, but only while this adapter is the fragment's current
         * mAdapter. For the user filters the text ends with the full name found for mUserLogin in
         * the application's user list, or with an empty name when that list is missing or holds no
         * match.
         */
        void checkEmpty()
        {
            ActivitiesArrayAdapter adapter = (ActivitiesArrayAdapter) getWrappedAdapter();
            if (this.equals(mAdapter))
            {
                if (adapter.getList().size() == 0)
                {
                    String currentUserLastNameUserResult = "";
                    if (getActivity() != null)
                    {
                        Users list = ((MightyCallApplication) getActivity().getApplication()).getUsers();
                        if (list != null)
                        {
                            for (User user : list.getUsersList())
                            {
                                if (user.getLogin().equals(mUserLogin))
                                {
                                    currentUserLastNameUserResult = user.getFullName();
                                    break;
                                }
                            }
                        }
                    }

                    switch (mActivitiesFilter) {
                        case ASSIGNED_USER:
                            if (ActivitiesFragment.this.isAdded() && ActivitiesFragment.this.getActivity() != null) {
                                mEmptyListText.setText(ActivitiesFragment.this.getActivity().getString(R.string.activities_filter_user_assigned_empty) + " " + currentUserLastNameUserResult);
                            }
                            break;
                        case CLOSED_USER:
                            if (ActivitiesFragment.this.isAdded() && ActivitiesFragment.this.getActivity() != null) {
                                mEmptyListText.setText(ActivitiesFragment.this.getActivity().getString(R.string.activities_filter_user_closed_empty) + " " + currentUserLastNameUserResult);
                            }
                            break;
                        case ASSIGNED:
                            mEmptyListText.setText(R.string.activities_filter_my_assigned_empty);
                            break;
                        case CLOSED:
                            mEmptyListText.setText(R.string.activities_filter_my_closed_empty);
                            break;
                        case OPEN:
                        case ALL:
                            mEmptyListText.setText(R.string.activities_filter_new_empty);
                            break;
                    }
                    mEmptyListText.setVisibility(View.VISIBLE);
                }
                else
                {
                    mEmptyListText.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Resets every filter's total to -1, empties the rows and ends any pending refresh. The
         * next refresh starts from nothing.
         */
        void clearCache()
        {
            mAllMaxCount = -1;
            mUserMaxCount = -1;
            mUserClosedMaxCount = -1;
            mOpenMaxCount = -1;
            mMyMaxCount = -1;
            mMyClosedMaxCount = -1;
            ((ActivitiesArrayAdapter) getWrappedAdapter()).setList(new ArrayList());
            mRefreshing = false;
        }

        /**
         * Row shown at the end of the list while the next page is loading.
         */
        @Override
        protected View getPendingView(ViewGroup parent)
        {
            return LayoutInflater.from(parent.getContext()).inflate(R.layout.activities_pending_row, null);
        }

        /**
         * Called by the paging base to load more. While a refresh is pending it declines;
         * otherwise it requests the page starting at the current row count when that count is
         * below the filter's total. Example: 15 rows and a total of 40 request offset 15 and
         * return true; 40 rows, or a total of -1 or 0, return false.
         */
        @Override
        protected boolean cacheInBackground()
        {
            if (mRefreshing)
            {
                return false;
            }
            else
            {
                if (mAdapterActivitiesFilter == null)
                {
                    mAdapterActivitiesFilter = mActivitiesFilter;
                }

                int maxCount = 0;
                int listSize = getWrappedAdapter().getCount();

                if (mAdapterActivitiesFilter == ActivitiesFilter.CLOSED_USER)
                {
                    maxCount = mUserClosedMaxCount;
                }
                else if (mAdapterActivitiesFilter == ActivitiesFilter.ASSIGNED_USER)
                {
                    maxCount = mUserMaxCount;
                }
                else if (mAdapterActivitiesFilter == ActivitiesFilter.ALL)
                {
                    maxCount = mAllMaxCount;
                }
                else if (mAdapterActivitiesFilter == ActivitiesFilter.OPEN)
                {
                    maxCount = mOpenMaxCount;
                }
                else if (mAdapterActivitiesFilter == ActivitiesFilter.ASSIGNED)
                {
                    maxCount = mMyMaxCount;
                }
                else if (mAdapterActivitiesFilter == ActivitiesFilter.CLOSED)
                {
                    maxCount = mMyClosedMaxCount;
                }
                if (listSize < maxCount)
                {
                    if (mSortID == ACTIVITIES_SORT_CREATED)
                        MightyCallHttpApiV2.getInstance().getActivitiesData(this, this, mAdapterActivitiesFilter, mUserLogin, "created", listSize, false);
                    else
                        MightyCallHttpApiV2.getInstance().getActivitiesData(this, this, mAdapterActivitiesFilter, mUserLogin, "age", listSize, false);
                    return true;
                }
            }
            return false;
        }

        /**
         * Rows are added directly in onResponse, so nothing is appended here.
         */
        @Override
        protected void appendCachedData() {}


        /**
         * Merges a reply into the rows. During a refresh, a page at offset 0 replaces the rows and
         * sets the total. Outside a refresh the rows are appended, and paging stops when the row
         * count reaches the total. Marks whose activity is no longer listed are then dropped, and
         * the total is saved under the filter.
         */
        @Override
        public void onResponse(ActivitiesData data)
        {
            if (mAdapterActivitiesFilter == null)
            {
                mAdapterActivitiesFilter = mActivitiesFilter;
            }
            // The empty-text view is looked up in the host when onCreateView has not set it yet.
            if (mEmptyListText == null)
            {
                mEmptyListText = (TextView) getActivity().findViewById(R.id.activities_empty_text);
            }

            if (data != null)
            {
                List<ActivityM> activities = data.getActivitiesList();

                if (activities.size() == 0 && mEmptyListText != null)
                {
                    mEmptyListText.setVisibility(View.VISIBLE);
                }
                else
                {
                    mEmptyListText.setVisibility(View.GONE);
                }
                if (mEmptyListText != null)
                    mEmptyListText.setVisibility(View.GONE);
                //convert the data to the array adapter items.
                List<Item> list = ((ActivitiesArrayAdapter) getWrappedAdapter()).getList();
                int maxCount = 0;

                if (mAdapterActivitiesFilter == ActivitiesFilter.CLOSED_USER)
                {
                    maxCount = mUserClosedMaxCount;
                }
                else if (mAdapterActivitiesFilter == ActivitiesFilter.ASSIGNED_USER)
                {
                    maxCount = mUserMaxCount;
                }
                else if (mAdapterActivitiesFilter == ActivitiesFilter.ALL)
                {
                    maxCount = mAllMaxCount;
                }
                else if (mAdapterActivitiesFilter == ActivitiesFilter.OPEN)
                {
                    maxCount = mOpenMaxCount;
                }
                else if (mAdapterActivitiesFilter == ActivitiesFilter.ASSIGNED)
                {
                    maxCount = mMyMaxCount;
                }
                else if (mAdapterActivitiesFilter == ActivitiesFilter.CLOSED)
                {
                    maxCount = mMyClosedMaxCount;
                }

                if (mRefreshing)
                {
                    // A refresh accepts only page zero. A later page still in flight from before
                    // the refresh returns here without touching the rows or the total.
                    if (data.getOffset() != 0)
                    {
                        return;
                    }
                    list.clear();

                    convertData(activities, list);
                    maxCount = (int) data.getCount();
                    refreshed(null);

                    // more than one page loaded: allow appending
                    if (maxCount > 15)
                    {
                        restartAppending();
                    }
                    else
                    {
                        stopAppending();
                    }
                }
                else
                {
                    convertData(activities, list);
                    if (maxCount == list.size())
                    {
                        stopAppending();
                    }
                }
                // Marked ids are checked against the rows now loaded. If none survive, the menu is
                // rebuilt and the marks are cleared; otherwise only the missing ids are removed
                // and the title count is updated. Example: marks a, b and c with only b still
                // listed leave one mark, and the title shows 1.
                if (mMarkedItems.size() > 0)
                {
                    List<String> toDelete = new ArrayList<>();
                    for (String id : mMarkedItems)
                    {
                        boolean found = false;

                        for (Item item : list)
                        {
                            if (item.isItemEntry() && ((EntryItem) item).mActivity.getActivityId().equalsIgnoreCase(id))
                            {
                                found = true;
                            }
                        }

                        if (!found) toDelete.add(id);
                    }
                    if (toDelete.size() > 0)
                    {
                        if (toDelete.size() == mMarkedItems.size())
                        {
                            getActivity().invalidateOptionsMenu();
                            mMarkedItems.clear();
                        }
                        else
                        {
                            mMarkedItems.removeAll(toDelete);
                            if (actionBar != null)
                            {
                                actionBar.setTitle(getString(R.string.list_selected) + " " + String.valueOf(mMarkedItems.size()));
                            }

                        }
                    }
                }

                // The total from a refreshed reply, or the unchanged total after an appended page,
                // is stored back under the current filter.
                if (mAdapterActivitiesFilter == ActivitiesFilter.CLOSED_USER)
                {
                    mUserClosedMaxCount = maxCount;
                }
                else if (mAdapterActivitiesFilter == ActivitiesFilter.ASSIGNED_USER)
                {
                    mUserMaxCount = maxCount;
                }
                else if (mAdapterActivitiesFilter == ActivitiesFilter.ALL)
                {
                    mAllMaxCount = maxCount;
                }
                else if (mAdapterActivitiesFilter == ActivitiesFilter.OPEN)
                {
                    mOpenMaxCount = maxCount;
                }
                else if (mAdapterActivitiesFilter == ActivitiesFilter.ASSIGNED)
                {
                    mMyMaxCount = maxCount;
                }
                else if (mAdapterActivitiesFilter == ActivitiesFilter.CLOSED)
                {
                    mMyClosedMaxCount = maxCount;
                }

                onDataReady();
                updateUI();
            }
            else
            {
                // A null body is treated as a server error: paging stops, the refresh is ended
                // and, unless paused, a network error is shown.
                stopAppending();
                onDataReady();
                ServerError error = new ServerError();
                refreshed(error);
                if (!mPaused)
                {
                    MightyCallUtils.showNetworkError(getActivity(), error);
                }
            }
        }

        /**
         * Any request failure stops paging and ends a pending refresh. While not paused, an auth
         * failure logs the user out and other failures show a message.
         */
        @Override
        public void onErrorResponse(VolleyError error)
        {
            stopAppending();
            refreshed(error);
            if (!mPaused)
            {
                if (error instanceof AuthFailureError)
                {
                    Router.Companion.getInstance().logout();
                }
                else if (error instanceof NoConnectionError)
                    MightyCallUtils.showCrouton(getActivity(), getString(R.string.no_internet_connection_message));
                else
                    MightyCallUtils.showCrouton(getActivity(), getString(R.string.activities_filter_error_get_activities_data));
            }
            dismissProgressDialog();
        }

        /**
         * Finds the loaded copy of the activity by id and copies the state, assignee and notes
         * count into it. The row is removed, and the filter's total decremented, when the activity
         * was reassigned or no longer fits the filter. For ALL, OPEN and ASSIGNED_USER that means
         * state 3; for other filters it means a state different from the ordinal of the fragment's
         * filter. A removal also collapses the row if it was open, then triggers a refresh.
         */
        void updateActivity(ActivityM activity)
        {
            if (activity != null)
            {
                ActivitiesArrayAdapter adapter = (ActivitiesArrayAdapter) getWrappedAdapter();
                int position = adapter.findActivityPosition(activity.getActivityId());
                if (position != -1)
                {
                    ActivityM currentActivity = ((EntryItem) adapter.getItem(position)).mActivity;
                    boolean delete = false;       //remove the activity if it no longer matches the current filter
                    if (mAdapterActivitiesFilter != ActivitiesFilter.ALL && ActivitiesFilter.OPEN != mAdapterActivitiesFilter &&
                            ActivitiesFilter.ASSIGNED_USER != mAdapterActivitiesFilter ? (activity.getState() != mActivitiesFilter.ordinal()) : (activity.getState() == 3))
                    {
                        delete = true;
                    }

                    if (!activity.getAssignedTo().equals(currentActivity.getAssignedTo()))
                    {
                        delete = true;  //remove the activity if it was reassigned
                    }

                    if (delete)
                    {
                        if (position == openPosition())
                        {
                            collapseLastOpen(false);
                        }
                        adapter.remove(position);

                        if (mAdapterActivitiesFilter == ActivitiesFilter.CLOSED_USER)
                        {
                            --mUserClosedMaxCount;
                        }
                        else if (mAdapterActivitiesFilter == ActivitiesFilter.ASSIGNED_USER)
                        {
                            --mUserMaxCount;
                        }
                        else if (mAdapterActivitiesFilter == ActivitiesFilter.ALL)
                        {
                            --mAllMaxCount;
                        }
                        else if (mAdapterActivitiesFilter == ActivitiesFilter.OPEN)
                        {
                            --mOpenMaxCount;
                        }
                        else if (mAdapterActivitiesFilter == ActivitiesFilter.ASSIGNED)
                        {
                            --mMyMaxCount;
                        }
                        else if (mAdapterActivitiesFilter == ActivitiesFilter.CLOSED)
                        {
                            --mMyClosedMaxCount;
                        }
                    }
                    currentActivity.setState(activity.getState());

                    currentActivity.setAssignedTo(activity.getAssignedTo());
                    currentActivity.setNotesCount(activity.getNotesCount());
                    notifyDataSetChanged();
                    if (delete)
                    {
                        refresh();
                    }
                }
            }
        }

        /**
         * Returns the row's expandable part and tints it light grey; a row without one gives null.
         */
        @Override
        public android.view.View getExpandableView(android.view.View view)
        {
            View tempView = view.findViewById(R.id.expandable);
            if (tempView != null)
            {
                tempView.setBackgroundColor(Color.parseColor("#f3f3f3"));
            }
            return tempView;
        }

        /**
         * Only entry rows within range whose state is not 3 expand, so section rows and state-3
         * activities stay closed.
         */
        @Override
        public boolean isExpandable(int position)
        {
            ActivitiesArrayAdapter adapter = (ActivitiesArrayAdapter) getWrappedAdapter();
            return position >= 0 && position < adapter.getList().size() &&
                    adapter.getItem(position).isItemEntry() &&
                    ((EntryItem) adapter.getItem(position)).mActivity.getState() != 3;
        }

        private void convertData(List<ActivityM> inList, List<Item> outList)
        {
            for (ActivityM activityM : inList)
            {
                outList.add(new EntryItem(activityM));
            }
        }

        /**
         * Total for the adapter's filter: -1 when unknown, and 0 for a null or unmatched filter.
         * getMaxCount(filter) below reads the same totals for any given filter.
         */
        public int getMaxCount()
        {
            if (mAdapterActivitiesFilter == ActivitiesFilter.CLOSED_USER)
            {
                return mUserClosedMaxCount;
            }
            else if (mAdapterActivitiesFilter == ActivitiesFilter.ASSIGNED_USER)
            {
                return mUserMaxCount;
            }
            else if (mAdapterActivitiesFilter == ActivitiesFilter.ALL)
            {
                return mAllMaxCount;
            }
            else if (mAdapterActivitiesFilter == ActivitiesFilter.OPEN)
            {
                return mOpenMaxCount;
            }
            else if (mAdapterActivitiesFilter == ActivitiesFilter.ASSIGNED)
            {
                return mMyMaxCount;
            }
            else if (mAdapterActivitiesFilter == ActivitiesFilter.CLOSED)
            {
                return mMyClosedMaxCount;
            }
            else
                return 0;
        }

        public int getMaxCount(ActivitiesFilter filter)
        {
            if (filter == ActivitiesFilter.CLOSED_USER)
            {
                return mUserClosedMaxCount;
            }
            else if (filter == ActivitiesFilter.ASSIGNED_USER)
            {
                return mUserMaxCount;
            }
            else if (filter == ActivitiesFilter.ALL)
            {
                return mAllMaxCount;
            }
            else if (filter == ActivitiesFilter.OPEN)
            {
                return mOpenMaxCount;
            }
            else if (filter == ActivitiesFilter.ASSIGNED)
            {
                return mMyMaxCount;
            }
            else if (filter == ActivitiesFilter.CLOSED)
            {
                return mMyClosedMaxCount;
            }
            else
                return 0;
        }
    }

    /**
     * Runs a free-text search and pages its results. It keeps the raw activities in mList and
     * rebuilds the sectioned rows of the wrapped adapter from it after each page.
     */
    class SearchAdapter extends SlideExpandableListAdapter implements Response.Listener<ActivitiesData>, Response.ErrorListener
    {
        private final Context mContext;
        /**
         * mMaxCount is the server's result count, 0 until the first reply. Paging continues while
         * mList is shorter than it.
         */
        private int mMaxCount;
        private boolean mRefreshing;
        /**
         * mFilter is the query as sent, after trimming and phone stripping. The empty string is
         * the starting value and means no search has run.
         */
        private List<ActivityM> mList = new ArrayList<>(0);
        private String mFilter = "";

        SearchAdapter(Context context)
        {
            super(new ActivitiesArrayAdapter(context), false);
            mContext = context;
            mMaxCount = 0;
            mRefreshing = true;
            setRunInBackground(false);
        }

        String getFilter()
        {
            return mFilter;
        }

        /**
         * Starts a new search. The text is trimmed, and a query made only of digits, spaces, '+',
         * ',', '(', ')' and '-' is reduced to a stripped phone number; "(12) 34" is stripped,
         * while "12ab" is sent as typed. All results and paging are reset before page zero is
         * requested.
         */
        void search(String filter)
        {
            mFilter = filter.trim();
            if (mFilter.matches("[0-9+ ,()-]+"))
            {
                mFilter = MightyCallUtils.stripPhoneNumber(mFilter);
            }
            mMaxCount = 0;
            mRefreshing = true;
            mList.clear();
            ((ActivitiesArrayAdapter) getWrappedAdapter()).getList().clear();
            stopAppending();
            notifyDataSetChanged();
            MightyCallHttpApiV2.getInstance().searchActivitiesData(this, this, mFilter, 0, false);
        }

        /**
         * Re-runs the current search from offset 0 without clearing the rows; the reply replaces
         * them.
         */
        public void refresh()
        {

            notifyDataSetChanged();
            mRefreshing = true;
            MightyCallHttpApiV2.getInstance().searchActivitiesData(this, this, mFilter, 0, false);
        }

        /**
         * Empties the results and paging without sending a request.
         */
        public void clear()
        {
            mMaxCount = 0;
            mRefreshing = false;
            mList.clear();
            ((ActivitiesArrayAdapter) getWrappedAdapter()).getList().clear();
            stopAppending();
            notifyDataSetChanged();

        }

        /**
         * Reports the end of the first page to the fragment once per search, and always stops the
         * spinner.
         */
        private void searchFinished(VolleyError error)
        {
            if (mRefreshing)
            {
                mRefreshing = false;
                adapterSearchFinished(error);
            }
            mSwipeRefreshLayout.setRefreshing(false);
        }

        @Override
        protected View getPendingView(ViewGroup parent)
        {
            return LayoutInflater.from(parent.getContext()).inflate(R.layout.activities_pending_row,null);
        }

        /**
         * Requests the next page at the current result count while that count is below the
         * server's count. With 0 results known nothing is requested.
         */
        @Override
        protected boolean cacheInBackground()
        {
            int listSize = mList.size();
            if (listSize < mMaxCount)
            {
                MightyCallHttpApiV2.getInstance().searchActivitiesData(this, this, mFilter, listSize, false);
                return true;
            }
            return false;
        }

        @Override
        protected void appendCachedData()
        {
        }

        /**
         * During a search, a page at offset 0 replaces mList and a page at another offset is
         * dropped; outside a search each page is added to mList. In every case all rows are
         * rebuilt from mList so the sections stay grouped. Appending starts only when more than 15
         * results exist, and stops when mList reaches the count.
         */
        @Override
        public void onResponse(ActivitiesData data)
        {
            mSwipeRefreshLayout.setRefreshing(false);

            List<Item> list = ((ActivitiesArrayAdapter) getWrappedAdapter()).getList();
            if (data != null)
            {
                List<ActivityM> activities = data.getActivitiesList();
                if (mRefreshing)
                {
                    if (data.getOffset() != 0)
                    {
                        return;
                    }
                    mList = activities;
                    //update UI
                    convertData(activities, list);
                    mMaxCount = (int) data.getCount();
                    searchFinished(null);
                    if (mMaxCount > 15)
                    {
                        restartAppending();
                    }
                }
                else
                {
                    mList.addAll(activities);
                    convertData(mList, list);
                    if(mMaxCount == mList.size()) stopAppending();
                }
                onDataReady();
            }
            else
            {

                // A null reply redraws the old results, stops paging and reports a server error.
                convertData(mList, list);
                stopAppending();
                onDataReady();
                ServerError error = new ServerError();
                searchFinished(error);
                if (!mPaused)
                {
                    MightyCallUtils.showNetworkError(getActivity(), error);
                }
            }
        }

        @Override
        public void onErrorResponse(VolleyError error)
        {
            stopAppending();
            searchFinished(error);
            if (!mPaused)
            {
                MightyCallUtils.showNetworkError(getActivity(), error);
            }
        }

        /**
         * Builds the sectioned rows. Each activity goes to the first of name, email, number or
         * message that contains the filter ignoring case, and to names when none does. Sections
         * appear in the order messages, names, email, phone numbers, each followed by its rows or
         * an EmptyItem. Example: filter "lee" with one activity named Lee and another whose
         * message mentions lee puts the second under messages, the first section, and the first
         * under names.
         */
        private void convertData(List<ActivityM> sourceList, List<Item> destinationList)
        {
            destinationList.clear();

            List<Item> nameList = new ArrayList();
            List<Item> emailList = new ArrayList();
            List<Item> numberList = new ArrayList();
            List<Item> messageList = new ArrayList();

            Locale currentLocale = Locale.getDefault();

            for (ActivityM nextActivity : sourceList)
            {
                int state = nextActivity.getState();
                if (nextActivity.getRName().toLowerCase(currentLocale).contains(mFilter.toLowerCase()))
                {
                    nameList.add(new EntryItem(nextActivity));
                }
                else if (nextActivity.getREmail().toLowerCase(currentLocale).contains(mFilter.toLowerCase()))
                {
                    emailList.add(new EntryItem(nextActivity));
                }
                else if (nextActivity.getRNumber().toLowerCase(currentLocale).contains(mFilter.toLowerCase()))
                {
                    numberList.add(new EntryItem(nextActivity));
                }
                else if (nextActivity.getRMessage().toLowerCase(currentLocale).contains(mFilter.toLowerCase()))
                {
                    messageList.add(new EntryItem(nextActivity));
                }
                else
                {

                    nameList.add(new EntryItem(nextActivity));
                }
            }

            // Every section header is always added, so an empty search still shows four headers,
            // each followed by one EmptyItem.
            destinationList.add(new SectionItem(mContext.getString(R.string.search_messages_title)));
            if (messageList.size() > 0)
            {
                destinationList.addAll(messageList);
            }
            else
            {

                destinationList.add(new EmptyItem());

            }

            destinationList.add(new SectionItem(mContext.getString(R.string.search_names_title)));
            if (nameList.size() > 0)
            {
                destinationList.addAll(nameList);
            }
            else
            {

                destinationList.add(new EmptyItem());

            }
            destinationList.add(new SectionItem(mContext.getString(R.string.search_email_title)));
            if (emailList.size() > 0)
            {
                destinationList.addAll(emailList);
            }
            else
            {

                destinationList.add(new EmptyItem());

            }
            destinationList.add(new SectionItem(mContext.getString(R.string.search_phone_numbers_title)));
            if (numberList.size() > 0)
            {
                destinationList.addAll(numberList);
            }
            else
            {

                destinationList.add(new EmptyItem());

            }

        }

        @Override
        public android.view.View getExpandableView(android.view.View view)
        {
            return view.findViewById(R.id.expandable);
        }

        /**
         * Same rule as in the main adapter. Positions here include section and empty rows, and
         * those never expand.
         */
        @Override
        public boolean isExpandable(int position)
        {
            ActivitiesArrayAdapter adapter = (ActivitiesArrayAdapter) getWrappedAdapter();
            return position >= 0 && position < adapter.getList().size() &&
                    adapter.getItem(position).isItemEntry() &&
                    ((EntryItem) adapter.getItem(position)).mActivity.getState() != 3;
        }
    }
}
