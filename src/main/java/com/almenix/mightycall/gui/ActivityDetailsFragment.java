/*
 * Shows one activity record in a fragment: the record comes from the arguments, its type picks one
 * of three layouts, and updateUI fills the icon, title, phone, message and assignee row for that
 * type, running again whenever the record changes. For some types onActivityCreated fetches the
 * record again and copies the result into the same object before redrawing. Types 8, 9 and 10 also
 * get a list: an EndlessAdapter wraps a BaseAdapter, reloads the record to list its messages, and
 * backs a send box that posts a text or a comment. For a record with a playable link, a
 * MediaPlayer streams it under a stopped, playing and paused state machine, while a Handler ticker
 * drives the seek bar and time label, AudioManager routes sound to the earpiece or speaker, and a
 * proximity wake lock is held during playback; onDestroy releases all of these, and onPause
 * releases them only when playback is stopped. Two AsyncTasks read a JSON attachment or a web page
 * on a worker thread and update views in onPostExecute.
 */
package com.almenix.mightycall.gui;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.almenix.mightycall.MightyCallApplication;
import com.almenix.mightycall.MightyCallHttpApiV2;
import com.almenix.mightycall.R;
import com.almenix.mightycall.gui.contacts.ContactEditActivity;
import com.almenix.mightycall.managers.MixpanelManager;
import com.almenix.mightycall.models.Contact;
import com.almenix.mightycall.routing.Router;
import com.almenix.mightycall.types.ActivityM;
import com.almenix.mightycall.types.CallbackData;
import com.almenix.mightycall.types.Message;
import com.almenix.mightycall.types.Participant;
import com.almenix.mightycall.types.User;
import com.almenix.mightycall.types.Users;
import com.almenix.mightycall.util.ImageLoader;
import com.almenix.mightycall.util.MightyCallUtils;
import com.almenix.mightycall.util.MightyCallUtils.NameEntry;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TimeZone;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is itself the listener for the player, the seek bar and the swipe-to-refresh
 * gesture, so all of those callbacks arrive at the methods below on the main thread.
 */
public class ActivityDetailsFragment extends BaseActivitiesFragment implements OnCompletionListener,
        OnBufferingUpdateListener,
        OnPreparedListener,
        SeekBar.OnSeekBarChangeListener,
        OnSeekCompleteListener, OnErrorListener, SwipeRefreshLayout.OnRefreshListener
{
    /**
     * Key for the ActivityM parcelable. Both onCreateView and onActivityCreated read it from the
     * arguments, and every ACTIVITY_UPDATED broadcast sent from this file puts the current record
     * under it.
     */
    public static final String ACTIVITY_DETAILS_ACTIVITY = "ActivityDetailsFragment.ACTIVITY_DETAILS_ACTIVITY";
    /**
     * Boolean argument. When it is true, onActivityCreated fetches the record from the server
     * whatever its type or state.
     */
    public static final String ACTIVITY_DETAILS_FROM_NOTIFICATION = "ActivityDetailsFragment.ACTIVITY_DETAILS_FROM_NOTIFICATION";
    /**
     * These two boolean extras are added to each ACTIVITY_UPDATED broadcast sent from this file,
     * always with the value false.
     */
    public static final String ACTIVITY_DETAILS_RELOAD_ACTIVITIES = "ActivityDetailsFragment.ACTIVITY_DETAILS_RELOAD_ACTIVITIES";
    public static final String ACTIVITY_DETAILS_RELOAD_FILTER = "ActivityDetailsFragment.ACTIVITY_DETAILS_RELOAD_FILTER";

    /**
     * Values of mState. The play button's click handler branches on them: stopped creates or
     * prepares the player, playing pauses it, and paused resumes it.
     */
    private static final int STATE_STOPPED = 0;
    private static final int STATE_PLAYING = 1;
    private static final int STATE_PAUSED = 2;

    /**
     * The record on screen. The fetch listener in onActivityCreated patches it field by field, and
     * completeFinished and reopenFinished replace it. The list adapters keep the reference they
     * were built with.
     */
    private ActivityM mActivityM;

    private ImageView mIcon;
    private TextView mTitle;
    private TextView mPhone;
    private WebView mWebView;
    private TextView mMessage;
    private View mPlayerLayout;
    private TextView mPlayTime;
    private ImageView mPlayButton;
    private SeekBar mSeekBar;
    /**
     * Null until the first play tap. onPause sets it back to null after releasing it, so the next
     * play builds a fresh player.
     */
    private MediaPlayer mMediaPlayer;
    /**
     * Starts at 0, which is STATE_STOPPED. updatePlayState is the only method that writes it.
     */
    private int mState;
    /**
     * Set to true at the end of onPrepared. While it is true, a play tap from the stopped state
     * skips prepareAsync and calls onPrepared directly. onPause sets it back to false when it
     * releases the player.
     */
    private boolean mPrepared;

    private TextView mGiveItTextView;
    private TextView mGiveItValueView;

    protected final static int ADD_CONTACT_REQUEST = 100;

    private View mMainView;
    private ListView mListView;
    /**
     * Set only for types 8, 9 and 10: an SMSAdapter for type 10 and a CommentsAdapter otherwise.
     * The casts in the send button, refreshList and onRefresh depend on this pairing.
     */
    private EndlessAdapter mAdapter;

    private EditText mEditText;
    /**
     * Created with the looper of the thread that builds the fragment, so mUpdateTimeTask runs on
     * that thread and can touch views.
     */
    private Handler mHandler = new Handler();

    /**
     * Set to true only by onPause, and only when it released a stopped player. onResume clears it.
     * While it is true, refreshList does not show the spinner and the adapters do not show network
     * errors.
     */
    private boolean mPaused;
    /**
     * True from refreshList until adapterRefreshed. onResume shows the spinner again if a load is
     * still marked as running.
     */
    private boolean mLoading;
    /**
     * Computed once in onActivityCreated. A locked card hides the player and the send box, leaves
     * the assign button without a listener, skips network loads in the adapters, and always shows
     * the locked text in mMessage.
     */
    private boolean isLocked;
    /**
     * Present only in the list layouts, so it stays null for every other type. Code outside the
     * list paths checks it before use.
     */
    private SwipeRefreshLayout mSwipeRefreshLayout = null;

    private ImageView mAttachmentsImageView;
    private View mHasAttachmentView;
    private View mDivider;

    private long mDownloadedFileID;

    /**
     * Created lazily by startLock. stopLock, onPause and onDestroy release it and set it back to
     * null, so a later startLock creates a new one.
     */
    private WakeLock proximityWakeLock;
    private PowerManager powerManager;

    /**
     * Reset to false in onCreateView. The audio button flips it, and every play applies it to
     * AudioManager.
     */
    private boolean speakerOn;
    private ImageView audioButton;

    /**
     * Keeps mContactsUpdatedReceiver from being registered twice. setRetainInstance keeps this
     * object alive, so onActivityCreated can run again on the same instance.
     */
    private boolean mReceiverRegistered;

    /**
     * Ticker that reposts itself every 100 ms. It is stopped by removeCallbacks on completion,
     * when a seek drag starts or ends, in onDestroy, and in onPause when the player is released.
     */
    private Runnable mUpdateTimeTask = new Runnable()
    {

        @Override
        public void run()
        {
            // Both values are in milliseconds, taken from the player.
            long totalDuration = mMediaPlayer.getDuration();
            long currentDuration = mMediaPlayer.getCurrentPosition();

            // Updating progress bar
            int progress = getProgressPercentage(currentDuration, totalDuration);
            mSeekBar.setProgress(progress);
            // The next tick is queued before the label is formatted, so the loop keeps going even
            // if the label update fails.
            mHandler.postDelayed(this, 100);

            // For example, a position of 125,400 ms gives 125,400 / 60,000 = 2 minutes and 125,400
            // % 60,000 / 1000 = 5 seconds, which is shown as "02:05".
            int minutes = (int) ((currentDuration) / (1000 * 60));
            int seconds = (int) ((currentDuration) % (1000 * 60) / 1000);
            // Only minutes are clamped. A negative position would still give a negative seconds
            // value.
            if (minutes < 0)
                minutes = 0;
            String s = String.format("%02d:%02d", minutes, seconds);

            mPlayTime.setText(s);
        }
    };

    /**
     * Reads the record and picks the layout: type 10 gets the sms layout and header, types 8 and 9
     * get the fbmessages layout and header, and any other type or a missing record gets
     * activity_details. Only the list layouts set up mListView, mEditText, the swipe refresh and
     * the send button. The adapter itself is attached later, in onActivityCreated, because it
     * needs the activity.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        // The record is needed here to choose the layout. onActivityCreated reads the same
        // argument again.
        if (getArguments() != null)
            mActivityM = (ActivityM) getArguments().getParcelable(ACTIVITY_DETAILS_ACTIVITY);

        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if(activity != null && activity.getSupportActionBar() != null)
            activity.getSupportActionBar().setElevation(2);

        speakerOn = false;
        if ((mActivityM != null) &&
                ((mActivityM.getType() == 8)
                        || (mActivityM.getType() == 9)
                        || (mActivityM.getType() == 10)))
        {
            if (mActivityM.getType() == 10)
                mMainView = inflater.inflate(R.layout.sms, null);
            else
                mMainView = inflater.inflate(R.layout.fbmessages, null);

            mListView = mMainView.findViewById(R.id.comments_list);
            // Automatic scrolling to the bottom is turned off. SMSAdapter scrolls to the top
            // itself after each load.
            mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
            View headerView;

            if (mActivityM.getType() == 10)
                headerView = inflater.inflate(R.layout.sms_listview_header, null);
            else
                headerView = inflater.inflate(R.layout.fb_listview_header, null);

            // The header goes in before the adapter is set in onActivityCreated, which older
            // platform versions require. The header then takes list position 0.
            mListView.addHeaderView(headerView);
            mEditText = mMainView.findViewById(R.id.comments_edit);

            mSwipeRefreshLayout = mMainView.findViewById(R.id.refresh);
            // A swipe calls onRefresh on this fragment, which starts the adapter's refresh.
            mSwipeRefreshLayout.setOnRefreshListener(this);
            mSwipeRefreshLayout.setColorSchemeResources(R.color.mainBlueColor);

            Button sendButton = mMainView.findViewById(R.id.comments_send_btn);
            sendButton.setOnClickListener(new OnClickListener()
            {

                @Override
                public void onClick(View view)
                {
                    // The box is cleared before the send starts, so it empties even when the text
                    // is empty or the request later fails. The success paths clear it again.
                    String msg = mEditText.getText().toString();
                    mEditText.setText("");

                    // An empty text shows a notice instead of sending. Otherwise the adapter cast
                    // must match the type chosen in onActivityCreated.
                    if (msg.length() > 0)
                    {
                        if (mActivityM.getType() == 10)
                            ((SMSAdapter) mAdapter).sendSMS(msg);
                        else
                            ((CommentsAdapter) mAdapter).addMessage(msg);
                    }
                    else
                    {
                        MightyCallUtils.showCrouton(getActivity(), getString(R.string.activity_todo_empty_msg));
                    }

                    // The event is recorded only while the fragment is attached. The cast requires
                    // the host activity to be a ContentActivity.
                    if (getActivity() != null)
                    {
                        Map<String, String> event_properties = new HashMap<>();
                        event_properties.put("Category", "UI");
                        event_properties.put("Screen", "Activity_Card");
                        event_properties.put("Current_Tab", ((ContentActivity) getActivity()).getCurrentTab());
                        event_properties.put("Card_Type", "Text");
                        event_properties.put("Date_Time_Activity", MightyCallUtils.getFullTime(getActivity(), mActivityM.getCreated()));

                        MixpanelManager.getInstance().record("Text_Send", event_properties);
                    }
                }
            });
        }
        else
        {
            mMainView = inflater.inflate(R.layout.activity_details, null);
        }

        return mMainView;
    }

    /**
     * Called by either adapter when a load ends, whether it succeeded, failed or was skipped. The
     * mListView check limits this to the list layouts, the only ones where mSwipeRefreshLayout
     * exists.
     */
    private void adapterRefreshed()
    {
        if (mListView != null)
        {
            mLoading = false;
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Starts the first load when the adapter is created. mLoading is set before the request, so a
     * pause in the middle of the load can be followed by onResume showing the spinner again.
     */
    private void refreshList()
    {
        mLoading = true;
        // While the fragment is marked paused, the spinner is not shown here. onResume shows it
        // later if mLoading is still true.
        if (!mPaused)
            mSwipeRefreshLayout.setRefreshing(true);

        if (mActivityM != null)
        {
            if (mActivityM.getType() == 10)
                ((SMSAdapter) mAdapter).refresh();
            else
                ((CommentsAdapter) mAdapter).refresh();
        }
    }

    /**
     * Looks only in the shared public Downloads folder, by bare file name.
     */
    private boolean isFileExists(String fileName)
    {
        File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File file = new File(downloadDir, fileName);
        return file.exists();
    }

    /**
     * Tries the file in the public Downloads folder first. The || means the app-private file with
     * the same name is deleted only when that first delete returns false.
     */
    private boolean deleteFile(String fileName)
    {
        File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File voicemailFile = new File(downloadDir, fileName);
        return voicemailFile.delete() || getActivity().deleteFile(voicemailFile.getName());
    }

    /**
     * Releases and drops the lock, so the next startLock creates a new one.
     */
    private void stopLock()
    {

        if (proximityWakeLock != null)
        {
            proximityWakeLock.release();
            proximityWakeLock = null;
        }

    }

    /**
     * Undoes what a play sets, namely MODE_IN_CALL and the speaker flag, so other apps get normal
     * audio routing back.
     */
    private void restoreAudioMode()
    {
        AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMode(AudioManager.MODE_NORMAL);
        audioManager.setSpeakerphoneOn(false);
    }

    // Turns the screen off by the proximity sensor while a voicemail is playing
    private void startLock()
    {
        if (this.powerManager == null)
            this.powerManager = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);

        if (this.powerManager != null)
        {
            // Errors from creating the lock are swallowed. The lock then stays null, acquire is
            // skipped, and playback goes on without it.
            if (this.proximityWakeLock == null)
                try
                {
                    this.proximityWakeLock = this.powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "IN_PLAYER_LOCK");

                }
                catch (Exception e)
                {
                }

            // Wake locks are reference counted by default, so the isHeld check keeps repeated
            // plays from acquiring the lock more than once.
            if ((this.proximityWakeLock != null) && !this.proximityWakeLock.isHeld())
                this.proximityWakeLock.acquire();
        }

    }

    /**
     * Binds the views of mMainView, computes isLocked, wires the tap, assign, speaker and play
     * handlers, fetches the record again when needed, attaches the list adapter, draws the card
     * and registers the receiver. Because setRetainInstance keeps this object, a later run finds
     * mAdapter and mReceiverRegistered already set. The adapter is then attached to the new
     * ListView without a reload, and the receiver is not registered again.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        setRetainInstance(true);

        boolean fromNotification = false;
        // The notification flag is read only here. It forces the server fetch below.
        if (getArguments() != null)
        {
            mActivityM = (ActivityM) getArguments().getParcelable(ACTIVITY_DETAILS_ACTIVITY);
            fromNotification = getArguments().getBoolean(ACTIVITY_DETAILS_FROM_NOTIFICATION, false);
        }

        this.powerManager = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);

        showActionBarMenu(((AppCompatActivity) getActivity()).getSupportActionBar());
        setNeedReloadActivities(true);

        TextView timeView = mMainView.findViewById(R.id.activity_details_time);
        // From this line on mActivityM is used without a null check, so the arguments must carry a
        // record.
        timeView.setText(MightyCallUtils.getFullTime(getActivity(), mActivityM.getCreated()));

        mIcon = mMainView.findViewById(R.id.activity_details_icon);
        mPhone = mMainView.findViewById(R.id.activity_details_phone);
        // Tapping the phone or the title copies its shown text to the clipboard and confirms it in
        // a notice.
        mPhone.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {

                TextView phoneTextView = (TextView) v;
                CharSequence phoneNumber = phoneTextView.getText();

                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("text label", phoneNumber);
                clipboard.setPrimaryClip(clip);
                MightyCallUtils.showCrouton(getActivity(), String.format(getString(R.string.activity_details_added_to_clipboard), phoneNumber));
            }
        });

        mTitle = mMainView.findViewById(R.id.activity_details_title);
        mTitle.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {

                TextView phoneTextView = (TextView) v;
                CharSequence title = phoneTextView.getText();

                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("text label", title);
                clipboard.setPrimaryClip(clip);
                MightyCallUtils.showCrouton(getActivity(), String.format(getString(R.string.activity_details_added_to_clipboard), title));
            }
        });

        mWebView = mMainView.findViewById(R.id.activity_details_webView);
        mMessage = mMainView.findViewById(R.id.activity_details_message);

        mDivider = mMainView.findViewById(R.id.activity_details_divider_2);

        mHasAttachmentView = mMainView.findViewById(R.id.hasAttachment_textView);
        mAttachmentsImageView = mMainView.findViewById(R.id.activity_deatails_imageView);
        mGiveItTextView = mMainView.findViewById(R.id.activity_assign_status_textview);
        mGiveItValueView = mMainView.findViewById(R.id.activity_assign_value_textview);

        // Each line ORs in one more rule, so once one matches, the later ones cannot clear it. For
        // example, a type 5 record with the email inbox locked is locked whatever the other flags
        // say.
        isLocked = false;
        MightyCallApplication app = (MightyCallApplication) getActivity().getApplication();

        final User user = app.getUser_2();

        isLocked = isLocked || (user.isEmailInboxLocked() && (mActivityM.getType() == 5));

        isLocked = isLocked || (user.isTwitterLocked() && ((mActivityM.getType() == 6) || (mActivityM.getType() == 7)));

        isLocked = isLocked || (user.isFacebookLocked() && ((mActivityM.getType() == 8) || (mActivityM.getType() == 9)));

        isLocked = isLocked || (user.isSMSLocked() && (mActivityM.getType() == 10));

        isLocked = isLocked || (user.isContactUSLocked() && ((mActivityM.getType() == 1) || (mActivityM.getType() == 0)));

        // When subscription info is present, a null plan locks every type. When the info itself is
        // null, this rule is skipped.
        if(app.getSubscriptionInfo() != null)
        {
            isLocked = isLocked || app.getSubscriptionInfo().getPlan() == null;
        }

        // The assign button is found in mMainView and gets a listener only on unlocked cards. A
        // locked card keeps a button that does nothing.
        if (!isLocked)
        {
            View assignBtn = (View) mMainView.findViewById(R.id.assign_btn);

            assignBtn.setOnClickListener(new OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    // Records of any type other than 3 can always be assigned. A type 3 record can
                    // be assigned only when isCanbegrabbed is true or the current login equals
                    // AssignedTo, ignoring case. giveIt is inherited, and its result returns
                    // through giveItCompleted.
                    if ((mActivityM.getType() != 3) || mActivityM.isCanbegrabbed() || user.getLogin().equalsIgnoreCase(mActivityM.getAssignedTo()))
                    {
                        Map<String, String> event_properties = new HashMap<>();
                        event_properties.put("Category", "UI");
                        event_properties.put("Screen", "Activity_Card");
                        event_properties.put("Card_Type", ((ContentActivity) getActivity()).getCardType());
                        event_properties.put("Date_Time_Activity", MightyCallUtils.getFullTime(getActivity(), mActivityM.getCreated()));

                        MixpanelManager.getInstance().record("Assignee", event_properties);

                        giveIt(mActivityM);
                    }

                }
            });
        }

        mPlayerLayout = mMainView.findViewById(R.id.activity_details_player_layout);

        // Hides the player and the send box and shows the locked image and text. updateUI applies
        // the locked text again each time it runs.
        if (isLocked)
        {
            mPlayerLayout.setVisibility(View.GONE);

            View sendMsgLayout = mMainView.findViewById(R.id.send_msg_layout);

            if (sendMsgLayout != null)
                sendMsgLayout.setVisibility(View.GONE);

            View lockedImageview = mMainView.findViewById(R.id.LockedimageView);

            if (lockedImageview != null)
                lockedImageview.setVisibility(View.VISIBLE);

            mMessage.setVisibility(View.VISIBLE);
            mMessage.setText(R.string.locked_option_title);
        }

        mPlayButton = (ImageView) mMainView.findViewById(R.id.activity_details_play_btn);

        audioButton = mMainView.findViewById(R.id.activity_details_audio_btn);

        // The audio button may be missing in some layouts. Each tap flips speakerOn and its icon,
        // but AudioManager changes only while a prepared player exists. Otherwise the new value
        // takes effect on the next play.
        if (audioButton != null)
            audioButton.setOnClickListener(new OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    Map<String, String> event_properties = new HashMap<>();
                    event_properties.put("Category", "UI");
                    event_properties.put("Screen", "Activity_Card");
                    event_properties.put("Card_Type", "Voicemail");
                    event_properties.put("Date_Time_Activity", MightyCallUtils.getFullTime(getActivity(), mActivityM.getCreated()));

                    if (!speakerOn)
                    {
                        event_properties.put("Current_State", "On");
                        MixpanelManager.getInstance().record("Speakerphone", event_properties);

                        audioButton.setImageResource(R.drawable.audio_sel);
                    }
                    else
                    {
                        event_properties.put("Current_State", "Off");
                        MixpanelManager.getInstance().record("Speakerphone", event_properties);

                        audioButton.setImageResource(R.drawable.audio);
                    }

                    // The flag is flipped after the event is recorded, so "On" is logged when the
                    // speaker goes from off to on.
                    speakerOn = !speakerOn;

                    if ((mMediaPlayer != null))
                    {
                        if (mPrepared)
                        {

                            AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
                            audioManager.setMode(AudioManager.MODE_IN_CALL);
                            audioManager.setSpeakerphoneOn(speakerOn);
                        }
                    }

                }
            });

        // Play button state machine. mPlayButton and mSeekBar are used without null checks, so
        // every layout this fragment inflates must contain them. mSeekBar is assigned below, which
        // works because clicks happen only after this method has returned.
        mPlayButton.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                MightyCallApplication mightyCallApplication = (MightyCallApplication) getActivity().getApplication();
                Tracker tracker = mightyCallApplication.getTracker();
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("ui_action")
                        .setAction("activity_control_pressed")
                        .setLabel("play_pause_vm_btn")
                        .build());

                Map<String, String> event_properties = new HashMap<>();
                event_properties.put("Category", "UI");
                event_properties.put("Screen", "Activity_Card");
                event_properties.put("Card_Type", "Voicemail");
                event_properties.put("Date_Time_Activity", MightyCallUtils.getFullTime(getActivity(), mActivityM.getCreated()));

                if (mState == STATE_STOPPED)
                {
                    // The player and its listeners are created on the first play only. The seek
                    // bar starts reporting to this fragment at the same point.
                    if (mMediaPlayer == null)
                    {
                        mMediaPlayer = new MediaPlayer();
                        mMediaPlayer.setOnCompletionListener(ActivityDetailsFragment.this);
                        mMediaPlayer.setOnPreparedListener(ActivityDetailsFragment.this);
                        mMediaPlayer.setOnErrorListener(ActivityDetailsFragment.this);
                        mSeekBar.setOnSeekBarChangeListener(ActivityDetailsFragment.this);
                        mMediaPlayer.setOnSeekCompleteListener(ActivityDetailsFragment.this);
                    }

                    AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);

                    // First play, or play after onPause released the player: the voice-call stream
                    // with MODE_IN_CALL sends sound to the earpiece unless speakerOn is set.
                    // reset() returns a reused player to the idle state before setDataSource.
                    if (!mPrepared)
                    {
                        try
                        {

                            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
                            audioManager.setMode(AudioManager.MODE_IN_CALL);
                            audioManager.setSpeakerphoneOn(speakerOn);

                            Uri url = Uri.parse(mActivityM.getVMLink());

                            mMediaPlayer.reset();
                            mMediaPlayer.setDataSource(getActivity(), url);
                            // This replaces the fragment's own completion listener set above. When
                            // this player finishes, the wake lock is released, the ticker stops
                            // and this class's onCompletion resets the controls.
                            mMediaPlayer.setOnCompletionListener(new OnCompletionListener()
                            {

                                @Override
                                public void onCompletion(MediaPlayer mp)
                                {
                                    stopLock();
                                    mHandler.removeCallbacks(mUpdateTimeTask);
                                    ActivityDetailsFragment.this.onCompletion(mp);
                                }
                            });
                            // Preparation is asynchronous. onPrepared starts playback later, and
                            // until then setBuffering shows the buffering text.
                            mMediaPlayer.prepareAsync();
                            setBuffering();
                        }
                        catch (IOException e)
                        {
                            // Returns before startLock and updatePlayState run, so the state stays
                            // STOPPED and the next tap tries again.
                            e.printStackTrace();
                            return;
                        }
                    }
                    else
                    {
                        // The player is already prepared, so the audio route is applied again and
                        // onPrepared is called directly. It restarts the ticker and calls start(),
                        // which replays from the beginning on a player that had completed.
                        audioManager.setMode(AudioManager.MODE_IN_CALL);
                        audioManager.setSpeakerphoneOn(speakerOn);

                        onPrepared(mMediaPlayer);
                    }

                    // The state becomes PLAYING right away. In the asynchronous case this happens
                    // before onPrepared has fired.
                    startLock();
                    updatePlayState(STATE_PLAYING);
                    event_properties.put("Current_State", "On");
                    MixpanelManager.getInstance().record("Play", event_properties);
                }
                else if (mState == STATE_PLAYING)
                {
                    // The ticker is not removed in this branch.
                    mMediaPlayer.pause();
                    stopLock();
                    updatePlayState(STATE_PAUSED);
                    event_properties.put("Current_State", "Off");
                    MixpanelManager.getInstance().record("Play", event_properties);
                }
                else if (mState == STATE_PAUSED)
                {
                    // Resumes from the paused position and takes the proximity lock again, since
                    // pausing released it.
                    mMediaPlayer.start();
                    startLock();
                    updatePlayState(STATE_PLAYING);
                    event_properties.put("Current_State", "On");
                    MixpanelManager.getInstance().record("Play", event_properties);
                }
            }
        });

        // A maximum of 100 makes the progress a percentage. getProgressPercentage and
        // progressToTimer convert between that percentage and milliseconds.
        mSeekBar = (SeekBar) mMainView.findViewById(R.id.activity_details_seekbar);
        mSeekBar.setMax(100);

        mPlayTime = (TextView) mMainView.findViewById(R.id.activity_details_play_time);

        // && binds tighter than ||, so this reads: fromNotification || ((type 5 || type 9) &&
        // state != 3). For example, a type 9 record in state 3 opened from a notification is
        // fetched, but the same record opened normally is not.
        if (fromNotification || ((mActivityM.getType() == 5) || (mActivityM.getType() == 9))
                && (mActivityM.getState() != 3))
        {

            Listener<ActivityM> getActivityListener = new Listener<ActivityM>()
            {

                @Override
                public void onResponse(ActivityM response)
                {
                    dismissProgressDialog();

                    // The fields are copied into the existing object instead of replacing it, so
                    // the adapters built with this reference see the new values. updateUI then
                    // redraws the card.
                    mActivityM.setAttachments(response.getAttachments());
                    mActivityM.setType(response.getType());
                    mActivityM.setState(response.getState());
                    mActivityM.setBNumber(response.getBNumber());
                    mActivityM.setNotes(response.getNotes());
                    mActivityM.setNotesCount(response.getNotesCount());
                    mActivityM.setExternalMsgId(response.getExternalMsgId());
                    mActivityM.setFacebookPageId(response.getFacebookPageId());

                    mActivityM.setRNumber(response.getRNumber());
                    mActivityM.setRMessage(response.getRMessage());
                    mActivityM.setRName(response.getRName());

                    mActivityM.setAssignedTo(response.getAssignedTo());

                    mActivityM.setCreated(response.getCreated());
                    mActivityM.setVMLink(response.getVMLink());
                    mActivityM.setVMDuration(response.getVMDuration());
                    mActivityM.setUpdated(response.getUpdated());
                    mActivityM.setMessages(response.getMessages());

                    updateUI();

                    // Of all the attachment URLs, the last one containing ".json" is downloaded.
                    // Its contents decide only whether the attachment marker is shown.
                    if (!isLocked && (mActivityM.getAttachments() != null))
                    {
                        String loadString = null;
                        for (String urlString : mActivityM.getAttachments())
                        {
                            if ((urlString != null) && urlString.contains(".json"))
                                loadString = urlString;
                        }

                        if (loadString != null)
                            new DownloadAttachmentTask().execute(loadString);
                    }
                }
            };

            // On an auth failure the user is logged out. Otherwise a notice tells apart a missing
            // connection from other errors. showNetworkError then runs for every error, auth
            // failures included.
            MightyCallHttpApiV2.getInstance().getActivity(mActivityM.getActivityId(),
                    getActivityListener, new ErrorListener()
                    {
                        @Override
                        public void onErrorResponse(VolleyError error)
                        {
                            dismissProgressDialog();
                            if (error instanceof AuthFailureError)
                            {
                                Router.Companion.getInstance().logout();
                            }
                            else
                            {
                                if (error instanceof NoConnectionError)
                                    MightyCallUtils.showCrouton(getActivity(), getString(R.string.no_internet_connection_message));
                                else
                                    MightyCallUtils.showCrouton(getActivity(), getString(R.string.activity_details_error_get_data));
                            }
                            MightyCallUtils.showNetworkError(getActivity(), error);
                        }
                    }, true);
        }

        // The adapter is created, and the first load started, only when none exists yet. A
        // retained instance attaches its existing adapter to the new ListView without reloading.
        if ((mActivityM != null) &&
                ((mActivityM.getType() == 8)
                        || (mActivityM.getType() == 9)
                        || (mActivityM.getType() == 10)))
        {

            boolean refresh = false;

            if (mAdapter == null)
            {
                if (mActivityM.getType() == 10)
                    mAdapter = new SMSAdapter(getActivity(), mActivityM);
                else
                    mAdapter = new CommentsAdapter(getActivity(), mActivityM);
                mListView.setAdapter(mAdapter);
                refresh = true;
            }
            else
                mListView.setAdapter(mAdapter);

            if (refresh)
            {
                refreshList();
            }
        }

        // Draws the card from the argument data right away. The fetch above, if one was started,
        // redraws it when the response arrives.
        updateUI();

        // When the record has no assignee and its state is not 3, the current state and assignee
        // are sent back with no listeners, so neither the result nor an error is seen here.
        if (((mActivityM.getAssignedTo() == null) || (mActivityM.getAssignedTo().length() <= 0)) && (mActivityM.getState() != 3))
        {
            MightyCallHttpApiV2.getInstance().updateActivity(mActivityM.getActivityId(),
                    new MightyCallHttpApiV2.UpdateActivityParams().setState(mActivityM.getState()).setAssignedTo(mActivityM.getAssignedTo()),
                    null,
                    null);
        }

        // The receiver is registered on the application context for the "LIMIT_KEY" action, and
        // onDestroy unregisters it from the same context.
        if (!mReceiverRegistered)
        {
            getActivity().getApplicationContext().registerReceiver(mContactsUpdatedReceiver, new IntentFilter("LIMIT_KEY"));
            mReceiverRegistered = true;
        }
    }

    /**
     * Redraws the whole card from mActivityM. It runs after the initial bind, after a fetch,
     * completion, reopen or assignment, and on the LIMIT_KEY broadcast. It first builds call links
     * from RMessage, then a switch on the type sets the icon (the complete variant when the state
     * is 3), the title, the phone and the message, then it updates the assignee row. The locked
     * text is applied last, so it overrides whatever the switch put into mMessage.
     */
    void updateUI()
    {

        boolean completed = mActivityM.getState() == 3;

        // For type 2 the message is rebuilt from BNumber on every call, so repeated redraws
        // produce the same text.
        if ((mActivityM.getType() == 2) && ((mActivityM.getBNumber() != null) && (mActivityM.getBNumber().length() > 0)))
        {
            mActivityM.setRMessage(String.format(getString(R.string.missed_call_messsage),
                    MightyCallUtils.formatPhoneNumber(String.valueOf(mActivityM.getBNumber()))));
        }

        // The web view, the attachment marker and the attachment image start hidden on every
        // redraw. Later branches show them again.
        mWebView.setVisibility(View.GONE);

        mHasAttachmentView.setVisibility(View.GONE);

        mAttachmentsImageView.setVisibility(View.GONE);

        Spannable spannable = null;

        // Links are built only when RMessage is not empty and stripPhoneNumber of it has at least
        // 5 characters. Otherwise spannable stays null and the cases show plain text.
        if ((mActivityM.getRMessage() != null) && (mActivityM.getRMessage().length() > 0
                && MightyCallUtils.stripPhoneNumber(mActivityM.getRMessage()).length() >= 5))
        {

            String textData = mActivityM.getRMessage();

            // Each run of characters other than digits, '+', '-', '(', ')', ',' and space becomes
            // a marker, and splitting on the marker leaves the candidate numbers. For example,
            // "Call me at +1 (555) 123-4567 today" gives "", " ", " ", " +1 (555) 123-4567 ", and
            // only the last is long enough to link.
            String match = "[^0-9,\\+,\\-,\\(,\\), ]+";
            String replaceWith = "#_#";
            String array[] = textData.replaceAll(match, replaceWith).trim().split(replaceWith);

            List<String> phoneItems = Arrays.asList(array);

            spannable = (Spannable) Spannable.Factory.getInstance().newSpannable(textData);

            // offsetStart is where the remaining tail of textData starts in the original message.
            // For "A 5551234567 B 5559876543" the first link covers 2 to 12, the tail becomes " B
            // 5559876543" with offset 12, and the second number is found at 3 + 12 = 15.
            int offsetStart = 0;
            int i = 0;

            // Makes every long enough number in the message clickable to call it
            while ((textData.length() > 0) && (i < phoneItems.size()))
            {

                if (i < phoneItems.size())
                {
                    final String phone = phoneItems.get(i);

                    // The length counts separators after trimming. For example, "(555) 12" has 8
                    // characters and gets no link, while "+1 (555) 123-4567" has 17 and does.
                    if (phone.trim().length() > 9)
                    {

                        // indexOf returns the first match in the tail, so when a number is
                        // repeated each link lands on the next copy, because the tail moves past
                        // the previous one.
                        int start = offsetStart
                                + textData.indexOf(phone.trim());

                        ClickableSpan clickableSpan = new ClickableSpan()
                        {

                            public void onClick(View view)
                            {

                                // The inherited call() receives the number with separators removed
                                // by stripPhoneNumber.
                                call(mActivityM, MightyCallUtils.stripPhoneNumber(phone));
                            }
                        };

                        spannable.setSpan(clickableSpan, start, start
                                + phone.trim().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                        textData = textData.substring(textData.indexOf(phone.trim())
                                + phone.trim().length());

                        offsetStart = start + phone.trim().length();
                    }
                }

                i++;
            }
        }

        // The IP row exists only in some layouts and is hidden on each redraw. The callback
        // branches of cases 1 and 2 set and show it without a null check, so their layout must
        // include it.
        TextView ip = (TextView) mMainView.findViewById(R.id.activity_details_ip);

        if (ip != null)
            ip.setVisibility(View.GONE);

        MightyCallApplication app = (MightyCallApplication) getActivity().getApplication();
        Users users = app.getUsers();
        User user = app.getUser_2();

        String departments = "";

        // The missed-call button is hidden on each redraw. Only the callback branch of case 2
        // shows it.
        if (mMainView.findViewById(R.id.activity_missed_btn) != null)
            mMainView.findViewById(R.id.activity_missed_btn).setVisibility(View.GONE);

        switch (mActivityM.getType())
        {
            // Case 1 has two branches. If callback data with a widget name exists, the message
            // shows the call time and the widget. Otherwise it shows the formatted RNumber line, a
            // blank line, and RMessage.
            case 1:
                mPlayerLayout.setVisibility(View.GONE);
                if (completed)
                {
                    mIcon.setImageResource(R.drawable.call_back_complete);
                }
                else
                {
                    mIcon.setImageResource(R.drawable.call_back);
                }
                if ((mActivityM.getCallback() != null) && (mActivityM.getCallback().getWidgetName() != null))
                {
                    NameEntry nameEntryByPhone = MightyCallUtils.getContactDisplayNameByNumber(getActivity(), mActivityM.getRNumber());

                    // When the number matches a contact, the title lists every contact found for
                    // that number, one per line, if there is more than one. Otherwise it shows the
                    // lookup's name. Without a match only the phone row is hidden.
                    if (nameEntryByPhone.isContact())
                    {

                        mTitle.setText("");

                        ArrayList<Contact> contacts = app.contactsManager.searchContactsByNumber(nameEntryByPhone
                                .getPhone());

                        if (contacts.size() > 1)
                        {

                            for (Contact contact : contacts)
                            {
                                if (mTitle.getText().length() > 0)
                                    mTitle.append("\n");

                                mTitle.append(contact.getDisplayName());
                            }
                        }
                        else
                        {
                            mTitle.setText(nameEntryByPhone.getName());
                        }
                        mPhone.setVisibility(View.VISIBLE);
                        mPhone.setText(nameEntryByPhone.getPhone());
                    }
                    else
                    {
                        mPhone.setVisibility(View.GONE);
                    }

                    CallbackData callbackData = mActivityM.getCallback();

                    // The pattern gives day, abbreviated month, a comma, then 24-hour time. Month
                    // names follow the default locale.
                    SimpleDateFormat sdf = new SimpleDateFormat("dd MMM, HH:mm");

                    // Time zone priority: the translated TimeZoneid, then the raw TimeZone, then
                    // UTC. TimeZone.getTimeZone returns GMT for an id it does not recognise.
                    if ((user.getTimeZoneid() != null) && (MightyCallUtils.translateTimeZone(user.getTimeZoneid()) != null))
                    {
                        String timeZoneid = MightyCallUtils.translateTimeZone(user.getTimeZoneid());

                        TimeZone timezone = TimeZone.getTimeZone(timeZoneid);
                        sdf.setTimeZone(timezone);
                    }
                    else if (user.getTimeZone() != null)
                    {
                        TimeZone timezone = TimeZone.getTimeZone(user.getTimeZone());
                        sdf.setTimeZone(timezone);
                    }
                    else
                    {
                        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                    }

                    String callTime = sdf.format(callbackData.getCallTime());

                    mMessage.setText(String.format(getActivity().getString(R.string.activities_callme_callback_msg), callTime,
                            callbackData.getWidgetName()));
                    ip.setText(getActivity().getString(R.string.activities_callme_ip) + " " + callbackData.getIpAdress());
                    ip.setVisibility(View.VISIBLE);
                }
                else
                {
                    // Without callback data, the IP row stays hidden and the message combines the
                    // formatted RNumber line with RMessage.
                    mMessage.setText(String.format(getActivity().getString(R.string.activities_callme),
                            mActivityM.getRNumber())
                            + "\n\n" + mActivityM.getRMessage());

                    NameEntry nameEntryByPhone = MightyCallUtils.getContactDisplayNameByNumber(getActivity(),
                            mActivityM.getRNumber());

                    if (nameEntryByPhone.isContact())
                    {

                        mTitle.setText("");

                        ArrayList<Contact> contacts = app.contactsManager.searchContactsByNumber(nameEntryByPhone
                                .getPhone());

                        if (contacts.size() > 1)
                        {

                            for (Contact contact : contacts)
                            {
                                if (mTitle.getText().length() > 0)
                                    mTitle.append("\n");

                                mTitle.append(contact.getDisplayName());
                            }
                        }
                        else
                        {
                            mTitle.setText(nameEntryByPhone.getName());
                        }
                        mPhone.setVisibility(View.VISIBLE);
                        mPhone.setText(nameEntryByPhone.getPhone());
                    }
                    else
                    {
                        mPhone.setVisibility(View.GONE);
                    }
                }

                break;

            // Case 0 looks up a contact by REmail. The title is the contact's name on a match,
            // otherwise RName.
            case 0:
                mPlayerLayout.setVisibility(View.GONE);

                if (completed)
                {
                    mIcon.setImageResource(R.drawable.email_complete);
                }
                else
                {
                    mIcon.setImageResource(R.drawable.email);
                }

                mMessage.setText(String.format(getActivity().getString(R.string.activities_mailme),
                        mActivityM.getREmail())
                        + "\n\n" + mActivityM.getRMessage());

                NameEntry nameEntryByEmail = MightyCallUtils.getContactDisplayNameByEmail(getActivity(),
                        mActivityM.getREmail());

                if (nameEntryByEmail.isContact())
                {
                    mTitle.setText(nameEntryByEmail.getName());
                }
                else
                {
                    mTitle.setText(mActivityM.getRName());
                }

                break;

            // The player, divider and message are shown only for a link longer than 4 characters.
            // A null, empty or shorter link hides all three.
            case 3:

                if ((mActivityM.getVMLink() != null) && (mActivityM.getVMLink().length() != 0) && (mActivityM.getVMLink().length() > 4))
                {
                    mPlayerLayout.setVisibility(View.VISIBLE);
                    mDivider.setVisibility(View.VISIBLE);
                    mMessage.setVisibility(View.VISIBLE);

                    // Tapping copies whatever text the message view currently shows.
                    mMessage.setOnClickListener(new OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {

                            TextView vmlinkTextView = (TextView) v;
                            CharSequence vmLink = vmlinkTextView.getText();

                            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText("text label", vmLink);
                            clipboard.setPrimaryClip(clip);
                            MightyCallUtils.showCrouton(getActivity(), String.format(getString(R.string.activity_details_added_to_clipboard), vmLink));
                        }
                    });
                }
                else
                {
                    mPlayerLayout.setVisibility(View.GONE);
                    mDivider.setVisibility(View.GONE);
                    mMessage.setVisibility(View.GONE);
                    mMessage.setVisibility(View.GONE);
                }

                // Hides the time label. setBuffering and onPrepared show it again once play
                // starts.
                setPlayTime();

                if (completed)
                {
                    mIcon.setImageResource(R.drawable.voicemail_complete);
                }
                else
                {
                    mIcon.setImageResource(R.drawable.voicemail);
                }

                NameEntry nameEntryByPhone = MightyCallUtils.getContactDisplayNameByNumber(getActivity(),
                        mActivityM.getRNumber());

                // The lookup name is set first. When the number matches a contact, the title is
                // cleared and rebuilt from the contact list.
                mTitle.setText(nameEntryByPhone.getName());

                if (nameEntryByPhone.isContact())
                {

                    mTitle.setText("");

                    ArrayList<Contact> contacts = app.contactsManager.searchContactsByNumber(nameEntryByPhone
                            .getPhone());

                    if (contacts.size() > 1)
                    {

                        for (Contact contact : contacts)
                        {
                            if (mTitle.getText().length() > 0)
                                mTitle.append("\n");

                            mTitle.append(contact.getDisplayName());
                        }
                    }
                    else
                    {
                        mTitle.setText(nameEntryByPhone.getName());
                    }
                    mPhone.setVisibility(View.VISIBLE);
                    mPhone.setText(nameEntryByPhone.getPhone());
                }
                else
                {
                    mTitle.setText(nameEntryByPhone.getName());
                    mPhone.setVisibility(View.GONE);
                }

                // The message shows the linked text when links were built, otherwise RMessage as
                // plain text, and it is hidden when RMessage is empty.
                if (spannable != null)
                {
                    mMessage.setText(spannable);
                    mMessage.setMovementMethod(LinkMovementMethod.getInstance());
                }
                else if ((mActivityM.getRMessage() != null) && (mActivityM.getRMessage().length() > 0))
                    mMessage.setText(mActivityM.getRMessage());
                else
                    mMessage.setVisibility(View.GONE);

                break;

            // Case 5 shows the linked or plain RMessage. The title comes from the REmail contact
            // lookup, falling back to RName.
            case 5:
                mPlayerLayout.setVisibility(View.GONE);

                if (completed)
                {
                    mIcon.setImageResource(R.drawable.inbox_complete);
                }
                else
                {
                    mIcon.setImageResource(R.drawable.inbox);
                }

                if (spannable != null)
                {
                    mMessage.setText(spannable);
                    mMessage.setMovementMethod(LinkMovementMethod.getInstance());
                }
                else
                {
                    mMessage.setText(mActivityM.getRMessage());
                }

                nameEntryByEmail = MightyCallUtils.getContactDisplayNameByEmail(getActivity(),
                        mActivityM.getREmail());

                if (nameEntryByEmail.isContact())
                {
                    mTitle.setText(nameEntryByEmail.getName());
                }
                else
                {
                    mTitle.setText(mActivityM.getRName());
                }
                break;

            case 2:
                mPlayerLayout.setVisibility(View.GONE);

                // RMessage was already replaced at the top of updateUI when BNumber is set.
                mMessage.setText(mActivityM.getRMessage());

                if (completed)
                {
                    mIcon.setImageResource(R.drawable.missed_call_complete);
                }
                else
                {
                    mIcon.setImageResource(R.drawable.missed_call);
                }

                NameEntry nameEntryByPhone1 = MightyCallUtils.getContactDisplayNameByNumber(getActivity(), mActivityM.getRNumber());
                mTitle.setText(nameEntryByPhone1.getName());

                if (nameEntryByPhone1.isContact())
                {

                    mTitle.setText("");

                    ArrayList<Contact> contacts = app.contactsManager.searchContactsByNumber(nameEntryByPhone1.getPhone());

                    if (contacts.size() > 1)
                    {

                        for (Contact contact : contacts)
                        {
                            if (mTitle.getText().length() > 0)
                                mTitle.append("\n");

                            mTitle.append(contact.getDisplayName());
                        }
                    }
                    else
                    {
                        mTitle.setText(nameEntryByPhone1.getName());
                    }

                    mPhone.setVisibility(View.VISIBLE);
                    mPhone.setText(nameEntryByPhone1.getPhone());
                }
                else
                {
                    mTitle.setText(nameEntryByPhone1.getName());
                    mPhone.setVisibility(View.GONE);
                }

                // With callback data, the missed-call button is shown and the department row lists
                // the users from the callback that are found by guid in the app's user list. Guids
                // that are not found are skipped.
                if ((mActivityM.getCallback() != null) && (mActivityM.getCallback().getWidgetName() != null))
                {
                    mMainView.findViewById(R.id.activity_missed_btn).setVisibility(View.VISIBLE);

                    CallbackData callbackData = mActivityM.getCallback();
                    mMessage.setText(String.format(getActivity().getString(R.string.activities_missed_callback_msg),
                            callbackData.getWidgetName()));

                    ip.setText(getActivity().getString(R.string.activities_callme_ip)
                            + " " + callbackData.getIpAdress());
                    ip.setVisibility(View.VISIBLE);
                    TextView departTextView = (TextView) mMainView.findViewById(R.id.activity_missed_value_textview);
                    // "-" stays as the text when the callback has no users or the app user list is
                    // null.
                    departTextView.setText("-");

                    if ((callbackData.getUsers() != null) && (callbackData.getUsers().size() > 0) && (users != null))
                    {
                        final ArrayList<Participant> participants = new ArrayList<Participant>();

                        for (User departmentUser : callbackData.getUsers())
                        {
                            User userx = users.findUserByGuid(departmentUser.getUserGuid());
                            if (userx != null)
                            {
                                Participant participant = new Participant();
                                participant.setCallUserId(userx.getUserGuid());
                                participant.setName(userx.getFullName());
                                participant.setUser(true);
                                participants.add(participant);

                                // Entries are joined with ", ", and each reads "<extension> <full
                                // name>", so two matches give "x a, y b".
                                if (departments.length() > 0)
                                {
                                    departments += ", ";
                                }
                                departments += userx.getExtention() + " " + userx.getFullName();
                            }
                        }
                        departTextView.setText(departments);

                        mMainView.findViewById(R.id.activity_missed_btn).setOnClickListener(new OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                // The button opens PartiesActivity only when the callback lists
                                // more than one user. The count is taken from the callback users,
                                // not from the participants that were matched.
                                if (callbackData.getUsers().size() > 1)
                                {
                                    Intent intent = new Intent(getActivity(), PartiesActivity.class);

                                    if (participants != null && participants.size() > 0)
                                        intent.putParcelableArrayListExtra("PARTIES", participants);
                                    intent.putExtra("CALL_MISSED", true);
                                    // The transition below makes the new screen slide in from the
                                    // side.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
                                    startActivity(intent);

                                    getActivity().overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                                }
                            }
                        });
                    }
                }
                else
                {
                    mMainView.findViewById(R.id.activity_missed_btn).setVisibility(View.GONE);
                }

                break;

            // Case 4 shows the linked or plain RMessage, with RName as the title.
            case 4:
                mPlayerLayout.setVisibility(View.GONE);

                if (completed)
                {
                    mIcon.setImageResource(R.drawable.to_do_item_complete);
                }
                else
                {
                    mIcon.setImageResource(R.drawable.to_do_item);
                }

                if (spannable != null)
                {
                    mMessage.setText(spannable);
                    mMessage.setMovementMethod(LinkMovementMethod.getInstance());
                }
                else
                {
                    mMessage.setText(mActivityM.getRMessage());
                }

                mTitle.setText(mActivityM.getRName());
                break;

            // Case 6 clears the message and, when unlocked, shows a progress dialog, sets up the
            // web view, and starts DownloadHtmlTask. That task decides between the removed notice
            // and the embedded page.
            case 6:
                mPlayerLayout.setVisibility(View.GONE);

                if (completed)
                {
                    mIcon.setImageResource(R.drawable.twitter_complete);
                }
                else
                {
                    mIcon.setImageResource(R.drawable.twitter);
                }

                mMessage.setText("");
                mTitle.setText(mActivityM.getRName());

                if (!isLocked)
                {
                    showProgressDialog(getString(R.string.activity_details_loading_twitter_mention), false);

                    // A fixed user agent is sent, together with JavaScript, DOM storage and
                    // cache-first loading, for the embedded script.
                    mWebView.getSettings().setUserAgentString("Android 2.3;");
                    mWebView.getSettings().setJavaScriptEnabled(true);
                    mWebView.getSettings().setDomStorageEnabled(true);
                    mWebView.getSettings().setAppCacheEnabled(true);
                    mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                    mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

                    mWebView.setWebViewClient(new WebViewClient()
                    {
                        public void onPageFinished(WebView view, String url)
                        {
                        }

                        // The progress dialog closes on the first resource load once the web view
                        // has a measured height. The removed-page path in DownloadHtmlTask closes
                        // it too.
                        @Override
                        public void onLoadResource(WebView view, String url)
                        {
                            if (mWebView.getMeasuredHeight() > 0)
                                dismissProgressDialog();
                        }

                        // http and https links are passed to an external ACTION_VIEW activity. Any
                        // other scheme is left for the web view to load itself.
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url)
                        {
                            if (url != null && (url.startsWith("http://") || url.startsWith("https://")))
                            {
                                view.getContext().startActivity(
                                        new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                                return true;
                            }
                            else
                            {
                                return false;
                            }
                        }
                    });

                    // The page URL is built from REmail as the first path segment and
                    // ExternalMsgId after "/status/".
                    new DownloadHtmlTask().execute("https://twitter.com/" + mActivityM.getREmail()
                            + "/status/" + mActivityM.getExternalMsgId());
                }
                break;

            case 7:
                mPlayerLayout.setVisibility(View.GONE);
                if (completed)
                {
                    mIcon.setImageResource(R.drawable.twitter_complete);
                }
                else
                {
                    mIcon.setImageResource(R.drawable.twitter);
                }
                if (spannable != null)
                {
                    mMessage.setText(spannable);
                    mMessage.setMovementMethod(LinkMovementMethod.getInstance());
                }
                else
                {
                    mMessage.setText(mActivityM.getRMessage());
                }
                mTitle.setText(mActivityM.getRName());

                break;

            // Cases 8 and 9 show only the first attachment, as an image loaded by ImageLoader.
            case 8:
            case 9:

                if ((mActivityM.getAttachments() == null) || (mActivityM.getAttachments().size() == 0))
                {
                    mAttachmentsImageView.setVisibility(View.GONE);
                }
                else
                {
                    mAttachmentsImageView.setVisibility(View.VISIBLE);
                    new ImageLoader(getActivity()).DisplayImage(mActivityM.getAttachments().get(0),
                            mAttachmentsImageView);
                }

                mPlayerLayout.setVisibility(View.GONE);

                mTitle.setText(mActivityM.getRName());
                mTitle.setVisibility(View.VISIBLE);

                if (completed)
                {
                    mIcon.setImageResource(R.drawable.facebook_complete);
                }
                else
                {
                    mIcon.setImageResource(R.drawable.facebook);
                }

                if (spannable != null)
                {
                    mMessage.setText(spannable);
                    mMessage.setMovementMethod(LinkMovementMethod.getInstance());
                }
                else
                {
                    mMessage.setText(mActivityM.getRMessage());
                }

                break;

            // Case 10 resolves the title twice. The second pass below replaces a non-contact title
            // with the number from RNumber.
            case 10:
                mPlayerLayout.setVisibility(View.GONE);

                NameEntry nameEntryByPhone2 = MightyCallUtils.getContactDisplayNameByNumber(getActivity(), mActivityM.getRNumber());

                if (nameEntryByPhone2.isContact())
                {
                    mTitle.setText("");

                    ArrayList<Contact> contacts = app.contactsManager.searchContactsByNumber(nameEntryByPhone2.getPhone());

                    if (contacts.size() > 1)
                    {
                        for (Contact contact : contacts)
                        {
                            if (mTitle.getText().length() > 0)
                                mTitle.append("\n");

                            mTitle.append(contact.getDisplayName());
                        }
                    }
                    else
                    {
                        mTitle.setText(nameEntryByPhone2.getName());
                    }

                    mPhone.setVisibility(View.VISIBLE);
                    mPhone.setText(nameEntryByPhone2.getPhone());
                }
                else
                {
                    mTitle.setText(nameEntryByPhone2.getName());
                    mPhone.setVisibility(View.GONE);
                }

                mTitle.setVisibility(View.VISIBLE);

                if (completed)
                {
                    mIcon.setImageResource(R.drawable.sms_complete);
                }
                else
                {
                    mIcon.setImageResource(R.drawable.sms);
                }

                if (spannable != null)
                {
                    mMessage.setText(spannable);
                    mMessage.setMovementMethod(LinkMovementMethod.getInstance());
                }
                else if ((mActivityM.getRMessage() != null) && (mActivityM.getRMessage().length() > 0))
                {
                    mMessage.setText(mActivityM.getRMessage());
                }
                else
                {
                    // A record with no message text gets the deleted-message string instead of
                    // being hidden.
                    mMessage.setText(getString(R.string.activity_details_message_was_deleted));
                }

                // Tapping the message copies the text it currently shows.
                mMessage.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {

                        TextView messageTextView = (TextView) v;
                        CharSequence messageText = messageTextView.getText();

                        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("text label", messageText);
                        clipboard.setPrimaryClip(clip);
                        MightyCallUtils.showCrouton(getActivity(),
                                String.format(getString(R.string.activity_details_added_to_clipboard), messageText));
                    }
                });

                // Runs the contact title logic again. For a non-contact, the name from the first
                // pass is replaced by the RNumber form below.
                if (nameEntryByPhone2.isContact())
                {
                    mTitle.setText("");

                    ArrayList<Contact> contacts = app.contactsManager.searchContactsByNumber(nameEntryByPhone2.getPhone());

                    if (contacts.size() > 1)
                    {

                        for (Contact contact : contacts)
                        {
                            if (mTitle.getText().length() > 0)
                                mTitle.append("\n");

                            mTitle.append(contact.getDisplayName());
                        }
                    }
                    else
                    {
                        mTitle.setText(nameEntryByPhone2.getName());
                    }
                }
                else
                {
                    // The formatted number is used only when formatting made it longer. For
                    // example, a 10-character RNumber formatted into 14 characters is shown
                    // formatted, while a result of equal or shorter length falls back to the raw
                    // RNumber.
                    if ((mActivityM.getRNumber() != null) && (MightyCallUtils.formatPhoneNumber(mActivityM.getRNumber()).length() > mActivityM.getRNumber().length()))
                    {
                        mTitle.setText(MightyCallUtils.formatPhoneNumber(mActivityM.getRNumber()));
                    }
                    else
                    {
                        mTitle.setText(mActivityM.getRNumber());
                    }
                }

                break;
        }

        ((ContentActivity) getActivity()).refreshMenu();

        // State 3 hides the assign button and the assignee row, and any other state shows them.
        // The button is looked up in the activity's view tree here, not in mMainView.
        if (mActivityM.getState() == 3)
        {
            if (getActivity().findViewById(R.id.assign_btn) != null)
                getActivity().findViewById(R.id.assign_btn).setVisibility(View.GONE);
            mGiveItTextView.setVisibility(View.GONE);
            mGiveItValueView.setVisibility(View.GONE);
        }
        else
        {
            if (getActivity().findViewById(R.id.assign_btn) != null)
                getActivity().findViewById(R.id.assign_btn).setVisibility(View.VISIBLE);
            mGiveItTextView.setVisibility(View.VISIBLE);
            mGiveItValueView.setVisibility(View.VISIBLE);
        }

        List<User> theUsers = null;
        if (users != null)
            theUsers = users.getUsersList();

        // The label starts as the generic assigned text and becomes the full name of the first
        // user whose login matches AssignedTo, ignoring case. With no match the generic text
        // stays.
        if ((user != null) && (mActivityM.getAssignedTo() != null && (mActivityM.getAssignedTo().length() > 0)))
        {
            mGiveItValueView.setText(R.string.activity_details_assigned_to);
            if (theUsers != null)
            {
                for (User appUser : theUsers)
                {
                    if (appUser.getLogin().equalsIgnoreCase(mActivityM.getAssignedTo()))
                    {
                        mGiveItValueView.setText(appUser.getFullName());
                        break;
                    }
                }
            }
        }
        else
        {
            mGiveItValueView.setText(R.string.activity_details_unassigned);
        }

        // Applied last, so the locked text replaces anything the switch put into mMessage and
        // hides the player again.
        if (isLocked)
        {
            mPlayerLayout.setVisibility(View.GONE);
            mMessage.setVisibility(View.VISIBLE);
            mMessage.setText(R.string.locked_option_title);
        }

    }

    /**
     * On the LIMIT_KEY broadcast the card is redrawn, so contact names are looked up again, and
     * the options menu is rebuilt.
     */
    private BroadcastReceiver mContactsUpdatedReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            updateUI();
            getActivity().invalidateOptionsMenu();
        }
    };

    /**
     * Takes only the new assignee from the result; updateUI redraws the card first, so the
     * assignee label set after it stays.
     */
    @Override
    public void giveItCompleted(ActivityM activityM)
    {

        MightyCallApplication app = (MightyCallApplication) getActivity().getApplication();
        Users users = app.getUsers();
        List<User> theUsers = null;
        if (users != null)
            theUsers = users.getUsersList();

        User user = app.getUser_2();
        mActivityM.setAssignedTo(activityM.getAssignedTo());
        updateUI();

        if ((user != null) && (mActivityM.getAssignedTo() != null && (mActivityM.getAssignedTo().length() > 0)))
        {
            // "Assigned to me" needs an exact, case-sensitive match. A login that differs only in
            // case falls through to the loop, which ignores case and shows the full name.
            if (user.getLogin().equals(mActivityM.getAssignedTo()))
            {
                mGiveItValueView.setText(R.string.activity_details_assigned_to_me);
            }
            else if (theUsers != null)
            {
                for (User appUser : theUsers)
                {
                    if (appUser.getLogin().equalsIgnoreCase(mActivityM.getAssignedTo()))
                    {
                        mGiveItValueView.setText(appUser.getFullName());
                        break;
                    }
                }
            }
        }
        else
        {
            mGiveItValueView.setText(R.string.activity_details_unassigned);
        }
    }

    /**
     * Despite its name, this only hides the label. onPrepared shows it again right after calling
     * this.
     */
    private void setPlayTime()
    {
        mPlayTime.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows the seek bar and the buffering text while prepareAsync runs.
     */
    private void setBuffering()
    {
        mSeekBar.setVisibility(View.VISIBLE);
        mPlayTime.setText(getString(R.string.activity_details_buffering));
        mPlayTime.setVisibility(View.VISIBLE);
    }

    /**
     * mState changes only when the play button exists. The button icon shows pause while playing
     * and play otherwise.
     */
    private void updatePlayState(int state)
    {
        if (mPlayButton != null)
        {
            mState = state;
            if (mState == STATE_PLAYING)
            {
                mPlayButton.setImageResource(R.drawable.pause);
            }
            else
            {
                mPlayButton.setImageResource(R.drawable.play);
            }
        }
    }

    /**
     * Reached through the wrapper listener set before prepareAsync, which has already released the
     * lock and stopped the ticker. mPrepared stays true, so the next play skips preparation.
     */
    @Override
    public void onCompletion(MediaPlayer mp)
    {
        mSeekBar.setProgress(0);
        updatePlayState(STATE_STOPPED);
        mPlayTime.setText("00:00");
    }

    /**
     * Returning false means MediaPlayer goes on to call the completion listener, so an error
     * resets the controls the same way a normal end does.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int position)
    {
        return false;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent)
    {
        if (mp.isPlaying() && (mSeekBar != null))
        {
            mSeekBar.setProgress(mp.getCurrentPosition());
        }
    }

    /**
     * Called by the player after prepareAsync, or directly by the play button when the player is
     * already prepared. audioButton is used without a null check, so any layout that plays must
     * contain it.
     */
    @Override
    public void onPrepared(MediaPlayer mp)
    {
        setPlayTime();
        mSeekBar.setVisibility(View.VISIBLE);
        mPlayTime.setVisibility(View.VISIBLE);
        audioButton.setVisibility(View.VISIBLE);
        updateProgressBar();
        mMediaPlayer.start();
        mPrepared = true;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {

    }

    /**
     * The ticker is stopped during the drag, so it does not move the thumb out from under the
     * user's finger.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
        mHandler.removeCallbacks(mUpdateTimeTask);

        Map<String, String> event_properties = new HashMap<>();
        event_properties.put("Category", "UI");
        event_properties.put("Screen", "Activity_Card");
        event_properties.put("Card_Type", "Voicemail");
        event_properties.put("Date_Time_Activity", MightyCallUtils.getFullTime(getActivity(), mActivityM.getCreated()));

        MixpanelManager.getInstance().record("Seek", event_properties);

    }

    /**
     * The ticker stays stopped until the seek is issued, then restarts. For example, progress 40
     * on a 95,600 ms file seeks to 38,000 ms.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
        mHandler.removeCallbacks(mUpdateTimeTask);
        int totalDuration = mMediaPlayer.getDuration();
        int curentPosition = progressToTimer(seekBar.getProgress(), totalDuration);
        mMediaPlayer.seekTo(curentPosition);
        updateProgressBar();
    }

    /**
     * The first tick runs after 100 ms. Each call posts one more copy of the ticker.
     */
    public void updateProgressBar()
    {
        mHandler.postDelayed(mUpdateTimeTask, 100);
    }

    /**
     * Works in whole seconds. For example, 30,900 ms of 120,400 ms gives 30 / 120 * 100 = 25. When
     * totalSeconds is 0, the double division gives NaN or infinity, which intValue turns into 0 or
     * Integer.MAX_VALUE.
     */
    private int getProgressPercentage(long currentDuration, long totalDuration)
    {
        Double percentage = (double) 0;

        long currentSeconds = (int) (currentDuration / 1000);
        long totalSeconds = (int) (totalDuration / 1000);

        percentage = (((double) currentSeconds) / totalSeconds) * 100;

        return percentage.intValue();
    }

    /**
     * Drops the milliseconds of the duration, takes the percentage of whole seconds, and
     * truncates. For example, progress 40 with 95,600 ms gives 95 s, then 38.0 s, so 38,000 ms is
     * returned.
     */
    private int progressToTimer(int progress, int totalDuration)
    {
        int currentDuration = 0;
        totalDuration = totalDuration / 1000;
        currentDuration = (int) ((((double) progress) / 100) * totalDuration);

        return currentDuration * 1000;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp)
    {
    }

    /**
     * Sets the action bar title for the types that have one. An unknown type leaves the title as
     * it was, and a null record does nothing. actionBar must not be null.
     */
    public void showActionBarMenu(ActionBar actionBar)
    {
        if (mActivityM != null)
        {
            switch (mActivityM.getType())
            {
                case 1:
                    actionBar.setTitle(R.string.activity_details_call_back_title);
                    break;
                case 5:
                    actionBar.setTitle(R.string.activity_details_email_inbox_title);
                    break;
                case 4:
                    actionBar.setTitle(R.string.activity_details_todo_title);
                    break;
                case 0:
                    actionBar.setTitle(R.string.activity_details_reply_title);
                    break;
                case 8:
                    actionBar.setTitle(R.string.activity_details_fb_conversation_title);
                    break;
                case 9:
                    actionBar.setTitle(R.string.activity_details_fb_post_title);
                    break;
                case 6:
                    actionBar.setTitle(R.string.activity_details_twitter_mention_title);
                    break;
                case 2:
                    actionBar.setTitle(R.string.activity_details_missed_call_title);
                    break;
                case 3:
                    actionBar.setTitle(R.string.activity_details_voicemail_title);
                    break;
                case 7:
                    actionBar.setTitle(R.string.activity_details_twitter_dm_title);
                    break;
                case 10:
                    actionBar.setTitle(R.string.activity_details_sms_thread_title);
                    break;
            }
        }
    }

    /**
     * Teardown: stop and drop the ticker, release the player and restore audio, release the wake
     * lock, remove the DownloadManager entry and reset its id, delete voicemail.wav from
     * Downloads, and unregister the receiver.
     */
    @Override
    public void onDestroy()
    {
        if (mUpdateTimeTask != null)
        {
            mHandler.removeCallbacks(mUpdateTimeTask);
            mUpdateTimeTask = null;
        }

        if (mMediaPlayer != null)
        {
            mMediaPlayer.release();
            restoreAudioMode();
        }

        if (proximityWakeLock != null)
        {
            proximityWakeLock.release();
            proximityWakeLock = null;
        }

        DownloadManager downloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
        downloadManager.remove(mDownloadedFileID);
        mDownloadedFileID = 0;

        if (isFileExists("voicemail.wav"))
            deleteFile("voicemail.wav");

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so this depends on onActivityCreated having registered it.
        getActivity().getApplicationContext().unregisterReceiver(mContactsUpdatedReceiver);

        super.onDestroy();
    }

    /**
     * Opens the contact editor unless the contacts limit is reached, in which case a dialog and an
     * event are shown instead. Types 1, 2, 3 and 10 pass RNumber as "phone", type 0 passes REmail
     * as "email", and other types open the editor with no extras.
     */
    public void addToContact(Context context)
    {
        MightyCallApplication app = (MightyCallApplication) getActivity().getApplication();
        if (app.contactsManager.isLimitReached())
        {
            MightyCallUtils.showDialog(getContext(), null, getString(R.string.limits_error), getString(R.string.block_got_it),
                    null, null, false);

            MixpanelManager.getInstance().record("Popup_Limit", "UI", "Activities");

            return;
        }

        Intent addContactIntent = new Intent(context, ContactEditActivity.class);

        String email = null;
        String phone = null;

        switch (mActivityM.getType())
        {
            case 1:
                phone = mActivityM.getRNumber();
                break;
            case 2:
                phone = mActivityM.getRNumber();
                break;
            case 3:
                phone = mActivityM.getRNumber();
                break;
            case 0:
                email = mActivityM.getREmail();
                break;
            case 10:
                phone = mActivityM.getRNumber();
                break;
        }

        if (phone != null)
            addContactIntent.putExtra("phone", phone);

        if (email != null)
            addContactIntent.putExtra("email", email);

        startActivity(addContactIntent);
    }

    /**
     * Clears the paused flag, brings back the spinner for a load that is still marked as running,
     * and records a screen view.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        mPaused = false;

        if (mLoading && (mSwipeRefreshLayout != null))
        {
            mSwipeRefreshLayout.setRefreshing(true);
        }

        MightyCallApplication app = (MightyCallApplication) getActivity().getApplication();
        Tracker tracker = app.getTracker();
        tracker.setScreenName("Activity Details Screen");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * The player is released only when it is stopped, so a playing or paused voicemail keeps its
     * player when the fragment pauses. The spinner is always hidden and the keyboard is dismissed.
     */
    @Override
    public void onPause()
    {
        super.onPause();

        if ((mMediaPlayer != null) && (mState != STATE_PLAYING) && (mState != STATE_PAUSED))
        {

            if (mUpdateTimeTask != null)
            {
                mHandler.removeCallbacks(mUpdateTimeTask);
            }

            if (mMediaPlayer != null)
                mMediaPlayer.release();

            if (proximityWakeLock != null)
            {
                proximityWakeLock.release();
                proximityWakeLock = null;
            }

            mPrepared = false;
            restoreAudioMode();

            updatePlayState(STATE_STOPPED);

            if (mSeekBar != null)
            {
                mSeekBar.setProgress(0);
            }

            if (mPlayTime != null)
            {
                String time = String.format("%02d:%02d", 0, 0);
                mPlayTime.setText(time);
            }

            // The player is dropped and mPaused is set only in this branch, so the next play
            // builds a new player, and refresh errors stay silent until onResume.
            mMediaPlayer = null;
            mPaused = true;
        }

        if (mSwipeRefreshLayout != null)
            mSwipeRefreshLayout.setRefreshing(false);

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        if (getView() != null)
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    /**
     * Called by the base class when completing or reopening succeeds. The new record replaces
     * mActivityM, the card is redrawn, and the host menu is updated.
     */
    @Override
    protected void completeFinished(ActivityM activityM)
    {
        mActivityM = activityM;
        updateUI();
        ((ContentActivity) getActivity()).updateOptionsMenu(activityM);
    }

    @Override
    protected void reopenFinished(ActivityM activityM)
    {
        mActivityM = activityM;
        updateUI();
        ((ContentActivity) getActivity()).updateOptionsMenu(activityM);
    }

    /**
     * Loads the whole thread with one getActivity call. cacheInBackground returns false and
     * appendCachedData does nothing, so EndlessAdapter never asks for more rows.
     * setRunInBackground(false) keeps that work on the calling thread.
     */
    class SMSAdapter extends EndlessAdapter implements
            Response.Listener<ActivityM>, Response.ErrorListener
    {
        /**
         * mRefreshing ensures adapterRefreshed runs once for each started refresh. mLoadCached is
         * true only for the first request.
         */
        private boolean mRefreshing;
        private boolean mLoadCached;

        /**
         * The record as it was when the adapter was built. onResponse updates its message list,
         * and the broadcasts carry it.
         */
        private ActivityM mActivityM;

        SMSAdapter(Context context, ActivityM activity)
        {
            super(new SMSArrayAdapter(context), false);
            mActivityM = activity;
            mLoadCached = true;
            setRunInBackground(false);
        }

        /**
         * Scrolls to the top and calls cancelAllGetActivity before asking for the record again. On
         * a locked card it makes no request and ends the refresh at once.
         */
        void refresh()
        {
            ActivityDetailsFragment.this.mListView.smoothScrollToPosition(0);
            MightyCallHttpApiV2.getInstance().cancelAllGetActivity();
            if (!isLocked)
            {
                mRefreshing = true;
                MightyCallHttpApiV2.getInstance().getActivity(mActivityM.getActivityId(), this, this,
                        mLoadCached);
                mLoadCached = false;
            }
            else
            {
                mRefreshing = false;
                adapterRefreshed();
            }
        }

        /**
         * The error argument is not read here. Success and failure end the refresh in the same
         * way.
         */
        void refreshed(VolleyError error)
        {
            if (mRefreshing)
            {
                mRefreshing = false;
                adapterRefreshed();
            }
        }

        @Override
        protected View getPendingView(ViewGroup parent)
        {
            return LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.comments_pending_row, null);
        }

        @Override
        protected boolean cacheInBackground()
        {
            return false;
        }

        @Override
        protected void appendCachedData()
        {
        }

        /**
         * Replaces the list with the server's messages and sorts them newest first. When the count
         * differs from the stored list, it stores the new list, shows the newest text in the card,
         * and broadcasts the update. Equal counts with changed contents cause no broadcast.
         */
        @Override
        public void onResponse(ActivityM activity)
        {
            SMSArrayAdapter smsArrayAdapter = (SMSArrayAdapter) getWrappedAdapter();
            if (activity != null)
            {
                if (activity.getMessages() != null)
                {
                    List<Message> items = activity.getMessages();

                    // Newest messages first
                    Collections.sort(items, new Comparator<Message>()
                    {
                        @Override
                        public int compare(Message o1, Message o2)
                        {
                            // Sorts by created time, descending. For example, times 300, 100 and
                            // 200 become 300, 200 and 100.
                            if (o2.getCreated() < o1.getCreated())
                                return -1;
                            else if (o1.getCreated() == o2.getCreated())
                                return 0;
                            else
                                return 1;

                        }
                    });

                    // setList only swaps the reference. onDataReady below is what tells the list
                    // to redraw.
                    smsArrayAdapter.setList(items);

                    if (((mActivityM.getMessages() == null) || (mActivityM.getMessages().size() != items.size())))
                    {
                        mActivityM.setMessages(activity.getMessages());

                        // After sorting, index 0 is the newest message, so the card shows the
                        // latest text.
                        if (!items.isEmpty())
                            mMessage.setText(items.get(0).getMessage());
                        sendBroadCast();
                    }
                }
                else
                    smsArrayAdapter.setList(new ArrayList<Message>(0));
            }
            else
                smsArrayAdapter.setList(new ArrayList<Message>(0));

            refreshed(null);
            // Ends the refresh, lets the wrapper redraw, then scrolls to position 0, which is the
            // header.
            onDataReady();
            ActivityDetailsFragment.this.mListView.smoothScrollToPosition(0);
        }

        /**
         * Handles errors from both refresh and sendSMS. Error handling and analytics run only
         * while the fragment is attached. When the error body holds result 402, the usage dialog
         * replaces the generic error. Otherwise the generic error shows unless the fragment is
         * marked paused.
         */
        @Override
        public void onErrorResponse(VolleyError error)
        {
            if (getActivity() != null)
            {
                MightyCallApplication app = (MightyCallApplication) getActivity().getApplication();
                Tracker tracker = app.getTracker();

                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("server_action")
                        .setAction("sms_thread_send")
                        .setLabel("error")
                        .build());

                dismissProgressDialog();

                stopAppending();
                refreshed(error);

                // A JSONException while reading "result" is printed and leaves showErrorMsg true,
                // so the generic error still appears.
                JSONObject resultJObject = MightyCallUtils.parseJSONFromVolleyError(error);

                boolean showErrorMsg = true;

                if (resultJObject.has("result") && resultJObject.has("result"))
                {
                    try
                    {
                        int resultCode = resultJObject.getInt("result");
                        if (resultCode == 402)
                        {
                            showErrorMsg = false;
                            MightyCallUtils.showSMSExceededDialog(getActivity());
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }

                if (!mPaused && showErrorMsg)
                    MightyCallUtils.showNetworkError(getActivity(), error);
            }
        }

        /**
         * setPackage limits delivery to this app. The intent carries the current record and both
         * reload flags set to false.
         */
        void sendBroadCast()
        {
            if (getActivity() != null)
            {
                Intent newIntent = new Intent();
                newIntent.setAction("com.almenix.mightycall.intent.action.ACTIVITY_UPDATED");
                newIntent.setPackage(getActivity().getPackageName());
                newIntent.putExtra(ActivityDetailsFragment.ACTIVITY_DETAILS_ACTIVITY, mActivityM);
                newIntent.putExtra(ACTIVITY_DETAILS_RELOAD_ACTIVITIES, false);
                newIntent.putExtra(ACTIVITY_DETAILS_RELOAD_FILTER, false);
                getActivity().sendBroadcast(newIntent);
            }
        }

        /**
         * Refuses to send, with a message, when the record's BNumber is not among the user's
         * BNumbers or the user has no SMS numbers. Otherwise it shows a progress dialog and sends
         * the text from BNumber to RNumber. Request errors go to onErrorResponse.
         */
        public void sendSMS(String msg)
        {
            MightyCallApplication application = (MightyCallApplication) getActivity().getApplication();

            User user = application.getUser_2();

            if (!user.getBNumbers().contains(mActivityM.getBNumber()))
            {
                MightyCallUtils.showCrouton(getActivity(), getString(R.string.sms_from_not_available_business_number));
                return;
            }

            if ((user.getSmsNumbers() == null) || (user.getSmsNumbers().size() == 0))
            {
                MightyCallUtils.showDialog(getActivity(), getString(R.string.sms_no_business_numbers_error_title),
                        getString(R.string.sms_no_business_numbers_error));
                return;
            }

            showProgressDialog(getString(R.string.sms_sending), false);

            MightyCallHttpApiV2.getInstance().sendSMS(msg,
                    mActivityM.getRNumber(),
                    mActivityM.getBNumber(),
                    new Listener<com.almenix.mightycall.types.Result>()
                    {
                        @Override
                        public void onResponse(com.almenix.mightycall.types.Result result)
                        {
                            // 200 clears the box and reloads the thread. 402 and 304 show their
                            // own notices, and other codes show nothing. Every code then hides the
                            // keyboard, closes the dialog and shows the bottom sheet.
                            if (result.getResult() == 200)
                            {
                                mEditText.getText().clear();
                                refresh();
                            }
                            else if (result.getResult() == 402)
                            {
                                MightyCallUtils.showCrouton(getActivity(), getActivity().getString(R.string.sms_usage_exceeded));
                            }
                            else if (result.getResult() == 304)
                            {
                                MightyCallUtils.showCrouton(getActivity(), getActivity().getString(R.string.sms_sending_falure));
                            }
                            MightyCallUtils.hideKeyboard(getActivity());
                            dismissProgressDialog();
                            Router.Companion.getInstance().showBottomSheetDialog("Text", getActivity());
                        }
                    },
                    this);
        }
    }

    /**
     * Holds the message list that SMSAdapter swaps in whole through setList. Row ids are plain
     * positions.
     */
    class SMSArrayAdapter extends BaseAdapter
    {
        private final Context mContext;
        private final LayoutInflater mInflater;

        private List<Message> mList;

        public SMSArrayAdapter(Context context)
        {
            mInflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);

            mList = new ArrayList<>();
            mContext = context;
        }

        @Override
        public int getCount()
        {
            return mList.size();
        }

        @Override
        public Message getItem(int position)
        {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        /**
         * Rows are recycled through ViewHolder, and the copy-on-tap listener is attached once per
         * inflated row. The sender name is chosen in order: a login, shown as the user's full name
         * if it is in the user list or as the login otherwise; then the sender name; then
         * SernderId looked up in contacts; then the unknown string.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {

            ViewHolder viewHolder;

            if (convertView == null)
            {
                convertView = mInflater.inflate(R.layout.comments_row, null);
                viewHolder = new ViewHolder();
                viewHolder.mNameTextView = (TextView) convertView
                        .findViewById(R.id.comments_row_name);
                viewHolder.mCommentTextView = (TextView) convertView
                        .findViewById(R.id.comments_row_comment);
                viewHolder.mTimeTextView = (TextView) convertView
                        .findViewById(R.id.comments_row_time);

                viewHolder.mCommentTextView.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {

                        TextView messageTextView = (TextView) v;
                        CharSequence messageText = messageTextView.getText();

                        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("text label", messageText);
                        clipboard.setPrimaryClip(clip);
                        MightyCallUtils.showCrouton(getActivity(),
                                String.format(getString(R.string.activity_details_added_to_clipboard), messageText));
                    }
                });

                convertView.setTag(viewHolder);
            }
            else
            {
                viewHolder = (ActivityDetailsFragment.ViewHolder) convertView.getTag();
            }

            Message msg = mList.get(position);

            if (!TextUtils.isEmpty(msg.getSenderLogin()))
            {

                String login = msg.getSenderLogin();

                Users users = ((MightyCallApplication) mContext.getApplicationContext()).getUsers();

                if (users != null)
                {
                    User userx = users.findUser(login);
                    if (userx != null)
                    {
                        String fullName = userx.getFullName();
                        viewHolder.mNameTextView.setText(fullName);
                    }
                    else
                    {
                        viewHolder.mNameTextView.setText(msg.getSenderLogin());
                    }
                }
                else
                {
                    viewHolder.mNameTextView.setText(login);
                }
            }
            else if (!TextUtils.isEmpty(msg.getSenderName()))
            {
                viewHolder.mNameTextView.setText(msg.getSenderName());
            }
            else if ((msg.getSernderId() != null) && !TextUtils.isEmpty(msg.getSernderId()))
            {
                NameEntry nameEntryByPhone = MightyCallUtils.getContactDisplayNameByNumber(getActivity(), msg.getSernderId());
                viewHolder.mNameTextView.setText(nameEntryByPhone.getName());
            }
            else
            {
                viewHolder.mNameTextView.setText(getString(R.string.SMS_unknown));
            }

            // Deleted messages show a placeholder instead of their text.
            if (msg.isDeleted())
                viewHolder.mCommentTextView.setText(getString(R.string.SMS_deleted));
            else
                viewHolder.mCommentTextView.setText(msg.getMessage());

            // The time is shown as day, abbreviated month and 24-hour time, with no year.
            viewHolder.mTimeTextView.setText(MightyCallUtils.getDateAndTimeInRequiredFormat(msg.getCreated(), "dd MMM HH:mm"));

            return convertView;
        }

        List<Message> getList()
        {
            return mList;
        }

        void setList(List<Message> list)
        {
            mList = list;
        }
    }

    /**
     * Shared by both row adapters, so the sms and fb row layouts must use the same three view ids.
     */
    static class ViewHolder
    {
        TextView mNameTextView;
        TextView mCommentTextView;
        TextView mTimeTextView;
    }

    /**
     * Same loading scheme as SMSAdapter, but with no sorting, no scroll and no broadcast on
     * refresh. A null response leaves the list and mRefreshing as they were.
     */
    class CommentsAdapter extends EndlessAdapter implements
            Response.Listener<ActivityM>, Response.ErrorListener
    {
        private boolean mRefreshing;
        private boolean mLoadCached;

        private ActivityM mActivityM;

        CommentsAdapter(Context context, ActivityM activity)
        {
            super(new CommentsArrayAdapter(context), false);
            mActivityM = activity;
            mLoadCached = true;
            setRunInBackground(false);
        }

        /**
         * mRefreshing is set before the lock check. A locked card clears it again and ends the
         * refresh without a request.
         */
        void refresh()
        {
            MightyCallHttpApiV2.getInstance().cancelAllGetActivity();
            mRefreshing = true;

            if (!isLocked)
            {
                MightyCallHttpApiV2.getInstance().getActivity(mActivityM.getActivityId(), this, this,
                        mLoadCached);
                mLoadCached = false;
            }
            else
            {
                mRefreshing = false;
                adapterRefreshed();
            }
        }

        void refreshed(VolleyError error)
        {
            if (mRefreshing)
            {
                mRefreshing = false;
                adapterRefreshed();
            }
        }

        @Override
        protected View getPendingView(ViewGroup parent)
        {
            return LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.comments_pending_row, null);
        }

        @Override
        protected boolean cacheInBackground()
        {
            return false;
        }

        @Override
        protected void appendCachedData()
        {
        }

        @Override
        public void onResponse(ActivityM activity)
        {
            if (activity != null)
            {

                List<Message> items = activity.getMessages();

                CommentsArrayAdapter commentsArrayAdapter = (CommentsArrayAdapter) getWrappedAdapter();

                if (items != null)
                {
                    commentsArrayAdapter.setList(items);
                }
                else
                    commentsArrayAdapter.setList(new ArrayList<Message>(0));
                refreshed(null);
                onDataReady();
            }
        }

        /**
         * Unlike the SMS handler, this one uses getActivity() without a null check, so the
         * fragment must still be attached. An auth failure logs out, and the remaining steps still
         * run.
         */
        @Override
        public void onErrorResponse(VolleyError error)
        {
            MightyCallApplication app = (MightyCallApplication) getActivity().getApplication();
            Tracker tracker = app.getTracker();

            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("server_action")
                    .setAction("facebook_message_add")
                    .setLabel("error")
                    .build());

            if (error instanceof AuthFailureError)
            {
                Router.Companion.getInstance().logout();
            }

            dismissProgressDialog();

            stopAppending();
            refreshed(error);

            if (!mPaused)
                MightyCallUtils.showNetworkError(getActivity(), error);
        }

        /**
         * Type 8 posts through addActivityFBMessage, and any other type through
         * addActivityFBComment. Both success listeners run the same steps, and both record the
         * event as facebook_message_add. Errors go to onErrorResponse.
         */
        public void addMessage(String msg)
        {
            showProgressDialog(getString(R.string.fb_messages_saving), false);
            MightyCallApplication app = (MightyCallApplication) getActivity().getApplication();
            final Tracker tracker = app.getTracker();
            if (mActivityM.getType() == 8)
            {
                MightyCallHttpApiV2.getInstance().addActivityFBMessage(mActivityM.getActivityId(),
                        mActivityM.getExternalMsgId(),
                        mActivityM.getFacebookPageId(),
                        msg,
                        new Listener<com.almenix.mightycall.types.Result>()
                        {

                            @Override
                            public void onResponse(com.almenix.mightycall.types.Result response)
                            {
                                // The response is not inspected. Any successful response redraws,
                                // broadcasts the update, clears the box, hides the keyboard and
                                // reloads the list.
                                CommentsAdapter.this.notifyDataSetChanged();
                                Intent newIntent = new Intent();
                                newIntent.setAction("com.almenix.mightycall.intent.action.ACTIVITY_UPDATED");
                                newIntent.setPackage(getActivity().getPackageName());
                                newIntent.putExtra(ActivityDetailsFragment.ACTIVITY_DETAILS_ACTIVITY, mActivityM);
                                newIntent.putExtra(ACTIVITY_DETAILS_RELOAD_ACTIVITIES, false);
                                newIntent.putExtra(ACTIVITY_DETAILS_RELOAD_FILTER, false);
                                getActivity().sendBroadcast(newIntent);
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
                        },
                        this);
            }
            else
            {
                MightyCallHttpApiV2.getInstance().addActivityFBComment(mActivityM.getActivityId(),
                        mActivityM.getExternalMsgId(),
                        mActivityM.getFacebookPageId(),
                        msg,
                        new Listener<com.almenix.mightycall.types.Result>()
                        {

                            @Override
                            public void onResponse(com.almenix.mightycall.types.Result response)
                            {
                                CommentsAdapter.this.notifyDataSetChanged();
                                Intent newIntent = new Intent();
                                newIntent.setAction("com.almenix.mightycall.intent.action.ACTIVITY_UPDATED");
                                newIntent.setPackage(getActivity().getPackageName());
                                newIntent.putExtra(ActivityDetailsFragment.ACTIVITY_DETAILS_ACTIVITY, mActivityM);
                                newIntent.putExtra(ACTIVITY_DETAILS_RELOAD_ACTIVITIES, false);
                                newIntent.putExtra(ACTIVITY_DETAILS_RELOAD_FILTER, false);
                                getActivity().sendBroadcast(newIntent);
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
                        },
                        this);
            }
        }
    }

    /**
     * Plain list of comments, with no copy-on-tap. It shows the attachment icon for messages that
     * have attachments.
     */
    class CommentsArrayAdapter extends BaseAdapter
    {

        private final LayoutInflater mInflater;

        private List<Message> mList;

        public CommentsArrayAdapter(Context context)
        {
            mInflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            mList = new ArrayList<>();
        }

        @Override
        public int getCount()
        {
            return mList.size();
        }

        @Override
        public Message getItem(int position)
        {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {

            Message msg = mList.get(position);
            ViewHolder viewHolder;

            if (convertView == null)
            {
                convertView = mInflater.inflate(R.layout.fb_message_row, null);
                viewHolder = new ViewHolder();
                viewHolder.mNameTextView = (TextView) convertView
                        .findViewById(R.id.comments_row_name);
                viewHolder.mCommentTextView = (TextView) convertView
                        .findViewById(R.id.comments_row_comment);
                viewHolder.mTimeTextView = (TextView) convertView
                        .findViewById(R.id.comments_row_time);

                convertView.setTag(viewHolder);
            }
            else
            {
                viewHolder = (ActivityDetailsFragment.ViewHolder) convertView.getTag();
            }

            String userName = msg.getSenderName();

            viewHolder.mNameTextView.setText(userName);
            viewHolder.mCommentTextView.setText(msg.getMessage());
            viewHolder.mTimeTextView.setText(MightyCallUtils.getVisibleTime(
                    getActivity(), msg.getCreated()));

            // Visibility is set in both branches because a recycled row may still show the
            // previous message's icon.
            if ((msg.getAttachments() == null) || (msg.getAttachments().size() == 0))
            {
                convertView.findViewById(R.id.attach_imageView).setVisibility(View.GONE);
            }
            else
            {
                convertView.findViewById(R.id.attach_imageView).setVisibility(View.VISIBLE);
            }

            return convertView;
        }

        List<Message> getList()
        {
            return mList;
        }

        void setList(List<Message> list)
        {
            mList = list;
        }
    }

    /**
     * Swipe handler. It starts the adapter refresh directly without setting mLoading. The
     * adapter's adapterRefreshed call stops the spinner.
     */
    @Override
    public void onRefresh()
    {
        if ((mActivityM != null) && (mAdapter != null))
        {
            if (mActivityM.getType() == 10)
                ((SMSAdapter) mAdapter).refresh();
            else
                ((CommentsAdapter) mAdapter).refresh();
        }
    }

    /**
     * Downloads the attachment text on a worker thread and, after it finishes, shows the
     * attachment marker when the text says there are attachments. Every field is found by
     * searching the raw text instead of parsing JSON.
     */
    private class DownloadAttachmentTask extends AsyncTask<String, Integer, Long>
    {

        private String mMessageData;
        private String mLoadString;
        private boolean mFailed;

        @Override
        protected Long doInBackground(String... urls)
        {

            // Each URL overwrites mMessageData and mLoadString, so with several URLs only the last
            // one read is used.
            for (String urlString : urls)
            {
                HttpClient httpclient = new DefaultHttpClient();
                try
                {
                    mLoadString = urlString;
                    HttpResponse response = httpclient.execute(new HttpGet(
                            mLoadString));
                    HttpEntity entity = response.getEntity();
                    InputStream content = entity.getContent();
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(content));
                    StringBuilder messageData = new StringBuilder();
                    String text;
                    while ((text = reader.readLine()) != null)
                    {
                        // Each line is followed by "\n", so a value split across lines keeps its
                        // line breaks.
                        messageData.append(text).append("\n");
                    }
                    content.close();
                    mMessageData = messageData.toString();
                }
                catch (IOException e)
                {
                    // mFailed only controls the error notice. Data read by an earlier URL is still
                    // parsed.
                    mFailed = true;
                }
                finally
                {
                    // Each iteration shuts down its own client, on success or failure.
                    httpclient.getConnectionManager().shutdown();
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress)
        {

        }

        /**
         * Runs on the main thread. It closes the dialog, warns when a read failed, and then
         * parses. Any exception from the string search is swallowed, so bad input simply leaves
         * the marker hidden.
         */
        @Override
        protected void onPostExecute(Long result)
        {
            dismissProgressDialog();
            if (mFailed)
                MightyCallUtils.showCrouton(getActivity(), getString(R.string.activity_details_error_download_msg));
            try
            {
                if ((mMessageData != null) && (mMessageData.length() > 0) && mLoadString.contains(".json"))
                {
                    // The offsets skip the search keys: 11 is the length of "subject":" and 6 the
                    // length of "to":[.
                    String subject = mMessageData.substring(mMessageData.indexOf("\"subject\":\"") + 11);
                    subject = subject.substring(0, subject.indexOf("\","));

                    String to = mMessageData.substring(mMessageData.indexOf("\"to\":[") + 6);

                    to = to.substring(0, to.indexOf("],"));

                    if ((to != null) && to.contains(","))
                    {
                        StringTokenizer tokenizer = new StringTokenizer(to, ",");
                        ArrayList<String> recipients = new ArrayList<String>();

                        while (tokenizer.hasMoreTokens())
                            recipients.add(tokenizer.nextToken());
                    }

                    // 8 is the length of "body":". The body ends just before ","hasattachments, so
                    // it must be followed by that key.
                    String body = mMessageData.substring(mMessageData.indexOf("\"body\":\"") + 8);
                    body = body.substring(0, body.indexOf("\",\"hasattachments"));

                    // 17 is the length of "hasattachments":. For example, ": true}" leaves "
                    // true}", trimmed to "true}", cut before the brace to "true".
                    String hasAttachments = mMessageData.substring(mMessageData.indexOf("\"hasattachments\":") + 17);

                    hasAttachments = hasAttachments.trim();

                    // Boolean.valueOf returns true only for "true", ignoring case. Any other text,
                    // such as "1", counts as no attachment.
                    boolean hasAttachment = Boolean.valueOf(hasAttachments.substring(0, hasAttachments.indexOf("}")));

                    if (hasAttachment)
                    {
                        mHasAttachmentView.setVisibility(View.VISIBLE);
                    }
                }
            }
            catch (Exception ex)
            {

            }
        }
    }

    /**
     * Fetches the page once to decide whether to show it. It then loads an embed in the web view
     * instead of the fetched HTML.
     */
    private class DownloadHtmlTask extends AsyncTask<String, Integer, Long>
    {

        private String mHtml;
        private String mLoadString;

        @Override
        protected Long doInBackground(String... urls)
        {

            for (String urlString : urls)
            {
                try
                {
                    HttpClient httpclient = new DefaultHttpClient();
                    mLoadString = urlString;
                    HttpResponse response = httpclient.execute(new HttpGet(mLoadString));
                    HttpEntity entity = response.getEntity();
                    InputStream content = entity.getContent();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(content));
                    StringBuilder page = new StringBuilder();
                    String text;

                    while ((text = reader.readLine()) != null)
                    {
                        // Lines are joined with no separator. The check below only needs to find
                        // the marker text.
                        page.append(text);
                    }
                    content.close();
                    mHtml = page.toString();
                }
                catch (IOException e)
                {

                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress)
        {

        }

        @Override
        protected void onPostExecute(Long result)
        {
            // A null page, because every read failed, or a page holding the not-found text shows
            // the removed notice and hides the web view.
            if ((mHtml == null) || mHtml.contains("Sorry, that page doesn\u2019t exist!"))
            {
                mMessage.setText(R.string.activity_details_twitter_was_removed);
                dismissProgressDialog();
                mWebView.setVisibility(View.GONE);
            }
            else
            {
                mWebView.setVisibility(View.VISIBLE);

                // mLoadString is HTML-escaped before it goes into the attribute, and the widgets
                // script turns the blockquote into the embedded post.
                String data = "<!DOCTYPE html>\n"
                        + "<html style=\"background-color:#f7f5f2\">\n"
                        + "    <head></head>\n"
                        + "    <body style=\"background-color:#f7f5f2\">\n"
                        + "        <blockquote class=\"twitter-tweet\">\n"
                        + "            <a href=\"" + TextUtils.htmlEncode(mLoadString) + "\"></a>\n"
                        + "        </blockquote>\n"
                        + "        <script src=\"https://platform.twitter.com/widgets.js\" charset=\"utf-8\"></script>\n"
                        + "    </body>\n</html>";

                // The base URL puts the page under the widgets host, so the script runs as if it
                // were loaded from there. The progress dialog is closed by onLoadResource.
                mWebView.loadDataWithBaseURL("https://platform.twitter.com/", data, "text/html", "utf-8", null);
                mWebView.setVisibility(View.VISIBLE);
            }
        }
    }
}
