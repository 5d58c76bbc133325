package com.almenix.mightycall.gui;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.analytics.HitBuilders;
import com.almenix.mightycall.MightyCallApplication;
import com.almenix.mightycall.MightyCallHttpApiV2;
import com.almenix.mightycall.R;
import com.almenix.mightycall.routing.Router;
import com.almenix.mightycall.types.CallBackListData;
import com.almenix.mightycall.types.CallbackHistory;
import com.almenix.mightycall.types.Filter;
import com.almenix.mightycall.types.Participant;
import com.almenix.mightycall.types.SMSData;
import com.almenix.mightycall.types.SMSListData;
import com.almenix.mightycall.types.User;
import com.almenix.mightycall.types.VMData;
import com.almenix.mightycall.util.MightyCallUtils;
import java.util.ArrayList;
import java.util.List;

public class CallHistoryFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, SearchView.OnQueryTextListener, SearchView.OnCloseListener{

	protected ArrayList<String> mMarkedVMItems = new ArrayList<String>();
	protected ArrayList<String> mMarkedSMSItems = new ArrayList<String>();
	
	private CallsAdapter mCallsAdapter;
	private VMAdapter mVMsAdapter;
	private SMSAdapter mSMSAdapter;
	private CallbacksAdapter mCallbacksAdapter;
	
	private Filter mFilter;
	
	// 0 - calls, 1 - voicemails, 2 - texts, 3 - callbacks
	private int currentTAB = -1;
	
	private View callsChip;
	private View vmsChip;
	private View textsChip;
	private View callbackChip;
	
	private ActionBar actionBar;
	private ListView mListView;
	private SearchView mSearchView;
	
	private String callRecord;
	private String cardType;
	private String dateTimeCall;
	private Context context;

	private class SMSAdapter extends EndlessAdapter implements Response.Listener<SMSListData>, Response.ErrorListener {
		private String mQuery;

		private boolean mRefreshing;
		private boolean mLoadCached = true;
		private int mMaxCount = 0;


		SMSAdapter(Context context) {
			super(new SMSArrayAdapter(context), false);
			// cacheInBackground only starts an asynchronous Volley request, so it runs on the
			// calling thread.
			setRunInBackground(false);
		}


		void markAll() {
			// This marks indices 0 to mMaxCount - 1, which is the server total, so rows not yet
			// loaded are included.
			for (int i = 0; i < mMaxCount; i++) {
				((SMSArrayAdapter) getWrappedAdapter()).addMark(i, false);
			}
		}

		void unMarkAll() {
			for (int i = 0; i < mMaxCount; i++) {
				((SMSArrayAdapter) getWrappedAdapter()).removeMark(i);
			}
		}

		int getMaxCount() {
			return mMaxCount;
		}


		@Override
		protected void appendCachedData() {
		}

		@Override
		protected View getPendingView(ViewGroup parent) {
			return LayoutInflater.from(parent.getContext()).inflate(R.layout.activities_pending_row, null);
		}

		@Override
		protected boolean cacheInBackground() throws Exception {

			// No page requests are made while a refresh or search is pending, because that request
			// still has to set mMaxCount and replace the list.
			if (mRefreshing) {
				return false;
			}

			int count = getWrappedAdapter().getCount();

			if (count < mMaxCount) {
				// Each request asks for items starting at the number already loaded. Example: with
				// 30 rows loaded and a total of 45, the offset is 30.
				MightyCallHttpApiV2.getInstance().getSMSListData(this, this, null, null, mQuery, true, count, mFilter, mLoadCached);
				return true;
			} else {
				return false;
			}
		}

		@Override
		public void onErrorResponse(VolleyError error) {

			Log.d("gui.CallHistoryFragment", "Error retrieving ActivitiesData: " + error.getMessage());

			// Stopping paging and clearing the refresh state come first, so a failed request
			// doesn't leave the pending row or the refresh indicator stuck.
			stopAppending();

			refreshed();

			dismissProgressDialog();

			// A rejected login ends the session through the router instead of showing a message.
			if (error instanceof AuthFailureError) {
				Router.Companion_2.getInstance().logout();
			} else if (error instanceof NoConnectionError) {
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
			// A blank search box is sent as a null query, meaning no search filter.
			if (mSearchView != null && mSearchView.getQuery() != null && mSearchView.getQuery().toString().length() > 0) {
				mQuery = mSearchView.getQuery().toString();
			}
			MightyCallHttpApiV2.getInstance().getSMSListData(this, this, null, null, mQuery, true, 0, mFilter, mLoadCached);
			// Only the first refresh or search may use cached data; every later request asks with
			// mLoadCached false.
			mLoadCached = false;
		}

		void search(String query) {
			mMaxCount = 0;
			mRefreshing = true;
			mQuery = query;
			MightyCallHttpApiV2.getInstance().getSMSListData(this, this, null, null, mQuery, true, 0, mFilter, mLoadCached);
			mLoadCached = false;
		}

		/**
		 * listRefreshed runs once per refresh. Both the success path and the error path call this,
		 * and the flag makes the second call do nothing.
		 */
		void refreshed() {
			if (mRefreshing) {
				mRefreshing = false;
				listRefreshed();
			}
		}

		@Override
		public void onResponse(SMSListData response) {
			dismissProgressDialog();
			List<SMSData> list = response.getSMSList();

			if (mRefreshing) {

				// While a refresh is pending, only the first page (offset 0) is accepted; a page
				// that was requested before the refresh began is dropped, so it can't be mixed
				// into the new list.
				if (response.getOffset() != 0) {
					return;
				}

				((SMSArrayAdapter) getWrappedAdapter()).setList(list);
				mMaxCount = response.getCount();
				refreshed();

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
				// Paging continues only when the server total is above 15; with 15 or fewer,
				// everything is taken as loaded by the first response.
				if (mMaxCount > 15) {
					restartAppending();
				} else {
					stopAppending();
				}
			} else {
				List<SMSData> localList = ((SMSArrayAdapter) getWrappedAdapter()).getList();
				localList.addAll(list);
				((SMSArrayAdapter) getWrappedAdapter()).setList(localList);
				if (mMaxCount == list.size()) {
					stopAppending();
				}
			}
			onDataReady();
		}

		void removeItem(SMSData item) {
			List<SMSData> currentList = ((SMSArrayAdapter) getWrappedAdapter()).getList();
			SMSData itemForRemove = null;
			for (SMSData listItem : currentList) {
				// Ids are compared case-insensitively. If several rows match, the last match is
				// removed, and only that one.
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

		void clearCache() {
			mMaxCount = 0;
			((SMSArrayAdapter) getWrappedAdapter()).setList(new ArrayList<SMSData>());
			notifyDataSetChanged();
		}


	}
	
	class CallbacksAdapter extends EndlessAdapter implements Response.Listener<CallBackListData>, Response.ErrorListener {
		private String mQuery;

		private boolean mLoadCached = true;
		private int mMaxCount = 0;
		/**
		 * This starts as true, unlike in SMSAdapter, so no page request is made until the first
		 * refresh or search response arrives.
		 */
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
			// Rows are recycled, so the optional icons are hidden first and then shown again only
			// when this item needs them.
			holder.mStatusImage.setVisibility(View.GONE);
			holder.callRecordingIcon.setVisibility(View.GONE);
			holder.voicemailIcon.setVisibility(View.GONE);

			holder.prefixTextView.setText(mContext.getString(R.string.history_prefix_from));
			int status = item.getStatus();
			int iconType = R.drawable.callback_accepted;
			String prefix = "";

			// Status 0 is missed by team, 8 is missed by client, and 1 is accepted. Any other
			// status keeps the accepted icon, an empty prefix and the previous cardType.
			if (status == 0) {// Missed by team
				iconType = R.drawable.callback_missed;
				// A users value no longer than one character is treated as having no names to
				// show.
				if (item.getUsers() != null && item.getUsers().length() > 1) {
					prefix = getString(R.string.history_prefix_missed_by_group) + " " + item.getUsers();
				} else {
					prefix = getString(R.string.history_prefix_missed_by_group);
				}
				// cardType, callRecord and dateTimeCall are fragment fields, so they hold the
				// values of the last row drawn, which is not necessarily the row the user tapped.
				cardType = "Missed_By_Team_Member";
			} else if (item.getStatus() == 8) {// Missed by client
				iconType = R.drawable.callback_dropped;
				prefix = getString(R.string.history_prefix_missed_by_client);
				cardType = "Missed_By_Client";
			} else if (item.getStatus() == 1) {// Accepted
				if (item.getUsers() != null && item.getUsers().length() > 1) {
					// For an accepted call, the prefix lists the parties whose callStatus is 1,
					// separated by commas. Users show their display name; other parties show the
					// contact name found for their phone number.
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

			callRecord = "No";
			if (item.getCallrecordinglink() != null) {
				holder.callRecordingIcon.setVisibility(View.VISIBLE);
				callRecord = "Yes";
			}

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
			// The row position is used as the id, so ids are not stable when the list changes.
			return position;
		}
	}
	
	
	public void showTextList() {
		textsChip.performClick();
	}

	private void performCall(final String phoneNumber) {
		boolean haveWebCall=false;
		User temp=((MightyCallApplication) getActivity().getApplication()).getUser_2();
		if(temp.getVoice()!=null && temp.getVoice().equalsIgnoreCase("true")) {
			haveWebCall=true;
		}
		// Without voice enabled, or with no B numbers, the number is dialled by the device after
		// the user confirms; otherwise the call goes through the in-app dialpad.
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
					MightyCallUtils.call(getActivity(), phoneNumber);
				}
			});
			android.app.AlertDialog dialog = builder.create();
			dialog.show();
			// AlertDialog creates its buttons only when it is shown, so they are recoloured after
			// show() and checked for null.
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


    public void updateVM(VMData vm) {
        if (vm != null) {
            mVMsAdapter.updateItem(vm);
        }
    }

    public void removeVM(VMData vm) {
        if (vm != null) {
            mVMsAdapter.removeItem(vm);
        }
    }

    public void removeSMS(SMSData sms) {
        if (sms != null) {
            mSMSAdapter.removeItem(sms);
        }
    }


    private String mQueryString = "";

    @Override
    public boolean onQueryTextSubmit(String query) {
        MightyCallUtils.hideKeyboard(getActivity());
        // Queries shorter than 2 characters are rejected with a message and are not searched.
        if (query.length() >= 2) {
            performSearch(query);
        } else {
            MightyCallUtils.showCrouton(getActivity(), getString(R.string.search_error_short_string));
        }
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Typing does not trigger a search; only a submit does.
        return true;
    }

    private void performSearch(final String query) {
        // Submitting the same query again, ignoring case, does nothing. A null query from onClose
        // always gets past this check and leads to the reset branch.
        if (mQueryString != null && !mQueryString.equalsIgnoreCase(query)) {
            ((MightyCallApplication) getActivity().getApplication()).getTracker().send(new HitBuilders.EventBuilder().setCategory("ui_action").setAction("history_control_pressed").setLabel("search").build());
            String queryText = query;
            if (MightyCallUtils.isValidPhoneNumber(queryText)) {
                // Valid phone numbers are stripped before searching, and the stripped form is what
                // gets stored and compared next time.
                queryText = MightyCallUtils.stripPhoneNumber(queryText);
            }
            mQueryString = queryText;
            // Marks refer to rows of the previous result, so they are cleared before the list
            // changes.
            mMarkedSMSItems.clear();
            mMarkedVMItems.clear();

            if (queryText != null && queryText.length() > 0) {
                showProgressDialog(getString(R.string.search_searching), true).setOnDismissListener(this);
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
                // An empty or null query ends the search: the title is restored and the current
                // tab's list is refreshed without a query.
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

    @Override
    public boolean onClose() {
        performSearch(null);
        // Returning false lets SearchView carry out its own close behaviour after the reset.
        return false;
    }

    public List<String> getMarkedItems() {
        // SMS marks take priority; voicemail marks are returned only when no SMS is marked.
        if (mMarkedSMSItems.size() > 0) {
            return mMarkedSMSItems;
        }
        return mMarkedVMItems;
    }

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

}
