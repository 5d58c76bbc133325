/*
 * Shows the notes attached to one activity record, received through the COMMENTS_ACTIVITY
 * argument, and lets the user add one. CommentsAdapter loads the record through the shared API
 * client, drops auto-notes and hands the rest to CommentsArrayAdapter for display. When the note
 * count differs from the stored record, it updates the record and broadcasts ACTIVITY_UPDATED. A
 * new note is shown at the top before it is posted, and it is removed again if posting fails. The
 * fragment is retained, so the adapter survives recreation, and mLoading with mPaused decides when
 * the swipe spinner shows.
 */
package com.almenix.mightycall.gui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.almenix.mightycall.MightyCallApplication;
import com.almenix.mightycall.MightyCallHttpApiV2;
import com.almenix.mightycall.R;
import com.almenix.mightycall.managers.MixpanelManager;
import com.almenix.mightycall.types.ActivityM;
import com.almenix.mightycall.types.Note;
import com.almenix.mightycall.types.User;
import com.almenix.mightycall.types.Users;
import com.almenix.mightycall.util.MightyCallUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommentsFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
	private final String TAG = "gui.CommentsFragment";
	private ListView mListView;
	private EditText mEditText;
	private CommentsAdapter mAdapter;
	/**
	 * True from refreshList until a load completes; onResume uses it to bring the spinner back.
	 */
	private boolean mLoading;
	/**
	 * True between onPause and onResume. While paused, refreshList does not start the spinner and
	 * load errors are not shown.
	 */
	private boolean mPaused;
	private SwipeRefreshLayout mSwipeRefreshLayout = null;

	/**
	 * Record read from the arguments; null when no arguments were given.
	 */
	private ActivityM activity;
	private View mEmptyListText;
	private final static boolean DEBUG = false;

	public static final String COMMENTS_ACTIVITY = "CommentsFragment.COMMENTS_ACTIVITY";

	class CommentsAdapter extends EndlessAdapter implements com.android.volley.Response.Listener<ActivityM>,
			com.android.volley.Response.ErrorListener {
		private Note mNote;

		private boolean mRefreshing;

		private ActivityM mActivityM;
		private final String mLogin;

		CommentsAdapter(Context context, ActivityM activityM) {
			super(new CommentsArrayAdapter(context), false);
			mActivityM = activityM;
			// Only the first refresh may use cached data. refresh clears this flag, so every later
			// load goes to the network.
			mLoadCached = true;
			setRunInBackground(false);
            MightyCallApplication application =  (MightyCallApplication)context.getApplicationContext();
            // The current user's login, stamped on each note this screen adds.
            User user = application.getUser_2();
            mLogin = user.getLogin();
		}

		@Override
		protected boolean cacheInBackground() {
			return false;

		}

		@Override
		protected void appendCachedData() {

		}

		private boolean mLoadCached;

		void refresh() {
			// Pending getActivity requests are cancelled before a new one is started.
			MightyCallHttpApiV2.getInstance().cancelAllGetActivity();
			// Marks a load as in flight, so refreshed tells the fragment to stop the spinner once
			// per load.
			mRefreshing = true;

			MightyCallHttpApiV2.getInstance().getActivity(mActivityM.getActivityId(), this, this, mLoadCached);
			mLoadCached = false;
		}

		public void checkEmpty() {
			if (((CommentsArrayAdapter) getWrappedAdapter()).getList().size() == 0) {
				mEmptyListText.setVisibility(View.VISIBLE);
			} else {
				mEmptyListText.setVisibility(View.GONE);
			}
		}

		@Override
		protected View getPendingView(ViewGroup parent) {
			View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.comments_pending_row, null);

			return row;
		}

		/**
		 * Only the first completion after refresh clears the spinner. Calls from addNote's local
		 * updates skip that step but still update the empty-state view.
		 */
		void refreshed(VolleyError ex) {
			if (mRefreshing) {
				mRefreshing = false;
				adapterRefreshed(ex);

			}

			checkEmpty();
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			// The dialog is closed first because this path also ends a failed addNote.
			dismissProgressDialog();
			if (getActivity() == null)
				return;
			stopAppending();
			refreshed(error);
			if (!mPaused)
				MightyCallUtils.showNetworkError(getActivity(), error);

			checkEmpty();
		}

        @Override
		public void onResponse(ActivityM response) {
			if (response != null) {

				List<Note> notes = response.getNotes();

				if (notes != null) {
					// The loop runs over a copy, because removing from the list being iterated
					// would throw ConcurrentModificationException.
					List<Note> copy = new ArrayList<Note>(notes);
					for (Note note : copy) {
						if (note.isAutoNote()) {
							notes.remove(note);
						}
					}
				}

				CommentsArrayAdapter adapter = (CommentsArrayAdapter) getWrappedAdapter();
				// A null note list becomes an empty one, so getCount and checkEmpty still work.
				if (notes != null)
					adapter.setList(notes);
				else
					adapter.setList(new ArrayList<Note>(0));

				refreshed(null);

				// The stored record changes only when the note count differs. For example, 3
				// stored notes against 4 in the response triggers it, while equal counts with
				// different text do not.
				boolean needRefresh = false;
				if (response.getNotes() != null && mActivityM.getNotes() == null)
					needRefresh =  true;
				else if (response.getNotes() != null && mActivityM.getNotes() != null && mActivityM.getNotes().size() != response.getNotes().size())
					needRefresh = true;

				if (needRefresh) {
                    mActivityM.setNotes(response.getNotes());
                    // Counts the notes that are not auto-notes and stores that number as the
                    // record's count.
                    int size = 0;
                    if (notes != null)
                        for (Note note : notes) {
                            if (!note.isAutoNote())
                                size ++;

						}
                    mActivityM.setNotesCount(size);
                    sendBroadCast();
				}

				onDataReady();

			}

			checkEmpty();

		}

		/**
		 * Skipped when detached. Sends the updated record with both reload extras set to false.
		 */
		void sendBroadCast() {
			if (getActivity() != null) {
				Intent intent = new Intent();
				intent.setAction("com.almenix.mightycall.intent.action.ACTIVITY_UPDATED");

				intent.putExtra("ActivityDetailsFragment.ACTIVITY_DETAILS_ACTIVITY", mActivityM);
				intent.putExtra("ActivityDetailsFragment.ACTIVITY_DETAILS_RELOAD_ACTIVITIES", false);
				intent.putExtra("ActivityDetailsFragment.ACTIVITY_DETAILS_RELOAD_FILTER", false);

				getActivity().sendBroadcast(intent);
			}
		}

		void addNote(final String str) {
			mNote = new Note();
			mNote.setLogin(mLogin);
			mNote.setNote(str);
			// Creation time in whole seconds; for example, 1,700,000,000,500 ms gives
			// 1,700,000,000.
			final long created = Calendar.getInstance().getTimeInMillis() / 1000;
			mNote.setCreated(created);
			// Keeps this exact object so the error handler removes this note even if a later
			// addNote replaces mNote.
			final Note note = mNote;

			showProgressDialog(getString(R.string.comments_saving), false);
			final Tracker tracker = ((MightyCallApplication) getActivity().getApplication()).getTracker();
            // A new list with the note at index 0 replaces the record's notes, and onResponse
            // shows it before the server answers. Here the response and mActivityM are the same
            // object, so the counts match and no broadcast is sent yet.
            ArrayList<Note> list = mActivityM.getNotes() != null
                    ? new ArrayList<Note>(mActivityM.getNotes()) : new ArrayList<Note>();
            list.add(0, mNote);
            mActivityM.setNotes(list);
            mAdapter.onResponse(mActivityM);

			// On success the note stays in the list, the record is broadcast, the input is cleared
			// and the dialog is closed.
			MightyCallHttpApiV2.getInstance().addActivityNote(mActivityM.getActivityId(), str, response -> {
				sendBroadCast();
				mEditText.getText().clear();
				MightyCallUtils.hideKeyboard(getActivity());
				dismissProgressDialog();
				tracker.send(new HitBuilders.EventBuilder()
						.setCategory("server_action")
						.setAction("activity_comment_add")
						.setLabel("success")
						.build());
			}, error -> {
				tracker.send(new HitBuilders.EventBuilder()
						.setCategory("server_action")
						.setAction("activity_comment_add")
						.setLabel("error")
						.build());
				// The unsaved note is taken back out of the list.
				if (mActivityM.getNotes() != null)
					mActivityM.getNotes().remove(note);
				// The list is redrawn without the note before the error is reported, and that
				// report also closes the dialog.
				onResponse(mActivityM);
				onErrorResponse(error);
			});
			checkEmpty();
		}

	}

	/**
	 * Holds the notes on screen. setList stores the given list itself rather than a copy, so later
	 * changes to it show on the next redraw.
	 */
	class CommentsArrayAdapter extends BaseAdapter {
		private final LayoutInflater mInflater;

		private List<Note> mList;
		private final Context mContext;

		public CommentsArrayAdapter(Context context) {
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mList = new ArrayList<Note>();
			mContext = context;
		}

		public int getCount() {
			return mList.size();
		}

		public Note getItem(int position) {
			return mList.get(position);
		}

		public long getItemId(int position) {
			// The position doubles as the row id.
			return position;
		}

		@Override
		public View getView(int position, View row, ViewGroup parent) {
			ViewHolder holder;
			// Rows are reused through the ViewHolder tag, so findViewById runs only when a row is
			// first inflated.
			if (row == null) {
				row = LayoutInflater.from(parent.getContext()).inflate(R.layout.comments_row, null);

				holder = new ViewHolder();
				holder.mNameTextView = (TextView) row.findViewById(R.id.comments_row_name);
				holder.mCommentTextView = (TextView) row.findViewById(R.id.comments_row_comment);
				holder.mTimeTextView = (TextView) row.findViewById(R.id.comments_row_time);
				row.setTag(holder);
			} else {
				holder = (ViewHolder) row.getTag();
			}

			Note item = mList.get(position);

			// The name starts as the raw login. A user found in the list shows the full name
			// instead. An unknown login on a non-auto note shows the team label. The raw login
			// stays only when no user list is loaded.
			String name = item.getLogin();
			MightyCallApplication application =  (MightyCallApplication)mContext.getApplicationContext();
			Users users = application.getUsers();
			if (users != null) {
				User user = users.findUser(name);
				if (user != null) {
					name = user.getFullName();
				}
				if (user == null && !item.isAutoNote())
					name = getString(R.string.activities_filter_mc_team);

			}

			// Auto-notes show no name.
			if (item.isAutoNote()) {
				holder.mNameTextView.setText("");
			} else {
				holder.mNameTextView.setText(name);
			}

			holder.mCommentTextView.setText(item.getNote());
			holder.mTimeTextView.setText(MightyCallUtils.getVisibleTime(getActivity(), item.getCreated()));

			return row;
		}

		List<Note> getList() {
			return mList;
		}

		void setList(List<Note> list) {
			mList = list;
		}
	}

	static class ViewHolder {
		TextView mTimeTextView;
		TextView mCommentTextView;
		TextView mNameTextView;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup vg, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.comments, null);
		AppCompatActivity activity = (AppCompatActivity) getActivity();
		if (activity != null) {
			if (activity.getSupportActionBar() != null) {
				activity.getSupportActionBar().setElevation(2.0f);
			}

		}

		mListView = (ListView) v.findViewById(R.id.comments_list);
		// Normal transcript mode scrolls to new rows only when the list is already at the bottom.
		mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);

		mEditText = (EditText) v.findViewById(R.id.comments_edit);

		mSwipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.refresh);
		mSwipeRefreshLayout.setOnRefreshListener(this);
		mSwipeRefreshLayout.setColorSchemeResources(R.color.mainBlueColor);

		Button btn = (Button) v.findViewById(R.id.comments_send_btn);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				String str = mEditText.getText().toString();
				// Empty input sends no note, but the analytics event below is still recorded.
				if (str.length() > 0)
					mAdapter.addNote(str);
				if (getActivity() != null) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("Category", "UI");
					map.put("Screen", "Activity_Card");
					// The host activity must be a ContentActivity for this cast.
					map.put("Card_Type", ((ContentActivity) getActivity()).getCardType());
					if (CommentsFragment.this.activity != null) {
						map.put("Date_Time_Activity", MightyCallUtils.getFullTime(getActivity(), CommentsFragment.this.activity.getCreated()));
					}
					MixpanelManager.getInstance().record("Comments_Send", map);
				}
			}
		});

		mEmptyListText = v.findViewById(R.id.comments_empty_text);

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Because the instance is retained, mAdapter survives recreation, and the else branch
		// reattaches it without reloading.
		setRetainInstance(true);

		activity = null;
		if (getArguments() != null)
			activity = getArguments().getParcelable(COMMENTS_ACTIVITY);

		// A new adapter takes the record read just above. A kept adapter goes on using the record
		// it was built with.
		if (mAdapter == null) {
			mAdapter = new CommentsAdapter(getActivity().getApplicationContext(), activity);
			mListView.setAdapter(mAdapter);
			refreshList();

		} else {
			mListView.setAdapter(mAdapter);
			mAdapter.checkEmpty();
		}

	}

	private void refreshList() {
		// refreshList sets the flag even while paused, so onResume can restore the spinner.
		mLoading = true;
		if (!mPaused)
			mSwipeRefreshLayout.setRefreshing(true);

		mAdapter.refresh();
	}

	@Override
	public void onResume() {
		super.onResume();

		mPaused = false;
		// Brings the spinner back if a load is still pending on return.
		if (mLoading) {
			mSwipeRefreshLayout.setRefreshing(true);
		}

		final Tracker tracker = ((MightyCallApplication) getActivity().getApplication()).getTracker();
		tracker.setScreenName("Activity Comments Screen");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());

	}

	private void adapterRefreshed(VolleyError ex) {
		// Skipped before the view exists, which leaves mLoading set.
		if (mListView != null) {
			mLoading = false;

			mSwipeRefreshLayout.setRefreshing(false);

		}
	}

	@Override
	public void onPause() {
		super.onPause();
		mPaused = true;
		// The spinner is hidden while paused, and mLoading records whether it must come back.
		mSwipeRefreshLayout.setRefreshing(false);

	}

	@Override
	public void onRefresh() {
		// Pull to refresh reloads from the network because mLoadCached is already false, and it
		// leaves mLoading unchanged.
		mAdapter.refresh();

	}

	public void updateUsers() {
		// Rows are redrawn so names resolve against a newly loaded user list.
		mAdapter.notifyDataSetChanged();

	}

}
