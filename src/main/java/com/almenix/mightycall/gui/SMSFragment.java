/*
 * Shows the SMS thread of one activity record, passed as an ActivityM parcelable under
 * SMS_ACTIVITY, and lets the user send a reply. SMSAdapter loads the thread through
 * MightyCallHttpApiV2, sorts the messages oldest first into the wrapped SMSArrayAdapter, scrolls
 * to the newest and, when the message count has changed, broadcasts the updated activity to other
 * screens. Sending goes through SMSAdapter.sendSMS, which reloads the thread after a successful
 * send. The mLoading and mPaused flags keep the pull-to-refresh spinner in step with the
 * lifecycle: it is hidden while paused and shown again on resume if a load is still running. The
 * fragment is retained, so its adapter survives activity recreation.
 */
package com.almenix.mightycall.gui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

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
import com.almenix.mightycall.types.User;
import com.almenix.mightycall.types.Users;
import com.almenix.mightycall.util.MightyCallUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SMSFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private final String TAG = "gui.SMSFragment";
    private static final boolean DEBUG = false;

    private ListView mListView;
    private EditText mEditText;
    private SMSAdapter mAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout = null;

    /**
     * Set in onPause and cleared in onResume; while true the spinner is not shown and network
     * errors are not reported.
     */
    private boolean mPaused;
    /**
     * True from refreshList until the response or error reaches adapterRefreshed.
     */
    private boolean mLoading;

    public static final String SMS_ACTIVITY = "SMSFragment.SMS_ACTIVITY";

    public SMSFragment() {
    }

    /**
     * Reached at most once per request through SMSAdapter.refreshed; the null check skips the
     * reset when no view has been created.
     */
    private void adapterRefreshed(VolleyError error) {
        if (mListView != null) {
            mLoading = false;
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Used for the first load only; a pull gesture goes through onRefresh, which does not set
     * mLoading.
     */
    private void refreshList() {
        mLoading = true;
        if(!mPaused) {
           mSwipeRefreshLayout.setRefreshing(true);
        }

        mAdapter.refresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.sms, null);

        final AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null) {
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setElevation(2);
            }
        }

        mListView = (ListView) rootView.findViewById(R.id.comments_list);
        // Scrolling is done explicitly with smoothScrollToPosition after each load, not by
        // transcript mode.
        mListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);

        mEditText = (EditText) rootView.findViewById(R.id.comments_edit);
        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.mainBlueColor);

        Button sendMessage = (Button) rootView.findViewById(R.id.comments_send_btn);
        sendMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input shows a notice instead of sending; text made only of spaces still
                // passes the length check.
                String msg = mEditText.getText().toString();
                if (msg.length() > 0) {
                    mAdapter.sendSMS(msg);
                } else {
                    MightyCallUtils.showCrouton(getActivity(), getString(R.string.activity_todo_empty_msg));
                }
            }
        });

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Keeping the instance lets mAdapter outlive a configuration change; the else branch then
        // reattaches it to the new ListView without a fresh request.
        setRetainInstance(true);

        ActivityM activityM = null;
        if (getArguments() != null) {
            activityM = getArguments().getParcelable(SMS_ACTIVITY);
        }

        if(mAdapter == null) {
            mAdapter = new SMSAdapter(getActivity(), activityM);
            mListView.setAdapter(mAdapter);
            refreshList();
        } else {
            mListView.setAdapter(mAdapter);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        mPaused = false;

        MightyCallApplication application = MightyCallApplication.getInstance();
        Tracker t = application.getTracker();

        t.setScreenName("Activity SMS Thread Screen");
        t.send(new HitBuilders.ScreenViewBuilder().build());

        if(mLoading) { //restart if loading occured when activity paused
            mSwipeRefreshLayout.setRefreshing(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        mPaused = true;

        // The spinner is hidden while paused; mLoading remembers a pending load so onResume can
        // show the spinner again.
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onRefresh() {
        // If the pull comes before onActivityCreated has built the adapter, one retry runs after
        // 800 ms and is dropped if the adapter is still missing.
        if(mAdapter != null) {
            mAdapter.refresh();
        } else {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    if (mAdapter != null) {
                        mAdapter.refresh();
                    }
                }
            }, 800);
        }
    }

    /**
     * Caches a row's views in the row tag so getView avoids repeated findViewById calls.
     */
    static class ViewHolder {
        TextView mNameTextView;
        TextView mCommentTextView;
        TextView mTimeTextView;
    }

    /**
     * Wraps SMSArrayAdapter and acts as its own Volley listener for thread loads and for send
     * failures. Paging is not used here: appendCachedData is empty and cacheInBackground returns
     * false, so the whole thread arrives in onResponse.
     */
    class SMSAdapter extends EndlessAdapter implements Response.Listener<ActivityM>, Response.ErrorListener {
        private ActivityM mActivityM;
        /**
         * True only for the first request, which is made with the cached flag; every later refresh
         * asks with false.
         */
        private boolean		mLoadCached;
        /**
         * Marks a request in flight so refreshed reports to the fragment at most once per request.
         */
        private boolean 	mRefreshing;

        SMSAdapter(Context context, final ActivityM activityM) {

            super(new SMSArrayAdapter(context), false);

            mActivityM = activityM;

            mLoadCached = true;
            setRunInBackground(false);
        }

        void refresh() {
            // Pending activity requests are cancelled before this one is queued, so overlapping
            // pulls do not stack requests.
            MightyCallHttpApiV2.getInstance().cancelAllGetActivity();
            mRefreshing = true;

            MightyCallHttpApiV2.getInstance().getActivity(mActivityM.getActivityId(), this, this, mLoadCached);
            mLoadCached = false;
        }

        void refreshed(VolleyError error) {
            if (mRefreshing) {
                mRefreshing = false;
                adapterRefreshed(error);
            }
        }

        @Override
        protected View getPendingView(ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View row = inflater.inflate(R.layout.comments_pending_row, null);

            return(row);
        }

        @Override
        public void onResponse(ActivityM activityM) {
            SMSArrayAdapter adapter = (SMSArrayAdapter) getWrappedAdapter();

            int position = 0;
            if (activityM != null && activityM.getMessages() != null) {
                List<Message> messages = activityM.getMessages();
                // Sorts by created time ascending: a smaller created value comes first, for
                // example 100 before 250, so the newest message is last and position points at it.
                Collections.sort(messages, new Comparator<Message>() {
                    @Override
                    public int compare(Message lhs, Message rhs) {
                        return rhs.getCreated() > lhs.getCreated() ? -1 : (lhs.getCreated() == rhs.getCreated() ) ? 0 : 1;
                    }
                });
                adapter.setList(messages);

                // The activity held here is updated and broadcast only when it had no messages or
                // the count differs; an edited message with the same count is not broadcast.
                if(mActivityM.getMessages() == null || mActivityM.getMessages().size() != messages.size()) {
                    mActivityM.setMessages(activityM.getMessages());
                    sendBroadCast();
                }

                position = messages.size()-1;
            } else {
                // With no messages the list is emptied and position stays 0.
                adapter.setList(new ArrayList<Message>(0));
            }

            // The loading flag and spinner are reset before onDataReady is called and the list
            // scrolls.
            refreshed(null);

            onDataReady();

            mListView.smoothScrollToPosition(position);
        }

        @Override
        protected void appendCachedData() {

        }

        @Override
        protected boolean cacheInBackground() {
            return false;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // Also the failure listener of sendSMS, so it closes the sending dialog and stops
            // appending as well as ending any refresh.
            dismissProgressDialog();
            stopAppending();
            refreshed(error);
            JSONObject responseObject = MightyCallUtils.parseJSONFromVolleyError(error);
            boolean smsExceeded = false;
            // A result of 402 in the error body means the SMS allowance is used up; that case gets
            // its own dialog and suppresses the generic network error.
            if (responseObject.has("result")) {
                try {
                    if (responseObject.has("result") && responseObject.getInt("result") == 402) {
                        smsExceeded = true;
                        MightyCallUtils.showSMSExceededDialog(getActivity());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (!mPaused && !smsExceeded) {
                MightyCallUtils.showNetworkError(getActivity(), error);
            }
        }

        /**
         * Sends only when the user's business numbers include this thread's B number and the user
         * has at least one SMS number; otherwise a notice or dialog explains why. With no user,
         * nothing happens.
         */
        public void sendSMS(String msg) {
            User user = MightyCallApplication.getInstance().getUser();
            if(user != null) {
                if (!user.getBNumbers().contains(mActivityM.getBNumber())) {
                    MightyCallUtils.showCrouton(getActivity(), getString(R.string.sms_from_not_available_business_number));
                } else {
                    if (user.getSmsNumbers() != null && user.getSmsNumbers().size() != 0) {
                        showProgressDialog(getString(R.string.sms_sending), false);
                        // The thread's R number is the recipient and its B number the sender;
                        // failures go to this adapter's onErrorResponse.
                        MightyCallHttpApiV2.getInstance().sendSMS(msg, mActivityM.getRNumber(), mActivityM.getBNumber(), new Response.Listener<Result>() {
                            @Override
                            public void onResponse(Result result) {
                                // 200 clears the input and reloads the thread; 402 and 304 show a
                                // notice; other codes show nothing. In every case the keyboard and
                                // the dialog are closed and the "Text" bottom sheet is shown.
                                if (result.getResult() == 200) {
                                    mEditText.getText().clear();
                                    refresh();
                                } else if (result.getResult() == 402) {
                                    MightyCallUtils.showCrouton(getActivity(), getActivity().getString(R.string.sms_usage_exceeded));
                                } else if (result.getResult() == 304) {
                                    MightyCallUtils.showCrouton(getActivity(), getActivity().getString(R.string.sms_sending_falure));
                                }
                                MightyCallUtils.hideKeyboard(getActivity());
                                dismissProgressDialog();

                                Router.Companion.getInstance().showBottomSheetDialog("Text", getActivity());
                            }
                        }, this);
                    } else {
                        MightyCallUtils.showDialog(getActivity(), getString(R.string.sms_no_business_numbers_error_title), getString(R.string.sms_no_business_numbers_error));
                    }
                }
            }
        }

        /**
         * Tells other screens the activity changed, carrying the updated ActivityM with both
         * reload flags set to false; skipped when the fragment is not attached.
         */
        void sendBroadCast() {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction("com.almenix.mightycall.intent.action.ACTIVITY_UPDATED");
            broadcastIntent.putExtra("ActivityDetailsFragment.ACTIVITY_DETAILS_ACTIVITY", mActivityM);
            broadcastIntent.putExtra("ActivityDetailsFragment.ACTIVITY_DETAILS_RELOAD_ACTIVITIES", false);
            broadcastIntent.putExtra("ActivityDetailsFragment.ACTIVITY_DETAILS_RELOAD_FILTER", false);

            Context context = getActivity();
            if(context != null) {
                context.sendBroadcast(broadcastIntent);
            }
        }
    }

    /**
     * Plain list adapter over the sorted messages; item ids are just positions.
     */
    class SMSArrayAdapter extends BaseAdapter {

        private final Context mContext;
        private final LayoutInflater mInflater;
        private List<Message> mList;

        public SMSArrayAdapter(Context context) {
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mList = new ArrayList<Message>();
            mContext = context;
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
            View v = convertView;
            ViewHolder holder;
            if (v == null) {
                v = mInflater.inflate(R.layout.comments_row, null);

                holder = new ViewHolder();
                holder.mNameTextView = (TextView) v.findViewById(R.id.comments_row_name);
                holder.mCommentTextView = (TextView) v.findViewById(R.id.comments_row_comment);
                holder.mTimeTextView = (TextView) v.findViewById(R.id.comments_row_time);
                // Tapping a message body copies its text to the clipboard and shows a notice that
                // includes the copied text.
                holder.mCommentTextView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v)
                    {
                        TextView editText = (TextView) v;
                        CharSequence text = editText.getText();

                        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("text label", text);
                        clipboard.setPrimaryClip(clip);
                        MightyCallUtils.showCrouton(getActivity(), String.format(getString(R.string.activity_details_added_to_clipboard), text));
                    }
                });

                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }

            Message message = mList.get(position);
            // The first match wins: the sender login mapped to a full name through the loaded
            // users list, then the sender name, then a contact looked up by the sender id as a
            // number, then a fixed unknown label.
            if (message.getSenderLogin() != null && message.getSenderLogin().length() > 0) {
                String senderLogin = message.getSenderLogin();
                Users users = ((MightyCallApplication) mContext.getApplicationContext()).getUsers();
                // If the users list is not loaded, the raw login is shown.
                if (users != null) {
                    User user = users.findUser(senderLogin);
                    if (user != null) {
                        String fullName = user.getFullName();
                        holder.mNameTextView.setText(fullName);
                    } else {
                        // A login with no matching user is shown as it is.
                        holder.mNameTextView.setText(message.getSenderLogin());
                    }
                } else {
                    holder.mNameTextView.setText(senderLogin);
                }
            } else if (message.getSenderName() != null && message.getSenderName().length() > 0) {
                holder.mNameTextView.setText(message.getSenderName());
            } else if (message.getSernderId() != null && message.getSernderId().length() > 0) {
                MightyCallUtils.NameEntry contact = MightyCallUtils.getContactDisplayNameByNumber(getActivity(), message.getSernderId());
                holder.mNameTextView.setText(contact.getName());
            } else {
                holder.mNameTextView.setText(getString(R.string.SMS_unknown));
            }

            // Deleted messages show a placeholder instead of their text.
            if (message.isDeleted()) {
                holder.mCommentTextView.setText(getString(R.string.SMS_deleted));
            } else {
                holder.mCommentTextView.setText(message.getMessage());
            }

            // Formatted as day, short month name and 24-hour time.
            holder.mTimeTextView.setText(MightyCallUtils.getDateAndTimeInRequiredFormat(message.getCreated(), "dd MMM HH:mm"));

            return v;
        }

        List<Message> getList() {
            return mList;
        }

        /**
         * Keeps the given list itself, so later changes to it show up in the adapter.
         */
        void setList(List<Message> list) {
            mList = list;
        }
    }
}
