/*
 * Shows the message thread of one social-media activity passed in the fragment arguments, and lets
 * the user post a reply to it. CommentsAdapter fetches the activity through the shared HTTP API
 * and fills CommentsArrayAdapter with its messages. The refresh state moves between mLoading,
 * mPaused and the swipe spinner, so a load started while paused shows its spinner again on resume.
 * A reply shows a blocking progress dialog, is sent to one of two endpoints depending on the
 * activity type, then broadcasts an update and reloads the thread. The instance is retained, so
 * the adapter and its data survive configuration changes.
 */
package com.almenix.mightycall.gui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.almenix.mightycall.MightyCallApplication;
import com.almenix.mightycall.MightyCallHttpApiV2;
import com.almenix.mightycall.R;
import com.almenix.mightycall.routing.Router;
import com.almenix.mightycall.types.ActivityM;
import com.almenix.mightycall.types.Message;
import com.almenix.mightycall.types.Result;
import com.almenix.mightycall.util.MightyCallUtils;

import java.util.ArrayList;
import java.util.List;

public class FBMessageFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private final String TAG = "gui.FBMessageFragment";

    private static final boolean DEBUG = false;

    private SwipeRefreshLayout mSwipeRefreshLayout = null;

    public static final String FB_MESSAGES_ACTIVITY = "FBMessageFragment.FB_MESSAGES_ACTIVITY";

    /**
     * mPaused is true between onPause and onResume and keeps the spinner and error popups from
     * being shown. mLoading stays true until a refresh response or error arrives, even across a
     * pause.
     */
    private boolean mPaused, mLoading;

    private ProgressDialog mProgressDialog;

    private CommentsAdapter mAdapter;

    private ListView mListView;

    private EditText mEditText;

    /**
     * Acts as both the success and the error listener for the activity load and for posting
     * replies, so every request it starts reports failures to the same onErrorResponse.
     */
    class CommentsAdapter extends EndlessAdapter implements Response.Listener<ActivityM>, Response.ErrorListener {

        private ActivityM mActivityM;

        private boolean mRefreshing;

        /**
         * Only the first refresh may be served from cache; every later one forces a network fetch.
         */
        private boolean mLoadCached;

        CommentsAdapter(Context context, ActivityM activityM) {
            super(new CommentsArrayAdapter(context), false);
            mActivityM = activityM;
            mLoadCached = true;
            setRunInBackground(false);
        }

        void refresh() {
            // Cancels any pending activity fetch first, so a slow earlier response cannot
            // overwrite the list after a newer refresh has started.
            MightyCallHttpApiV2.getInstance().cancelAllGetActivity();
            mRefreshing = true;
            MightyCallHttpApiV2.getInstance().getActivity(mActivityM.getActivityId(), this, this, mLoadCached);
            mLoadCached = false;
        }

        /**
         * Runs adapterRefreshed at most once per refresh: mRefreshing is cleared on the first
         * call, so later calls do nothing until refresh sets it again.
         */
        void refreshed(VolleyError error) {
            if (mRefreshing) {
                mRefreshing = false;
                adapterRefreshed();
            }
        }

        @Override
        protected boolean cacheInBackground() {
            return false;
        }

        @Override
        protected void appendCachedData() {

        }

        @Override
        protected View getPendingView(ViewGroup parent) {
            View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.comments_pending_row, null);
            return row;
        }

        @Override
        public void onResponse(ActivityM response) {

            // A null response is ignored, so mLoading and the spinner stay on until another
            // response or an error arrives.
            if (response != null) {
                List<Message> messages = response.getMessages();
                CommentsArrayAdapter arrayAdapter = (CommentsArrayAdapter) getWrappedAdapter();
                if (messages != null) {
                    arrayAdapter.setList(messages);
                } else {
                    // A missing message list becomes an empty list, so getCount returns zero
                    // instead of failing on null.
                    arrayAdapter.setList(new ArrayList<Message>(0));
                }
                refreshed(null);
                onDataReady();
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {

            // The event is labelled as a failed message add even when the failed request was the
            // thread load, because both share this listener.
            Tracker tracker = ((MightyCallApplication) getActivity().getApplication()).getTracker();
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("server_action")
                    .setAction("facebook_message_add")
                    .setLabel("error")
                    .build());

            if (error instanceof AuthFailureError) {
                Router.Companion.getInstance().logout();
            }

            // Closes the dialog that addMessage opened; when a load fails and no dialog is open,
            // this does nothing.
            dismissProgressDialog();

            stopAppending();
            refreshed(error);
            // While paused, the error popup is skipped but the refresh state is still cleared
            // above.
            if (!mPaused) {
                MightyCallUtils.showNetworkError(getActivity(), error);
            }
        }

        /**
         * The text is passed on as given; only the empty-string check in the send button runs
         * before this.
         */
        public void addMessage(String message){

            showProgressDialog(getString(R.string.fb_messages_saving));

            // Read once here so both success callbacks can use it as a captured local.
            Tracker tracker = ((MightyCallApplication) getActivity().getApplication()).getTracker();

            // Type 8 is sent through the message endpoint; every other type goes through the
            // comment endpoint with the same arguments.
            if(mActivityM.getType() == 8){

                MightyCallHttpApiV2.getInstance().addActivityFBMessage(mActivityM.getActivityId(), mActivityM.getExternalMsgId(), mActivityM.getFacebookPageId(), message, new Response.Listener<Result>() {
                    @Override
                    public void onResponse(Result response) {

                        notifyDataSetChanged();

                        // The broadcast is limited to this app's package and carries the activity
                        // with both reload flags false.
                        Intent i = new Intent();
                        i.setAction("com.almenix.mightycall.intent.action.ACTIVITY_UPDATED");
                        i.putExtra("ActivityDetailsFragment.ACTIVITY_DETAILS_ACTIVITY", mActivityM);
                        i.putExtra("ActivityDetailsFragment.ACTIVITY_DETAILS_RELOAD_ACTIVITIES", false);
                        i.putExtra("ActivityDetailsFragment.ACTIVITY_DETAILS_RELOAD_FILTER", false);
                        i.setPackage(getActivity().getPackageName());
                        getActivity().sendBroadcast(i);

                        mEditText.getText().clear();
                        MightyCallUtils.hideKeyboard(getActivity());
                        dismissProgressDialog();
                        // Reloads the thread from the network, since mLoadCached is already false
                        // after the first load.
                        refresh();

                        tracker.send(new HitBuilders.EventBuilder()
                                .setCategory("server_action")
                                .setAction("facebook_message_add")
                                .setLabel("success")
                                .build());

                    }
                }, CommentsAdapter.this);
            } else {

                MightyCallHttpApiV2.getInstance().addActivityFBComment(mActivityM.getActivityId(), mActivityM.getExternalMsgId(), mActivityM.getFacebookPageId(), message, new Response.Listener<Result>() {
                    @Override
                    public void onResponse(Result response) {

                        notifyDataSetChanged();

                        Intent i = new Intent();
                        i.setAction("com.almenix.mightycall.intent.action.ACTIVITY_UPDATED");
                        i.putExtra("ActivityDetailsFragment.ACTIVITY_DETAILS_ACTIVITY", mActivityM);
                        i.putExtra("ActivityDetailsFragment.ACTIVITY_DETAILS_RELOAD_ACTIVITIES", false);
                        i.putExtra("ActivityDetailsFragment.ACTIVITY_DETAILS_RELOAD_FILTER", false);
                        i.setPackage(getActivity().getPackageName());
                        getActivity().sendBroadcast(i);

                        mEditText.getText().clear();
                        MightyCallUtils.hideKeyboard(getActivity());
                        dismissProgressDialog();
                        refresh();

                        tracker.send(new HitBuilders.EventBuilder()
                                .setCategory("server_action")
                                .setAction("facebook_message_add")
                                .setLabel("success")
                                .build());

                    }
                }, CommentsAdapter.this);
            }



        }
    }

    /**
     * Exposes mList directly to the list: getCount, getItem and getView all read the current list,
     * and item ids are plain positions.
     */
    class CommentsArrayAdapter extends BaseAdapter {

        private final LayoutInflater mInflater;

        private List<Message> mList;

        public CommentsArrayAdapter(Context context) {
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mList = new ArrayList<Message>();
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Message getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            Message message = mList.get(position);

            ViewHolder holder;
            // Rows are recycled; a new row is inflated and its three TextViews cached in a
            // ViewHolder tag, so later binds avoid findViewById for them.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.fb_message_row, null);
                holder = new ViewHolder();
                holder.mNameTextView = (TextView) convertView.findViewById(R.id.comments_row_name);
                holder.mCommentTextView = (TextView) convertView.findViewById(R.id.comments_row_comment);
                holder.mTimeTextView = (TextView) convertView.findViewById(R.id.comments_row_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String userName = message.getSenderName();
            holder.mNameTextView.setText(userName);

            holder.mCommentTextView.setText(message.getMessage());

            holder.mTimeTextView.setText(MightyCallUtils.getVisibleTime(getActivity(), message.getCreated()));

            // Visibility is set on every bind because a recycled row may still show the attachment
            // icon from the message it showed before.
            if(message.getAttachments() == null || message.getAttachments().size() == 0){
                convertView.findViewById(R.id.attach_imageView).setVisibility(View.GONE);
            } else {
                convertView.findViewById(R.id.attach_imageView).setVisibility(View.VISIBLE);
            }

            return convertView;
        }

        List<Message> getList() {
            return mList;
        }

        void setList(List<Message> list) {
            // Keeps the caller's list object itself; the list is not told about the change here.
            mList = list;
        }

    }

    static class ViewHolder {

        TextView mNameTextView;

        TextView mCommentTextView;

        TextView mTimeTextView;

    }

    private void adapterRefreshed() {
        // mListView is set in onCreateView, so a response that arrives before the view exists
        // leaves mLoading and the spinner untouched.
        if(mListView != null) {
            mLoading = false;
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    private void refreshList() {

        mLoading = true;

        // While paused the spinner is not shown; onResume turns it on because mLoading is already
        // true.
        if (!mPaused) {
            mSwipeRefreshLayout.setRefreshing(true);
        }

        mAdapter.refresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fbmessages, null);

        mListView = (ListView) view.findViewById(R.id.comments_list);

        // Keeps the list scrolled to its last row whenever the data changes.
        mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);

        mEditText = (EditText) view.findViewById(R.id.comments_edit);

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.mainBlueColor);

        ((Button)view.findViewById(R.id.comments_send_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The field is cleared before sending, and only an empty string is skipped;
                // whitespace-only text is still posted.
                String message = mEditText.getText().toString();
                mEditText.setText("");

                if(message.length() > 0) {
                    mAdapter.addMessage(message);
                }
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // Must run before the null check below: with the instance retained, mAdapter keeps its
        // value when the host activity is recreated.
        setRetainInstance(true);

        ActivityM activityM = null;

        if(getArguments() != null) {
            // With no arguments, activityM stays null and is handed to the adapter as is.
            activityM = getArguments().getParcelable(FB_MESSAGES_ACTIVITY);
        }

        // The adapter survives configuration changes because the instance is retained
        if (mAdapter == null) {
            mAdapter = new CommentsAdapter(getActivity(), activityM);
            mListView.setAdapter(mAdapter);

            // Only a newly created adapter starts the first load, which may come from cache.
            refreshList();
        } else {
            mListView.setAdapter(mAdapter);
        }
    }

    @Override
    public void onResume() {

        super.onResume();
        mPaused = false;

        // Restores the spinner that onPause turned off while a refresh is still in flight.
        if (mLoading) {
            mSwipeRefreshLayout.setRefreshing(true);
        }

        Tracker tracker = ((MightyCallApplication) getActivity().getApplication()).getTracker();
        tracker.setScreenName("Facebook Messages Screen");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onPause() {

        super.onPause();
        mPaused = true;
        // Hides the spinner but leaves mLoading set, so onResume can show it again.
        mSwipeRefreshLayout.setRefreshing(false);

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        // The keyboard is hidden only when the view exists; getView is null before onCreateView
        // and after the view is destroyed.
        if(getView() != null)
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    @Override
    public void onDestroy() {
        dismissProgressDialog();
        super.onDestroy();
    }

    /**
     * If a dialog already exists it is shown again with its first message; the new message is used
     * only when a dialog is created. The dialog cannot be cancelled by the user.
     */
    private ProgressDialog showProgressDialog(String message) {

        if (mProgressDialog == null) {
            ProgressDialog pd = new ProgressDialog(getActivity());
            pd.setMessage(message);
            pd.setIndeterminate(true);
            pd.setCancelable(false);
            mProgressDialog = pd;
        }

        mProgressDialog.show();
        return mProgressDialog;
    }

    private void dismissProgressDialog() {
        // The field is cleared only after a successful dismiss; an exception from dismiss is
        // swallowed and the old dialog stays referenced.
        if (mProgressDialog != null) {
            try {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onRefresh() {
        // Called by the swipe gesture, which shows its own spinner, so unlike refreshList this
        // does not set mLoading.
        mAdapter.refresh();
    }
}
