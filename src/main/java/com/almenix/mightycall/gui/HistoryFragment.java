/*
 * Shows the note history of one ActivityM, passed as a parcelable argument, in a list with
 * pull-to-refresh. The fragment is retained, so its CommentsAdapter is built once and reattached
 * to each new ListView. A refresh goes through CommentsAdapter.refresh, which asks MobileAPI for
 * the activity. onResponse keeps only auto notes, appends a synthetic note stamped with the
 * activity's creation time and hands the list to CommentsArrayAdapter, whose last row is drawn as
 * that creation entry. mLoading and mPaused are shared between the lifecycle callbacks and the
 * adapter, so the spinner shows only while a load runs and the fragment is in the foreground.
 */
package com.almenix.mightycall.gui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.almenix.mightycall.MightyCallApplication;
import com.almenix.mightycall.network.api.MobileAPI;
import com.almenix.mightycall.R;
import com.almenix.mightycall.models.types.ActivityM;
import com.almenix.mightycall.models.types.Note;
import com.almenix.mightycall.models.types.User;
import com.almenix.mightycall.models.types.Users;
import com.almenix.mightycall.util.MightyCallUtils;

import java.util.ArrayList;
import java.util.List;

public class HistoryFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private static final boolean DEBUG = false;
    private final String TAG = HistoryFragment.class.getSimpleName();
    // Arguments
    public final static String HISTORY_ACTIVITY = "HistoryFragment.HISTORY_ACTIVITY";
    private ListView mListView;
    private CommentsAdapter mAdapter;
    /**
     * True between onPause and onResume; while set, the spinner and the network error message are
     * suppressed.
     */
    private boolean mPaused;
    /**
     * Set when refreshList starts a load and cleared by adapterRefreshed, so onResume can show the
     * spinner again for a load still running.
     */
    private boolean mLoading;
    private ActivityM activity;
    private SwipeRefreshLayout mSwipeRefreshLayout = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.history, null);
        mListView = (ListView) rootView.findViewById(R.id.history_list);
        // With TRANSCRIPT_MODE_NORMAL the list scrolls to its newest row when the data changes,
        // but only if the last row was already visible.
        mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);

        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.mainBlueColor);

        return (rootView);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keeping the instance across configuration changes means mAdapter survives, so the else
        // branch below reattaches the existing adapter to the newly inflated ListView instead of
        // loading again.
        setRetainInstance(true);
        if (getArguments() != null)
            activity = getArguments().getParcelable(HISTORY_ACTIVITY);
        if (mAdapter == null) {
            mAdapter = new CommentsAdapter(getActivity(), activity);
            mListView.setAdapter(mAdapter);
            // Only the first creation loads; mAdapter must be set before this call because
            // refreshList calls mAdapter.refresh.
            refreshList();
        } else {
            mListView.setAdapter(mAdapter);
        }

    }

    /**
     * Marks a load as running and starts it; while paused the spinner stays off, and onResume
     * turns it on if the load has not finished.
     */
    private void refreshList() {
        mLoading = true;
        if (!mPaused) {
            mSwipeRefreshLayout.setRefreshing(true);
        }

        mAdapter.refresh();
    }

    /**
     * Runs once per refresh, after either a response or an error; the null check skips the spinner
     * update when no view has been created.
     */
    private void adapterRefreshed(VolleyError error) {
        if (mListView != null) {
            mLoading = false;
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        mPaused = false;
        // A load started while paused, or still running from before the pause, gets its spinner
        // back here.
        if (mLoading) {
            mSwipeRefreshLayout.setRefreshing(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        mPaused = true;

        // The spinner is hidden while paused, but mLoading is kept so that onResume can restore
        // it.
        mSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Wraps CommentsArrayAdapter and is itself the Volley listener for the activity request, so
     * responses and errors arrive here and reach the fragment through refreshed.
     */
    class CommentsAdapter extends EndlessAdapter implements Response.Listener<ActivityM>, Response.ErrorListener {
        private boolean mRefreshing;
        private ActivityM mActivityM;
        /**
         * True only for the first request, which passes it to getActivity as the cache flag; every
         * later refresh passes false.
         */
        private boolean mLoadCached;

        CommentsAdapter(Context context, ActivityM act) {
            super(new CommentsArrayAdapter(context), false);
            mActivityM = act;
            mLoadCached = true;
            setRunInBackground(false);
        }

        void refresh() {
            // Pending activity requests are cancelled first so that an older response cannot
            // overwrite the list after a newer refresh.
            MobileAPI.getInstance().cancelAllGetActivity();
            mRefreshing = true;
            MobileAPI.getInstance().getActivity(mActivityM.getActivityId(),
                    this, this, mLoadCached);
            mLoadCached = false;
        }

        void refreshed(VolleyError error) {
            // mRefreshing makes adapterRefreshed run at most once per refresh call, whichever of
            // onResponse and onErrorResponse arrives.
            if (mRefreshing) {
                mRefreshing = false;
                adapterRefreshed(error);
            }
        }

        @Override
        protected void appendCachedData() {
        }

        @Override
        protected boolean cacheInBackground() {
            return false;
        }

        @Override
        protected View getPendingView(ViewGroup parent) {
            return LayoutInflater.from(parent.getContext()).inflate(R.layout.comments_pending_row, null);
        }

        @Override
        public void onResponse(ActivityM activityM1) {
            // A null response returns before refreshed, so the list and the refreshing state stay
            // as they were.
            if (activityM1 == null) {
                return;
            }

            // notes is the response's own list, so the removals and the appended note below also
            // change activityM1.getNotes().
            List<Note> notes = activityM1.getNotes();
            CommentsArrayAdapter adapter = (CommentsArrayAdapter) getWrappedAdapter();

            int cnt = 0;
            if (notes != null) {
                // The history keeps only auto notes; the user-written notes, which the Comments
                // tab shows, are counted as they are removed. Iterating over a copy lets notes be
                // modified inside the loop without a ConcurrentModificationException.
                List<Note> list = new ArrayList<>(notes);
                for (Note note : list) {
                    if (!note.isAutoNote()) {
                        notes.remove(note);
                        cnt++;
                    }
                }

                // A synthetic auto note carrying the activity's creation time is appended last;
                // getView in CommentsArrayAdapter relies on the last position to label it.
                Note autoNote = new Note();
                autoNote.setAutoNote(true);
                // If the fragment is detached, getActivity returns null and the note text is left
                // empty.
                autoNote.setNote(getActivity() != null ? getActivity().getResources().getString(R.string.activity_history_activity_created) : "");
                autoNote.setCreated(mActivityM.getCreated());
                notes.add(autoNote);
                adapter.setList(notes);
            } else {
                // With no notes at all the list is empty, so no creation row is shown.
                adapter.setList(new ArrayList<Note>(0));
            }
            refreshed(null);
            // The held ActivityM is updated only when the response brings notes and they were
            // absent before or differ in count. The stored count excludes auto notes, e.g. three
            // notes in the response with one auto note give 2.
            if (notes != null && ((activityM1.getNotes() != null && mActivityM.getNotes() == null) || (activityM1.getNotes() != null
                    && mActivityM.getNotes() != null && mActivityM.getNotes().size() != activityM1.getNotes().size()))) {
                mActivityM.setNotes(activityM1.getNotes());
                mActivityM.setNotesCount(cnt);
            }
            onDataReady();
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // On failure the pending row is stopped and the refresh is closed out so the spinner
            // stops; the error is shown only when the fragment is in the foreground.
            dismissProgressDialog();
            stopAppending();
            refreshed(error);
            if (!mPaused)
                MightyCallUtils.showNetworkError(getActivity(), error);
        }
    }

    /**
     * Plain list adapter over Note objects, where each position doubles as the item id.
     */
    class CommentsArrayAdapter extends BaseAdapter {

        private final LayoutInflater mInflater;
        private List<Note> mList;

        public CommentsArrayAdapter(Context context) {
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mList = new ArrayList<Note>();
        }

        @Override
        public int getCount() {
            return (mList.size());
        }

        @Override
        public Note getItem(int position) {
            return (mList.get(position));
        }

        @Override
        public long getItemId(int position) {
            return (position);
        }

        List<Note> getList() {
            return (mList);
        }

        /**
         * Stores the given list itself rather than a copy, so later changes to that list show up
         * in the adapter.
         */
        void setList(List<Note> list) {
            mList = list;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Rows are recycled: a new row is inflated only when none is offered, and its views
            // are cached in a ViewHolder stored as the tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.history_row, null);
                viewHolder = new ViewHolder();
                viewHolder.mCommentTextView = (TextView) convertView.findViewById(R.id.comments_row_comment);
                viewHolder.mTimeTextView = (TextView) convertView.findViewById(R.id.comments_row_time);
                viewHolder.mNameTextView = (TextView) convertView.findViewById(R.id.comments_row_name);
                viewHolder.mIcon = (ImageView) convertView.findViewById(R.id.comments_row_icon);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            Note comment = mList.get(position);
            String name = comment.getLogin();
            // Index of the last row, e.g. 4 for five notes; that row holds the synthetic creation
            // note appended in onResponse.
            int size = mList.size() - 1;

            // The last row is the auto note describing how the activity was created
            if (position == size && activity != null) {
                String activityCreatedString = "";
                // Each activity type code maps to a title string; a code without a case leaves the
                // name empty.
                switch (activity.getType()) {
                    case 1:
                        activityCreatedString = getResources().getString(R.string.activity_details_call_back_title);
                        break;
                    case 0:
                        activityCreatedString = getResources().getString(R.string.activity_details_reply_title);
                        break;
                    case 2:
                        activityCreatedString = getResources().getString(R.string.activity_details_missed_call_title);
                        break;
                    case 3:
                        activityCreatedString = getResources().getString(R.string.activity_details_voicemail_title);
                        break;
                    case 6:
                        activityCreatedString = getResources().getString(R.string.activity_details_twitter_mention_title);
                        break;
                    case 7:
                        activityCreatedString = getResources().getString(R.string.activity_details_twitter_dm_title);
                        break;
                    case 8:
                        activityCreatedString = getResources().getString(R.string.activity_details_fb_conversation_title);
                        break;
                    case 9:
                        activityCreatedString = getResources().getString(R.string.activity_details_fb_post_title);
                        break;
                    case 10:
                        activityCreatedString = getResources().getString(R.string.activity_details_sms_thread_title);
                        break;
                    case 5:
                        activityCreatedString = getResources().getString(R.string.activity_details_email_inbox_title);
                        break;
                    case 4:
                        activityCreatedString = getResources().getString(R.string.activity_details_todo_title);
                        break;
                }
                name = activityCreatedString;
                viewHolder.mNameTextView.setText(name);
            } else {
                // Every other row looks up the note's login among the application's users to show
                // their full name.
                Users users = ((MightyCallApplication) getActivity().getApplicationContext()).getUsers();
                if (users != null) {
                    User user = users.findUser(name);
                    if (user != null) {
                        name = user.getFullName();
                        // A note that begins with the user's full name loses the name and the one
                        // character after it, e.g. a 7-character name gives substring(8). If the
                        // note equals the name, Math.min gives substring(7), an empty string. The
                        // trimmed text is written back into the Note.
                        if (name != null && name.length() > 0 && comment.getNote().startsWith(name))
                            comment.setNote(comment.getNote().substring(Math.min(name.length() + 1, comment.getNote().length())));
                    }
                    // A login with no matching user shows a blank name.
                    if (user == null)
                        viewHolder.mNameTextView.setText("");
                    else
                        viewHolder.mNameTextView.setText(name);
                }
            }
            viewHolder.mCommentTextView.setText(comment.getNote());
            viewHolder.mTimeTextView.setText(MightyCallUtils.getVisibleTime(getActivity(), comment.getCreated()));
            return (convertView);
        }

    }

    static class ViewHolder {
        TextView mCommentTextView;
        TextView mTimeTextView;
        TextView mNameTextView;
        ImageView mIcon;
    }

    @Override
    public void onRefresh() {
        // A swipe calls the adapter directly because the layout is already showing its spinner;
        // adapterRefreshed hides it when the request ends, and the check skips swipes made before
        // the adapter exists.
        if (mAdapter != null) {
            mAdapter.refresh();
        }
    }
}
