package com.almenix.mightycall.gui;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import androidx.appcompat.widget.SearchView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.almenix.mightycall.MightyCallApplication;
import com.almenix.mightycall.R;
import com.almenix.mightycall.managers.MixpanelManager;
import com.almenix.mightycall.types.Filter;
import com.almenix.mightycall.util.MightyCallUtils;
import java.util.HashMap;
import java.util.Map;

public class CallHistoryFragment extends BaseFragment implements
        SwipeRefreshLayout.OnRefreshListener,
        SearchView.OnQueryTextListener,
        SearchView.OnCloseListener {
    // UI components
    private View header;
    private View callsChip, vmsChip, textsChip, callbackChip;
    private HorizontalScrollView headerScrollview;
    private MainActivity mainActivity;
    private Context context;
    private Filter mFilter;
    private ListView mListView;
    private SearchView mSearchView;
    private String mphoneToCall;
    private boolean isPhoneConfirmRequested;
    private String previousTab, currentTab;
    /**
     * Index of the selected chip: 0 calls, 1 voicemails, 2 texts, 3 callback, matching the
     * updateViewFilter arguments; -1 leaves every chip untouched when the view is built.
     */
    private int currentTAB = -1;
    // Pull to refresh View
    private SwipeRefreshLayout mSwipeRefreshLayout = null;

    /**
     * First visible row index at the last bottom-menu toggle, used as the reference for the next
     * scroll comparison.
     */
    private int currentLine = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.call_history, null);

        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.mainBlueColor);

        mListView = (ListView) rootView.findViewById(R.id.activities_list);

        header = inflater.inflate(R.layout.call_history_header, null);
        // The chip header is a list header, so it scrolls with the rows and counts in the scroll
        // positions.
        mListView.addHeaderView(header);

        callsChip = header.findViewById(R.id.calls_chip);
        vmsChip = header.findViewById(R.id.vms_chip);
        textsChip = header.findViewById(R.id.texts_chip);
        callbackChip = header.findViewById(R.id.callback_chip);
        headerScrollview = (HorizontalScrollView) header.findViewById(R.id.calls_header);

        mainActivity = (MainActivity) getActivity();
        if (mainActivity != null && mainActivity.getSupportActionBar()!= null){
            mainActivity.getSupportActionBar().setElevation(2);
        }

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // all items are visible, nothing to hide or show
                if (visibleItemCount == totalItemCount) {
                    return;

                }
                // The bottom menu only toggles once the first visible row has moved more than one
                // row from where it last toggled, so one-row jitter does nothing. For example,
                // with currentLine 0, reaching row 2 hides the menu and sets currentLine to 2;
                // scrolling back to row 0 shows it again.
                if ((firstVisibleItem - currentLine)>1) {
                    mainActivity.setBottomMenuVisible(false);
                    currentLine = firstVisibleItem;
                }
                if ((currentLine - firstVisibleItem)>1){
                    mainActivity.setBottomMenuVisible(true);
                    currentLine = firstVisibleItem;
                }

            }
        });

        // One map is shared by all four chip listeners. Category and Screen stay fixed, while each
        // click overwrites the two tab entries before recording.
        final Map<String, String> props = new HashMap<String, String>();
        props.put("Category", "UI");
        props.put("Screen", "History");

        callsChip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MightyCallUtils.hideKeyboard(getActivity());
                // An open search is collapsed before the filter changes, so the new tab is not
                // shown through the old query.
                if (!mSearchView.isIconified()) {
                    mSearchView.setIconified(true);
                    mSearchView.onActionViewCollapsed();
                }
                // The tab fields sent to Mixpanel are read after this call, not before it.
                updateViewFilter(0);
                // The first two chips scroll the header to its left edge and the last two to its
                // right edge, keeping the tapped chip in view.
                headerScrollview.fullScroll(View.FOCUS_LEFT);
                // Mixpanel tracking
                props.put("Current_tab", currentTab);
                props.put("Previous_tab",previousTab);
                MixpanelManager.getInstance().record("Change_tab",props);
            }
        });

        vmsChip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MightyCallUtils.hideKeyboard(getActivity());
                if (!mSearchView.isIconified()) {
                    mSearchView.onActionViewCollapsed();
                    mSearchView.setIconified(true);
                }
                updateViewFilter(1);
                headerScrollview.fullScroll(View.FOCUS_LEFT);
                // Mixpanel tracking
                props.put("Current_tab", currentTab);
                props.put("Previous_tab",previousTab);
                MixpanelManager.getInstance().record("Change_tab", props);
            }
        });

        textsChip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MightyCallUtils.hideKeyboard(getActivity());
                if (!mSearchView.isIconified()) {
                    mSearchView.onActionViewCollapsed();
                    mSearchView.setIconified(true);
                }
                updateViewFilter(2);
                headerScrollview.fullScroll(View.FOCUS_RIGHT);
                // Mixpanel tracking
                props.put("Current_tab", currentTab);
                props.put("Previous_tab",previousTab);
                MixpanelManager.getInstance().record("Change_tab",props);
            }
        });

        callbackChip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MightyCallUtils.hideKeyboard(getActivity());
                if (!mSearchView.isIconified()) {
                    mSearchView.onActionViewCollapsed();
                    mSearchView.setIconified(true);
                }
                updateViewFilter(3);
                headerScrollview.fullScroll(View.FOCUS_RIGHT);
                // Mixpanel tracking
                props.put("Current_tab", currentTab);
                props.put("Previous_tab", previousTab);
                MixpanelManager.getInstance().record("Change_tab",props);
            }
        });



        mFilter = new Filter(context);
        isPhoneConfirmRequested = false;

        if (currentTAB == 0) {
            updateChip(callsChip, true);
            updateChip(vmsChip, false);
            updateChip(textsChip, false);
            updateChip(callbackChip, false);
        } else if (currentTAB == 1) {
            updateChip(callsChip, false);
            updateChip(vmsChip, true);
            updateChip(textsChip, false);
            updateChip(callbackChip, false);
        } else if (currentTAB == 2) {
            updateChip(callsChip, false);
            updateChip(vmsChip, false);
            updateChip(textsChip, true);
            updateChip(callbackChip, false);
        } else if (currentTAB == 3) {
            updateChip(callsChip, false);
            updateChip(vmsChip, false);
            updateChip(textsChip, false);
            updateChip(callbackChip, true);
        }

        // An empty, non-selectable footer placed after the header; it is one extra row in
        // totalItemCount.
        mListView.addFooterView(new View(getActivity()), null, false);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("LIMIT_KEY");
        // The receiver is only registered while an activity is attached.
        if (getActivity() != null) {
            getActivity().registerReceiver(contactsUpdatedReceiver, intentFilter);
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isPhoneConfirmRequested) {
            // The flag is cleared first so later resumes cannot start the same call again.
            isPhoneConfirmRequested = false;

            boolean isPhoneExists = ((MightyCallApplication) getActivity().getApplication()).getUserPhoneNumber() != null
                    && ((MightyCallApplication) getActivity().getApplication()).getUserPhoneNumber().length() > 0;
            // In case a phone number already exists, initiate the call
            if (isPhoneExists) {
                // A call starts only when the user's own number is non-empty and the target has
                // more than 3 characters. If the user still has no number, the pending target is
                // kept, but the flag is already cleared.
                if (mphoneToCall != null && mphoneToCall.length() > 3) {
                    performCall(mphoneToCall);
                }
                mphoneToCall = null;
            }
        }
        // The list is refreshed on every resume, whether or not a call was started.
        refreshList();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A call starts only for request code 13 with a non-null "phone" extra. The result code is
        // not checked.
        if (requestCode == 13 && data != null) {
            String phone = data.getStringExtra("phone");
            if (phone != null) {
                performCall(phone);
            }
        }

    }



}
