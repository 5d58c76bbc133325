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

public class CallHistoryFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, SearchView.OnQueryTextListener, SearchView.OnCloseListener {
	private static final String TAG = "gui.CallHistoryFragment";
	private static final String CATEGORY = "UI";
	private static final String SCREEN = "History";

	private static final int SELECTED_CALLS_TAB = 0;
	private static final int SELECTED_VMS_TAB = 1;
	private static final int SELECTED_TEXTS_TAB = 2;
	private static final int SELECTED_CALLBACK_TAB = 3;

	private Context context;

	private MainActivity mainActivity;

	private ActionBar actionBar;

	private CallsAdapter mCallsAdapter;
	private com.almenix.mightycall.gui.CallHistoryFragment.VMAdapter mVMsAdapter;
	private CallbacksAdapter mCallbacksAdapter;
	private com.almenix.mightycall.gui.CallHistoryFragment.SMSAdapter mSMSAdapter;
	protected ArrayList<String> mMarkedVMItems = new ArrayList<>();
	protected ArrayList<String> mMarkedSMSItems = new ArrayList<>();

	private Filter mFilter;

	private int currentTAB = -1;

	private Menu mMenu;

	private ListView mListView;

	private SearchView mSearchView;

	private SwipeRefreshLayout mSwipeRefreshLayout = null;

	/**
	 * Contact data is shown in every tab, so all adapters that exist are redrawn. Each may still
	 * be null if the broadcast arrives before it is created.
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

	private MightyCallApplication mApp;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
		mFilter = new Filter(context);
		mApp = (MightyCallApplication) getActivity().getApplication();
	}

	private View callsChip, vmsChip, textsChip, callbackChip, header;
	private HorizontalScrollView headerScrollview;

	/**
	 * Stops the spinner, redraws all four lists and shows the menu again after a load finishes.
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
	 * The filter is rebuilt from scratch and then reset. mListView must already exist.
	 */
	public void resetFilter() {
		Log.d("Filter", "Reset Filter");
		mFilter = new Filter(context);
		mFilter.resetFilter();
		mListView.smoothScrollToPosition(0);
		if (mMenu != null && mMenu.findItem(R.id.call_history_filter) != null) {
			mMenu.findItem(R.id.call_history_filter).setIcon(ContextCompat.getDrawable(getActivity(), R.drawable.action_filtered));
		}
		refreshList();
	}

	/**
	 * Returns to the calls tab, since index 0 is SELECTED_CALLS_TAB, drops all marks and clears
	 * the cache of every adapter.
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

	public void refreshList() {
		// Only administrators pull a blacklist update on refresh.
		if (mApp.getUser().getRole().equalsIgnoreCase("administrator")) {
			mApp.blackListManager.processUpdate();
		}
		// Handler() binds to the calling thread's Looper, so this must run on a thread that has
		// one, normally the main thread.
		Handler handler = new Handler();

		if(getActivity() != null) {
			// The empty-list text is hidden before the reload starts. It is looked up on the
			// activity, so it is skipped once detached.
			TextView mEmptyTextView = (TextView) getActivity().findViewById(R.id.callhistory_empty_text);
			if (mEmptyTextView != null) {
				mEmptyTextView.setVisibility(View.GONE);
			}
		}

		// Only the visible tab is reloaded. The spinner and the reload start 800 ms later, after
		// the current data has been redrawn.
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

			default:
				break;
		}
	}

	/**
	 * Marks are cleared only for voicemails and texts. The calls and callbacks tabs keep no marks
	 * and are only redrawn.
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

	private void updateViewFilter(int tab) {
		Tracker tracker = mApp.getTracker();

		// Choosing the tab that is already shown does not reload it. Only the filter icon below is
		// updated.
		if (currentTAB != tab) {
			currentTAB = tab;
			// The menu is rebuilt only if something was marked. Every branch below clears both
			// mark lists.
			if (mMarkedVMItems.size() > 0 || mMarkedSMSItems.size() > 0) {
				//there were items marked and now it is being unloaded
				getActivity().invalidateOptionsMenu();
			}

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

				// previousTab and currentTab hold display labels, not tab indexes. Only the three
				// non-call tabs record a page view here.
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
		if (mMenu != null && mMenu.findItem(R.id.call_history_filter) != null) {
			// The plain icon shows only when there is no type or period filter and either the list
			// is not the calls tab or all five call statuses are enabled. Status flags count only
			// on the calls tab, index 0.
			if (mFilter.getFilterByType() == 0 && mFilter.getFilterByPeriod() == 0 && (currentTAB != 0 || ((mFilter.isFilterCanceledStatus() && mFilter.isFilterConnectedStatus() && mFilter.isFilterDroppedStatus() && mFilter.isFilterMissedStatus() && mFilter.isFilterVoiceMailStatus())))) {
				// Any other combination falls through to the filtered icon below.
				mMenu.findItem(R.id.call_history_filter).setIcon(ContextCompat.getDrawable(getActivity(), R.drawable.action_filter));
			} else {
				mMenu.findItem(R.id.call_history_filter).setIcon(ContextCompat.getDrawable(getActivity(), R.drawable.action_filtered));
			}
		}
	}

	/**
	 * Text colour and background are switched together, so a chip never shows a selected colour on
	 * a normal background.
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

	private String result;
	private String callRecord;
	private String dateTimeCall;
	private String time;
	private String type;
	private String mphoneToCall;
	private String cardType;
	private String currentTab;
	private String previousTab;
	private boolean isPhoneConfirmRequested;

	private String mQueryString = "";

	private int currentLine = 0;

	public String getCurrentTab() {return currentTab;}


	@Override
	public void onDestroy() {

		if (this.getActivity() != null) {
			try {
				// unregisterReceiver throws IllegalArgumentException for a receiver that is not
				// registered. That error is logged, and super.onDestroy() still runs.
				this.getActivity().unregisterReceiver(contactsUpdatedReceiver);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}

		super.onDestroy();
	}

	private Response.Listener<com.almenix.mightycall.types.Result> blockResponseListener = new Response.Listener<com.almenix.mightycall.types.Result>(){
		@Override
		public void onResponse(com.almenix.mightycall.types.Result response){
			Log.d(TAG, "blockResponse - " + response.getResult());
			// Only a result of 200 counts as success. Any other result reloads the blacklist
			// instead of toasting.
			if (response.getResult() == 200) {
				String msg = String.format(getString(R.string.block_success_message));
				Toast.makeText(CallHistoryFragment.this.getActivity(), msg, Toast.LENGTH_LONG).show();
			} else {
				((MightyCallApplication) CallHistoryFragment.this.getActivity().getApplication()).blackListManager.processUpdate();
			}
		}
	};

	private Response.Listener<com.almenix.mightycall.types.Result> unblockResponseListener = new Response.Listener<com.almenix.mightycall.types.Result>() {
		@Override
		public void onResponse(com.almenix.mightycall.types.Result response) {
			Log.d(TAG, "unblockResponse - " + response.getResult());
			// Same rule as blocking: 200 toasts, anything else reloads the blacklist.
			if (response.getResult() == 200) {
				String msg = String.format(getString(R.string.unblock_success_message));
				Toast.makeText(CallHistoryFragment.this.getActivity(), msg, Toast.LENGTH_LONG).show();
			} else {
				((MightyCallApplication) CallHistoryFragment.this.getActivity().getApplication()).blackListManager.processUpdate();
			}
		}
	};

	private Response.ErrorListener blockErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			Log.d(TAG, "blockErrorResponse - " + error.getLocalizedMessage());
			String message = "";
			// errors without a server response (e.g. no connection) carry no networkResponse
			if (error.networkResponse != null && error.networkResponse.statusCode == 400) {
				try {
					JSONObject jObj = new JSONObject(new String(error.networkResponse.data));
					if (jObj.has("Message")) {
						// The server text must match exactly, double space included. Any other 400
						// message is taken to mean the blacklist is full.
						message = jObj.getString("Message").equals("Can't add VIP number into Callflow's  blacklist") ? getString(R.string.block_fail_vip_message) : getString(R.string.block_fail_overflowing_blacklist_message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				message = getString(R.string.block_fail_message);
			}

			// The dialog appears for every block error, and the blacklist is reloaded after it.
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

			builder.setMessage(message);
			builder.setPositiveButton(R.string.block_got_it, null);
			builder.show();

			((MightyCallApplication) CallHistoryFragment.this.getActivity().getApplication()).blackListManager.processUpdate();
		}
	};

	private Response.ErrorListener unblockErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			Log.d(TAG, "blockErrorResponse - " + error.getMessage());
			// The message is the same whatever the error or status code.
			String message = getString(R.string.unblock_fail_message);

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

			builder.setMessage(message);
			builder.setPositiveButton(R.string.block_got_it, null);
			builder.show();

			((MightyCallApplication) CallHistoryFragment.this.getActivity().getApplication()).blackListManager.processUpdate();
		}
	};

	/**
	 * Anything Double.parseDouble accepts counts, e.g. "12", " 12 ", "1e3" or "NaN".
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
}
