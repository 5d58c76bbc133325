/*
 * Shows calls, voicemails, text messages and callbacks in one ListView, swapping among four
 * endless adapters as the header chips are tapped; the integer currentTAB (0 to 3) picks the
 * adapter that each refresh, search, click and menu action works on. Each endless adapter pages
 * rows from the HTTP API with the shared Filter and any search text, replacing its list on the
 * first page of a refresh and appending later pages. Row taps open a detail screen, long taps open
 * an action menu, and the options menu adds search, a filter dialog and bulk deletion of marked
 * voicemails or texts, whose IDs sit in two shared lists.
 */
package com.almenix.mightycall.gui;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.almenix.mightycall.MightyCallApplication;
import com.almenix.mightycall.R;
import com.almenix.mightycall.managers.MixpanelManager;
import com.almenix.mightycall.routing.Router;
import com.almenix.mightycall.types.Filter;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import androidx.core.view.MenuItemCompat;
import com.almenix.mightycall.MightyCallHttpApiV2;
import com.almenix.mightycall.gui.activity.SMSComposerActivity;
import com.almenix.mightycall.gui.contacts.ContactEditActivity;
import com.almenix.mightycall.models.Contact;
import com.almenix.mightycall.types.CallBackListData;
import com.almenix.mightycall.types.CallData;
import com.almenix.mightycall.types.CallListData;
import com.almenix.mightycall.types.CallbackHistory;
import com.almenix.mightycall.types.Participant;
import com.almenix.mightycall.types.SMSData;
import com.almenix.mightycall.types.SMSListData;
import com.almenix.mightycall.types.User;
import com.almenix.mightycall.types.VMData;
import com.almenix.mightycall.types.VMListData;
import com.almenix.mightycall.util.MightyCallUtils;
import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Setup runs in lifecycle order: onAttach builds the Filter, onCreateView builds the list, chip
 * header and swipe layout, and onActivityCreated creates the four adapters once and ends with
 * updateViewFilter(0), which moves currentTAB from -1 to 0 and starts the first calls load. With
 * setRetainInstance(true) the adapters and their loaded rows outlive a recreated activity while
 * the views are rebuilt. The three listener interfaces route a swipe to onRefresh and the
 * SearchView to onQueryTextSubmit and onClose.
 */
public class CallHistoryFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, SearchView.OnQueryTextListener, SearchView.OnCloseListener {
	private static final String TAG = "gui.CallHistoryFragment";
	private static final String CATEGORY = "UI";
	private static final String SCREEN = "History";

	/**
	 * These are the values currentTAB takes, but many methods compare currentTAB with the plain
	 * literals 0 to 3, so changing these constants alone would not move a tab; both forms have to
	 * change together.
	 */
	private static final int SELECTED_CALLS_TAB = 0;
	private static final int SELECTED_VMS_TAB = 1;
	private static final int SELECTED_TEXTS_TAB = 2;
	private static final int SELECTED_CALLBACK_TAB = 3;

	/**
	 * Set in onAttach and passed to every new Filter, which is built in onAttach, onCreateView,
	 * resetFilter, clearCache and the filter dialog's apply step.
	 */
	private Context context;

	/**
	 * Set from getActivity() in onCreateView; the scroll listener calls setBottomMenuVisible on
	 * it, and the SMS-lock crouton uses it as its host.
	 */
	private MainActivity mainActivity;

	/**
	 * Only ever read behind null checks; while it is null, the search reset and the marking code
	 * skip their action bar title updates.
	 */
	private ActionBar actionBar;

	/**
	 * All four are created together in onActivityCreated, and only while mCallsAdapter is still
	 * null. listRefreshed and several handlers use every one of them without null checks, so they
	 * must exist before the first response arrives.
	 */
	private CallsAdapter mCallsAdapter;
	private com.almenix.mightycall.gui.CallHistoryFragment.VMAdapter mVMsAdapter;
	private CallbacksAdapter mCallbacksAdapter;
	private com.almenix.mightycall.gui.CallHistoryFragment.SMSAdapter mSMSAdapter;
	/**
	 * Hold item IDs, not list positions, so a mark stays on the same voicemail or text when rows
	 * shift. A non-empty list puts the options menu into delete mode. They are cleared on each tab
	 * change, search and delete, and each wrapped adapter's setList drops IDs that are no longer
	 * loaded.
	 */
	protected ArrayList<String> mMarkedVMItems = new ArrayList<>();
	protected ArrayList<String> mMarkedSMSItems = new ArrayList<>();

	/**
	 * One Filter shared by all four adapters; every page request passes it, so a change affects
	 * whichever tab loads next. The filter dialog edits it in place, while onAttach, onCreateView,
	 * resetFilter and clearCache replace it with a fresh instance.
	 */
	private Filter mFilter;

	/**
	 * Stays -1 until the first updateViewFilter call. With -1, refreshList matches no case and
	 * onCreateView highlights no chip, and the tab-differs test in updateViewFilter always passes
	 * on that first call.
	 */
	private int currentTAB = -1;

	/**
	 * Stored by onCreateOptionsMenu and null until then, which is why the filter icon updates
	 * check it before use.
	 */
	private Menu mMenu;

	/**
	 * Shared by all tabs; setAdapter swaps in the active tab's adapter. The chip header added in
	 * onCreateView sits at list position 0, so list positions run one higher than adapter indexes.
	 */
	private ListView mListView;

	/**
	 * Taken from the search menu item; each adapter's refresh reads its query text, so any text
	 * left in the field keeps narrowing later reloads. The chip click handlers use it without a
	 * null check, so they rely on the menu having been created.
	 */
	private SearchView mSearchView;

	/**
	 * The swipe container, null until onCreateView. refreshList turns its spinner on, and
	 * listRefreshed or CallsAdapter.refreshed turns it off.
	 */
	private SwipeRefreshLayout mSwipeRefreshLayout = null;

	/**
	 * Registered in onCreateView for the "LIMIT_KEY" action. It fetches nothing; it only redraws
	 * each adapter that exists, so rows look up their display names again.
	 */
	BroadcastReceiver contactsUpdatedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (mVMsAdapter != null) {
				mVMsAdapter.notifyDataSetChanged();
			}
			if (mCallbacksAdapter != null) {
				mCallbacksAdapter.notifyDataSetChanged();
			}
			if (mCallsAdapter != null) {
				mCallsAdapter.notifyDataSetChanged();
			}
			if (mSMSAdapter != null) {
				mSMSAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Cached in onAttach and used for the user role, the blacklist manager, the contacts manager
	 * and the analytics tracker.
	 */
	private MightyCallApplication mApp;

	/**
	 * Runs before onCreateView, so the context, the first Filter and the application object are
	 * ready when views are built; getActivity() is already set once super.onAttach returns.
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
		mFilter = new Filter(context);
		mApp = (MightyCallApplication) getActivity().getApplication();
	}

	/**
	 * Found in the list header inflated in onCreateView. updateChip restyles them;
	 * headerScrollview is scrolled fully left after a calls or voicemail tap and fully right after
	 * a texts or callback tap.
	 */
	private View callsChip, vmsChip, textsChip, callbackChip, header;
	private HorizontalScrollView headerScrollview;

	/**
	 * Called by an adapter's refreshed() once the first page of a refresh arrives or fails. It
	 * stops the spinner, redraws all four adapters, which therefore must all exist, and calls the
	 * router's setMenuVisibility(true). The spinner is turned off a second time without the
	 * mListView check, so it stops even when the list view is null.
	 */
	private void listRefreshed() {
		if (mListView != null) {
			mSwipeRefreshLayout.setRefreshing(false);
		}
		mCallsAdapter.notifyDataSetChanged();
		mCallbacksAdapter.notifyDataSetChanged();
		mVMsAdapter.notifyDataSetChanged();
		mSMSAdapter.notifyDataSetChanged();
		mSwipeRefreshLayout.setRefreshing(false);
		Router.Companion.getInstance().setMenuVisibility(true);
	}

	/**
	 * Used by the filter dialog's negative button. It builds a fresh Filter, calls resetFilter on
	 * it, scrolls to the top, restores the plain filter icon and reloads the current tab through
	 * refreshList; mListView must already exist.
	 */
	public void resetFilter() {
		Log.d("Filter", "Reset Filter");
		mFilter = new Filter(context);
		mFilter.resetFilter();
		mListView.smoothScrollToPosition(0);
		if (mMenu != null && mMenu.findItem(R.id.call_history_filter) != null) {
			mMenu.findItem(R.id.call_history_filter).setIcon(ContextCompat.getDrawable(getActivity(), R.drawable.action_filter));
		}
		refreshList();
	}

	/**
	 * Empties every adapter and returns to the calls tab by setting currentTAB to 0 directly.
	 * Because updateViewFilter is bypassed, the chips keep their previous styling, currentTab
	 * keeps its analytics name and no request is sent; a later refresh loads the data again.
	 */
	public void clearCache() {
		mFilter = new Filter(context);
		currentTAB = 0;
		mListView.smoothScrollToPosition(0);
		getActivity().invalidateOptionsMenu();
		mMarkedVMItems.clear();
		mMarkedSMSItems.clear();
		mListView.setAdapter(mCallsAdapter);
		mCallsAdapter.clearCache();
		mCallbacksAdapter.clearCache();
		mSMSAdapter.clearCache();
		mVMsAdapter.clearCache();
	}

	/**
	 * Reloads only the active tab. Administrators first trigger a blacklist update. The empty-text
	 * view is hidden during the reload; each adapter's onResponse shows it again when the new list
	 * is empty.
	 */
	public void refreshList() {
		if (mApp.getUser().getRole().equalsIgnoreCase("administrator")) {
			mApp.blackListManager.processUpdate();
		}
		// new Handler() binds to the calling thread's looper, so the delayed runnables below run
		// on that thread, which is the main thread for every caller shown.
		Handler handler = new Handler();

		if(getActivity() != null) {
			TextView mEmptyTextView = (TextView) getActivity().findViewById(R.id.callhistory_empty_text);
			if (mEmptyTextView != null) {
				mEmptyTextView.setVisibility(View.GONE);
			}
		}

		// Each case redraws the current rows at once, then after 800 ms turns on the spinner and
		// sends the first-page request. With currentTAB at -1 no case matches and nothing is
		// loaded. The runnables read the adapter fields when they run, not when they are posted.
		switch (currentTAB) {
			case SELECTED_CALLS_TAB:
				mCallsAdapter.notifyDataSetChanged();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mSwipeRefreshLayout.setRefreshing(true);
						mCallsAdapter.refresh();
					}
				}, 800);


				break;
			case SELECTED_VMS_TAB:
				mVMsAdapter.notifyDataSetChanged();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mSwipeRefreshLayout.setRefreshing(true);
						mVMsAdapter.refresh();
					}
				}, 800);

				break;
			case SELECTED_TEXTS_TAB:
				mSMSAdapter.notifyDataSetChanged();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mSwipeRefreshLayout.setRefreshing(true);
						mSMSAdapter.refresh();
					}
				}, 800);

				break;
			case SELECTED_CALLBACK_TAB:
				mCallbacksAdapter.notifyDataSetChanged();

				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mSwipeRefreshLayout.setRefreshing(true);
						mCallbacksAdapter.refresh();
					}
				}, 800);

			// The callback case has no break and runs on into default, which only breaks, so
			// nothing extra happens.
			default:
				break;
		}
	}

	/**
	 * Leaves marking mode for the current tab: the voicemail and texts tabs drop their marks, the
	 * other tabs only redraw. Invalidating the options menu lets it be rebuilt from the marked
	 * lists. Nothing happens while the fragment is detached.
	 */
	public void closeEditMode() {
		if (getActivity() != null) {
			getActivity().invalidateOptionsMenu();
			switch (currentTAB) {
				case SELECTED_CALLS_TAB:
					//calls
					mCallsAdapter.notifyDataSetChanged();
					break;
				case SELECTED_VMS_TAB:
					//vms
					mMarkedVMItems.clear();
					mVMsAdapter.notifyDataSetChanged();
					break;
				case SELECTED_TEXTS_TAB:
					mMarkedSMSItems.clear();
					mSMSAdapter.notifyDataSetChanged();
					//texts
					break;
				case SELECTED_CALLBACK_TAB:
					mCallbacksAdapter.notifyDataSetChanged();
					break;
				default:
					break;

			}
		}
	}

	/**
	 * Switches the list to tab 0 to 3 and then updates the filter icon. The switching part runs
	 * only when the tab actually changes, so tapping the active chip sends no request; the icon
	 * update runs every time.
	 */
	private void updateViewFilter(int tab) {
		Tracker tracker = mApp.getTracker();

		if (currentTAB != tab) {
			currentTAB = tab;
			if (mMarkedVMItems.size() > 0 || mMarkedSMSItems.size() > 0) {
				//there were items marked and now it is being unloaded
				getActivity().invalidateOptionsMenu();
			}

			// Every branch follows the same order: scroll to the top, drop all marks, attach the
			// tab's adapter, send its first-page request at once (refreshList waits 800 ms
			// instead), log a Google Analytics event, show the spinner, highlight one chip and
			// record tab names for analytics.
			if (tab == SELECTED_CALLS_TAB) {
				mListView.smoothScrollToPosition(0);
				mMarkedVMItems.clear();
				mMarkedSMSItems.clear();
				mListView.setAdapter(mCallsAdapter);
				mCallsAdapter.refresh();
				tracker.send(new HitBuilders.EventBuilder().setCategory("ui_action").setAction("history_control_pressed").setLabel("calls_button").build());
				mSwipeRefreshLayout.setRefreshing(true);

				updateChip(callsChip, true);
				updateChip(vmsChip, false);
				updateChip(textsChip, false);
				updateChip(callbackChip, false);

				// previousTab and currentTab are analytics names only; the chip click handlers
				// read them right after this method returns to fill the Change_tab event.
				previousTab = currentTab;
				currentTab = "Calls";
			} else if (tab == SELECTED_VMS_TAB) {
				mListView.smoothScrollToPosition(0);
				mMarkedVMItems.clear();
				mMarkedSMSItems.clear();
				mListView.setAdapter(mVMsAdapter);
				mVMsAdapter.refresh();
				tracker.send(new HitBuilders.EventBuilder().setCategory("ui_action").setAction("history_control_pressed").setLabel("vms_button").build());
				mSwipeRefreshLayout.setRefreshing(true);

				updateChip(callsChip, false);
				updateChip(vmsChip, true);
				updateChip(textsChip, false);
				updateChip(callbackChip, false);

				previousTab = currentTab;
				currentTab = "Voicemails";
				MixpanelManager.getInstance().record("Page_View", "UI", "History", "Current_Tab", currentTab);
			} else if (tab == SELECTED_TEXTS_TAB) {
				mListView.smoothScrollToPosition(0);
				mMarkedVMItems.clear();
				mMarkedSMSItems.clear();
				mListView.setAdapter(mSMSAdapter);
				mSMSAdapter.refresh();
				tracker.send(new HitBuilders.EventBuilder().setCategory("ui_action").setAction("history_control_pressed").setLabel("messages_button").build());
				mSwipeRefreshLayout.setRefreshing(true);

				updateChip(callsChip, false);
				updateChip(vmsChip, false);
				updateChip(textsChip, true);
				updateChip(callbackChip, false);

				previousTab = currentTab;
				currentTab = "Texts";
				MixpanelManager.getInstance().record("Page_View", "UI", "History", "Current_Tab", currentTab);
			} else if (tab == SELECTED_CALLBACK_TAB) {
				mListView.smoothScrollToPosition(0);
				mMarkedVMItems.clear();
				mMarkedSMSItems.clear();
				mListView.setAdapter(mCallbacksAdapter);
				mCallbacksAdapter.refresh();
				tracker.send(new HitBuilders.EventBuilder().setCategory("ui_action").setAction("history_control_pressed").setLabel("callback_button").build());
				mSwipeRefreshLayout.setRefreshing(true);

				updateChip(callsChip, false);
				updateChip(vmsChip, false);
				updateChip(textsChip, false);
				updateChip(callbackChip, true);

				previousTab = currentTab;
				currentTab = "Callbacks";
				MixpanelManager.getInstance().record("Page_View", "UI", "History", "Current_Tab", currentTab);
			}
		}
		// The icon is plain only when type and period are both 0 and, on the calls tab, all five
		// status flags are true. Example: type 0 and period 0 with Missed unchecked shows the
		// filtered icon on tab 0 but the plain one on tab 1, where statuses are not checked.
		if (mMenu != null && mMenu.findItem(R.id.call_history_filter) != null) {
			if (mFilter.getFilterByType() == 0 && mFilter.getFilterByPeriod() == 0 && (currentTAB != 0 || ((mFilter.isFilterCanceledStatus() && mFilter.isFilterConnectedStatus() && mFilter.isFilterDroppedStatus() && mFilter.isFilterMissedStatus() && mFilter.isFilterVoiceMailStatus())))) {
				mMenu.findItem(R.id.call_history_filter).setIcon(ContextCompat.getDrawable(getActivity(), R.drawable.action_filter));
			} else {
				mMenu.findItem(R.id.call_history_filter).setIcon(ContextCompat.getDrawable(getActivity(), R.drawable.action_filtered));
			}
		}
	}

	/**
	 * Selected chips get the selected text colour and background, others the normal ones;
	 * requestLayout makes the chip measure again after its background changes.
	 */
	private void updateChip(View chip, boolean isSelected) {
		TextView chipName = (TextView) chip.findViewById(R.id.chip_name);
		if (isSelected) {
			chipName.setTextColor(ContextCompat.getColor(getActivity(), R.color.chipTextColorSelected));
		} else {
			chipName.setTextColor(ContextCompat.getColor(getActivity(), R.color.chipTextColorNormal));
		}

		chip.setBackground(isSelected
				? getResources().getDrawable(R.drawable.chip_history_selected)
				: getResources().getDrawable(R.drawable.chip_history_normal));
		chip.requestLayout();
	}

	/**
	 * Analytics values. result, time and type are set by the filter dialog; cardType, callRecord
	 * and dateTimeCall are overwritten by each row adapter's getView as rows are drawn, so at any
	 * moment they describe the most recently drawn row.
	 */
	private String result;
	private String callRecord;
	private String dateTimeCall;
	private String time;
	private String type;
	private String mphoneToCall;
	private String cardType;
	private String currentTab;
	private String previousTab;
	/**
	 * Reset to false in onCreateView and checked in onResume, where true allows a deferred call to
	 * mphoneToCall.
	 */
	private boolean isPhoneConfirmRequested;

	/**
	 * The last search text applied, "" when none. performSearch compares new text against it,
	 * ignoring case, so repeating the same query sends nothing.
	 */
	private String mQueryString = "";

	/**
	 * Index of the first visible row when the bottom menu was last shown or hidden; the scroll
	 * listener measures movement from it.
	 */
	private int currentLine = 0;

	/**
	 * Returns the analytics tab name set by updateViewFilter ("Calls", "Voicemails", "Texts" or
	 * "Callbacks"), or null before its first tab switch.
	 */
	public String getCurrentTab() {return currentTab;}


	/**
	 * Unregisters the receiver registered in onCreateView. The catch covers the
	 * IllegalArgumentException that the platform throws when the receiver is not registered.
	 */
	@Override
	public void onDestroyView() {
		if (this.getActivity() != null) {
			try {
				this.getActivity().unregisterReceiver(contactsUpdatedReceiver);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
		super.onDestroyView();
	}

	/**
	 * Tries the same unregistering again; once onDestroyView has removed the receiver this call
	 * throws IllegalArgumentException, which is caught and printed.
	 */
	@Override
	public void onDestroy() {

		if (this.getActivity() != null) {
			try {
				this.getActivity().unregisterReceiver(contactsUpdatedReceiver);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}

		super.onDestroy();
	}

	/**
	 * Handles the server answer to an add-to-blacklist request sent from the long-press menu; code
	 * 200 shows a success toast.
	 */
	private Response.Listener<com.almenix.mightycall.types.Result> blockResponseListener = new Response.Listener<com.almenix.mightycall.types.Result>(){
		@Override
		public void onResponse(com.almenix.mightycall.types.Result response){
			Log.d(TAG, "blockResponse - " + response.getResult());
			// Any other code shows nothing and only asks the blacklist manager to process an
			// update.
			if (response.getResult() == 200) {
				String msg = String.format(getString(R.string.block_success_message));
				Toast.makeText(CallHistoryFragment.this.getActivity(), msg, Toast.LENGTH_LONG).show();
			} else {
				((MightyCallApplication) CallHistoryFragment.this.getActivity().getApplication()).blackListManager.processUpdate();
			}
		}
	};

	/**
	 * Same handling for an unblock request: code 200 shows the unblock toast, any other code only
	 * triggers a blacklist update.
	 */
	private Response.Listener<com.almenix.mightycall.types.Result> unblockResponseListener = new Response.Listener<com.almenix.mightycall.types.Result>() {
		@Override
		public void onResponse(com.almenix.mightycall.types.Result response) {
			Log.d(TAG, "unblockResponse - " + response.getResult());
			if (response.getResult() == 200) {
				String msg = String.format(getString(R.string.unblock_success_message));
				Toast.makeText(CallHistoryFragment.this.getActivity(), msg, Toast.LENGTH_LONG).show();
			} else {
				((MightyCallApplication) CallHistoryFragment.this.getActivity().getApplication()).blackListManager.processUpdate();
			}
		}
	};

	/**
	 * Shows an error dialog for a failed block request and then triggers a blacklist update in
	 * every case.
	 */
	private Response.ErrorListener blockErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			Log.d(TAG, "blockErrorResponse - " + error.getLocalizedMessage());
			String message = "";
			// errors without a server response (e.g. no connection) carry no networkResponse
			if (error.networkResponse != null && error.networkResponse.statusCode == 400) {
				// Only a 400 response has its body read. The body must be a JSON object; a parse
				// failure falls back to the generic block-failure text.
				try {
					// new String(byte[]) decodes the body with the platform default charset.
					JSONObject jObj = new JSONObject(new String(error.networkResponse.data));
					if (jObj.has("Message")) {
						// The exact VIP text selects the VIP message; any other "Message" value
						// selects the blacklist-overflow message. A JSON body without "Message"
						// leaves message as the empty string set above.
						message = jObj.getString("Message").equals("Can't add VIP number into Callflow's  blacklist") ? getString(R.string.block_fail_vip_message) : getString(R.string.block_fail_overflowing_blacklist_message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					message = getString(R.string.block_fail_message);
				}
			} else {
				message = getString(R.string.block_fail_message);
			}

			// The dialog's only button has a null listener, so it just closes the dialog.
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

			builder.setMessage(message);
			builder.setPositiveButton(R.string.block_got_it, null);
			builder.show();

			((MightyCallApplication) CallHistoryFragment.this.getActivity().getApplication()).blackListManager.processUpdate();
		}
	};

	/**
	 * Every unblock failure shows the same generic message, whatever the status code, then
	 * triggers a blacklist update.
	 */
	private Response.ErrorListener unblockErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			Log.d(TAG, "blockErrorResponse - " + error.getMessage());
			String message = getString(R.string.unblock_fail_message);

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

			builder.setMessage(message);
			builder.setPositiveButton(R.string.block_got_it, null);
			builder.show();

			((MightyCallApplication) CallHistoryFragment.this.getActivity().getApplication()).blackListManager.processUpdate();
		}
	};

	/**
	 * Accepts anything Double.parseDouble can parse, which includes a leading sign, a decimal
	 * point, exponents and surrounding whitespace. Examples: "911" and "+15551234567" are numeric;
	 * "555 1234" is not, because of the inner space. A null argument is not caught here and throws
	 * NullPointerException.
	 */
	private static boolean isNumeric(String str) {
		try {
			Double.parseDouble(str);
		}
		catch(NumberFormatException nfe) {
			return false;
		}
		return true;
	}

    /**
     * Builds the views for a fresh or retained fragment; adapters are attached later in
     * onActivityCreated. Chip clicks, the scroll listener and the receiver are all wired here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so this call does not apply the root's layout params from the
        // XML.
        View rootView = inflater.inflate(R.layout.call_history, null);

        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh);
        // The fragment itself handles swipes through onRefresh.
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.mainBlueColor);

        mListView = (ListView) rootView.findViewById(R.id.activities_list);

        // The chip row is a list header rather than a fixed view, so it scrolls with the rows and
        // takes list position 0.
        header = inflater.inflate(R.layout.call_history_header, null);
        mListView.addHeaderView(header);

        callsChip = header.findViewById(R.id.calls_chip);
        vmsChip = header.findViewById(R.id.vms_chip);
        textsChip = header.findViewById(R.id.texts_chip);
        callbackChip = header.findViewById(R.id.callback_chip);
        headerScrollview = (HorizontalScrollView) header.findViewById(R.id.calls_header);

        // Cast without a type check: the host activity must be a MainActivity.
        mainActivity = (MainActivity) getActivity();
        if (mainActivity != null && mainActivity.getSupportActionBar()!= null){
            mainActivity.getSupportActionBar().setElevation(2);
        }

        // Hides the bottom menu when the list moves down by more than one row and shows it when it
        // moves up by more than one row.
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
                // Worked example: with currentLine 0, scrolling so row 3 is first gives 3 - 0 = 3
                // > 1, so the menu hides and currentLine becomes 3; scrolling back to row 1 gives
                // 3 - 1 = 2 > 1, so it shows again. A one-row move changes nothing.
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

        // One map shared by all four chip handlers and reused on every tap; each tap overwrites
        // Current_tab and Previous_tab before recording Change_tab.
        final Map<String, String> props = new HashMap<String, String>();
        props.put("Category", "UI");
        props.put("Screen", "History");

        // Each chip handler hides the keyboard, collapses an open search view, switches tabs and
        // logs the change. The tab names put into props are read after updateViewFilter has
        // updated them.
        callsChip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MightyCallUtils.hideKeyboard(getActivity());
                // The search field's text is read by every adapter refresh, so it is collapsed
                // before the new tab loads. mSearchView must have been set by onCreateOptionsMenu.
                if (!mSearchView.isIconified()) {
                    mSearchView.setIconified(true);
                    mSearchView.onActionViewCollapsed();
                }
                updateViewFilter(0);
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



        // Replaces the Filter made in onAttach, so filter settings do not survive a rebuilt view
        // even though the fragment instance is retained.
        mFilter = new Filter(context);
        // Cleared with every new view, so a deferred call is only made if something sets this flag
        // after the view exists.
        isPhoneConfirmRequested = false;

        // Restores the chip highlight from the retained currentTAB; on first creation currentTAB
        // is -1 and no chip is highlighted until updateViewFilter runs.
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

        // An empty View added as a footer with no data and isSelectable false, so it cannot be
        // clicked.
        mListView.addFooterView(new View(getActivity()), null, false);

        // Listens for the "LIMIT_KEY" broadcast; the receiver only redraws rows.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("LIMIT_KEY");
        if (getActivity() != null) {
            getActivity().registerReceiver(contactsUpdatedReceiver, intentFilter);
        }

        return rootView;
    }

    /**
     * Reloads the current tab on every resume, including returns from the detail, composer and
     * contact screens. On first display updateViewFilter(0) has already sent one calls request,
     * and this adds a second one after refreshList's 800 ms delay.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isPhoneConfirmRequested) {
            isPhoneConfirmRequested = false;

            // isPhoneExists requires a non-null, non-empty user phone number from the application.
            boolean isPhoneExists = ((MightyCallApplication) getActivity().getApplication()).getUserPhoneNumber() != null
                    && ((MightyCallApplication) getActivity().getApplication()).getUserPhoneNumber().length() > 0;
            // In case a phone number already exists, initiate the call
            if (isPhoneExists) {
                // Saved numbers of three characters or fewer are not called; mphoneToCall is
                // cleared only in this branch, when a user phone number exists.
                if (mphoneToCall != null && mphoneToCall.length() > 3) {
                    performCall(mphoneToCall);
                }
                mphoneToCall = null;
            }
        }
        refreshList();
    }

    /**
     * Only request code 13 with a non-null "phone" extra places a call; any other result,
     * including one from the detail screen started with code 90, is ignored here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 13 && data != null) {
            String phone = data.getStringExtra("phone");
            if (phone != null) {
                performCall(phone);
            }
        }

    }

	/**
	 * Creates the adapters once and attaches the click handlers, then ends with
	 * updateViewFilter(0) so the calls tab is selected and loaded.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		// Keeps this fragment instance across activity recreation, so the adapters and mark lists
		// survive and the else branch below is taken on later calls.
		setRetainInstance(true);
		setHasOptionsMenu(true);

		// The adapters are built with the activity as context; the wrapped row adapters keep it
		// for inflating rows.
		if (mCallsAdapter == null) {
			mCallsAdapter = new CallsAdapter(getActivity());

			mVMsAdapter = new VMAdapter(getActivity());

			mSMSAdapter = new SMSAdapter(getActivity());

            mCallbacksAdapter = new CallbacksAdapter(getActivity());

            mListView.setAdapter(mCallsAdapter);

            // currentTAB is still -1 here, so this call only hides the empty text and, for
            // administrators, updates the blacklist; loading starts in updateViewFilter(0) at the
            // end.
            refreshList();

		} else {
			// A retained instance reattaches the calls adapter with its rows; updateViewFilter(0)
			// below then switches tabs and reloads only if currentTAB is not already 0.
			mListView.setAdapter(mCallsAdapter);
		}
		
		// Opens the detail screen for the tapped row of the current tab, passing the item as a
		// Parcelable plus a type string that names which extra holds it.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> listView, View convertView,
					int position, long id) {
				Log.d("gui.CallHistoryFragment", "click position:" + position);
				
				CallData call;
				SMSData sms;
				VMData vm;
                CallbackHistory callback;
				
				Bundle bundle = new Bundle();
				
				MainActivity act = (MainActivity) getActivity();
				Intent intent = new Intent(act, CallHistoryItemActivity.class); 
				
				// The chip header is at position 0, so a row at list position n is item n - 1 in
				// the adapter.
				if (position > 0) {
					position--;
				}

                /* Analytic params */
                Map<String,String> mixpanelParams = new HashMap<String, String>();
                mixpanelParams.put("Category", "UI");
                mixpanelParams.put("Screen", "History");
                mixpanelParams.put("Current_Tab", currentTab);
                mixpanelParams.put("Card_Type", cardType);
                mixpanelParams.put("Date_Time_Call", dateTimeCall);

				// Each tab uses its own Parcelable key and type string; the calls and callbacks
				// tabs also send Call_Record with the Tap_Card event.
				if (currentTAB == 0) {
					call = (CallData) mCallsAdapter.getItem(position);
					bundle.putParcelable("CallHistoryItemActivity.CALL_HISTORY_CALL", call);
	    			
	    			intent.putExtra("CallHistoryItemActivity.CALL_HISTORY_ITEM_TYPE", 
	    					"CallHistoryItemActivity.CALL_HISTORY_ITEM_TYPE_CALL");

                    /* Analytic params */
                    mixpanelParams.put("Call_Record", callRecord);
                    MixpanelManager.getInstance().record("Tap_Card", mixpanelParams);
				}
	    		else if (currentTAB == 2) {
	    			sms = (SMSData) mSMSAdapter.getItem(position);
	    			bundle.putParcelable("CallHistoryItemActivity.CALL_HISTORY_SMS", sms);
	    			
	    			intent.putExtra("CallHistoryItemActivity.CALL_HISTORY_ITEM_TYPE", 
	    					"CallHistoryItemActivity.CALL_HISTORY_ITEM_TYPE_SMS");

                    /* Analytic params */
                    MixpanelManager.getInstance().record("Tap_Card", mixpanelParams);
	    		}
	    		else if (currentTAB == 1) {
	    			vm = (VMData) mVMsAdapter.getItem(position);
	    			bundle.putParcelable("CallHistoryItemActivity.CALL_HISTORY_VM", vm);
	    			
	    			intent.putExtra("CallHistoryItemActivity.CALL_HISTORY_ITEM_TYPE", 
	    					"CallHistoryItemActivity.CALL_HISTORY_ITEM_TYPE_VM");

                    /* Analytic params */
                    MixpanelManager.getInstance().record("Tap_Card", mixpanelParams);
	    		} else if (currentTAB == 3) {
                    callback = (CallbackHistory) mCallbacksAdapter.getItem(position);
                    bundle.putParcelable("CallHistoryItemActivity.CALL_HISTORY_CALLBACK", callback);

                    intent.putExtra("CallHistoryItemActivity.CALL_HISTORY_ITEM_TYPE",
                            "CallHistoryItemActivity.CALL_HISTORY_ITEM_TYPE_CALLBACK");

                    /* Analytic params */
                    mixpanelParams.put("Call_Record", callRecord);
                    MixpanelManager.getInstance().record("Tap_Card", mixpanelParams);
                }

				
				// setFlags replaces any flags already on the intent with
				// FLAG_ACTIVITY_PREVIOUS_IS_TOP.
				intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
				intent.putExtras(bundle);
				// The screen slides in from the left; when the user comes back, onResume reloads
				// the tab.
				startActivityForResult(intent, 90);
				
				act.overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
			}
		});
		
		// Builds an action list for the pressed row and shows it in a dialog. It returns true on
		// every path, which consumes the long press so no item click follows.
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> adApterView, View convertView,
					int position, long id) {
				// The header row at position 0 is ignored; other positions shift by one, and
				// this index is reused later by the dialog as finalPosition.
				if (position == 0) {
					return true;
				}
				int mIndex = position - 1;
                // The calls row at mIndex is read on every tab, before the tab check; only the
                // calls branch and the block rule use it.
                CallData call = (CallData) mCallsAdapter.getItem(mIndex);
				SMSData sms;
				VMData vm;
                CallbackHistory callback;
				String number = null;

                /* Analytic params */
                Map<String,String> mixpanelParams = new HashMap<String, String>();
                mixpanelParams.put("Category", "UI");
                mixpanelParams.put("Screen", "History");
                mixpanelParams.put("Current_Tab", currentTab);
                mixpanelParams.put("Card_Type", cardType);
                mixpanelParams.put("Date_Time_Call", dateTimeCall);
				
				// The number for a call is chosen in order: a widget call (action number
				// containing "@widget;address=rtmfp") gets an empty number, a call with an action
				// GUID gets that user's extension, then a non-empty action number is used as is.
				// If none applies, an incoming call uses the caller and any other direction uses
				// connectingto.
				if (currentTAB == 0) {
					if (call == null) {
						return true;
					}

					if (call.getActionNumber() != null && call.getActionNumber().indexOf("@widget;address=rtmfp") > 0) {
						number = "";
					} else if (call.getActionGuid() != null && call.getActionGuid().length() > 0) {
						MightyCallApplication app = (MightyCallApplication)getActivity().getApplication();
						User user = null;
						if (app.getUsers() != null) {
							// A GUID with no matching user, or no user list, leaves number null,
							// so the direction fallback below is used.
							user = app.getUsers().findUserByGuid(call.getActionGuid());
						}
						if (user != null) {
							number = user.getExtention();
						}

						
					} else if (call.getActionNumber() != null && call.getActionNumber().length() > 0) {
						number = call.getActionNumber();
					}

					if (number == null) {
						if ("incoming".equalsIgnoreCase(call.getDirection())) {
							number = call.getCaller();
						} else {
							number = call.getConnectingto();
						}
					}

                    /* Analytic params */
                    mixpanelParams.put("Call_Record", callRecord);
                    MixpanelManager.getInstance().record("LongTap_Card", mixpanelParams);
				} else if (currentTAB == 2) {
					// Texts use the other party: the caller phone for incoming messages and the
					// called phone otherwise.
					sms = (SMSData) mSMSAdapter.getItem(mIndex);

					if (sms != null) {
						if ("incoming".equalsIgnoreCase(sms.getDirection())) {
							number = sms.getCallerPhone();
						} else {
							number = sms.getCalledPhone();
						}

                        /* Analytic params */
                        MixpanelManager.getInstance().record("LongTap_Card", mixpanelParams);
					}

				} else if (currentTAB == 1){
					// A voicemail with an action GUID resolves to the matching user's extension,
					// or stays null if none matches; otherwise the caller number is used.
					vm = (VMData) mVMsAdapter.getItem(mIndex);
					if (vm != null) {
						if (vm.getActionGuid() != null && vm.getActionGuid().length() > 0) {
							MightyCallApplication app = (MightyCallApplication)getActivity().getApplication();
							User user = null;
							if (app.getUsers() != null) {
								user = app.getUsers().findUserByGuid(vm.getActionGuid());
							}
							if (user != null) {
								number = user.getExtention();
							}
							
						} else {
							number = vm.getCaller();
						}

                        /* Analytic params */
                        MixpanelManager.getInstance().record("LongTap_Card", mixpanelParams);
					}

                } else if(currentTAB == 3) {
                    callback = (CallbackHistory) mCallbacksAdapter.getItem(mIndex);
                    if (callback != null) {
                        // Callbacks always use the client number.
                        number = callback.getClientNumber();

                        /* Analytic params */
                        mixpanelParams.put("Call_Record", callRecord);
                        MixpanelManager.getInstance().record("LongTap_Card", mixpanelParams);
                    }
                }


                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
                List<String> items = new ArrayList<String>();

                MightyCallApplication app = (MightyCallApplication)getActivity().getApplication();
                // getUser_2() supplies the SMS lock, role and SMS numbers checked in this menu and
                // in its click handler.
                final User curentUser = app.getUser_2();


                // Call and text are offered only for a number of 2 or 3 characters, or one shorter
                // than its formatted form. Text also needs more than 3 characters and an unlocked
                // SMS feature.
                if (number != null && (number.length() == 2 || number.length() == 3 || number.length() < MightyCallUtils.formatPhoneNumber(MightyCallUtils.stripPhoneNumber(number)).length())) {

                    items.add(getString(R.string.activities_call));
                    if (number.length() > 3 && !curentUser.isSMSLocked()) {
                        items.add(getString(R.string.action_send_sms));
                    }
				} else {
					// On the calls tab a number that fails this test ends the handler with no
					// dialog; other tabs go on to the delete and contact items.
					if (currentTAB == 0) {
						return true;
					}
				}

                // Delete is offered only on the voicemail and texts tabs.
                if (currentTAB != 0 && currentTAB != 3) {
                    items.add(getString(R.string.activity_details_delete));
                }


                List<Contact> contacts = new ArrayList<Contact>();
                MightyCallUtils.NameEntry contactInfo = null;

                boolean showBlackListOptions = false;

                // Contact and blacklist items need a number, a role other than "user" and a number
                // other than "Anonymous". Blacklist items start enabled for incoming calls on tab
                // 0 and for every voicemail, never on texts or callbacks.
                if (number != null && !curentUser.getRole().equalsIgnoreCase("user") && !number.equalsIgnoreCase("Anonymous")) {

                    if (currentTAB == 0) {
                        if (call != null && call.getDirection().equalsIgnoreCase("incoming")){
                            showBlackListOptions = true;
                        }
                    } else if (currentTAB == 1){
                        showBlackListOptions = true;
                    }

                    contacts = mApp.contactsManager.searchContactsByNumber(number);
                    contactInfo = MightyCallUtils.getContactDisplayNameByNumber(getActivity(), number);

                    // With no app contact for the number, the native contact lookup decides
                    // between Open contact and Add contact. A matching app contact gives Open
                    // contact and turns the blacklist items off.
                    if (contacts == null || contacts.size() <= 0) {
                        if (contactInfo != null && contactInfo.getContactID() != null) {
                            items.add(getString(R.string.open_contact));
                        } else {
                            items.add(getString(R.string.menu_add_contact));
                        }
                    } else {
                        items.add(getString(R.string.open_contact));
                        showBlackListOptions = false;
                    }
                }

                if (showBlackListOptions){

                    // The current block state picks the one item: Unblock when the number is
                    // already blocked, Block otherwise.
                    if (mApp.blackListManager.isBlocked(number)) {
                        items.add(getString(R.string.unblock_number_title));
                    } else {
                        items.add(getString(R.string.block_number_title));
                    }
                }

                // Final copies let the dialog's click handler, which runs later, see the values
                // chosen here.
                final String resPhone = number;
                // The cast requires contacts to be an ArrayList; the default list is one, and a
                // list returned by searchContactsByNumber must be one too.
                final ArrayList<Contact> finalContacts = (ArrayList) contacts;
                final MightyCallUtils.NameEntry finalNameEntry = contactInfo;


                // Items keep the order built above, and the click handler maps a choice back by
                // its text, not its index.
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.select_dialog_item);
                for (int i = 0; i < items.size(); i++) {
                    adapter.add(items.get(i));
                }

                // The adapter index from mIndex; the delete and text actions use it to read the
                // same row again.
                final int finalPosition = mIndex;
                final Tracker tracker = ((MightyCallApplication) getActivity().getApplication()).getTracker();


                builder.setTitle(R.string.activities_select_action)
                                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                /* Analytic params */
                                Map<String,String> mixpanelParams = new HashMap<String, String>();
                                mixpanelParams.put("Category", "UI");
                                mixpanelParams.put("Screen", "History");
                                mixpanelParams.put("Current_Tab", currentTab);
                                mixpanelParams.put("Card_Type", cardType);
                                mixpanelParams.put("Date_Time_Call", dateTimeCall);

                                // Actions are matched against localized strings with
                                // equalsIgnoreCase in a fixed order, so if two labels compared
                                // equal the first matching branch would always run.
                                String action = adapter.getItem(which);
                                boolean doAction = false;
                                boolean lengthOk = true;

                                if (action.equalsIgnoreCase(getString(R.string.activities_call))) {

                                    tracker.send(new HitBuilders.EventBuilder()
                                            .setCategory("ui_action")
                                            .setAction("history_control_pressed")
                                            .setLabel("call")
                                            .build());


                                    /* Analytic params */
                                    if (currentTab.equals("Calls") || currentTab.equals("Callbacks")) {
                                        mixpanelParams.put("Call_Record", callRecord);
                                    }

                                    mixpanelParams.put("Action", "Call");
                                    MixpanelManager.getInstance().record("LongTap_Card_Action", mixpanelParams);

                                    // The stripped form is what gets measured and dialled below.
                                    String numberN = MightyCallUtils.stripPhoneNumber(String.valueOf(resPhone));
                                    if (numberN != null) {

                                        // Two characters, or three numeric ones, are called at
                                        // once. Other numbers need 9 to 16 characters after
                                        // stripping: 8 shows the too-short message and 17 the
                                        // too-long one, and either blocks the call.
                                        if (numberN.length() == 2 || (numberN.length() == 3 && isNumeric(numberN))) {
                                            doAction = true;
                                        } else {
                                            if (numberN.length() < 9) {
                                                MightyCallUtils.showCrouton(getActivity(), getString(R.string.forgot_phone_short_message));
                                                lengthOk = false;
                                            }
                                            if (numberN.length() > 16) {
                                                MightyCallUtils.showCrouton(getActivity(), getString(R.string.forgot_phone_long_message));
                                                lengthOk = false;
                                            }
                                            // The numeric test looks at resPhone as given, not the
                                            // stripped number; a failing test shows the
                                            // incorrect-number message and skips the call whatever
                                            // the length.
                                            if (numberN.length() != 0 && !isNumeric(resPhone)) {
                                                MightyCallUtils.showCrouton(getActivity(), getString(R.string.forgot_phone_incorrect_message));
                                            } else {
                                                doAction = lengthOk;
                                            }
                                        }

                                        if (doAction) {
                                            performCall(numberN);
                                        }
                                    }
                                } else if (action.equalsIgnoreCase(getString(R.string.action_send_sms))) {

                                    // Without SMS numbers on the user a dialog explains the
                                    // problem and no composer opens.
                                    if (curentUser.getSmsNumbers() == null || curentUser.getSmsNumbers().size() == 0) {


                                        MightyCallUtils.showDialog(getActivity(),
                                                getString(R.string.sms_no_business_numbers_error_title),
                                                getString(R.string.sms_no_business_numbers_error));

                                    } else {

                                        tracker.send(new HitBuilders.EventBuilder()
                                                .setCategory("ui_action")
                                                .setAction("history_control_pressed")
                                                .setLabel("send_message")
                                                .build());

                                        /* Analytic params */
                                        if (currentTab.equals("Calls") || currentTab.equals("Callbacks")) {
                                            mixpanelParams.put("Call_Record", callRecord);
                                        }

                                        mixpanelParams.put("Action", "Text");
                                        MixpanelManager.getInstance().record("LongTap_Card_Action", mixpanelParams);

                                        Bundle bundle = new Bundle();
                                        bundle.putString("SMSComposerActivity.SMS_TO_NUMBER", resPhone);

                                        // On the texts tab the sender is the business side of the
                                        // same message: the called phone for incoming messages,
                                        // the caller phone for outgoing ones.
                                        if (currentTAB == 2) {
                                            SMSData sms;
                                            sms = (SMSData) mSMSAdapter.getItem(finalPosition);
                                            bundle.putString("SMSComposerActivity.SMS_FROM_NUMBER", ("incoming".equalsIgnoreCase(sms.getDirection()) ? sms.getCalledPhone() : sms.getCallerPhone()));
                                        }

                                        MainActivity act = (MainActivity) getActivity();
                                        Intent intent = new Intent(act, SMSComposerActivity.class);

                                        intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
                                        intent.putExtras(bundle);
                                        startActivity(intent);

                                        act.overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                                    }
                                } else if (action.equalsIgnoreCase(
                                        getString(R.string.activity_details_delete))) {


                                    // The texts tab deletes through the SMS adapter; every other
                                    // tab uses the voicemail adapter, and since Delete is only
                                    // offered on tabs 1 and 2 that means voicemails.
                                    if (currentTAB == 2) {
                                        deleteItem(mSMSAdapter, finalPosition);

                                        tracker.send(new HitBuilders.EventBuilder()
                                                .setCategory("ui_action")
                                                .setAction("history_control_pressed")
                                                .setLabel("delete_sms")
                                                .build());
                                    } else {
                                        deleteItem(mVMsAdapter, finalPosition);
                                        tracker.send(new HitBuilders.EventBuilder()
                                                .setCategory("ui_action")
                                                .setAction("history_control_pressed")
                                                .setLabel("delete_vm")
                                                .build());
                                    }

                                    /* Analytic params */
                                    if (currentTab.equals("Calls") || currentTab.equals("Callbacks")) {
                                        mixpanelParams.put("Call_Record", callRecord);
                                    }

                                    mixpanelParams.put("Action", "Delete");
                                    MixpanelManager.getInstance().record("LongTap_Card_Action", mixpanelParams);
                                } else if (action.equalsIgnoreCase(getString(R.string.block_number_title))) {

                                    // Google Analytics labels differ for the voicemail tab and the
                                    // other tabs; the confirm label is sent only when the user
                                    // accepts.
                                    String block_event_label = "";
                                    String block_event_title_confirm = "";

                                    if (currentTAB == 1) {
                                        block_event_label = "andriod_addtoblacklist_from_vm";
                                        block_event_title_confirm = "android_addtoblacklist_from_vm_confirm";
                                    } else {
                                        block_event_label = "android_addtoblacklist_from_callhistory";
                                        block_event_title_confirm = "android_addtoblacklist_from_callhistory_confirm";
                                    }

                                    final String finalActionConfirm = block_event_title_confirm;

                                    tracker.send(new HitBuilders.EventBuilder()
                                            .setCategory("ui_action")
                                            .setAction(block_event_label)
                                            .setLabel("")
                                            .build());


                                    /* Analytic params */
                                    if (currentTab.equals("Calls") || currentTab.equals("Callbacks")) {
                                        mixpanelParams.put("Call_Record", callRecord);
                                    }

                                    mixpanelParams.put("Action", "Block");
                                    MixpanelManager.getInstance().record("LongTap_Card_Action", mixpanelParams);

                                    // The number is inserted into the confirm message with
                                    // String.format.
                                    android.app.AlertDialog.Builder adb = new android.app.AlertDialog.Builder(getActivity());
                                    adb.setMessage(String.format(getString(R.string.block_confirm_message), resPhone));
                                    adb.setTitle(R.string.block_alert_title);
                                    // Cancel only dismisses the base fragment's progress dialog;
                                    // no request is sent.
                                    adb.setNegativeButton(R.string.activity_details_cancel, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dismissProgressDialog();
                                        }
                                    });
                                    adb.setPositiveButton(R.string.activities_yes, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {

                                            tracker.send(new HitBuilders.EventBuilder()
                                                    .setCategory("ui_action")
                                                    .setAction(finalActionConfirm)
                                                    .setLabel("")
                                                    .build());

                                            // Sends the block request; the listeners declared
                                            // above show the result and trigger a blacklist update
                                            // on failure.
                                            mApp.blackListManager.addToBlackList(resPhone, blockResponseListener, blockErrorListener);

                                        }
                                    });
                                    adb.show();
                                } else if (action.equalsIgnoreCase(getString(R.string.unblock_number_title))) {
                                    // Unlike the block path, the Mixpanel Unblock action is
                                    // recorded before the user confirms.
                                    String numberUnBlock = String.format(getString(R.string.unblock_confirm_message), (resPhone));

                                    android.app.AlertDialog.Builder adb = new android.app.AlertDialog.Builder(getActivity());
                                    adb.setMessage(numberUnBlock);
                                    adb.setTitle(R.string.unblock_alert_title);

                                    /* Analytic params */
                                    if (currentTab.equals("Calls") || currentTab.equals("Callbacks")) {
                                        mixpanelParams.put("Call_Record", callRecord);
                                    }

                                    mixpanelParams.put("Action", "Unblock");
                                    MixpanelManager.getInstance().record("LongTap_Card_Action", mixpanelParams);

                                    adb.setNegativeButton(R.string.activity_details_cancel, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dismissProgressDialog();
                                        }
                                    });
                                    adb.setPositiveButton(R.string.activities_yes, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Sends the unblock request with the unblock
                                            // listeners; Cancel only dismisses the progress
                                            // dialog.
                                            mApp.blackListManager.removeFromBlackList(resPhone, unblockResponseListener, unblockErrorListener);
                                        }
                                    });
                                    adb.show();
                                } else if (action.equalsIgnoreCase(getString(R.string.open_contact))) {

                                    /* Analytic params */
                                    mixpanelParams.put("Action", "Open_Contact");
                                    MixpanelManager.getInstance().record("LongTap_Card_Action", mixpanelParams);

                                    // One app contact opens directly, several open a chooser, and
                                    // with none the native contact is opened by its ID.
                                    if (finalContacts != null && finalContacts.size() == 1) {
                                        MightyCallUtils.openContact(getActivity(), finalContacts.get(0));
                                    } else if (finalContacts != null && finalContacts.size() > 1) {
                                        MightyCallUtils.showChoiceContactAlert(getActivity(), finalContacts);
                                    } else if (finalNameEntry != null && finalNameEntry.getContactID() != null) {
                                        MightyCallUtils.openNativeContact(getActivity(), finalNameEntry.getContactID());
                                    }
                                } else if (action.equalsIgnoreCase(getString(R.string.menu_add_contact))) {

                                    /* Analytic params */
                                    mixpanelParams.put("Action", "Add_Contact");
                                    MixpanelManager.getInstance().record("LongTap_Card_Action", mixpanelParams);

                                    // createContact checks the contact limit before opening the
                                    // editor.
                                    createContact(resPhone);
                                }
                            }
                        });
                        builder.create().show();
				
				return true;
			}
			
		});
        // Moves currentTAB from -1 to 0, which attaches the calls adapter, sends its first request
        // and highlights the calls chip.
        updateViewFilter(0);
	}

    /**
     * Opens the contact editor prefilled with the number, unless the contacts manager reports its
     * limit reached, in which case a limit dialog is shown and Popup_Limit is recorded.
     */
    private void createContact(String phoneNumber) {
        if (((MightyCallApplication) getActivity().getApplication()).contactsManager.isLimitReached()) {
            MightyCallUtils.showDialog(getContext(), null, getString(R.string.limits_error),
                    getString(R.string.block_got_it), null,
                    null, false);

            MixpanelManager.getInstance().record("Popup_Limit", "UI", "History");
        } else {
            Intent i = new Intent(getActivity(), ContactEditActivity.class);
            i.putExtra("phone", phoneNumber);
            startActivity(i);
        }
    }

    /**
     * Confirms and deletes voicemails or texts. A position of 0 or more deletes that one row of
     * the wrapped list; -1 deletes every marked ID. Only an argument equal to mVMsAdapter takes
     * the voicemail path; any other adapter takes the texts path.
     */
    private void deleteItem(Object adpter, final int position) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());

        if (adpter.equals(mVMsAdapter))
            builder.setMessage(getString(R.string.history_vms_delete_warning));
        else
            builder.setMessage(getString(R.string.history_sms_delete_warning));
        // "No" drops every mark on both tabs, rebuilds the menu and redraws, so a cancelled bulk
        // delete also leaves marking mode.
        builder.setNegativeButton(getString(R.string.activities_no),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        mMarkedVMItems.clear();
                        mMarkedSMSItems.clear();
                        getActivity().invalidateOptionsMenu();
                        mVMsAdapter.notifyDataSetChanged();
                        mSMSAdapter.notifyDataSetChanged();
                        dialog.dismiss();
                    }
                });
        builder.setPositiveButton(getString(R.string.activities_yes),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        VMArrayAdapter vmArrayAdapter;
                        ArrayList<String> ids;
                        SMSArrayAdapter smsArrayAdapter;

                        if (adpter.equals(mVMsAdapter)) {
                            // Positions refer to the wrapped list, so the item is read from the
                            // VMArrayAdapter rather than the endless adapter around it.
                            vmArrayAdapter = (VMArrayAdapter) mVMsAdapter.getWrappedAdapter();

                            ids = new ArrayList<>();
                            // Example: position 4 sends just that voicemail's ID; -1 copies all
                            // marked voicemail IDs into ids.
                            if (position >= 0) {
                                ids.add(vmArrayAdapter.getItem(position).getId());
                            } else {
                                for (String id1 : mMarkedVMItems) {
                                    ids.add(id1);
                                }
                            }


                            // The progress dialog stays until the request answers; both the
                            // success and error callbacks dismiss it, redraw and reload the tab.
                            showProgressDialog(getString(R.string.call_histoty_deleting), false);

                            // Success shows a crouton; failure shows the network error through the
                            // utility helper. Either way refreshList reloads after its 800 ms
                            // delay.
                            MightyCallHttpApiV2.getInstance().deleteVMs(ids,
                                    response -> {
                                        dismissProgressDialog();
                                        MightyCallUtils
                                                .showCrouton(
                                                        getActivity(),
                                                        getString(R.string.call_histoty_record_delete_success));
                                        mVMsAdapter.notifyDataSetChanged();
                                        refreshList();
                                    }, new Response.ErrorListener() {

                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            dismissProgressDialog();
                                            MightyCallUtils.showNetworkError(getActivity(),
                                                    error);
                                            mVMsAdapter.notifyDataSetChanged();
                                            refreshList();
                                        }
                                    });
                        } else {
                            // Same steps for texts, using the SMS wrapped list and the marked SMS
                            // IDs.
                            smsArrayAdapter = (SMSArrayAdapter) mSMSAdapter.getWrappedAdapter();

                            ids = new ArrayList<>();
                            if (position >= 0) {
                                ids.add(smsArrayAdapter.getItem(position).getId());
                            } else {
                                for (String id1 : mMarkedSMSItems) {
                                    ids.add(id1);
                                }
                            }
                            showProgressDialog(getString(R.string.call_histoty_deleting), false);
                            MightyCallHttpApiV2.getInstance().deleteSMSs(ids,
                                    response -> {
                                        dismissProgressDialog();
                                        MightyCallUtils
                                                .showCrouton(
                                                        getActivity(),
                                                        getString(R.string.call_histoty_record_delete_success));
                                        mVMsAdapter.notifyDataSetChanged();
                                        refreshList();
                                    }, new Response.ErrorListener() {

                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            dismissProgressDialog();
                                            MightyCallUtils.showNetworkError(getActivity(),
                                                    error);
                                            mVMsAdapter.notifyDataSetChanged();
                                            refreshList();
                                        }
                                    });
                        }

                        // Marks are cleared right after the request is sent, not on its answer;
                        // ids was already filled, so clearing does not change what is sent.
                        showProgressDialog("", false);
                        mMarkedVMItems.clear();
                        mMarkedSMSItems.clear();
                        ((MainActivity) getActivity()).invalidateOptionsMenu();
                        dialog.dismiss();
                    }
                });
        android.app.AlertDialog alertDialog = builder.create();
        alertDialog.show();

        // getButton returns null until the dialog is shown, so the colours are applied after
        // show().
        Button btn = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (btn != null)
            btn.setTextColor(getResources().getColor(R.color.mainBlueColor));

        btn = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (btn != null)
            btn.setTextColor(getResources().getColor(R.color.mainBlueColor));

    }

    /**
     * Runs again on every menu invalidation; stores the menu, wires search, and sets the filter
     * icon and delete-mode visibility from the current state.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        mMenu = menu;
        inflater.inflate(R.menu.call_history_menu, menu);

        MenuItem item = menu.findItem(R.id.call_history_search);
        // Collapsing the search action view clears the search through performSearch(null) and
        // records Search_Back.
        MenuItemCompat.setOnActionExpandListener(item,
                new MenuItemCompat.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) {
                        performSearch(null);
                        MixpanelManager.getInstance().record("Search_Back", "UI", "History", "Current_Tab", currentTab);
                        return true; // Return true to collapse action view
                    }

                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) {
                        return true; // Return true to expand action view
                    }
                });
        // Stays null if the menu item has no action view; the query listener is then not set and
        // the adapters' null checks skip the query.
        mSearchView = (SearchView) item.getActionView();

        if (mSearchView != null) {
            // The search text field is found by the framework's "android:id/search_src_text"
            // identifier.
            AutoCompleteTextView searchTextView = (AutoCompleteTextView) mSearchView
                    .findViewById(mSearchView.getContext().getResources()
                            .getIdentifier("android:id/search_src_text", null, null));
            try {
                // Reset the search field's cursor drawable resource through reflection
                Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
                mCursorDrawableRes.setAccessible(true);
                mCursorDrawableRes.set(searchTextView, 0);
            } catch (Exception e) {
                // the field may be missing on this platform version; keep the default cursor
            }
            mSearchView.setOnQueryTextListener(this);
        }

        // Show the "filtered" icon when any filter differs from the defaults
        if (mMenu != null && mMenu.findItem(R.id.call_history_filter) != null) {
            // && binds tighter than ||, so the five status flags form one operand: the plain icon
            // needs type 0, period 0 and either a tab other than 0 or all five flags set.
            if (mFilter.getFilterByType() == 0 && mFilter.getFilterByPeriod() == 0 && (currentTAB != 0
                    || mFilter.isFilterCanceledStatus() && mFilter.isFilterConnectedStatus()
                    && mFilter.isFilterDroppedStatus() && mFilter.isFilterMissedStatus()
                    && mFilter.isFilterVoiceMailStatus())) {
                mMenu.findItem(R.id.call_history_filter)
                        .setIcon(ContextCompat.getDrawable(getActivity(), R.drawable.action_filter));
            } else {
                mMenu.findItem(R.id.call_history_filter)
                        .setIcon(ContextCompat.getDrawable(getActivity(), R.drawable.action_filtered));
            }
        }

        // Any mark hides filter and search and shows the archive (bulk delete) item; with no marks
        // the reverse.
        if (mMarkedVMItems.size() <= 0 && mMarkedSMSItems.size() <= 0) {
            mMenu.findItem(R.id.call_history_filter).setVisible(true);
            mMenu.findItem(R.id.call_history_search).setVisible(true);
            mMenu.findItem(R.id.call_history_archive).setVisible(false);
        } else {
            mMenu.findItem(R.id.call_history_filter).setVisible(false);
            mMenu.findItem(R.id.call_history_search).setVisible(false);
            mMenu.findItem(R.id.call_history_archive).setVisible(true);
        }
    }

	/**
	 * Handles the compose-text action, the search event, bulk delete and the filter dialog. It
	 * returns true for every item, and when the fragment is detached it does nothing else.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        if(getActivity()!=null) {
            MightyCallApplication ctrl = (MightyCallApplication) getActivity().getApplication();
            Tracker trakcer = ctrl.getTracker();
            if (item.getItemId() == R.id.dashboard_menu_button_action_text) {


                // When SMS is locked only a crouton appears.
                if (MightyCallApplication.getInstance().getUser().isSMSLocked()) {
                    MightyCallUtils.showCrouton(mainActivity, getString(R.string.locked_option_title));
                } else {
                    //creates delay for animation
                    item.setEnabled(false);
                    // The item stays disabled until the delayed call runs, so taps during the 200
                    // ms are ignored; isOneNumber is true whenever the user has at least one SMS
                    // number.
                    new Handler().postDelayed(() -> {
                        boolean isOneNumber = MightyCallApplication.getInstance().getUser().getSmsNumbers() != null && MightyCallApplication.getInstance().getUser().getSmsNumbers().size() > 0;
                        Router.Companion.getInstance().createSMS(null, null, isOneNumber);
                        item.setEnabled(true);
                    }, 200);

                }


                return true;
            }

            // Only records a Mixpanel event; nothing else in this method handles the search item.
            if (item.getItemId() == R.id.call_history_search) {
                MixpanelManager.getInstance().record( "Search", "UI", "History", "Current_tab", currentTab);
            }
            // Bulk delete of marked items with position -1. Tab 3 sends nothing but still logs
            // group_delete.
            if (item.getItemId() == R.id.call_history_archive) {
                if (currentTAB == 0) {
                    deleteItem(mCallsAdapter, -1);
                } else if (currentTAB == 1) {
                    deleteItem(mVMsAdapter, -1);
                } else if (currentTAB == 2) {
                    deleteItem(mSMSAdapter, -1);
                }
                trakcer.send(new HitBuilders.EventBuilder()
                        .setCategory("ui_action")
                        .setAction("history_control_pressed")
                        .setLabel("group_delete")
                        .build());
            } else if (item.getItemId() == R.id.call_history_filter) {
                trakcer.send(new HitBuilders.EventBuilder()
                        .setCategory("ui_action")
                        .setAction("history_control_pressed")
                        .setLabel("filter")
                        .build());

                MixpanelManager.getInstance().record( "Filter", "UI", "History", "Current_Tab", currentTab);

                // opens dialog for change filter settings
                android.app.AlertDialog.Builder adb = new android.app.AlertDialog.Builder(getActivity());
                adb.setTitle(getString(R.string.call_history_filter));
                final View dialogView = getActivity().getLayoutInflater().inflate(R.layout.call_history_filter_dialog, null);

                // Rows are hidden per tab: calls hide Unread; callbacks hide all four type rows,
                // Cancelled and Voicemail, and relabel Missed and Dropped for team member and
                // client; voicemails and texts hide the status rows, texts also hide Unread and
                // voicemails hide Incoming and Outgoing.
                if (currentTAB == 0) {
                    dialogView.findViewById(R.id.layout_unread).setVisibility(View.GONE);
                } else if (currentTAB == 3) {
                    dialogView.findViewById(R.id.layout_cancelled).setVisibility(View.GONE);
                    dialogView.findViewById(R.id.textView30).setVisibility(View.GONE);
                    dialogView.findViewById(R.id.frameLayout30).setVisibility(View.GONE);
                    dialogView.findViewById(R.id.layout_all).setVisibility(View.GONE);
                    dialogView.findViewById(R.id.layout_voicemail).setVisibility(View.GONE);
                    ((TextView)dialogView.findViewById(R.id.layout_missed_text)).setText(R.string.call_history_filter_missed_by_used);
                    ((TextView)dialogView.findViewById(R.id.layout_dropped_text)).setText(R.string.call_history_filter_missed_by_client);
                    dialogView.findViewById(R.id.layout_unread).setVisibility(View.GONE);
                    dialogView.findViewById(R.id.layout_incoming).setVisibility(View.GONE);
                    dialogView.findViewById(R.id.layout_outgoing).setVisibility(View.GONE);
                } else {
                    dialogView.findViewById(R.id.layout_cancelled).setVisibility(View.GONE);
                    dialogView.findViewById(R.id.layout_connected).setVisibility(View.GONE);
                    dialogView.findViewById(R.id.layout_missed).setVisibility(View.GONE);
                    dialogView.findViewById(R.id.layout_dropped).setVisibility(View.GONE);
                    dialogView.findViewById(R.id.layout_voicemail).setVisibility(View.GONE);
                    dialogView.findViewById(R.id.textView31).setVisibility(View.GONE);
                    dialogView.findViewById(R.id.frameLayout31).setVisibility(View.GONE);
                    if (currentTAB == 2) {
                        dialogView.findViewById(R.id.layout_unread).setVisibility(View.GONE);
                    }
                    if (currentTAB == 1) {
                        dialogView.findViewById(R.id.layout_incoming).setVisibility(View.GONE);
                        dialogView.findViewById(R.id.layout_outgoing).setVisibility(View.GONE);
                    }
                }

                // Makes the four type buttons act as one group: a newly checked button detaches
                // the listener from all four, unchecks them, reattaches it and checks itself
                // again, so the unchecking does not call back into this listener.
                CompoundButton.OnCheckedChangeListener onCheckedTypeFilterChangeListener = new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            ((RadioButton) dialogView.findViewById(R.id.checkBox_type_outgoing)).setOnCheckedChangeListener(null);
                            ((RadioButton) dialogView.findViewById(R.id.checkBox_type_unread)).setOnCheckedChangeListener(null);
                            ((RadioButton) dialogView.findViewById(R.id.checkBox_type_all)).setOnCheckedChangeListener(null);
                            ((RadioButton) dialogView.findViewById(R.id.checkBox_type_incoming)).setOnCheckedChangeListener(null);
                            ((RadioButton) dialogView.findViewById(R.id.checkBox_type_outgoing)).setChecked(false);
                            ((RadioButton) dialogView.findViewById(R.id.checkBox_type_unread)).setChecked(false);
                            ((RadioButton) dialogView.findViewById(R.id.checkBox_type_all)).setChecked(false);
                            ((RadioButton) dialogView.findViewById(R.id.checkBox_type_incoming)).setChecked(false);

                            ((RadioButton) dialogView.findViewById(R.id.checkBox_type_outgoing)).setOnCheckedChangeListener(this);
                            ((RadioButton) dialogView.findViewById(R.id.checkBox_type_unread)).setOnCheckedChangeListener(this);
                            ((RadioButton) dialogView.findViewById(R.id.checkBox_type_all)).setOnCheckedChangeListener(this);
                            ((RadioButton) dialogView.findViewById(R.id.checkBox_type_incoming)).setOnCheckedChangeListener(this);

                            buttonView.setChecked(true);
                        } else {
                            // An uncheck that reaches this listener checks the button again, so
                            // one type always stays selected.
                            buttonView.setChecked(true);
                        }
                        // On the calls tab the status rows follow the direction: all five are
                        // shown, then Outgoing hides Missed, Dropped and Voicemail and Incoming
                        // hides Cancelled; the apply step forces the hidden flags false.
                        if (currentTAB == 0) {
                            dialogView.findViewById(R.id.layout_cancelled).setVisibility(View.VISIBLE);
                            dialogView.findViewById(R.id.layout_connected).setVisibility(View.VISIBLE);
                            dialogView.findViewById(R.id.layout_missed).setVisibility(View.VISIBLE);
                            dialogView.findViewById(R.id.layout_dropped).setVisibility(View.VISIBLE);
                            dialogView.findViewById(R.id.layout_voicemail).setVisibility(View.VISIBLE);

                            RadioButton outgoingRadioButton = dialogView.findViewById(R.id.checkBox_type_outgoing);
                            RadioButton incomingRadioButton = dialogView.findViewById(R.id.checkBox_type_incoming);
                            if (outgoingRadioButton.isChecked()) {
                                dialogView.findViewById(R.id.layout_missed).setVisibility(View.GONE);
                                dialogView.findViewById(R.id.layout_dropped).setVisibility(View.GONE);
                                dialogView.findViewById(R.id.layout_voicemail).setVisibility(View.GONE);
                            }
                            if (incomingRadioButton.isChecked()) {
                                dialogView.findViewById(R.id.layout_cancelled).setVisibility(View.GONE);
                            }
                        }

                        RadioButton allRadioButton = dialogView.findViewById(R.id.checkBox_type_all);
                        RadioButton outgoingRadioButton = dialogView.findViewById(R.id.checkBox_type_outgoing);
                        RadioButton incomingRadioButton = dialogView.findViewById(R.id.checkBox_type_incoming);
                        RadioButton unread = dialogView.findViewById(R.id.checkBox_type_unread);
                        // Sets the analytics type string; only one button is checked, so one
                        // assignment wins.
                        if (allRadioButton.isChecked()){
                            type = "All";
                        }if (outgoingRadioButton.isChecked()){
                            type = "Outgoing";
                        }if (incomingRadioButton.isChecked()){
                            type = "Incoming";
                        }if (unread.isChecked()){
                            type = "Unread";
                        }
                    }
                };


                // Same single-choice handling for the five preset periods. It also unchecks the
                // custom period button, whose own listener stays attached, and hides the start and
                // end date rows.
                CompoundButton.OnCheckedChangeListener onCheckedTimeFilterChangeListener = new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            ((RadioButton) dialogView.findViewById(R.id.checkBox_period_all)).setOnCheckedChangeListener(null);
                            ((RadioButton) dialogView.findViewById(R.id.checkBox_period_last_seven)).setOnCheckedChangeListener(null);
                            ((RadioButton) dialogView.findViewById(R.id.checkBox_period_last_thirty)).setOnCheckedChangeListener(null);
                            ((RadioButton) dialogView.findViewById(R.id.checkBox_period_this_week)).setOnCheckedChangeListener(null);
                            ((RadioButton) dialogView.findViewById(R.id.checkBox_period_this_month)).setOnCheckedChangeListener(null);

                            ((RadioButton) dialogView.findViewById(R.id.checkBox_period_all)).setChecked(false);
                            ((RadioButton) dialogView.findViewById(R.id.checkBox_period_last_seven)).setChecked(false);
                            ((RadioButton) dialogView.findViewById(R.id.checkBox_period_last_thirty)).setChecked(false);
                            ((RadioButton) dialogView.findViewById(R.id.checkBox_period_this_week)).setChecked(false);
                            ((RadioButton) dialogView.findViewById(R.id.checkBox_period_this_month)).setChecked(false);

                            buttonView.setChecked(true);

                            ((RadioButton) dialogView.findViewById(R.id.checkBox_period_period)).setChecked(false);
                            ((RadioButton) dialogView.findViewById(R.id.checkBox_period_all)).setOnCheckedChangeListener(this);
                            ((RadioButton) dialogView.findViewById(R.id.checkBox_period_last_seven)).setOnCheckedChangeListener(this);
                            ((RadioButton) dialogView.findViewById(R.id.checkBox_period_last_thirty)).setOnCheckedChangeListener(this);
                            ((RadioButton) dialogView.findViewById(R.id.checkBox_period_this_week)).setOnCheckedChangeListener(this);
                            ((RadioButton) dialogView.findViewById(R.id.checkBox_period_this_month)).setOnCheckedChangeListener(this);


                            dialogView.findViewById(R.id.start_period_time).setVisibility(View.GONE);
                            dialogView.findViewById(R.id.end_period_time).setVisibility(View.GONE);
                        } else {
                            // Re-checks the button if it gets unchecked while its listener is
                            // attached.
                            buttonView.setChecked(true);
                        }

                        RadioButton allRadioButton = dialogView.findViewById(R.id.checkBox_period_all);
                        RadioButton lastSeven = dialogView.findViewById(R.id.checkBox_period_last_seven);
                        RadioButton lastThirty = dialogView.findViewById(R.id.checkBox_period_last_thirty);
                        RadioButton periodWeek = dialogView.findViewById(R.id.checkBox_period_this_week);
                        RadioButton monthWeek = dialogView.findViewById(R.id.checkBox_period_this_month);
                        RadioButton period = dialogView.findViewById(R.id.checkBox_period_period);
                        // Sets the analytics time string from whichever period button is checked.
                        if (allRadioButton.isChecked()){
                            time = "AllTime";
                        }if (lastSeven.isChecked()){
                            time = "Last7Days";
                        }if (lastThirty.isChecked()){
                            time = "Last30Days";
                        }if (periodWeek.isChecked()){
                            time = "ThisWeek";
                        }if (monthWeek.isChecked()){
                            time = "ThisMonth";
                        }if (period.isChecked()){
                            time = "Period";
                        }

                    }
                };


                ((RadioButton) dialogView.findViewById(R.id.checkBox_period_all)).setOnCheckedChangeListener(onCheckedTimeFilterChangeListener);
                ((RadioButton) dialogView.findViewById(R.id.checkBox_period_last_seven)).setOnCheckedChangeListener(onCheckedTimeFilterChangeListener);
                ((RadioButton) dialogView.findViewById(R.id.checkBox_period_last_thirty)).setOnCheckedChangeListener(onCheckedTimeFilterChangeListener);
                ((RadioButton) dialogView.findViewById(R.id.checkBox_period_this_week)).setOnCheckedChangeListener(onCheckedTimeFilterChangeListener);
                ((RadioButton) dialogView.findViewById(R.id.checkBox_period_this_month)).setOnCheckedChangeListener(onCheckedTimeFilterChangeListener);
                ((RadioButton) dialogView.findViewById(R.id.checkBox_type_incoming)).setOnCheckedChangeListener(onCheckedTypeFilterChangeListener);
                ((RadioButton) dialogView.findViewById(R.id.checkBox_type_outgoing)).setOnCheckedChangeListener(onCheckedTypeFilterChangeListener);
                ((RadioButton) dialogView.findViewById(R.id.checkBox_type_all)).setOnCheckedChangeListener(onCheckedTypeFilterChangeListener);
                ((RadioButton) dialogView.findViewById(R.id.checkBox_type_unread)).setOnCheckedChangeListener(onCheckedTypeFilterChangeListener);

                // Formats with the default locale; each caller then capitalizes only the first
                // letter and lowercases the rest, giving a month name with a leading capital.
                final SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd, yyyy");
                // Drives the custom period button. If no period button at all is checked it checks
                // the sender again. Once checked, it unchecks the five presets with their
                // listeners detached, shows the stored start and end dates and their rows, and
                // scrolls down; once unchecked, it hides the date rows.
                CompoundButton.OnCheckedChangeListener customPeriodCheckedListener = new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        boolean allButton = ((RadioButton)dialogView.findViewById(R.id.checkBox_period_all)).isChecked();
                        boolean lastSevenButton = ((RadioButton)dialogView.findViewById(R.id.checkBox_period_last_seven)).isChecked();
                        boolean lastThirtyButton  = ((RadioButton)dialogView.findViewById(R.id.checkBox_period_last_thirty)).isChecked();
                        boolean thisWeekButton = ((RadioButton)dialogView.findViewById(R.id.checkBox_period_this_week)).isChecked();
                        boolean thisMonthButton = ((RadioButton)dialogView.findViewById(R.id.checkBox_period_this_month)).isChecked();
                        boolean isPeriodButtonSelected = ((RadioButton)dialogView.findViewById(R.id.checkBox_period_period)).isChecked();

                        if (!(isPeriodButtonSelected || lastThirtyButton
                                || lastSevenButton || allButton
                                || thisWeekButton || thisMonthButton ))
                            buttonView.setChecked(true);
                        else
                            if (isChecked) {
                                ((RadioButton) dialogView.findViewById(R.id.checkBox_period_all)).setOnCheckedChangeListener(null);
                                ((RadioButton) dialogView.findViewById(R.id.checkBox_period_last_seven)).setOnCheckedChangeListener(null);
                                ((RadioButton) dialogView.findViewById(R.id.checkBox_period_last_thirty)).setOnCheckedChangeListener(null);
                                ((RadioButton) dialogView.findViewById(R.id.checkBox_period_this_week)).setOnCheckedChangeListener(null);
                                ((RadioButton) dialogView.findViewById(R.id.checkBox_period_this_month)).setOnCheckedChangeListener(null);
                                ((RadioButton) dialogView.findViewById(R.id.checkBox_period_period)).setOnCheckedChangeListener(null);

                                ((RadioButton) dialogView.findViewById(R.id.checkBox_period_all)).setChecked(false);
                                ((RadioButton) dialogView.findViewById(R.id.checkBox_period_last_seven)).setChecked(false);
                                ((RadioButton) dialogView.findViewById(R.id.checkBox_period_last_thirty)).setChecked(false);
                                ((RadioButton) dialogView.findViewById(R.id.checkBox_period_this_week)).setChecked(false);
                                ((RadioButton) dialogView.findViewById(R.id.checkBox_period_this_month)).setChecked(false);

                                ((RadioButton) dialogView.findViewById(R.id.checkBox_period_period)).setOnCheckedChangeListener(this);
                                ((RadioButton) dialogView.findViewById(R.id.checkBox_period_all)).setOnCheckedChangeListener(onCheckedTimeFilterChangeListener);
                                ((RadioButton) dialogView.findViewById(R.id.checkBox_period_last_seven)).setOnCheckedChangeListener(onCheckedTimeFilterChangeListener);
                                ((RadioButton) dialogView.findViewById(R.id.checkBox_period_last_thirty)).setOnCheckedChangeListener(onCheckedTimeFilterChangeListener);
                                ((RadioButton) dialogView.findViewById(R.id.checkBox_period_this_week)).setOnCheckedChangeListener(onCheckedTimeFilterChangeListener);
                                ((RadioButton) dialogView.findViewById(R.id.checkBox_period_this_month)).setOnCheckedChangeListener(onCheckedTimeFilterChangeListener);

                                // The labels come from mFilter, so they show the stored range
                                // until a picker changes it.
                                String dateString = sdf.format(mFilter.getStartDate());
                                String capitalizedDateString = dateString.substring(0, 1).toUpperCase() + dateString.substring(1).toLowerCase();
                                ((TextView) dialogView.findViewById(R.id.start_period_textview)).setText(capitalizedDateString);

                                String dateStringEnd = sdf.format(mFilter.getEndDate());
                                String capitalizedDateStringEnd = dateStringEnd.substring(0, 1).toUpperCase() + dateStringEnd.substring(1).toLowerCase();
                                ((TextView) dialogView.findViewById(R.id.end_period_textview)).setText(capitalizedDateStringEnd);

                                dialogView.findViewById(R.id.start_period_time).setVisibility(View.VISIBLE);
                                dialogView.findViewById(R.id.end_period_time).setVisibility(View.VISIBLE);

                                // Scrolls to the bottom after 300 ms, once the date rows have been
                                // made visible.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        ScrollView scrollView = ((ScrollView)dialogView.findViewById(R.id.filter_scrollView));
                                        scrollView.scrollTo(0, scrollView.getBottom());
                                    }
                                }, 300);
                            } else {
                                dialogView.findViewById(R.id.start_period_time).setVisibility(View.GONE);
                                dialogView.findViewById(R.id.end_period_time).setVisibility(View.GONE);
                            }

                    }
                };
                // Tapping the end date opens a date picker seeded with the stored end date.
                dialogView.findViewById(R.id.end_period_time).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        final Calendar calendar = Calendar.getInstance();

                        // Year, month and day are read before the time zone is changed below, so
                        // the picker starts from the device's default-zone reading of the date.
                        calendar.setTime(mFilter.getEndDate());
                        int year = calendar.get(Calendar.YEAR);
                        int monthOfYear = calendar.get(Calendar.MONTH);
                        int dayOfMonth  = calendar.get(Calendar.DAY_OF_MONTH);


                        // Time zone order: the zone translated from the user's time zone ID, else
                        // the user's time zone string, else UTC when there is no application or
                        // user. A user with neither keeps the device zone.
                        MightyCallApplication application = MightyCallApplication.getInstance();
                        if (application != null && application.getUser() != null){
                            User user = application.getUser();
                                if(user.getTimeZoneid() != null && MightyCallUtils.translateTimeZone(user.getTimeZoneid()) != null) {
                                    calendar.setTimeZone(TimeZone.getTimeZone(MightyCallUtils.translateTimeZone(user.getTimeZoneid())));
                                }else if (user.getTimeZone() != null) {
                                    calendar.setTimeZone(TimeZone.getTimeZone(application.getUser().getTimeZone()));
                                }
                        } else {
                            calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
                        }

                        DatePickerDialog dialog = new DatePickerDialog(
                                getActivity(),
                                new DatePickerDialog.OnDateSetListener() {
                                    @Override
                                    public void onDateSet(DatePicker view, int year,
                                                          int monthOfYear, int dayOfMonth) {

                                        // The picked day ends at 23:59 in that zone; seconds and
                                        // milliseconds keep whatever the calendar held.
                                        calendar.set(year, monthOfYear,dayOfMonth,23,59);
                                        mFilter.setEndDate(calendar.getTime());
                                        Log.d("gui.CallHistoryFragment", ">>"+mFilter.getEndDate());
                                        String dateString = sdf.format(mFilter.getEndDate());
                                        String capitalizedDateString = dateString.substring(0,1).toUpperCase()+dateString.substring(1).toLowerCase();
                                        ((TextView) dialogView.findViewById(R.id.end_period_textview)).setText(capitalizedDateString);
                                    }
                                },
                                year, monthOfYear, dayOfMonth);

                        // Runs after the picker received its start values, so it does not change
                        // the shown date, and onDateSet overwrites the year, month, day, hour and
                        // minute.
                        calendar.add(Calendar.DATE, 1);

                        // The latest selectable date is now plus 82800 milliseconds.
                        dialog.getDatePicker().setMaxDate((new Date().getTime())  + 82800L);

                        dialog.show();
                        // Button colours are set after show(), when getButton no longer returns
                        // null.
                        Button btnPositive = dialog.getButton(DatePickerDialog.BUTTON_POSITIVE);
                        if( btnPositive != null) {
                            btnPositive.setTextColor(getResources().getColor(R.color.mainBlueColor));
                        }

                        Button btnNegative = dialog.getButton(DatePickerDialog.BUTTON_NEGATIVE);
                        if(btnNegative != null) {
                            btnNegative.setTextColor(getResources().getColor(R.color.mainBlueColor));
                        }
                    }
                });

                // Same as the end picker, but the chosen day starts at 00:00 and the buttons keep
                // their default colours.
                dialogView.findViewById(R.id.start_period_time).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        final Calendar calendar = Calendar.getInstance();


                        calendar.setTime(mFilter.getStartDate());
                        int year = calendar.get(Calendar.YEAR);
                        int monthOfYear = calendar.get(Calendar.MONTH);
                        int dayOfMonth  = calendar.get(Calendar.DAY_OF_MONTH);

                        MightyCallApplication application = MightyCallApplication.getInstance();
                        if (application != null && application.getUser() != null){
                            User user = application.getUser();
                                if(user.getTimeZoneid() != null && MightyCallUtils.translateTimeZone(user.getTimeZoneid()) != null) {
                                    calendar.setTimeZone(TimeZone.getTimeZone(MightyCallUtils.translateTimeZone(user.getTimeZoneid())));
                                }else if (user.getTimeZone() != null) {
                                    calendar.setTimeZone(TimeZone.getTimeZone(application.getUser().getTimeZone()));
                                }
                        } else {
                            calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
                        }

                        DatePickerDialog dialog = new DatePickerDialog(
                                getActivity(),
                                new DatePickerDialog.OnDateSetListener() {
                                    @Override
                                    public void onDateSet(DatePicker view, int year,
                                                          int monthOfYear, int dayOfMonth) {

                                        calendar.set(year, monthOfYear,dayOfMonth,0,0);
                                        mFilter.setStartDate(calendar.getTime());
                                        Log.d("gui.CallHistoryFragment", ">>"+mFilter.getStartDate());
                                        String dateString = sdf.format(mFilter.getStartDate());
                                        String capitalizedDateString = dateString.substring(0,1).toUpperCase()+dateString.substring(1).toLowerCase();
                                        ((TextView) dialogView.findViewById(R.id.start_period_textview)).setText(capitalizedDateString);
                                    }
                                },
                                year, monthOfYear, dayOfMonth);

                        calendar.add(Calendar.DATE,1);

                        dialog.getDatePicker().setMaxDate((new Date().getTime())  + 82800L);

                        dialog.show();

                    }
                });


                ((RadioButton)dialogView.findViewById(R.id.checkBox_period_period)).setOnCheckedChangeListener(customPeriodCheckedListener);

                // type: 0 all, 1 unread, 3 incoming, 4 outgoing; period: 0 all, 1 last 7 days, 2 last 30 days, 3 this week, 4 this month, 5 custom period
                if (mFilter.getFilterByType() == 0 && mFilter.getFilterByPeriod() == 0) {
                    ((RadioButton) dialogView.findViewById(R.id.checkBox_type_all)).setChecked(true);
                    ((RadioButton) dialogView.findViewById(R.id.checkBox_period_all)).setChecked(true);
                } else {

                    // Restores the saved choice. Any nonzero type other than 3 or 4 selects
                    // Unread; any period other than 0 to 4 selects the custom range. These
                    // setChecked calls run the listeners above, which set type and time and show
                    // the date rows for a custom range.
                    if (mFilter.getFilterByType() != 0) {
                        if (mFilter.getFilterByType() == 3) {
                            ((RadioButton) dialogView.findViewById(R.id.checkBox_type_incoming)).setChecked(true);
                        } else if (mFilter.getFilterByType() == 4) {
                            ((RadioButton) dialogView.findViewById(R.id.checkBox_type_outgoing)).setChecked(true);
                        } else {
                            ((RadioButton) dialogView.findViewById(R.id.checkBox_type_unread)).setChecked(true);
                        }
                    } else {
                        ((RadioButton) dialogView.findViewById(R.id.checkBox_type_all)).setChecked(true);
                    }

                    if (mFilter.getFilterByPeriod() != 0) {
                        if (mFilter.getFilterByPeriod() == 1) {
                            ((RadioButton) dialogView.findViewById(R.id.checkBox_period_last_seven)).setChecked(true);
                        } else if (mFilter.getFilterByPeriod() == 2) {
                            ((RadioButton) dialogView.findViewById(R.id.checkBox_period_last_thirty)).setChecked(true);
                        } else if (mFilter.getFilterByPeriod() == 3) {
                            ((RadioButton) dialogView.findViewById(R.id.checkBox_period_this_week)).setChecked(true);
                        } else if (mFilter.getFilterByPeriod() == 4) {
                            ((RadioButton) dialogView.findViewById(R.id.checkBox_period_this_month)).setChecked(true);
                        } else {
                            ((RadioButton) dialogView.findViewById(R.id.checkBox_period_period)).setChecked(true);
                        }
                    } else {
                        ((RadioButton) dialogView.findViewById(R.id.checkBox_period_all)).setChecked(true);
                    }
                }

                ((CheckBox) dialogView.findViewById(R.id.checkBox_type_connected)).setChecked(mFilter.isFilterConnectedStatus());
                ((CheckBox) dialogView.findViewById(R.id.checkBox_type_cancelled)).setChecked(mFilter.isFilterCanceledStatus());
                ((CheckBox) dialogView.findViewById(R.id.checkBox_type_dropped)).setChecked(mFilter.isFilterDroppedStatus());
                ((CheckBox) dialogView.findViewById(R.id.checkBox_type_voicemail)).setChecked(mFilter.isFilterVoiceMailStatus());
                ((CheckBox) dialogView.findViewById(R.id.checkBox_type_missed)).setChecked(mFilter.isFilterMissedStatus());

                // The five status checkboxes were loaded from mFilter just above, including those
                // hidden for this tab.
                adb.setView(dialogView);

                // Apply copies the dialog into mFilter, normalizes the dates, reloads only when
                // something that affects the request changed, and records Filter_OK.
                adb.setPositiveButton(getString(R.string.call_history_apply), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Snapshot of type, period and status flags taken before editing, used to
                        // decide on a reload; dates are not copied.
                        Filter oldFilter = new Filter(context);
                        oldFilter.setFilterByType(mFilter.getFilterByType());
                        oldFilter.setFilterByPeriod(mFilter.getFilterByPeriod());

                        oldFilter.setFilterVoiceMailStatus(mFilter.isFilterVoiceMailStatus());
                        oldFilter.setFilterCanceledStatus(mFilter.isFilterCanceledStatus());
                        oldFilter.setFilterConnectedStatus(mFilter.isFilterConnectedStatus());
                        oldFilter.setFilterMissedStatus(mFilter.isFilterMissedStatus());
                        oldFilter.setFilterDroppedStatus(mFilter.isFilterDroppedStatus());

                        // Outgoing keeps Cancelled and Connected from the dialog and forces
                        // Missed, Dropped and Voicemail off.
                        if (((RadioButton) dialogView.findViewById(R.id.checkBox_type_outgoing)).isChecked()) {
                            mFilter.setFilterByType(4);
                            mFilter.setFilterCanceledStatus(((CheckBox) dialogView.findViewById(R.id.checkBox_type_cancelled)).isChecked());
                            mFilter.setFilterConnectedStatus(((CheckBox) dialogView.findViewById(R.id.checkBox_type_connected)).isChecked());
                            mFilter.setFilterMissedStatus(false);
                            mFilter.setFilterDroppedStatus(false);
                            mFilter.setFilterVoiceMailStatus(false);
                        } else if (((RadioButton) dialogView.findViewById(R.id.checkBox_type_unread)).isChecked()) {
                            // Unread changes only the type; the status flags keep their earlier
                            // values.
                            mFilter.setFilterByType(1);
                        } else if (((RadioButton) dialogView.findViewById(R.id.checkBox_type_incoming)).isChecked()) {
                            // Incoming keeps Missed, Dropped, Voicemail and Connected from the
                            // dialog and forces Cancelled off.
                            mFilter.setFilterMissedStatus(((CheckBox) dialogView.findViewById(R.id.checkBox_type_missed)).isChecked());
                            mFilter.setFilterDroppedStatus(((CheckBox) dialogView.findViewById(R.id.checkBox_type_dropped)).isChecked());
                            mFilter.setFilterVoiceMailStatus(((CheckBox) dialogView.findViewById(R.id.checkBox_type_voicemail)).isChecked());
                            mFilter.setFilterConnectedStatus(((CheckBox) dialogView.findViewById(R.id.checkBox_type_connected)).isChecked());
                            mFilter.setFilterCanceledStatus(false);
                            mFilter.setFilterByType(3);
                        } else if (((RadioButton) dialogView.findViewById(R.id.checkBox_type_all)).isChecked()) {
                            // All copies all five status checkboxes.
                            mFilter.setFilterByType(0);
                            mFilter.setFilterMissedStatus(((CheckBox) dialogView.findViewById(R.id.checkBox_type_missed)).isChecked());
                            mFilter.setFilterDroppedStatus(((CheckBox) dialogView.findViewById(R.id.checkBox_type_dropped)).isChecked());
                            mFilter.setFilterVoiceMailStatus(((CheckBox) dialogView.findViewById(R.id.checkBox_type_voicemail)).isChecked());
                            mFilter.setFilterConnectedStatus(((CheckBox) dialogView.findViewById(R.id.checkBox_type_connected)).isChecked());
                            mFilter.setFilterCanceledStatus(((CheckBox) dialogView.findViewById(R.id.checkBox_type_cancelled)).isChecked());
                        }

                        // If no period button is checked the period stays unchanged.
                        if (((RadioButton) dialogView.findViewById(R.id.checkBox_period_all)).isChecked()) {
                            mFilter.setFilterByPeriod(0);
                        } else if (((RadioButton) dialogView.findViewById(R.id.checkBox_period_last_seven)).isChecked()) {
                            mFilter.setFilterByPeriod(1);
                        } else if (((RadioButton) dialogView.findViewById(R.id.checkBox_period_last_thirty)).isChecked()) {
                            mFilter.setFilterByPeriod(2);
                        } else if (((RadioButton) dialogView.findViewById(R.id.checkBox_period_this_week)).isChecked()) {
                            mFilter.setFilterByPeriod(3);
                        } else if (((RadioButton) dialogView.findViewById(R.id.checkBox_period_this_month)).isChecked()) {
                            mFilter.setFilterByPeriod(4);
                        } else if (((RadioButton) dialogView.findViewById(R.id.checkBox_period_period)).isChecked()) {
                            mFilter.setFilterByPeriod(5);
                        }

                        // Same icon rule as in updateViewFilter, except that here the callbacks
                        // tab also needs all five status flags for the plain icon.
                        if (mMenu != null && mMenu.findItem(R.id.call_history_filter) != null) {
                            if (mFilter.getFilterByType() == 0 && mFilter.getFilterByPeriod() == 0
                                    && ((currentTAB != 0 && currentTAB != 3)
                                    || (mFilter.isFilterCanceledStatus() && mFilter.isFilterConnectedStatus()
                                    && mFilter.isFilterDroppedStatus() && mFilter.isFilterMissedStatus() && mFilter.isFilterVoiceMailStatus()))) {
                                mMenu.findItem(R.id.call_history_filter).setIcon(ContextCompat.getDrawable(getActivity(), R.drawable.action_filter));
                            } else {
                                mMenu.findItem(R.id.call_history_filter).setIcon(ContextCompat.getDrawable(getActivity(), R.drawable.action_filtered));
                            }
                        }
                        boolean needReloading = false;

                        Date startDate = mFilter.getStartDate();
                        Date newFinishDate = mFilter.getEndDate();
                        // If the start is later than the end, the two dates are exchanged before
                        // the times are set.
                        if(startDate.getTime()>newFinishDate.getTime()){
                            mFilter.setStartDate(newFinishDate);
                            mFilter.setEndDate(startDate);
                        }

                        // Sets the start to 00:01 and the end to 23:59 with the Date setters,
                        // which use the device's default time zone, then stores each back through
                        // the Filter setter.
                        startDate = mFilter.getStartDate();
                        startDate.setHours(0);
                        startDate.setMinutes(1);
                        mFilter.setStartDate(startDate);
                        newFinishDate = mFilter.getEndDate();
                        newFinishDate.setHours(23);
                        newFinishDate.setMinutes(59);
                        mFilter.setEndDate(newFinishDate);

                        // Any period change reloads, and a custom period always reloads, since its
                        // dates can change while the code stays 5.
                        if (oldFilter.getFilterByPeriod() != mFilter.getFilterByPeriod() || oldFilter.getFilterByPeriod() == 5) {
                            needReloading = true;
                        }

                        if (oldFilter.getFilterByType() != mFilter.getFilterByType()) {
                            needReloading = true;
                        }

                        // Any status flag that differs from the snapshot forces a reload too.
                        if (!(mFilter.isFilterDroppedStatus() == oldFilter.isFilterDroppedStatus()
                                && mFilter.isFilterMissedStatus() == oldFilter.isFilterMissedStatus()
                                && mFilter.isFilterCanceledStatus() == oldFilter.isFilterCanceledStatus()
                                && mFilter.isFilterConnectedStatus() == oldFilter.isFilterConnectedStatus()
                                && mFilter.isFilterVoiceMailStatus() == oldFilter.isFilterVoiceMailStatus())) {
                            needReloading = true;
                        }

                        Log.d("CallHistoryFragment", "update status = " + String.valueOf(needReloading));

                        // Unchanged settings send no request, so confirming the dialog as is keeps
                        // the current rows.
                        if (needReloading) {
                            refreshList();
                        }

                        // Builds a semicolon list of enabled statuses for analytics. Example: on
                        // Calls with only Connected and Missed set, result is "Connected;Missed;".
                        // Callbacks use MissedByTeamMember and MissedByClient and leave out
                        // Cancelled and Voicemail.
                        result = "";
                        String canceled = mFilter.isFilterCanceledStatus() ? "Cancelled;" : "";
                        String connected = mFilter.isFilterConnectedStatus() ? "Connected;" : "";
                        String missed = mFilter.isFilterMissedStatus() ? (currentTab.equals("Callbacks") ? "MissedByTeamMember;" :"Missed;") : "";
                        String dropped = mFilter.isFilterDroppedStatus() ? (currentTab.equals("Callbacks") ? "MissedByClient;" :"Dropped;") : "";
                        String voicemail = mFilter.isFilterVoiceMailStatus() ? "Voicemail;" : "";
                        if (currentTab.equals("Callbacks")) {
                            result = connected + missed + dropped;
                        } else {
                            result = canceled + connected + missed + dropped + voicemail;
                        }

                        // Type goes only with Calls, Texts and Voicemails, and Result only with
                        // Calls and Callbacks.
                        Map<String, String> params =  new HashMap<>();
                        params.put("Category", "UI");
                        params.put("Screen", "History_Dialog");
                        params.put("Current_Tab", currentTab);
                        if(currentTab.equals("Calls") || currentTab.equals("Texts") || currentTab.equals("Voicemails")) {
                            params.put("Type", type);
                        }
                        if(currentTab.equals("Calls") || currentTab.equals("Callbacks")) {
                            params.put("Result",result);
                        }
                        params.put("Time", time);
                        MixpanelManager.getInstance().record( "Filter_OK", params);

                    }
                });
                // Cancel clears the filter through resetFilter rather than keeping old settings,
                // after recording Filter_Reset with the last stored type, result and time.
                adb.setNegativeButton(getString(R.string.call_history_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Map<String, String> params =  new HashMap<>();
                        params.put("Category", "UI");
                        params.put("Screen", "History_Dialog");
                        params.put("Current_Tab", currentTab);
                        if(currentTab.equals("Calls") || currentTab.equals("Texts") || currentTab.equals("Voicemails")) {
                            params.put("Type", type);
                        }
                        if(currentTab.equals("Calls") || currentTab.equals("Callbacks")) {
                            params.put("Result",result);
                        }
                        params.put("Time", time);
                        MixpanelManager.getInstance().record( "Filter_Reset", params);

                        resetFilter();
                    }
                });
                android.app.AlertDialog ad = adb.create();
                ad.show();
            }
        }
		return true;
	}

	/**
	 * Endless adapter for texts. refresh or search sends an offset-0 request and sets mRefreshing;
	 * while it is set, cacheInBackground refuses to page. The first answer replaces the list, sets
	 * mMaxCount to the server's total and clears mRefreshing; later pages are appended.
	 */
	private class SMSAdapter extends EndlessAdapter implements Response.Listener<SMSListData>, Response.ErrorListener {
		private String mQuery;

		private boolean mRefreshing;
		/**
		 * True only for the first request this adapter sends; the first refresh or search sets it
		 * false, and paging passes its current value.
		 */
		private boolean mLoadCached = true;
		/**
		 * Total count reported by the last first-page answer; 0 until then and again whenever a
		 * refresh starts.
		 */
		private int mMaxCount = 0;


		SMSAdapter(Context context) {
			super(new SMSArrayAdapter(context), false);
			setRunInBackground(false);
		}


		/**
		 * Marks indexes 0 to mMaxCount - 1 without refreshing search; each addMark reads
		 * getItem(i), so all mMaxCount rows must already be loaded.
		 */
		void markAll() {
			for (int i = 0; i < mMaxCount; i++) {
				((SMSArrayAdapter) getWrappedAdapter()).addMark(i, false);
			}
		}

		/**
		 * Removes marks over the same index range, with the same loaded-rows requirement.
		 */
		void unMarkAll() {
			for (int i = 0; i < mMaxCount; i++) {
				((SMSArrayAdapter) getWrappedAdapter()).removeMark(i);
			}
		}

		int getMaxCount() {
			return mMaxCount;
		}


		/**
		 * Nothing to do here: pages are added to the wrapped list in onResponse.
		 */
		@Override
		protected void appendCachedData() {
		}

		/**
		 * The row shown while the next page is requested.
		 */
		@Override
		protected View getPendingView(ViewGroup parent) {
			return LayoutInflater.from(parent.getContext()).inflate(R.layout.activities_pending_row, null);
		}

		/**
		 * Requests the next page from an offset equal to the loaded row count. Example: 15 rows
		 * loaded of a total of 40 sends offset 15 and returns true; at 40 of 40 it returns false
		 * and paging ends.
		 */
		@Override
		protected boolean cacheInBackground() throws Exception {

			if (mRefreshing) {
				return false;
			}

			int count = getWrappedAdapter().getCount();

			if (count < mMaxCount) {
				MightyCallHttpApiV2.getInstance().getSMSListData(this, this, null, null, mQuery, true, count, mFilter, mLoadCached);
				return true;
			} else {
				return false;
			}
		}

		/**
		 * Ends paging and any refresh state before reporting, so the spinner stops and the list
		 * can be refreshed again.
		 */
		@Override
		public void onErrorResponse(VolleyError error) {

			Log.d("gui.CallHistoryFragment", "Error retrieving ActivitiesData: " + error.getMessage());

			stopAppending();

			refreshed();

			dismissProgressDialog();

			// An AuthFailureError logs out through the router; a NoConnectionError shows the
			// no-internet crouton; anything else shows the generic history error.
			if (error instanceof AuthFailureError) {
				Router.Companion_2.getInstance().logout();
			} else if (error instanceof NoConnectionError) {
				MightyCallUtils.showCrouton(getActivity(), getString(R.string.no_internet_connection_message));
			} else {
				MightyCallUtils.showCrouton(getActivity(), getString(R.string.activities_filter_error_get_call_history_data));
			}

			dismissProgressDialog();
		}

		/**
		 * Starts a reload from offset 0, taking the query from the search field when it has text.
		 */
		public void refresh() {
			mMaxCount = 0;
			mRefreshing = true;

			mQuery = null;
			if (mSearchView != null && mSearchView.getQuery() != null && mSearchView.getQuery().toString().length() > 0) {
				mQuery = mSearchView.getQuery().toString();
			}
			MightyCallHttpApiV2.getInstance().getSMSListData(this, this, null, null, mQuery, true, 0, mFilter, mLoadCached);
			// Only the very first request may load cached data.
			mLoadCached = false;
		}

		/**
		 * Like refresh, but with the given query instead of the search field's text.
		 */
		void search(String query) {
			mMaxCount = 0;
			mRefreshing = true;
			mQuery = query;
			MightyCallHttpApiV2.getInstance().getSMSListData(this, this, null, null, mQuery, true, 0, mFilter, mLoadCached);
			mLoadCached = false;
		}

		/**
		 * Runs listRefreshed once per refresh; later calls do nothing until refresh or search sets
		 * mRefreshing again.
		 */
		void refreshed() {
			if (mRefreshing) {
				mRefreshing = false;
				listRefreshed();
			}
		}

		/**
		 * Handles both first pages and appended pages, telling them apart by mRefreshing.
		 */
		@Override
		public void onResponse(SMSListData response) {
			dismissProgressDialog();
			List<SMSData> list = response.getSMSList();

			if (mRefreshing) {

				// While refreshing, only an offset-0 answer is accepted; an answer for a later
				// page is dropped so it is not mixed into the new list.
				if (response.getOffset() != 0) {
					return;
				}

				((SMSArrayAdapter) getWrappedAdapter()).setList(list);
				mMaxCount = response.getCount();
				refreshed();

				// On the texts tab the shared empty-text view shows the no-messages text when the
				// list is empty.
				if (currentTAB == 2) {
					if (getActivity() != null) {
						TextView tv = getActivity().findViewById(R.id.callhistory_empty_text);
						if (tv != null) {
							tv.setText(R.string.call_histoty_no_sms);
							if (list.size() == 0) {
								tv.setVisibility(View.VISIBLE);
							} else {
								tv.setVisibility(View.GONE);
							}
						}

					}
				}
				// Paging restarts only when the total is above 15; otherwise the first page is
				// treated as complete.
				if (mMaxCount > 15) {
					restartAppending();
				} else {
					stopAppending();
				}
			} else {
				// Appends to the wrapped adapter's own list; setList then drops marks for IDs no
				// longer present.
				List<SMSData> localList = ((SMSArrayAdapter) getWrappedAdapter()).getList();
				localList.addAll(list);
				((SMSArrayAdapter) getWrappedAdapter()).setList(localList);
				// Paging also stops when this page alone holds as many rows as the total;
				// otherwise cacheInBackground ends it once the loaded count reaches the total.
				if (mMaxCount == list.size()) {
					stopAppending();
				}
			}
			onDataReady();
		}

		/**
		 * Removes the item whose ID matches, ignoring case; with several matches the last one is
		 * removed, and no match leaves the list as it was.
		 */
		void removeItem(SMSData item) {
			List<SMSData> currentList = ((SMSArrayAdapter) getWrappedAdapter()).getList();
			SMSData itemForRemove = null;
			for (SMSData listItem : currentList) {
				if (listItem.getId().equalsIgnoreCase(item.getId())) {
					itemForRemove = listItem;
				}
			}
			if (itemForRemove != null) {
				currentList.remove(itemForRemove);
			}
			((SMSArrayAdapter) getWrappedAdapter()).setList(currentList);
			notifyDataSetChanged();
		}

		/**
		 * Empties the list and total without a request; a later refresh reloads.
		 */
		void clearCache() {
			mMaxCount = 0;
			((SMSArrayAdapter) getWrappedAdapter()).setList(new ArrayList<SMSData>());
			notifyDataSetChanged();
		}


	}

	/**
	 * Endless adapter for callbacks with the same refresh, paging and append rules as the texts
	 * adapter, but no marks. mRefreshing starts true, so paging stays off until the first answer
	 * arrives.
	 */
	class CallbacksAdapter extends EndlessAdapter implements Response.Listener<CallBackListData>, Response.ErrorListener {
		private String mQuery;

		private boolean mLoadCached = true;
		private int mMaxCount = 0;
		private boolean mRefreshing = true;

		CallbacksAdapter(Context context) {
			super(new CallbacksArrayAdapter(context), false);
			setRunInBackground(false);
		}

		@Override
		protected void appendCachedData() {
		}

		@Override
		protected View getPendingView(ViewGroup parent) {
			return LayoutInflater.from(parent.getContext()).inflate(R.layout.activities_pending_row, null);
		}

		/**
		 * Same offset rule as the texts adapter: the next page starts at the loaded count until it
		 * reaches mMaxCount.
		 */
		@Override
		protected boolean cacheInBackground() throws Exception {

			if (mRefreshing) {
				return false;
			}

			int count = getWrappedAdapter().getCount();

			if (count < mMaxCount) {
				MightyCallHttpApiV2.getInstance().getCallBackListData(this, this, mQuery, count, mFilter, mLoadCached);
				return true;
			} else {
				return false;
			}
		}

		/**
		 * Same error handling as the texts adapter.
		 */
		@Override
		public void onErrorResponse(VolleyError error) {

			Log.d("gui.CallHistoryFragment", "Error retrieving CallbackListData: " + error.getMessage());

			stopAppending();

			dismissProgressDialog();

			refreshed();

			if (error instanceof AuthFailureError) {
				MainActivity mainActivity = (MainActivity) getActivity();
				Router.Companion_2.getInstance().logout();
			} else if (error instanceof NoConnectionError) {
				MightyCallUtils.showCrouton(getActivity(), getString(R.string.no_internet_connection_message));
			} else {
				MightyCallUtils.showCrouton(getActivity(), getString(R.string.activities_filter_error_get_call_history_data));
			}
			dismissProgressDialog();
		}

		/**
		 * Same first-page and append handling; on the callbacks tab an empty first page shows the
		 * no-calls text.
		 */
		@Override
		public void onResponse(CallBackListData response) {
			List<CallbackHistory> callsList = response.getCallbackList();

			dismissProgressDialog();

			if (mRefreshing) {

				if (response.getOffset() != 0) {
					return;
				}

				((CallbacksArrayAdapter) getWrappedAdapter()).setList(callsList);
				mMaxCount = response.getCount();

				refreshed();
				if (currentTAB == 3) {
					if (getActivity() != null) {
						TextView tv = getActivity().findViewById(R.id.callhistory_empty_text);
						if (tv != null) {
							tv.setText(R.string.call_histoty_no_calls);
							if (callsList.size() == 0) {
								tv.setVisibility(View.VISIBLE);
							} else {
								tv.setVisibility(View.GONE);
							}
						}

					}
				}

				if (mMaxCount > 15) {
					restartAppending();
				} else {
					stopAppending();
				}
			} else {
				List<CallbackHistory> list = ((CallbacksArrayAdapter) getWrappedAdapter()).getList();
				list.addAll(callsList);
				((CallbacksArrayAdapter) getWrappedAdapter()).setList(list);
				if (mMaxCount == callsList.size()) {
					stopAppending();
				}
			}
			onDataReady();
		}

		/**
		 * Same as the texts adapter's refresh: offset 0, query from the search field, cached data
		 * only on the first request.
		 */
		public void refresh() {
			mMaxCount = 0;
			mRefreshing = true;
			mQuery = null;
			if (mSearchView != null && mSearchView.getQuery() != null && mSearchView.getQuery().toString().length() > 0) {
				mQuery = mSearchView.getQuery().toString();
			}
			MightyCallHttpApiV2.getInstance().getCallBackListData(this, this, mQuery, 0, mFilter, mLoadCached);
			mLoadCached = false;
		}

		void search(String query) {
			mMaxCount = 0;
			mRefreshing = true;
			mQuery = query;
			MightyCallHttpApiV2.getInstance().getCallBackListData(this, this, mQuery, 0, mFilter, mLoadCached);
			mLoadCached = false;
		}

		/**
		 * Runs listRefreshed once per refresh.
		 */
		void refreshed() {
			if (mRefreshing) {
				mRefreshing = false;
				listRefreshed();
			}
		}

		void clearCache() {
			mMaxCount = 0;
			((CallbacksArrayAdapter) getWrappedAdapter()).setList(new ArrayList<CallbackHistory>());
			notifyDataSetChanged();
		}
	}

	/**
	 * Holds the loaded callback rows and draws them with the shared call row layout.
	 */
	private class CallbacksArrayAdapter extends BaseAdapter {

		private final LayoutInflater mInflater;
		private List<CallbackHistory> mList;
		private final Context mContext;

		CallbacksArrayAdapter(Context context) {
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mList = new ArrayList<CallbackHistory>();
			mContext = context;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public CallbackHistory getItem(int position) {
			Log.d("gui.CallHistoryFragment", "Callbacks getItem:" + position);
			return mList.get(position);
		}

		/**
		 * Builds a callback row: icon and prefix from the status code, recording icon when a link
		 * exists, title from the contact name for the client number, and the start time.
		 */
		@Override
		public View getView(int position, View row, ViewGroup parent) {
			CallbackHistory item = getItem(position);
			ViewHolder holder;
			if (row == null) {
				holder = new ViewHolder();
				row = mInflater.inflate(R.layout.call_history_row, null);

				holder.mTypeImage = (ImageView) row.findViewById(R.id.activities_row_icon);
				holder.mTitleTextView = (TextView) row.findViewById(R.id.activities_row_title);
				holder.mMessageTextView = (TextView) row.findViewById(R.id.activities_row_message);
				holder.mTimeTextView = (TextView) row.findViewById(R.id.activities_row_time);
				holder.mStatusImage = (ImageView) row.findViewById(R.id.status_imageView);
				holder.prefixTextView = (TextView) row.findViewById(R.id.calls_row_prefix);
				holder.callRecordingIcon = (ImageView) row.findViewById(R.id.call_audio_record);
				holder.voicemailIcon = (ImageView) row.findViewById(R.id.call_audio_voicemail);

				row.setTag(holder);
			} else {
				holder = (ViewHolder) row.getTag();
			}
			// The status, recording and voicemail icons are hidden on every bind because a
			// recycled row may still show them from an earlier item.
			holder.mStatusImage.setVisibility(View.GONE);
			holder.callRecordingIcon.setVisibility(View.GONE);
			holder.voicemailIcon.setVisibility(View.GONE);

			holder.prefixTextView.setText(mContext.getString(R.string.history_prefix_from));
			int status = item.getStatus();
			// Statuses other than 0, 8 and 1 keep the accepted icon with an empty prefix, and
			// cardType keeps its previous value.
			int iconType = R.drawable.callback_accepted;
			String prefix = "";

			if (status == 0) {// Missed by team
				iconType = R.drawable.callback_missed;
				// A users value longer than one character is appended after the missed-by-group
				// prefix.
				if (item.getUsers() != null && item.getUsers().length() > 1) {
					prefix = getString(R.string.history_prefix_missed_by_group) + " " + item.getUsers();
				} else {
					prefix = getString(R.string.history_prefix_missed_by_group);
				}
				cardType = "Missed_By_Team_Member";
			} else if (item.getStatus() == 8) {// Missed by client
				iconType = R.drawable.callback_dropped;
				prefix = getString(R.string.history_prefix_missed_by_client);
				cardType = "Missed_By_Client";
			} else if (item.getStatus() == 1) {// Accepted
				// With such a users value, every participant with call status 1 is listed,
				// comma-separated: users by display name, others by the contact name for their
				// phone. Example: two such participants A and B give the accepted prefix followed
				// by "A, B".
				if (item.getUsers() != null && item.getUsers().length() > 1) {
					for (Participant participant : item.getParties()) {
						if (participant.getCallStatus() == 1) {
							if (prefix.length() != 0) {
								prefix += ", ";
							}
							prefix += participant.isUser() ? participant.getDisplayName() : MightyCallUtils.getContactDisplayNameByNumber(getActivity(), participant.getPhone()).getName();
						}
					}
					prefix = getString(R.string.history_prefix_accepted) + " " + prefix;
				} else {
					prefix = getString(R.string.history_prefix_accepted);
				}
				cardType = "Connected";
			}

			// callRecord is reset for each row, so it reflects only the last row drawn.
			callRecord = "No";
			if (item.getCallrecordinglink() != null) {
				holder.callRecordingIcon.setVisibility(View.VISIBLE);
				callRecord = "Yes";
			}

			// The title is the contact name returned for the client number.
			MightyCallUtils.NameEntry nameEntry = MightyCallUtils.getContactDisplayNameByNumber(getActivity(), item.getClientNumber());

			holder.mTitleTextView.setText(nameEntry.getName());
			holder.mMessageTextView.setText(prefix);
			holder.mTimeTextView.setText(MightyCallUtils.getVisibleTime(getActivity(), item.getStarted()));
			dateTimeCall = MightyCallUtils.getFullTime(getActivity(), item.getStarted());

			holder.mTypeImage.setImageResource(iconType);

			return row;
		}

		List<CallbackHistory> getList() {
			return mList;
		}

		void setList(List<CallbackHistory> list) {
			mList = list;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
	}

	/**
	 * Switches to the texts tab exactly as a tap on its chip would, including keyboard hiding and
	 * analytics.
	 */
	public void showTextList() {
		textsChip.performClick();
	}

	/**
	 * Places a call. Users without web calling or without business numbers get a confirmation
	 * dialog and a native call; others get the dialpad and a call through the router.
	 */
	private void performCall(final String phoneNumber) {
		boolean haveWebCall=false;
		User temp=((MightyCallApplication) getActivity().getApplication()).getUser_2();
		if(temp.getVoice()!=null && temp.getVoice().equalsIgnoreCase("true")) {
			haveWebCall=true;
		}
		// The router path needs both a voice value equal to "true", ignoring case, and a non-empty
		// business number list.
		if (!haveWebCall || (((MightyCallApplication)getActivity().getApplication()).getUser_2().getBNumbers() == null || ((MightyCallApplication)getActivity().getApplication()).getUser_2().getBNumbers().size() == 0)) {
			android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
			builder.setMessage(String.format(getString(R.string.activity_details_call_message), MightyCallUtils.formatPhoneNumber(phoneNumber)));
			builder.setNegativeButton(getString(R.string.activity_details_cancel), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.setPositiveButton(getString(R.string.activity_details_call_btn), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Runs only after the user confirms.
					MightyCallUtils.call(getActivity(), phoneNumber);
				}
			});
			android.app.AlertDialog dialog = builder.create();
			dialog.show();
			// Button colours are applied after show() because getButton returns null before.
			Button positiveButton = dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE);
			if (positiveButton != null) {
				positiveButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.mainBlueColor));
			}
			Button negativeButton = dialog.getButton(android.app.AlertDialog.BUTTON_NEGATIVE);
			if (negativeButton != null) {
				negativeButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.mainBlueColor));
			}
		} else {
			Router.Companion_2.getInstance().openDialpad();
            Router.Companion_2.getInstance().makeCall(phoneNumber);
		}
	}

    /**
     * Copies only the status from the given voicemail to the loaded one with the same ID; null is
     * ignored.
     */
    public void updateVM(VMData vm) {
        if (vm != null) {
            mVMsAdapter.updateItem(vm);
        }
    }

    /**
     * Removes the loaded voicemail with the same ID; null is ignored.
     */
    public void removeVM(VMData vm) {
        if (vm != null) {
            mVMsAdapter.removeItem(vm);
        }
    }

    /**
     * Removes the loaded text with the same ID; null is ignored.
     */
    public void removeSMS(SMSData sms) {
        if (sms != null) {
            mSMSAdapter.removeItem(sms);
        }
    }

    /**
     * Submitting hides the keyboard; queries shorter than two characters show an error crouton
     * instead of searching. Returning true marks the submit as handled.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        MightyCallUtils.hideKeyboard(getActivity());
        if (query.length() >= 2) {
            performSearch(query);
        } else {
            MightyCallUtils.showCrouton(getActivity(), getString(R.string.search_error_short_string));
        }
        return true;
    }

    /**
     * Typing does not search; only submit does.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        return true;
    }

    /**
     * Runs a search on the current tab, or clears it when the query is null or empty. A query
     * equal to mQueryString, ignoring case, does nothing.
     */
    private void performSearch(final String query) {
        if (mQueryString != null && !mQueryString.equalsIgnoreCase(query)) {
            ((MightyCallApplication) getActivity().getApplication()).getTracker().send(new HitBuilders.EventBuilder().setCategory("ui_action").setAction("history_control_pressed").setLabel("search").build());
            String queryText = query;
            // Text the helper accepts as a phone number is stripped before it is stored and sent.
            if (MightyCallUtils.isValidPhoneNumber(queryText)) {
                queryText = MightyCallUtils.stripPhoneNumber(queryText);
            }
            mQueryString = queryText;
            // Marks are cleared because the list is about to be replaced.
            mMarkedSMSItems.clear();
            mMarkedVMItems.clear();

            if (queryText != null && queryText.length() > 0) {
                // The progress dialog reports its dismissal to this fragment; each adapter's
                // answer or error dismisses it.
                showProgressDialog(getString(R.string.search_searching), true).setOnDismissListener(this);
                // Tabs 0, 3 and 1 search their own adapters; any other value, including -1,
                // searches texts.
                if (currentTAB == 0) {
                    mListView.smoothScrollToPosition(0);
                    updateChip(callsChip, true);
                    updateChip(vmsChip, false);
                    updateChip(textsChip, false);
                    updateChip(callbackChip, false);
                    mCallsAdapter.search(queryText);
                } else if (currentTAB == 3) {
                    mListView.smoothScrollToPosition(0);
                    updateChip(callsChip, false);
                    updateChip(vmsChip, false);
                    updateChip(textsChip, false);
                    updateChip(callbackChip, true);
                    mCallbacksAdapter.search(queryText);
                } else if (currentTAB == 1) {
                    mListView.smoothScrollToPosition(0);
                    updateChip(callsChip, false);
                    updateChip(vmsChip, true);
                    updateChip(textsChip, false);
                    updateChip(callbackChip, false);
                    mVMsAdapter.search(queryText);
                } else {
                    mListView.smoothScrollToPosition(0);
                    updateChip(callsChip, false);
                    updateChip(vmsChip, false);
                    updateChip(textsChip, true);
                    updateChip(callbackChip, false);
                    mSMSAdapter.search(queryText);
                }
            } else {
                // An empty query restores the title, resets mQueryString to "" and reloads the
                // tab, whose refresh still reads any text left in the search field.
                if (actionBar != null) {
                    actionBar.setTitle(getString(R.string.toolbar_title_history));
                }

                mMarkedSMSItems.clear();
                mMarkedVMItems.clear();

                mQueryString = "";
                dismissProgressDialog();
                refreshList();
            }
        }
    }

    /**
     * Clears the search and returns false so the SearchView still performs its own close.
     */
    @Override
    public boolean onClose() {
        performSearch(null);
        return false;
    }

    /**
     * Text marks take precedence; otherwise the voicemail list is returned, possibly empty.
     */
    public List<String> getMarkedItems() {
        if (mMarkedSMSItems.size() > 0) {
            return mMarkedSMSItems;
        }
        return mMarkedVMItems;
    }

    /**
     * Swipe-to-refresh reloads the current tab without refreshList's 800 ms delay; any value other
     * than 0, 1 or 2, including -1, refreshes callbacks.
     */
    @Override
    public void onRefresh() {
        if (currentTAB == 0) {
            mCallsAdapter.refresh();
        } else if (currentTAB == 1) {
            mVMsAdapter.refresh();
        } else if (currentTAB == 2) {
            mSMSAdapter.refresh();
        } else {
            mCallbacksAdapter.refresh();
        }
    }

    /**
     * View references cached on each row so getView avoids repeated findViewById. Text and
     * voicemail rows fill only some fields and leave the others null.
     */
    private static class ViewHolder {
        ImageView mTypeImage;
        TextView mTitleTextView;
        TextView mMessageTextView;
        TextView mTimeTextView;
        ImageView mStatusImage;
        TextView prefixTextView;
        ImageView callRecordingIcon;
        ImageView voicemailIcon;
    }

	/**
	 * Draws loaded texts and owns mark toggling: tapping a row's icon plays a two-part flip
	 * animation that adds or removes the row's ID in mMarkedSMSItems.
	 */
	private class SMSArrayAdapter extends BaseAdapter {
		
		/**
		 * The two animations are shared by all rows; each icon tap rebinds their listener to the
		 * tapped row.
		 */
		private final Animation animation1;
		private final Animation animation2;
		/**
		 * The icon most recently tapped; the animation listener changes its image.
		 */
		private ImageView ivFlip;
		private final LayoutInflater mInflater;
		private List<SMSData> mList;

		SMSArrayAdapter(Context context) {
			this.animation1 = AnimationUtils.loadAnimation(context, R.anim.to_middle);
			this.animation2 = AnimationUtils.loadAnimation(context, R.anim.from_middle);
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mList = new ArrayList<SMSData>();
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public SMSData getItem(int position) {
			Log.d("gui.CallHistoryFragment", "SMS getItem:" + position);
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			Log.d("gui.CallHistoryFragment", "getItemId:" + position);
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			View rowView = convertView;
			// Row text comes from the other party's contact name, the message body and the
			// creation time.
			final SMSData callHistoryItem = getItem(position);

			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				rowView = mInflater.inflate(R.layout.call_history_row, null);
				// configure view holder
				viewHolder.mTypeImage = (ImageView) rowView
						.findViewById(R.id.activities_row_icon);
				viewHolder.mTitleTextView = (TextView) rowView
						.findViewById(R.id.activities_row_title);
				viewHolder.mMessageTextView = (TextView) rowView
						.findViewById(R.id.activities_row_message);
				viewHolder.mTimeTextView = (TextView) rowView
						.findViewById(R.id.activities_row_time);
				viewHolder.prefixTextView = (TextView) rowView.findViewById(R.id.calls_row_prefix);
				rowView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) rowView.getTag();
			}

			int resIcon = R.drawable.text_incoming;

			// The called phone is looked up first and replaced by the caller phone for incoming
			// messages, so the title names the other party.
			MightyCallUtils.NameEntry entry = MightyCallUtils.getContactDisplayNameByNumber(getActivity(), callHistoryItem.getCalledPhone());
			if ("incoming".equalsIgnoreCase(callHistoryItem.getDirection())) {
				entry = MightyCallUtils.getContactDisplayNameByNumber(getActivity(), callHistoryItem.getCallerPhone());
				viewHolder.prefixTextView.setText(getActivity().getString(R.string.history_prefix_from));
				cardType = "Incoming";
			} else {
				viewHolder.prefixTextView.setText(getActivity().getString(R.string.history_prefix_to));
				cardType = "Incoming_Outgoing";
				resIcon = R.drawable.text_outgoing;
			}
			
			// A marked row shows the checked icon whatever its direction.
			if (isMarked(Integer.valueOf(position))) {
				resIcon = R.drawable.text_checked;
			}

			String name = entry.getName();
			viewHolder.mTitleTextView.setText(name);
			String message = callHistoryItem.getMessage();

			viewHolder.mMessageTextView.setText(message);

			viewHolder.mTimeTextView.setText(MightyCallUtils.getVisibleTime( getActivity(), callHistoryItem.getCreated()));
			
			dateTimeCall = MightyCallUtils.getFullTime(getActivity(), callHistoryItem.getCreated());

			viewHolder.mTypeImage.setImageResource(resIcon);
			// The icon chosen here, possibly the checked one, is what the flip shows when the row
			// is not marked at that moment.
			final int idRes = resIcon;
			// The listener is bound right after startAnimation, before the animation first runs
			// while drawing, so it receives that animation's start.
			viewHolder.mTypeImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ivFlip = (ImageView) v;
					ivFlip.clearAnimation();
					ivFlip.setAnimation(animation1);
					ivFlip.startAnimation(animation1);
					setAnimListners(position, idRes);
				}
			});
			viewHolder.mTypeImage.setImageResource(resIcon);
			return rowView;
		}

		/**
		 * Marks are stored by ID, so a mark follows the item even if its position changes.
		 */
		boolean isMarked(Integer position) {
			return mMarkedSMSItems.contains(getItem(position).getId());
		}

		void addMark(Integer position) {
			addMark(position, true);
		}

		/**
		 * Adds the row's ID once; duplicates are ignored. With no active search and refreshSearch
		 * true it calls performSearch(""), and the action bar title shows the new count when a bar
		 * is set.
		 */
		void addMark(Integer position, boolean refreshSearch) {
			if (!mMarkedSMSItems.contains(getItem(position).getId())) {
				mMarkedSMSItems.add(getItem(position).getId());
				if (mQueryString == null || mQueryString.length() == 0) {
					if (refreshSearch) {
						performSearch("");
					}
				}
				if (actionBar != null) {
					actionBar.setTitle(getString(R.string.list_selected) + " "	+ mMarkedSMSItems.size());
				}
			}
		}
		
		/**
		 * Removes the row's ID if present; the title count updates only when no search is active.
		 */
		void removeMark(Integer position) {
			if (mMarkedSMSItems.contains(getItem(position).getId())) {
				mMarkedSMSItems.remove(getItem(position).getId());
				if (mQueryString == null || mQueryString.length() == 0) {
					if (actionBar != null) {
						actionBar.setTitle(getString(R.string.list_selected) + " " + mMarkedSMSItems.size());
					}
				}
			}
			if (mQueryString == null || mQueryString.length() == 0) {
				if (mMarkedSMSItems.size() == 0) {
				}
			}
		}
		
		/**
		 * Both halves are handled in onAnimationStart. The first half's start sets the icon for
		 * the current mark state and immediately starts the second half; the second half's start
		 * toggles the mark and redraws the list.
		 */
		private void setAnimListners(final int position, final int imgResID) {
			Animation.AnimationListener animListener = new Animation.AnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationStart(Animation animation) {
					if (animation == animation1) {
						if (isMarked(Integer.valueOf(position))) {
							ivFlip.setImageResource(R.drawable.text_checked);
						} else {
							ivFlip.setImageResource(imgResID);
						}

						ivFlip.clearAnimation();
						ivFlip.setAnimation(animation2);
						ivFlip.startAnimation(animation2);

					} else {
						if (isMarked(Integer.valueOf(position))) {
							removeMark(Integer.valueOf(position));
						} else {
							addMark(Integer.valueOf(position));
						}
						notifyDataSetChanged();
					}
				}
			};
			animation1.setAnimationListener(animListener);
			animation2.setAnimationListener(animListener);
		}

		List<SMSData> getList() {
			return mList;
		}

		/**
		 * Replaces the list and drops marked IDs missing from it. When that empties the marks, the
		 * menu is rebuilt to leave delete mode; otherwise the title shows the new count.
		 */
		void setList(List<SMSData> mList) {
			this.mList = mList;
			ArrayList<String> mRemovedItems = new ArrayList<String>();
			// Drop marks whose items are no longer in the list
			if (mMarkedSMSItems.size() > 0) {
				for (String mMarked : mMarkedSMSItems) {
					boolean mRemove = true;
					for (SMSData mCurrent : this.mList) {
						if (mCurrent.getId().equalsIgnoreCase(mMarked)) {
							mRemove = false;
							break;
						}
					}
					if (mRemove) {
						mRemovedItems.add(mMarked);
					}
				}
				if (mRemovedItems.size() > 0) {
					mMarkedSMSItems.removeAll(mRemovedItems);
					if (mMarkedSMSItems.size() == 0) {

						MainActivity mainActivity = (MainActivity) getActivity();
						mainActivity.invalidateOptionsMenu();
					} else {
						if (actionBar != null) {
							actionBar.setTitle(getString(R.string.list_selected) + " " + mMarkedSMSItems.size());
						}
					}
				}
			}
		}
	}

	/**
	 * Endless adapter for voicemails with the same refresh, paging and append rules as the texts
	 * adapter, plus updateItem and removeItem for changes made on other screens.
	 */
	private class VMAdapter extends EndlessAdapter implements Response.Listener<VMListData>,	 Response.ErrorListener {

		private int mMaxCount = 0;
		private boolean mRefreshing;
		private String mQuery;
		private boolean mLoadCached = true;

		VMAdapter(Context context) {
			super(new VMArrayAdapter(context), false);
			setRunInBackground(false);
		}

		@Override
		protected View getPendingView(ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			View view = inflater.inflate(R.layout.activities_pending_row, null);
			return view;
		}

		@Override
		protected boolean cacheInBackground() throws Exception {

			if (mRefreshing) {
				return false;
			}

			// Same offset rule: the next page starts at the loaded count and stops once it reaches
			// mMaxCount.
			int start = getWrappedAdapter().getCount();
			if (start < mMaxCount) {
				MightyCallHttpApiV2.getInstance().getVMListData(this, this,	mQuery, start, mFilter, mLoadCached);
				return true;
			}
			return false;
		}

		@Override
		protected void appendCachedData() {
			return;
		}

		int getMaxCount() {
			return mMaxCount;
		}

		/**
		 * Same error handling as the texts adapter.
		 */
		@Override
		public void onErrorResponse(VolleyError volleyError) {

			dismissProgressDialog();

			Log.d("gui.CallHistoryFragment", "Error retrieving ActivitiesData: "	+ volleyError.getMessage());

			stopAppending();
			refreshed();
			dismissProgressDialog();

			if (volleyError instanceof AuthFailureError) {
				MainActivity mainActivity = (MainActivity) getActivity();
				Router.Companion.getInstance().logout();
			} else if (volleyError instanceof NoConnectionError) {
				MightyCallUtils.showCrouton(getActivity(), getString(R.string.no_internet_connection_message));
			} else {
				MightyCallUtils.showCrouton(getActivity(), getString(R.string.activities_filter_error_get_call_history_data));
			}
			dismissProgressDialog();
		}

		public void refresh() {
			mMaxCount = 0;
			mRefreshing = true;
			mQuery = null;
			if ( mSearchView != null && mSearchView.getQuery() != null && mSearchView.getQuery().toString().length() > 0) {
				mQuery = mSearchView.getQuery().toString();
			}
			MightyCallHttpApiV2.getInstance().getVMListData(this, this,mQuery, 0, mFilter, mLoadCached);
			mLoadCached = false;
		}

		void search(String mSearch) {
			mMaxCount = 0;
			mRefreshing = true;
			mQuery = mSearch;
			MightyCallHttpApiV2.getInstance().getVMListData(this, this,	mQuery, 0, mFilter, mLoadCached);
			mLoadCached = false;
		}

		void refreshed() {
			if (mRefreshing) {
				mRefreshing = false;
				listRefreshed();
			}

		}

		/**
		 * Same loaded-rows requirement as the texts adapter's markAll, since addMark reads
		 * getItem(i).
		 */
		void markAll() {

			for (int i = 0; i < mMaxCount; i++) {
				((VMArrayAdapter)getWrappedAdapter()).addMark(i,false);
			}

		}

		void unMarkAll() {

			for (int i = 0; i < mMaxCount; i++) {
				((VMArrayAdapter)getWrappedAdapter()).removeMark(i);
			}

		}

		/**
		 * On the voicemail tab an empty first page shows the no-voicemail text; the rest follows
		 * the texts adapter.
		 */
		@Override
		public void onResponse(VMListData response) {

			dismissProgressDialog();
			List<VMData> data = response.getVMList();

			if (mRefreshing) {
				if (response.getOffset() != 0) {
					return;
				}
				((VMArrayAdapter) getWrappedAdapter()).setList(data);
				mMaxCount = response.getCount();
				refreshed();

				if (currentTAB == 1) {
					if (getActivity() != null) {
						TextView emptyTextView = (TextView) getActivity().findViewById(R.id.callhistory_empty_text);
						if (emptyTextView != null) {
							emptyTextView.setText(R.string.call_histoty_no_vms);
							if (data.size() == 0) {
								emptyTextView.setVisibility(View.VISIBLE);
							} else {
								emptyTextView.setVisibility(View.GONE);
							}
						}
					}
				}

				if (mMaxCount > 15) {
					restartAppending();
				} else {
					stopAppending();
				}

			} else {
				List<VMData> vmData = ((VMArrayAdapter) getWrappedAdapter()).getList();
				vmData.addAll(data);
				((VMArrayAdapter) getWrappedAdapter()).setList(vmData);
				if (mMaxCount == data.size()) {
					stopAppending();
				}
			}

			onDataReady();
		}

		/**
		 * Copies the status to each loaded voicemail with the same ID, then setList prunes marks
		 * and the list redraws.
		 */
		void updateItem(VMData vmData) {

			List<VMData> curVMData = ((VMArrayAdapter) getWrappedAdapter()).getList();
			for (VMData mData : curVMData) {
				if (mData.getId().equalsIgnoreCase(vmData.getId())) {
					mData.setStatus(vmData.getStatus());
				}
			}
			((VMArrayAdapter) getWrappedAdapter()).setList(curVMData);
			this.notifyDataSetChanged();
		}

		/**
		 * Removes the last loaded voicemail with a matching ID, ignoring case.
		 */
		void removeItem(VMData vmData) {

			List<VMData> currentList = ((VMArrayAdapter) getWrappedAdapter()).getList();
			VMData toDelete = null;
			for (VMData data : currentList) {
				if (data.getId().equalsIgnoreCase(vmData.getId())) {
					toDelete = data;
				}
			}
			if (toDelete != null) {
				currentList.remove(toDelete);
			}
			((VMArrayAdapter) getWrappedAdapter()).setList(currentList);
			this.notifyDataSetChanged();
		}

		/**
		 * Empties the list and total without a request.
		 */
		void clearCache() {
			mMaxCount = 0;
			((VMArrayAdapter) getWrappedAdapter()).setList(new ArrayList<VMData>());
			this.notifyDataSetChanged();
		}

	}

    /**
     * Draws loaded voicemails and toggles marks in mMarkedVMItems with the same flip animation as
     * the text rows.
     */
    private class VMArrayAdapter extends BaseAdapter {
        private final LayoutInflater mInflater;
        private final Context mContext;
        private List<VMData> mList;
        private final Animation animation1;
        private final Animation animation2;
        private ImageView ivFlip;

        VMArrayAdapter(Context context) {
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mList = new ArrayList<VMData>();
            mContext = context;
            animation1 = AnimationUtils.loadAnimation(mContext, R.anim.to_middle);
            animation2 = AnimationUtils.loadAnimation(mContext, R.anim.from_middle);
        }

        public int getCount() {
            return mList.size();
        }

        public VMData getItem(int position) {
            return mList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }


        public View getView(int position, View convertView, ViewGroup parent) {
            final VMData data = getItem(position);
            final int imgResID;
            final ViewHolder holder;

            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.call_history_row, null);
                holder.mTypeImage = (ImageView) convertView.findViewById(R.id.activities_row_icon);
                holder.mTitleTextView = (TextView) convertView.findViewById(R.id.activities_row_title);
                holder.mMessageTextView = (TextView) convertView.findViewById(R.id.activities_row_message);
                holder.mTimeTextView = (TextView) convertView.findViewById(R.id.activities_row_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // An "unread" status, in any letter case, selects the unread icon; every other status
            // counts as read.
            if ("unread".equalsIgnoreCase(data.getStatus())) {
                imgResID = R.drawable.voicemail_unread;
                cardType = "Unread";
            } else {
                imgResID = R.drawable.voicemail_read;
                cardType = "Read";
            }
            final int imageRes;
            // A marked row shows the checked icon.
            if (isMarked(position)) {
                imageRes = R.drawable.voicemail_checked;
            } else {
                imageRes = imgResID;
            }
            MightyCallUtils.NameEntry entry = MightyCallUtils.getContactDisplayNameByNumber(getActivity(), data.getCaller());
            holder.mTitleTextView.setText(entry.getName());
            // The message line shows the voicemail's duration.
            String voicemailSnippet = data.getDuration();
            holder.mMessageTextView.setText(voicemailSnippet);
            holder.mTimeTextView.setText(MightyCallUtils.getVisibleTime(getActivity(), data.getStarted()));
            dateTimeCall = MightyCallUtils.getFullTime(getActivity(), data.getStarted());
            // Rebinds the shared animation listener to this row when its icon is tapped.
            holder.mTypeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ivFlip = (ImageView) v;
                    ivFlip.clearAnimation();
                    ivFlip.setAnimation(animation1);
                    ivFlip.startAnimation(animation1);
                    setAnimListners(position, imageRes);
                }
            });

            holder.mTypeImage.setImageResource(imageRes);

            return convertView;
        }

        boolean isMarked(Integer i) {
            return mMarkedVMItems.contains(getItem(i).getId());
        }

        /**
         * Adds a mark through the two-argument form with updateList true.
         */
        void addMark(Integer i) {
            if (!mMarkedVMItems.contains(getItem(i).getId()))
                addMark(i, true);
        }

        /**
         * With no active search and updateList true, the options menu is invalidated so it
         * rebuilds in delete mode; markAll passes false, leaving the menu as it is.
         */
        void addMark(Integer i, boolean updateList) {
            if (!mMarkedVMItems.contains(getItem(i).getId())) {
                mMarkedVMItems.add(getItem(i).getId());
                if ((mQueryString == null || mQueryString.length() == 0) && updateList) {
                    performSearch("");
                    getActivity().invalidateOptionsMenu();
                    ((MainActivity) getActivity()).invalidateOptionsMenu();
                }
                if (actionBar != null)
                    actionBar.setTitle(getString(R.string.list_selected) + " " + mMarkedVMItems.size());
            }
        }

        /**
         * Removing a mark updates the title count only when no search is active; the menu is not
         * rebuilt here.
         */
        void removeMark(Integer i) {
            if (mMarkedVMItems.contains(getItem(i).getId())) {

                mMarkedVMItems.remove(getItem(i).getId());
                if (mQueryString == null || mQueryString.length() == 0) {
                    if (actionBar != null)
                        actionBar.setTitle(getString(R.string.list_selected) + " " + mMarkedVMItems.size());
                }
            }
        }

        // Flip animation: the first half swaps the icon, the second half toggles the mark.
        private void setAnimListners(final int pos, final int imgResID) {
            Animation.AnimationListener animListener = new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    if (animation == animation1) {

                        if (isMarked(pos)) {
                            ivFlip.setImageResource(R.drawable.voicemail_checked);
                        } else {
                            ivFlip.setImageResource(imgResID);
                        }
                        ivFlip.clearAnimation();
                        ivFlip.setAnimation(animation2);
                        ivFlip.startAnimation(animation2);
                    } else {

                        if (isMarked(pos)) {

                            // remove from marked
                            removeMark(pos);

                        } else {
                            // add to marked
                            addMark(pos);
                        }
                        notifyDataSetChanged();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }
            };
            animation1.setAnimationListener(animListener);
            animation2.setAnimationListener(animListener);
        }


        List<VMData> getList() {
            Log.d("gui.CallHistoryFragment", "getList");

            return mList;
        }

        /**
         * Replaces the list and removes marked IDs it no longer contains; the title shows the new
         * count only while some marks remain.
         */
        void setList(List<VMData> list) {
            mList = list;
            ArrayList<String> itemsToBeRemoved = new ArrayList<String>();
            for (String m : mMarkedVMItems) {
                boolean found = false;
                for (VMData data : mList) {
                    if (data.getId().equalsIgnoreCase(m)) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    itemsToBeRemoved.add(m);
                }
            }
            if (itemsToBeRemoved.size() > 0) {
                mMarkedVMItems.removeAll(itemsToBeRemoved);
                if (mMarkedVMItems.size() != 0 && actionBar != null) {
                    actionBar.setTitle(getString(R.string.list_selected) + " " + mMarkedVMItems.size());
                }
            }
        }
    }

    /**
     * Endless adapter for calls with the same refresh, paging and append rules as the other three;
     * its refreshed() also always stops the spinner.
     */
    private class CallsAdapter extends EndlessAdapter implements Response.Listener<CallListData>, Response.ErrorListener {
        private boolean mLoadCached = true;
        private int mMaxCount = 0;
        private boolean mRefreshing = true;
        private String mQuery;

        CallsAdapter(Context context) {
            super(new CallsAdapterArrayAdapter(context), false);
            setRunInBackground(false);

        }

        @Override
        protected View getPendingView(ViewGroup parent) {
            return LayoutInflater.from(parent.getContext()).inflate(R.layout.activities_pending_row, null);
        }

        @Override
        protected void appendCachedData() {
        }

        /**
         * Same offset rule written with a single return: false while refreshing or once all
         * mMaxCount rows are loaded.
         */
        @Override
        protected boolean cacheInBackground() throws Exception {
            final boolean result;

            if (mRefreshing) {
                result = false;
            } else {
                int currentCount = ((CallsAdapterArrayAdapter) getWrappedAdapter()).getCount();
                if (currentCount < mMaxCount) {
                    MightyCallHttpApiV2.getInstance().getCallListData(this, this, mQuery, currentCount, mFilter, mLoadCached);
                    result = true;
                } else {
                    result = false;
                }
            }

            return result;
        }

        /**
         * Croutons are skipped when getContext() is null, that is, once the fragment is detached.
         */
        @Override
        public void onErrorResponse(VolleyError error) {
            Log.d("gui.CallHistoryFragment", "Error retrieving ActivitiesData: " + error.getMessage());
            stopAppending();
            dismissProgressDialog();

            refreshed();

            if (error instanceof AuthFailureError) {
                final MainActivity activity = (MainActivity) getActivity();
                Router.Companion.getInstance().logout();
            } else if (error instanceof NoConnectionError) {
                // No connection to internet or No connection to web server.
                if (getContext() != null) {
                    MightyCallUtils.showCrouton(getActivity(), getString(R.string.no_internet_connection_message));
                }
            } else {
                if (getContext() != null) {
                    MightyCallUtils.showCrouton(getActivity(), getString(R.string.activities_filter_error_get_call_history_data));
                }
            }
            dismissProgressDialog();

        }

        /**
         * First pages are accepted only at offset 0; on the calls tab an empty first page shows
         * the no-calls text.
         */
        @Override
        public void onResponse(CallListData callListData) {
            final List<CallData> callList = callListData.getCallsList();
            dismissProgressDialog();

            if (mRefreshing) {
                if (callListData.getOffset() == 0) {
                    ((CallsAdapterArrayAdapter) getWrappedAdapter()).setList(callList);
                    mMaxCount = callListData.getCount();
                    refreshed();
                    if (currentTAB == 0 && getActivity() != null) {
                        TextView emptyTextView = (TextView) getActivity().findViewById(R.id.callhistory_empty_text);
                        if (emptyTextView != null) {
                            emptyTextView.setText(R.string.call_histoty_no_calls);
                            if (callList.size() == 0)
                                emptyTextView.setVisibility(View.VISIBLE);
                            else
                                emptyTextView.setVisibility(View.GONE);
                        }
                    }
                    if (mMaxCount > 15) {
                        restartAppending();
                    } else {
                        stopAppending();
                    }
                } else {
                    return;
                }
            } else {
                // Later pages are appended to the wrapped list.
                final List<CallData> finalList = ((CallsAdapterArrayAdapter) getWrappedAdapter()).getList();
                finalList.addAll(callList);
                ((CallsAdapterArrayAdapter) getWrappedAdapter()).setList(finalList);

                if (mMaxCount == callList.size()) {
                    stopAppending();
                    // Reached the end of the list.
                }
            }
            onDataReady();
        }

        /**
         * Same refresh as the other adapters: query from the search field, offset 0, cached data
         * only on the first request.
         */
        public void refresh() {
            mMaxCount = 0;
            mRefreshing = true;
            mQuery = null;
            if (mSearchView != null && mSearchView.getQuery() != null && mSearchView.getQuery().toString().length() > 0)
                mQuery = mSearchView.getQuery().toString();
            // send out initial request
            MightyCallHttpApiV2.getInstance().getCallListData(this, this, mQuery, 0, mFilter, mLoadCached);
            mLoadCached = false;

        }

        void search(String query) {
            mMaxCount = 0;
            mRefreshing = true;
            mQuery = query;
            // send out initial request
            MightyCallHttpApiV2.getInstance().getCallListData(this, this, mQuery, 0, mFilter, mLoadCached);
            mLoadCached = false;

        }

        /**
         * Unlike the others, stops the spinner even when no refresh was pending, for example after
         * a paging error.
         */
        void refreshed() {
            if (mRefreshing) {
                mRefreshing = false;
                listRefreshed();
            }
            if (mSwipeRefreshLayout != null)
                mSwipeRefreshLayout.setRefreshing(false);
        }

        void clearCache() {
            mMaxCount = 0;
            ((CallsAdapterArrayAdapter) getWrappedAdapter()).setList(new ArrayList<CallData>());
            this.notifyDataSetChanged();
        }
    }

    /**
     * Holds loaded calls and draws each with icons and text chosen from direction, status and
     * participants.
     */
    private class CallsAdapterArrayAdapter extends BaseAdapter {
        private final LayoutInflater mInflater;
        private final Context mContext;
        private List<CallData> mList;

        CallsAdapterArrayAdapter(Context context) {
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mList = new ArrayList<CallData>();
            mContext = context;
        }

        public int getCount() {
            return mList.size();
        }

        public CallData getItem(int position) {
            return mList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }


        /**
         * Resolves title, message line, type icon and the recording and voicemail icons for one
         * call.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            final CallData data = getItem(position);
            final ViewHolder holder;
            final int imgResID;

            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.call_history_row, null);
                holder.mTypeImage = (ImageView) convertView.findViewById(R.id.activities_row_icon);
                holder.mTitleTextView = (TextView) convertView.findViewById(R.id.activities_row_title);
                holder.mMessageTextView = (TextView) convertView.findViewById(R.id.activities_row_message);
                holder.mTimeTextView = (TextView) convertView.findViewById(R.id.activities_row_time);
                holder.mStatusImage = (ImageView) convertView.findViewById(R.id.status_imageView);
                holder.prefixTextView = (TextView) convertView.findViewById(R.id.calls_row_prefix);
                holder.callRecordingIcon = (ImageView) convertView.findViewById(R.id.call_audio_record);
                holder.voicemailIcon = (ImageView) convertView.findViewById(R.id.call_audio_voicemail);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Resets the recycled row's optional icons before deciding which to show.
            holder.mStatusImage.setVisibility(View.GONE);
            holder.callRecordingIcon.setVisibility(View.GONE);
            holder.voicemailIcon.setVisibility(View.GONE);
            User aUser = null;

            String message;
            if ("incoming".equalsIgnoreCase(data.getDirection())) {
                holder.prefixTextView.setText(mContext.getString(R.string.history_prefix_from));
                // Incoming connected calls show who accepted: the first participant with call
                // status 1 and direction 2, by name or else formatted phone. No such participant
                // leaves the message empty.
                if ("connected".equalsIgnoreCase(data.getStatus())) {
                    imgResID = R.drawable.call_incoming_accepted;
                    cardType = "Incoming_Connected";
                    callRecord = "No";
                    // The recording icon needs a link longer than 6 characters; callRecord is set
                    // only for incoming connected calls.
                    if (data.getCallrecordinglink() != null && data.getCallrecordinglink().length() > 6) {
                        holder.callRecordingIcon.setVisibility(View.VISIBLE);
                        callRecord = "Yes";
                    }
                    boolean findAccepted = false;
                    String messageTemp = "";
                    for (Participant aParticipant : data.getParties()) {
                        if (aParticipant.getCallStatus() == 1 && aParticipant.getDirection() == 2) {
                            if (aParticipant.getName() != null && aParticipant.getName().length() > 0)
                                messageTemp = mContext.getString(R.string.history_prefix_accepted_by) + " " + aParticipant.getName();
                            else
                                messageTemp = mContext.getString(R.string.history_prefix_accepted_by) + " " + MightyCallUtils.formatPhoneNumber(aParticipant.getPhone());
                            findAccepted = true;
                        }
                        if (findAccepted) break;
                    }

                    message = messageTemp;
                } else if ("voicemail".equalsIgnoreCase(data.getStatus())) {
                    // Voicemail calls name connectingto as the missed-by target; more than one
                    // participant gives the group text and none gives the plain voicemail text.
                    holder.voicemailIcon.setVisibility(View.VISIBLE);
                    message = mContext.getString(R.string.history_prefix_missed_by) + " " + data.getConnectingto();
                    if (data.getParties().size() > 1) {
                        message = mContext.getString(R.string.history_prefix_missed_by_group);
                    } else if (data.getParties().size() == 0) {
                        message = mContext.getString(R.string.history_prefix_voicemail);
                    }
                    imgResID = R.drawable.call_incoming_missed;
                    cardType = "Incoming_Voicemail";
                } else if ("dropped".equalsIgnoreCase(data.getStatus())) {
                    // Dropped calls show the dropped text in lower case.
                    imgResID = R.drawable.call_incoming_dropped;
                    message = mContext.getString(R.string.call_histoty_dropped).toLowerCase();
                    cardType = "Incoming_Dropped";
                } else {
                    // Any other incoming status counts as missed: the group text unless exactly
                    // one participant exists, in which case that participant is named by name or
                    // formatted phone.
                    imgResID = R.drawable.call_incoming_missed;
                    String messageTemp = mContext.getString(R.string.history_prefix_missed_by_group);
                    if (data.getParties() != null && data.getParties().size() != 0 && data.getParties().size() == 1) {
                        Participant aParticipant = data.getParties().get(0);
                        if (aParticipant.getName() != null && aParticipant.getName().length() > 0)
                            messageTemp = mContext.getString(R.string.history_prefix_missed_by) + " " + aParticipant.getName();
                        else
                            messageTemp = mContext.getString(R.string.history_prefix_missed_by) + " " + MightyCallUtils.formatPhoneNumber(aParticipant.getPhone());
                    }
                    message = messageTemp;
                    cardType = "Incoming_Missed";
                }
                // Incoming title: the raw caller for widget calls, the matching user's full name
                // for calls with an action GUID, otherwise the contact name for the caller; a GUID
                // without a matching user also falls back to the caller's contact name.
                if (data.getActionNumber() != null && data.getActionNumber().indexOf("@widget;address=rtmfp") > 0) {
                    holder.mTitleTextView.setText(data.getCaller());
                } else if (data.getActionGuid() != null && data.getActionGuid().length() > 0) {
                    final MightyCallApplication app = (MightyCallApplication) getActivity().getApplication();
                    if (app.getUsers() != null)
                        aUser = app.getUsers().findUserByGuid(data.getActionGuid());
                    if (aUser != null) {
                        holder.mTitleTextView.setText(aUser.getFullName());
                    } else {
                        MightyCallUtils.NameEntry entry = MightyCallUtils.getContactDisplayNameByNumber(getActivity(), data.getCaller());
                        holder.mTitleTextView.setText(entry.getName());
                    }
                } else {
                    MightyCallUtils.NameEntry entry = MightyCallUtils.getContactDisplayNameByNumber(getActivity(), data.getCaller());
                    holder.mTitleTextView.setText(entry.getName());
                }
            } else {
                holder.prefixTextView.setText(mContext.getString(R.string.history_prefix_to));
                // An outgoing caller shaped like "Name (number)" is cut to the name when the
                // parenthesized part spans more than 7 characters. Example: "Desk (5551234567)"
                // has " (" at 4 and ")" at 16, and 16 - 4 = 12 > 7, so the message uses "Desk".
                String caller = data.getCaller();
                if (caller.indexOf(" (") > 0 && caller.endsWith(")") && caller.indexOf(")") - caller.indexOf(" (") > 7) {
                    int indexSpace = caller.indexOf(" (");
                    caller = caller.substring(0, indexSpace);
                    message = mContext.getString(R.string.history_prefix_dialed_by) + " " + caller;
                } else {
                    message = mContext.getString(R.string.history_prefix_dialed_by) + " " + data.getCaller();
                }
                // Connected outgoing calls may show the recording icon; every other outgoing
                // status uses the cancelled icon.
                if ("connected".equalsIgnoreCase(data.getStatus())) {
                    if (data.getCallrecordinglink() != null && data.getCallrecordinglink().length() > 6) {
                        holder.callRecordingIcon.setVisibility(View.VISIBLE);
                    }
                    imgResID = R.drawable.call_outgoing_accepted;
                    cardType = "Outgoing_Connected";
                } else {
                    imgResID = R.drawable.call_outgoing_cancelled;
                    cardType = "Outgoing_Cancelled";
                }
                // Outgoing title with at most one participant: connectingto as is when an action
                // GUID exists, else its contact name. With more participants the first one is
                // named, directly when its phone starts with "sip:", else by contact lookup.
                if (data.getParties().size() <= 1) {
                    if (data.getActionGuid() != null && data.getActionGuid().length() > 0) {
                        holder.mTitleTextView.setText(data.getConnectingto());
                    } else {
                        MightyCallUtils.NameEntry entry = MightyCallUtils.getContactDisplayNameByNumber(getActivity(), data.getConnectingto());
                        holder.mTitleTextView.setText(entry.getName());
                    }
                } else {
                    if (data.getParties().get(0).getPhone().startsWith("sip:")) {
                        holder.mTitleTextView.setText(data.getParties().get(0).getName());
                    } else {
                        MightyCallUtils.NameEntry entry = MightyCallUtils.getContactDisplayNameByNumber(getActivity(), data.getParties().get(0).getPhone());
                        holder.mTitleTextView.setText(entry.getName());
                    }
                }
            }

            holder.mMessageTextView.setText(message);
            holder.mTimeTextView.setText(MightyCallUtils.getVisibleTime(getActivity(), data.getStarted()));
            // Overwrites dateTimeCall with this row's full time, as each row adapter does.
            dateTimeCall = MightyCallUtils.getFullTime(getActivity(), data.getStarted());
            holder.mTypeImage.setImageResource(imgResID);
            return convertView;
        }

        List<CallData> getList() {
            return mList;
        }

        void setList(List<CallData> list) {
            mList = list;
        }
    }
}
