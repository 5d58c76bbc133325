package com.almenix.mightycall.gui;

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
import com.almenix.mightycall.MightyCallApplication;
import com.almenix.mightycall.MightyCallHttpApiV2;
import com.almenix.mightycall.R;
import com.almenix.mightycall.routing.Router;
import com.almenix.mightycall.types.CallData;
import com.almenix.mightycall.types.CallListData;
import com.almenix.mightycall.types.Filter;
import com.almenix.mightycall.types.Participant;
import com.almenix.mightycall.types.User;
import com.almenix.mightycall.types.VMData;
import com.almenix.mightycall.util.MightyCallUtils;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the call history as an endlessly paged list with swipe-to-refresh and search. It also
 * holds a voicemail adapter whose rows can be marked by flipping their icon.
 */
public class CallHistoryFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, SearchView.OnQueryTextListener, SearchView.OnCloseListener {

    private ActionBar actionBar;
    /**
     * cardType, callRecord and dateTimeCall are overwritten each time a row is bound, so they hold
     * the values of the most recently bound row.
     */
    private String callRecord;
    private String cardType;
    private Context context;
    private String dateTimeCall;
    private Filter mFilter;
    private SearchView mSearchView;
    /**
     * Starts at -1, so the "no calls" text is not touched until this is set to 0.
     */
    private int currentTAB = -1;
    private SwipeRefreshLayout mSwipeRefreshLayout = null;
    /**
     * A non-empty query stops addMark from re-running the search, and stops removeMark from
     * updating the title.
     */
    private String mQueryString = "";

    /**
     * Marks are kept by voicemail id in mMarkedVMItems, not by position, so they survive a
     * replacement of the list.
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
            if ("unread".equalsIgnoreCase(data.getStatus())) {
                imgResID = R.drawable.voicemail_unread;
                cardType = "Unread";
            } else {
                imgResID = R.drawable.voicemail_read;
                cardType = "Read";
            }
            final int imageRes;
            if (isMarked(position)) {
                imageRes = R.drawable.voicemail_checked;
            } else {
                imageRes = imgResID;
            }
            MightyCallUtils.NameEntry entry = MightyCallUtils.getContactDisplayNameByNumber(getActivity(), data.getCaller());
            holder.mTitleTextView.setText(entry.getName());
            String voicemailSnippet = data.getDuration();
            holder.mMessageTextView.setText(voicemailSnippet);
            holder.mTimeTextView.setText(MightyCallUtils.getVisibleTime(getActivity(), data.getStarted()));
            dateTimeCall = MightyCallUtils.getFullTime(getActivity(), data.getStarted());
            // The listener is set again on every bind because row views are recycled. That way a
            // reused view always acts on its current position and icon.
            holder.mTypeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ivFlip = (ImageView) v;
                    ivFlip.clearAnimation();
                    ivFlip.setAnimation(animation1);
                    ivFlip.startAnimation(animation1);
                    // Both animations are shared by every row. Registering the listener again here
                    // means only the most recently clicked row is toggled.
                    setAnimListners(position, imageRes);
                }
            });

            holder.mTypeImage.setImageResource(imageRes);

            return convertView;
        }

        /**
         * The position must be inside mList, because the id is read from the item there.
         */
        boolean isMarked(Integer i) {
            return mMarkedVMItems.contains(getItem(i).getId());
        }

        void addMark(Integer i) {
            // addMark(i, true) checks for the id again, so this outer check only avoids a
            // redundant call.
            if (!mMarkedVMItems.contains(getItem(i).getId()))
                addMark(i, true);
        }

        void addMark(Integer i, boolean updateList) {
            if (!mMarkedVMItems.contains(getItem(i).getId())) {
                mMarkedVMItems.add(getItem(i).getId());
                // The list is re-run with an empty search only when no query is active. This keeps
                // a filtered result from being replaced.
                if ((mQueryString == null || mQueryString.length() == 0) && updateList) {
                    performSearch("");
                    getActivity().invalidateOptionsMenu();
                    ((MainActivity) getActivity()).invalidateOptionsMenu();
                }
                if (actionBar != null)
                    actionBar.setTitle(getString(R.string.list_selected) + " " + mMarkedVMItems.size());
            }
        }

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
                    // Starting the second animation as soon as the first one starts means the icon
                    // is swapped and the mark toggled almost at once, not at the midpoint.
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
                        // Rebinding redraws the icon, so a row that is now marked shows
                        // voicemail_checked and an unmarked one shows its read or unread icon.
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
         * The list is kept by reference, not copied. Ids of marked items that are no longer in the
         * new list are dropped, and ids are compared ignoring case. The title is refreshed only
         * while some marks remain.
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
     * Marked voicemail ids, shared with the enclosing fragment. An id appears at most once because
     * addMark checks before adding.
     */
    protected ArrayList<String> mMarkedVMItems = new ArrayList<String>();


    /**
     * Loads pages through the HTTP API, and results come back to this object through onResponse
     * and onErrorResponse. mMaxCount is the server total from the first page. mRefreshing is true
     * until that page has arrived.
     */
    private class CallsAdapter extends EndlessAdapter implements Response.Listener<CallListData>, Response.ErrorListener {
        private boolean mLoadCached = true;
        private int mMaxCount = 0;
        private boolean mRefreshing = true;
        private String mQuery;

        CallsAdapter(Context context) {
            super(new CallsAdapterArrayAdapter(context), false);
            // cacheInBackground only starts a request, and its data arrives later through
            // onResponse.
            setRunInBackground(false);

        }

        @Override
        protected View getPendingView(ViewGroup parent) {
            return LayoutInflater.from(parent.getContext()).inflate(R.layout.activities_pending_row, null);
        }

        @Override
        protected void appendCachedData() {
        }

        @Override
        protected boolean cacheInBackground() throws Exception {
            final boolean result;

            // No further page is requested until the first page of a refresh or search has come
            // in.
            if (mRefreshing) {
                result = false;
            } else {
                int currentCount = ((CallsAdapterArrayAdapter) getWrappedAdapter()).getCount();
                // The next page starts at the number of rows already held. With 30 rows loaded and
                // a total of 45, the request uses offset 30. When the count reaches the total,
                // appending stops.
                if (currentCount < mMaxCount) {
                    // mLoadCached is true only until the first refresh or search, so only that
                    // first request may be served from cache.
                    MightyCallHttpApiV2.getInstance().getCallListData(this, this, mQuery, currentCount, mFilter, mLoadCached);
                    result = true;
                } else {
                    result = false;
                }
            }

            return result;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            Log.d("gui.CallHistoryFragment", "Error retrieving ActivitiesData: " + error.getMessage());
            stopAppending();
            dismissProgressDialog();

            // The refresh state and the swipe spinner are cleared on every failure, so the list
            // does not stay in refreshing mode.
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

        @Override
        public void onResponse(CallListData callListData) {
            final List<CallData> callList = callListData.getCallsList();
            dismissProgressDialog();

            if (mRefreshing) {
                // While refreshing, only the offset-0 page is accepted. A later page from before
                // the refresh is dropped without calling onDataReady.
                if (callListData.getOffset() == 0) {
                    ((CallsAdapterArrayAdapter) getWrappedAdapter()).setList(callList);
                    mMaxCount = callListData.getCount();
                    refreshed();
                    // The empty-list text is only managed on tab 0.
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
                    // Appending is only enabled when the total is more than 15. With 15 or fewer,
                    // the first page is treated as the whole list.
                    if (mMaxCount > 15) {
                        restartAppending();
                    } else {
                        stopAppending();
                    }
                } else {
                    return;
                }
            } else {
                // The new page is added to the same list object the wrapped adapter holds.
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

        public void refresh() {
            mMaxCount = 0;
            mRefreshing = true;
            // The search view text is kept in mQuery so that later pages use the same filter.
            mQuery = null;
            if (mSearchView != null && mSearchView.getQuery() != null && mSearchView.getQuery().toString().length() > 0)
                mQuery = mSearchView.getQuery().toString();
            // send out initial request
            MightyCallHttpApiV2.getInstance().getCallListData(this, this, null, 0, mFilter, mLoadCached);
            // Later requests, including further pages, never ask for cached data again.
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
         * listRefreshed runs once per refresh cycle. The swipe spinner is stopped on every call.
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
            // A total of 0 stops cacheInBackground from requesting more pages until the next
            // refresh.
            mMaxCount = 0;
            ((CallsAdapterArrayAdapter) getWrappedAdapter()).setList(new ArrayList<CallData>());
            this.notifyDataSetChanged();
        }
    }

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
            // These icons are shown only for some rows, so they are hidden first. Otherwise a
            // recycled view would keep the previous row's icons.
            holder.mStatusImage.setVisibility(View.GONE);
            holder.callRecordingIcon.setVisibility(View.GONE);
            holder.voicemailIcon.setVisibility(View.GONE);
            User aUser = null;

            String message;
            if ("incoming".equalsIgnoreCase(data.getDirection())) {
                holder.prefixTextView.setText(mContext.getString(R.string.history_prefix_from));
                if ("connected".equalsIgnoreCase(data.getStatus())) {
                    imgResID = R.drawable.call_incoming_accepted;
                    cardType = "Incoming_Connected";
                    callRecord = "No";
                    // A recording link counts as present only when it is longer than six
                    // characters.
                    if (data.getCallrecordinglink() != null && data.getCallrecordinglink().length() > 6) {
                        holder.callRecordingIcon.setVisibility(View.VISIBLE);
                        callRecord = "Yes";
                    }
                    boolean findAccepted = false;
                    String messageTemp = "";
                    // Uses the first participant whose call status is 1 and direction 2. The name
                    // is preferred, then the formatted phone. If none match, the message stays
                    // empty.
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
                    holder.voicemailIcon.setVisibility(View.VISIBLE);
                    message = mContext.getString(R.string.history_prefix_missed_by) + " " + data.getConnectingto();
                    // With more than one party the group text is used. With no parties plain
                    // voicemail text is used. With exactly one party the connectingto value is
                    // shown.
                    if (data.getParties().size() > 1) {
                        message = mContext.getString(R.string.history_prefix_missed_by_group);
                    } else if (data.getParties().size() == 0) {
                        message = mContext.getString(R.string.history_prefix_voicemail);
                    }
                    imgResID = R.drawable.call_incoming_missed;
                    cardType = "Incoming_Voicemail";
                } else if ("dropped".equalsIgnoreCase(data.getStatus())) {
                    imgResID = R.drawable.call_incoming_dropped;
                    message = mContext.getString(R.string.call_histoty_dropped).toLowerCase();
                    cardType = "Incoming_Dropped";
                } else {
                    imgResID = R.drawable.call_incoming_missed;
                    String messageTemp = mContext.getString(R.string.history_prefix_missed_by_group);
                    // The group text is the default and is replaced only when there is exactly one
                    // party.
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
                // indexOf > 0 requires the marker to appear after the first character. Such rows
                // show the raw caller value.
                if (data.getActionNumber() != null && data.getActionNumber().indexOf("@widget;address=rtmfp") > 0) {
                    holder.mTitleTextView.setText(data.getCaller());
                } else if (data.getActionGuid() != null && data.getActionGuid().length() > 0) {
                    // The user list is searched by guid. If no match is found, the title falls
                    // back to the contact name for the caller's number.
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
                String caller = data.getCaller();
                // Strips a trailing " (...)" only when at least seven characters lie between " ("
                // and the first ")". For "Ann (5551234567)", " (" is at 3 and ")" at 15, the gap
                // is 12, and the result is "Ann". "Ann (x)" is kept unchanged.
                if (caller.indexOf(" (") > 0 && caller.endsWith(")") && caller.indexOf(")") - caller.indexOf(" (") > 7) {
                    int indexSpace = caller.indexOf(" (");
                    caller = caller.substring(0, indexSpace);
                    message = mContext.getString(R.string.history_prefix_dialed_by) + " " + caller;
                } else {
                    message = mContext.getString(R.string.history_prefix_dialed_by) + " " + data.getCaller();
                }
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
                // With one party or none, the title comes from connectingto. It is shown as-is
                // when an action guid exists, and is otherwise looked up as a contact.
                if (data.getParties().size() <= 1) {
                    if (data.getActionGuid() != null && data.getActionGuid().length() > 0) {
                        holder.mTitleTextView.setText(data.getConnectingto());
                    } else {
                        MightyCallUtils.NameEntry entry = MightyCallUtils.getContactDisplayNameByNumber(getActivity(), data.getConnectingto());
                        holder.mTitleTextView.setText(entry.getName());
                    }
                } else {
                    // sip: addresses are not looked up in contacts. The participant's own name is
                    // shown instead.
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

    /**
     * Shared by both adapters. Voicemail rows fill only the first four fields.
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
}
