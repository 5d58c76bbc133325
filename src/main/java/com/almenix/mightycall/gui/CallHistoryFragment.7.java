package com.almenix.mightycall.gui;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.almenix.mightycall.MightyCallHttpApiV2;
import com.almenix.mightycall.R;
import com.almenix.mightycall.routing.Router;
import com.almenix.mightycall.types.Filter;
import com.almenix.mightycall.types.SMSData;
import com.almenix.mightycall.types.VMData;
import com.almenix.mightycall.types.VMListData;
import com.almenix.mightycall.util.MightyCallUtils;
import java.util.ArrayList;
import java.util.List;

public class CallHistoryFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
		SearchView.OnQueryTextListener, SearchView.OnCloseListener {
	
	private static class ViewHolder {
		TextView mTitleTextView;
		TextView mMessageTextView;
		TextView mTimeTextView;
		ImageView mTypeImage;
		ImageView mStatusImage;
		ImageView callRecordingIcon;
		ImageView voicemailIcon;
		TextView prefixTextView;
	}

	private Filter mFilter;
	private SearchView mSearchView;
	private ActionBar actionBar;
	private String dateTimeCall;
	private String cardType;
	private Context context;
	private String mQueryString = "";
	
	/**
	 * Ids of the marked items, used by the adapters for selection.
	 */
	protected ArrayList<String> mMarkedSMSItems = new ArrayList<String>();
	
	private class SMSArrayAdapter extends BaseAdapter {
		
		private final Animation animation1;
		private final Animation animation2;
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
			// Ids are positions, so they are not stable when the list changes.
			Log.d("gui.CallHistoryFragment", "getItemId:" + position);
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			View rowView = convertView;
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

			// The name comes from the called number by default. Incoming rows use the caller's
			// number and the "from" prefix instead.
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
			
			// A marked row shows the checked icon, whatever its direction.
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
			final int idRes = resIcon;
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
		 * Marks are kept by item id rather than by position, so they follow items when the list
		 * changes. The position must be a valid index.
		 */
		boolean isMarked(Integer position) {
			return mMarkedSMSItems.contains(getItem(position).getId());
		}

		void addMark(Integer position) {
			addMark(position, true);
		}

		/**
		 * Does nothing if the item is already marked. With no active query, refreshSearch triggers
		 * an empty search. markAll passes false so it does not search once per item.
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
		 * The selection count in the title is updated only while no query is active.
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
		 * Both animations share one listener, and each click replaces it, so the most recently
		 * clicked row wins. Halfway through, the icon is swapped and the second half starts. When
		 * the second half starts, the mark is toggled.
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
		 * Stores the given list by reference, so callers that changed the list from getList() pass
		 * the same object back. Marks whose ids (compared ignoring case) no longer appear are
		 * dropped. If that empties the selection, the options menu is rebuilt; otherwise the title
		 * shows the new count.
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

	private int currentTAB = -1;
	
	private class VMAdapter extends EndlessAdapter implements Response.Listener<VMListData>,	 Response.ErrorListener {

		private int mMaxCount = 0;
		private boolean mRefreshing;
		private String mQuery;
		private boolean mLoadCached = true;

		VMAdapter(Context context) {
			super(new VMArrayAdapter(context), false);
			// cacheInBackground only queues an HTTP request, so it runs on the calling thread.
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

			// While a refresh or search is pending, no further page is requested, so paging cannot
			// mix with the reset list.
			if (mRefreshing) {
				return false;
			}

			// The next page starts at the number of items already loaded. For example, with 15
			// loaded and a total of 40, the request uses offset 15.
			int start = getWrappedAdapter().getCount();
			if (start < mMaxCount) {
				MightyCallHttpApiV2.getInstance().getVMListData(this, this,	mQuery, start, mFilter, mLoadCached);
				// True only means a request was queued. Its data arrives in onResponse, which is
				// why appendCachedData does nothing.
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

		@Override
		public void onErrorResponse(VolleyError volleyError) {

			dismissProgressDialog();

			Log.d("gui.CallHistoryFragment", "Error retrieving ActivitiesData: "	+ volleyError.getMessage());

			stopAppending();
			refreshed();
			dismissProgressDialog();

			// An auth failure logs the user out. Other errors only show a message.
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
			// An empty search box sends a null query, not an empty string.
			if ( mSearchView != null && mSearchView.getQuery() != null && mSearchView.getQuery().toString().length() > 0) {
				mQuery = mSearchView.getQuery().toString();
			}
			MightyCallHttpApiV2.getInstance().getVMListData(this, this,mQuery, 0, mFilter, mLoadCached);
			// Only the first request, from either refresh or search, passes true for cached
			// loading. Every later one passes false.
			mLoadCached = false;
		}

		void search(String mSearch) {
			mMaxCount = 0;
			mRefreshing = true;
			mQuery = mSearch;
			MightyCallHttpApiV2.getInstance().getVMListData(this, this,	mQuery, 0, mFilter, mLoadCached);
			mLoadCached = false;
		}

		/**
		 * Calls listRefreshed only once per refresh or search, even if a response and an error
		 * both arrive.
		 */
		void refreshed() {
			if (mRefreshing) {
				mRefreshing = false;
				listRefreshed();
			}

		}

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

		@Override
		public void onResponse(VMListData response) {

			dismissProgressDialog();
			List<VMData> data = response.getVMList();

			// During a refresh, only a page starting at offset 0 may replace the list. Later pages
			// that arrive before the refresh completes are ignored.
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

				// Endless loading is turned on only when the server reports more than 15 items in
				// total.
				if (mMaxCount > 15) {
					restartAppending();
				} else {
					stopAppending();
				}

			} else {
				// Appends to the adapter's own list, then passes it back through setList so stale
				// marks are pruned.
				List<VMData> vmData = ((VMArrayAdapter) getWrappedAdapter()).getList();
				vmData.addAll(data);
				((VMArrayAdapter) getWrappedAdapter()).setList(vmData);
				if (mMaxCount == data.size()) {
					stopAppending();
				}
			}

			onDataReady();
		}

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
		 * If several items share the id, the last one found is removed.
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
		 * Resetting the total to 0 stops paging until the next refresh or search.
		 */
		void clearCache() {
			mMaxCount = 0;
			((VMArrayAdapter) getWrappedAdapter()).setList(new ArrayList<VMData>());
			this.notifyDataSetChanged();
		}

	}
}
