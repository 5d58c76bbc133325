/*
 * Shows the details of a single history record (a text message, a call, a callback or a voicemail)
 * and offers the actions that make sense for it. onCreate reads the record type from the launching
 * intent, unparcels at most one of the four record fields, and then calls updateUI, which hides
 * every optional row and lets the matching use*Data method fill and reveal its own rows and set
 * the analytics properties. onCreateOptionsMenu works out which of call, text, add contact, open
 * contact, block, unblock and delete to show from that same record, and onOptionsItemSelected
 * resolves the peer number before carrying out the chosen action. Recordings and voicemails play
 * through a lazily created MediaPlayer on the voice-call stream, driven by a three-state play
 * button. A self-reposting Handler task updates the seek bar and timer, and a proximity wake lock
 * is held while audio plays. onPause, onBackPressed and onDestroy undo the player, audio-mode and
 * wake-lock state that playback sets up.
 */
package com.almenix.mightycall.gui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.almenix.mightycall.MightyCallApplication;
import com.almenix.mightycall.MightyCallHttpApiV2;
import com.almenix.mightycall.R;
import com.almenix.mightycall.gui.activity.SMSComposerActivity;
import com.almenix.mightycall.gui.contacts.ContactEditActivity;
import com.almenix.mightycall.managers.MixpanelManager;
import com.almenix.mightycall.models.Contact;
import com.almenix.mightycall.routing.Router;
import com.almenix.mightycall.types.CallData;
import com.almenix.mightycall.types.CallbackHistory;
import com.almenix.mightycall.types.Participant;
import com.almenix.mightycall.types.Result;
import com.almenix.mightycall.types.SMSData;
import com.almenix.mightycall.types.User;
import com.almenix.mightycall.types.VMData;
import com.almenix.mightycall.util.MightyCallUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for details of single Call/Callback/SMS/Voicemail record
 */
public class CallHistoryItemActivity extends BaseFragmentActivity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Used as the log tag and as the prefix of every intent key below, so each extra and broadcast
     * key is namespaced under this class name.
     */
    public final static String TAG = "CallHistoryItemActivity";
    /**
     * Intent extra whose value must equal one of the four type constants that follow. onCreate
     * calls equals on it with no null check, so any caller that opens this screen must supply it.
     */
    public static final String CALL_HISTORY_ITEM_TYPE = TAG + ".CALL_HISTORY_ITEM_TYPE";
    public static final String CALL_HISTORY_ITEM_TYPE_SMS = TAG + ".CALL_HISTORY_ITEM_TYPE_SMS";
    public static final String CALL_HISTORY_ITEM_TYPE_CALL = TAG + ".CALL_HISTORY_ITEM_TYPE_CALL";
    public static final String CALL_HISTORY_ITEM_TYPE_VM = TAG + ".CALL_HISTORY_ITEM_TYPE_VM";
    public static final String CALL_HISTORY_ITEM_TYPE_CALLBACK = TAG + ".CALL_HISTORY_ITEM_TYPE_CALLBACK";

    /**
     * Extra keys under which the record itself is parceled; onCreate reads the one matching the
     * type extra. The update and delete broadcasts reuse the voicemail and SMS keys to attach the
     * changed record.
     */
    public static final String CALL_HISTORY_SMS = TAG + ".CALL_HISTORY_SMS";
    public static final String CALL_HISTORY_CALL = TAG + ".CALL_HISTORY_CALL";
    public static final String CALL_HISTORY_VM = TAG + ".CALL_HISTORY_VM";
    public static final String CALL_HISTORY_CALLBACK = TAG + ".CALL_HISTORY_CALLBACK";

    /**
     * Bound to the thread that constructs the activity, so mUpdateTimeTask runs on the UI thread
     * and may touch the seek bar and timer views directly.
     */
    private Handler mHandler = new Handler();

    private LinearLayout mMainView;
    /**
     * Set by onPrepared once playback has started and cleared only in onPause when the player is
     * stopped. While it is true, the play button skips setDataSource and prepareAsync and calls
     * onPrepared directly on the existing player.
     */
    private boolean mPrepared;
    /**
     * Created on the first press of the play button and reused after completion. onPause releases
     * and nulls it only when the player is stopped; onBackPressed and onDestroy release it without
     * nulling the field.
     */
    private MediaPlayer mMediaPlayer;
    private SeekBar mSeekBar;
    private TextView mTitle;
    private LinearLayout mTitleLinearLayout;
    private TextView mPlayTime;
    private TextView mPhone;
    private TextView mMessage;
    private TextView mTime;
    private ImageView mPlayButton;
    private ImageView audioButton;
    protected String mLogin;
    /**
     * Shown while a delete request is in flight. showProgressDialog reuses an existing instance,
     * and dismissProgressDialog nulls the field so the next call creates a fresh dialog.
     */
    private ProgressDialog mProgressDialog;

    /**
     * onCreate sets at most one of these four fields. Every later branch tests them, so a second
     * non-null record would make the title, menu and phone choices depend on the test order in
     * each method.
     */
    private SMSData mSMSData;
    private CallData mCallData;
    private VMData mVMData;
    private CallbackHistory mCallbackData;
    private MightyCallApplication application;
    private View answersLayout;
    private View participantsLayout;
    private TextView durationTextView;
    private TextView durationValueTextView;
    private View mPlayerLayout;
    private TextView resultTextView;
    private TextView resultValueTextView;
    private View separator1;
    private View separator2;
    private View separator3;
    private View separator4;
    private View separator0;
    private View callbackInfoLayout;
    private TextView callbackName;
    private TextView bnValueTextView;
    /**
     * Current speaker choice, flipped by the audio button. It is pushed to AudioManager right away
     * only if a player exists; otherwise the play button applies it when playback starts.
     * restoreAudioMode does not clear it, so the choice carries over to the next playback.
     */
    private boolean speakerOn;
    private PowerManager powerManager;
    /**
     * Proximity wake lock held while audio plays, so the screen turns off when the phone is held
     * near the face to listen through the earpiece. startLock creates and acquires it, and
     * stopLock releases it and drops the reference.
     */
    private PowerManager.WakeLock proximityWakeLock;

    private ImageView iconView;
    private Menu menu;
    /**
     * Icon resource for the header. updateUI resets it to the SMS drawable, the use*Data methods
     * overwrite it by record kind and status, and updateUI applies it after they return.
     */
    private int imageResID;
    private ImageView statusImagView;
    private String countryShortCode;
    /**
     * Analytics properties sent with every analytics event on this screen. updateUI and the
     * use*Data methods fill them in; callRecord is set only for calls and callbacks, so it stays
     * null for texts and voicemails.
     */
    private String currentTab;
    private String dateTimeCall;
    private String cardType;
    private String callRecord;
    /**
     * Play button states. mState starts at the field default of zero, which is STATE_STOPPED, so
     * the first press always takes the prepare branch.
     */
    private static final int STATE_STOPPED = 0;
    private static final int STATE_PLAYING = 1;
    private static final int STATE_PAUSED = 2;

    private int mState;
    private static final String CATEGORY = "UI";
    private static final String SCREEN = "History_Card";

    /**
     * Toggles speakerphone during playback. It records an analytics event, swaps the button icon,
     * flips speakerOn, and applies the new value to AudioManager only when a player already
     * exists.
     */
    View.OnClickListener audioButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            final Map<String, String> eventPlay = new HashMap<String, String>();
            eventPlay.put("Category", CATEGORY);
            eventPlay.put("Screen", SCREEN);
            eventPlay.put("Current_Tab", currentTab);
            eventPlay.put("Date_Time_Call", dateTimeCall);
            eventPlay.put("Card_Type", cardType);
            eventPlay.put("Call_Record", callRecord);
            MixpanelManager.getInstance().record("Speakerphone", eventPlay);
            // The icon is picked from the value before the flip. For example, with speakerOn false
            // the button switches to audio_sel and the flag then becomes true.
            if (!speakerOn) {
                audioButton.setImageResource(R.drawable.audio_sel);
            } else {
                audioButton.setImageResource(R.drawable.audio);
            }
            speakerOn = !speakerOn;

            // With no player yet, nothing is routed here. Changing the audio mode now would leave
            // MODE_IN_COMMUNICATION set with nothing to undo it, because only the playback paths
            // call restoreAudioMode.
            if (mMediaPlayer != null) {
                AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

                am.setMode(AudioManager.MODE_IN_COMMUNICATION);
                am.setSpeakerphoneOn(speakerOn);
            }
        }
    };

    /**
     * Updates the seek bar and timer, then reposts itself every 100 ms. It stops only when removed
     * through removeCallbacks on completion, seek start, onPause, back and destroy. Pausing
     * through the button does not remove it, so it keeps redrawing the frozen position.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            long totalDuration = mMediaPlayer.getDuration();
            long currentDuration = mMediaPlayer.getCurrentPosition();

            // Updating progress bar
            int progress = getProgressPercentage(currentDuration, totalDuration);
            // Progress is a 0–100 percentage, matching the setMax(100) call in updateUI.
            mSeekBar.setProgress(progress);

            // Running this thread after 100 milliseconds
            mHandler.postDelayed(this, 100);

            // Splits the position into minutes and whole seconds within the minute. For example,
            // 125400 ms gives 2 minutes, and 125400 % 60000 = 5400, which divided by 1000 is 5, so
            // the timer shows "02:05".
            int currentMin = (int) (currentDuration / 60000.0);
            int milisecond = (int) (currentDuration % 60000) / 1000;

            // Negative minutes are clamped to zero so the timer never shows a negative field.
            String duration = String.format("%02d:%02d", (currentMin < 0 ? 0 : currentMin), milisecond);
            mPlayTime.setText(duration);
        }
    };

    /**
     * Drives the three-state player. From stopped it prepares (or re-prepares) the recording and
     * starts it; from playing it pauses; from paused it resumes. The wake lock and the button icon
     * follow each transition.
     */
    View.OnClickListener mPlayButtonListener = new View.OnClickListener() {
        public void onClick(View v) {
            MightyCallApplication app = (MightyCallApplication) getApplication();
            // Both analytics hits are sent on every press, before the state check, so pause and
            // resume presses are counted as "Play" too.
            app.getTracker().send(new HitBuilders.EventBuilder()
                    .setCategory("ui_action")
                    .setAction("history_item_view_control_pressed")
                    .setLabel("play_pause_btn")
                    .build());

            final Map<String, String> eventPlay = new HashMap<String, String>();
            eventPlay.put("Category", CATEGORY);
            eventPlay.put("Screen", SCREEN);
            eventPlay.put("Current_Tab", currentTab);
            eventPlay.put("Date_Time_Call", dateTimeCall);
            eventPlay.put("Card_Type", cardType);
            eventPlay.put("Call_Record", callRecord);
            MixpanelManager.getInstance().record("Play", eventPlay);

            // Stopped covers both the first press and the state after a recording finished, since
            // onCompletion sets STATE_STOPPED.
            if (mState == STATE_STOPPED) {
                try {
                    AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

                    // Listeners are attached only when a new player instance is made. The seek bar
                    // gets its change listener here too, so seek-bar drags do nothing until the
                    // first play press.
                    if (mMediaPlayer == null) {
                        mMediaPlayer = new MediaPlayer();
                        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
                        mMediaPlayer.setOnCompletionListener(CallHistoryItemActivity.this);
                        mMediaPlayer.setOnPreparedListener(CallHistoryItemActivity.this);
                        mMediaPlayer.setOnErrorListener(CallHistoryItemActivity.this);
                        mSeekBar.setOnSeekBarChangeListener(CallHistoryItemActivity.this);
                        mMediaPlayer.setOnSeekCompleteListener(CallHistoryItemActivity.this);
                    }

                    // A completed player keeps mPrepared true. In that case onPrepared is called
                    // directly, and start() on a completed MediaPlayer plays again from the
                    // beginning.
                    if (!mPrepared) {
                        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
                        Uri uri = null;

                        // The source is taken in call, callback, voicemail order. For a text
                        // record none applies, and the method returns before the wake lock or the
                        // state changes, so the button stays in the stopped state.
                        if (mCallData != null) {
                            uri = Uri.parse(mCallData.getCallrecordinglink());
                        } else if (mCallbackData != null) {
                            uri = Uri.parse(mCallbackData.getCallrecordinglink());
                        } else if (mVMData != null) {
                            uri = Uri.parse(mVMData.getVoicemaillink());
                        } else {
                            return;
                        }

                        // reset returns a reused player to the idle state, which setDataSource
                        // requires; without it a second prepare on the same instance would throw
                        // IllegalStateException.
                        mMediaPlayer.reset();
                        mMediaPlayer.setDataSource(CallHistoryItemActivity.this, uri);
                        // prepareAsync returns at once and onPrepared later starts playback. The
                        // state is set to PLAYING below before preparation finishes, so a press
                        // during buffering takes the pause branch.
                        mMediaPlayer.prepareAsync();
                        // Replaces the completion listener registered above. The wrapper first
                        // releases the wake lock, stops the updater and restores the audio mode,
                        // then runs the activity's own onCompletion to reset the button, seek bar
                        // and timer.
                        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                stopLock();
                                mHandler.removeCallbacks(mUpdateTimeTask);
                                restoreAudioMode();
                                CallHistoryItemActivity.this.onCompletion(mp);
                            }
                        });

                        // Shows the buffering text in the timer slot until onPrepared reveals the
                        // seek bar and the updater overwrites the text.
                        setBuffering();
                        // MODE_IN_COMMUNICATION together with setSpeakerphoneOn switches the
                        // voice-call stream between earpiece and speaker. The flag chosen earlier
                        // on the audio button is applied here.
                        am.setMode(AudioManager.MODE_IN_COMMUNICATION);
                        am.setSpeakerphoneOn(speakerOn);
                    } else {
                        am.setMode(AudioManager.MODE_IN_COMMUNICATION);
                        am.setSpeakerphoneOn(speakerOn);

                        onPrepared(mMediaPlayer);
                    }
                    // The wake lock is taken as soon as playback is requested, including while
                    // buffering, and released again on pause, completion, onPause teardown, back
                    // and destroy.
                    startLock();
                    updatePlayState(STATE_PLAYING);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (mState == STATE_PLAYING) {
                mMediaPlayer.pause();
                stopLock();
                updatePlayState(STATE_PAUSED);
            } else if (mState == STATE_PAUSED) {
                // Resuming from pause needs no prepare; start() continues from the paused
                // position.
                mMediaPlayer.start();
                startLock();
                updatePlayState(STATE_PLAYING);
            }
        }

    };

    /**
     * Handles a completed block request. A result of HTTP 200 shows a success toast; any other
     * result code calls processUpdate on the blacklist manager instead, and the success path never
     * calls it.
     */
    private Response.Listener<Result> blockResponseListener = new Response.Listener<Result>() {

        @Override
        public void onResponse(Result response) {
            Log.d(TAG, "blockResponse - " + response.getResult());
            if (response.getResult() == HttpURLConnection.HTTP_OK) {
                // String.format is called with no arguments, so the resource text is used as it
                // is, apart from any format escapes it contains.
                String message = String.format(getString(R.string.block_success_message));
                Toast.makeText(CallHistoryItemActivity.this, message, Toast.LENGTH_LONG).show();
            } else {
                MightyCallApplication application = (MightyCallApplication) getApplication();
                application.blackListManager.processUpdate();
            }
        }
    };

    /**
     * Mirrors blockResponseListener for removal from the blacklist: a toast on HTTP 200, otherwise
     * processUpdate on the blacklist manager.
     */
    private Response.Listener<Result> unblockResponseListener = new Response.Listener<Result>() {

        @Override
        public void onResponse(Result response) {
            Log.d(TAG, "unblockResponse - " + response.getResult());
            if (response.getResult() == HttpURLConnection.HTTP_OK) {
                String message = String.format(getString(R.string.unblock_success_message));
                Toast.makeText(CallHistoryItemActivity.this, message, Toast.LENGTH_LONG).show();
            } else {
                MightyCallApplication application = (MightyCallApplication) getApplication();
                application.blackListManager.processUpdate();
            }
        }
    };

    /**
     * Chooses the error text for a failed block request. A 400 response with a JSON "Message"
     * field picks the VIP or the full-blacklist text; a 400 without that field leaves the text
     * empty but still shows the dialog. Any other failure, including no network response, uses the
     * generic block failure text.
     */
    private Response.ErrorListener blockErrorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            Log.d(TAG, "blockErrorResponse - " + error.getLocalizedMessage());
            String message = "";
            // networkResponse is null when the request failed before any HTTP response arrived, so
            // it is checked before the status code is read.
            if (error.networkResponse != null
                    && error.networkResponse.statusCode == HttpURLConnection.HTTP_BAD_REQUEST) {
                try {
                    // The body bytes are decoded with the platform default charset. A body that is
                    // not JSON lands in the catch, which leaves the message empty.
                    JSONObject response = new JSONObject(new String(error.networkResponse.data));
                    if (response.has("Message")) {
                        // An exact, case-sensitive comparison against the server text, including
                        // its double space. Any other Message value falls to the full-blacklist
                        // text.
                        if (response.getString("Message").equals("Can't add VIP number into Callflow's  blacklist")) {
                            message = getString(R.string.block_fail_vip_message);
                        } else {
                            message = getString(R.string.block_fail_overflowing_blacklist_message);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // On a 400 both block and unblock are hidden, because the number cannot be
                // blocked. This reads the menu field, so onCreateOptionsMenu must already have
                // run.
                updateBlackListButtonsState();
            } else {
                message = getString(R.string.block_fail_message);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(CallHistoryItemActivity.this);
            builder.setMessage(message);
            builder.setPositiveButton(R.string.block_got_it, null);
            builder.show();

            // processUpdate on the blacklist manager runs after every block failure, whatever the
            // status code.
            MightyCallApplication application = (MightyCallApplication) getApplication();
            application.blackListManager.processUpdate();
        }
    };

    /**
     * Any unblock failure shows the same message regardless of status code or body, then calls
     * processUpdate on the blacklist manager.
     */
    private Response.ErrorListener unblockErrorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            Log.d(TAG, "blockErrorResponse - " + error.getMessage());
            String message = getString(R.string.unblock_fail_message);
            AlertDialog.Builder builder = new AlertDialog.Builder(CallHistoryItemActivity.this);
            builder.setMessage(message);
            builder.setPositiveButton(R.string.block_got_it, null);
            builder.show();
            MightyCallApplication application = (MightyCallApplication) getApplication();
            application.blackListManager.processUpdate();
        }
    };

    /**
     * Treats a string as numeric when Double.parseDouble accepts it. For example, "15551234567",
     * "-1", "1.5", "1e5" and " 12 " all pass, while "555-1234" and "" fail. A null argument throws
     * NullPointerException, which is not caught here.
     */
    private static boolean isNumeric(String str) {
        try {
            Double.parseDouble(str);
        } catch (NumberFormatException nfe) {
            return false;
        }
        return true;
    }

    /**
     * The action bar shows an up arrow instead of the app icon; the home item is handled in
     * onOptionsItemSelected.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(2);

        setContentView(R.layout.call_history_item);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The record is parceled under the key that matches its type. A type that matches none of
        // the four leaves every record field null, and updateUI then fills only the shared views.
        if (intent.getStringExtra(CALL_HISTORY_ITEM_TYPE).equals(CALL_HISTORY_ITEM_TYPE_SMS)) {
            mSMSData = (SMSData) bundle.getParcelable(CALL_HISTORY_SMS);
            getSupportActionBar().setTitle(R.string.call_histoty_item_sms);

        } else if (intent.getStringExtra(CALL_HISTORY_ITEM_TYPE).equals(CALL_HISTORY_ITEM_TYPE_CALL)) {
            mCallData = (CallData) bundle.getParcelable(CALL_HISTORY_CALL);
            getSupportActionBar().setTitle(R.string.call_histoty_item_in_call);

        } else if (intent.getStringExtra(CALL_HISTORY_ITEM_TYPE).equals(CALL_HISTORY_ITEM_TYPE_VM)) {
            mVMData = (VMData) bundle.getParcelable(CALL_HISTORY_VM);
            getSupportActionBar().setTitle(R.string.call_histoty_item_vm);
        } else if (intent.getStringExtra(CALL_HISTORY_ITEM_TYPE).equals(CALL_HISTORY_ITEM_TYPE_CALLBACK)) {
            mCallbackData = (CallbackHistory) bundle.getParcelable(CALL_HISTORY_CALLBACK);
            getSupportActionBar().setTitle(R.string.call_histoty_item_callback);
        }
        // Must be assigned before updateUI, because the use*Data methods search contacts through
        // it.
        application = (MightyCallApplication) getApplication();

        // updateUI finds every view relative to this root, so it has to be set before the first
        // updateUI call.
        mMainView = findViewById(R.id.activity_details_root_linearLayout);

        mLogin = null;
        speakerOn = false;
        // updateUI also sets currentTab, cardType, dateTimeCall and callRecord, so the Page_View
        // event below has to come after it.
        updateUI();

        final Map<String, String> eventPage = new HashMap<String, String>();
        eventPage.put("Category", CATEGORY);
        eventPage.put("Screen", SCREEN);
        eventPage.put("Current_Tab", currentTab);
        eventPage.put("Date_Time_Call", dateTimeCall);
        eventPage.put("Card_Type", cardType);
        eventPage.put("Call_Record", callRecord);
        MixpanelManager.getInstance().record("Page_View", eventPage);
        // Rebuilds the screen and menu whenever a broadcast with the "LIMIT_KEY" action arrives.
        // It is unregistered in onDestroy, and the two calls must stay paired or the receiver
        // leaks or the unregister throws.
        registerReceiver(mContactsUpdatedReceiver, new IntentFilter("LIMIT_KEY"));
    }

    /**
     * Stops the updater before releasing the player, because the updater calls getDuration on it.
     * The player reference is kept, so onDestroy also sees it as non-null and restores the audio
     * mode.
     */
    @Override
    public void onBackPressed() {
        if (this.mUpdateTimeTask != null) {
            mHandler.removeCallbacks(mUpdateTimeTask);
        }

        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
        stopLock();
        finish();
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
    }

    /**
     * Nulls the updater after removing it so no later removeCallbacks or postDelayed can use it.
     * The player is released before the audio mode is restored, and the receiver registered in
     * onCreate is removed last.
     */
    protected void onDestroy() {
        if (this.mUpdateTimeTask != null) {
            mHandler.removeCallbacks(mUpdateTimeTask);
            mUpdateTimeTask = null;
        }

        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            restoreAudioMode();
        }
        // Releases the wake lock if onBackPressed or stopLock has not already done so.
        if (proximityWakeLock != null) {
            proximityWakeLock.release();
            proximityWakeLock = null;
        }
        unregisterReceiver(mContactsUpdatedReceiver);
        super.onDestroy();
    }

    /**
     * Tears the player down only when it is stopped. While playing or paused the player, wake lock
     * and audio mode are left alone, so audio keeps playing when another screen covers this one.
     */
    public void onPause() {
        if (mMediaPlayer != null) {
            // The teardown resets mPrepared, the state, the seek bar and the timer, then releases
            // and nulls the player. The next play press therefore builds a new player and prepares
            // the source again.
            if (mState != STATE_PLAYING && mState != STATE_PAUSED) {
                if (this.mUpdateTimeTask != null) {
                    mHandler.removeCallbacks(mUpdateTimeTask);
                }
                mPrepared = false;
                updatePlayState(STATE_STOPPED);
                if (mSeekBar != null) {
                    mSeekBar.setVisibility(View.GONE);
                    mSeekBar.setProgress(0);
                }
                if (mPlayTime != null) {
                    mPlayTime.setVisibility(View.GONE);
                    // Formats zero minutes and seconds into the play-time resource, so the hidden
                    // timer holds "00:00" wrapped in that text.
                    String initTime = String.format("%02d:%02d", 0, 0);
                    mPlayTime.setText(String.format(getString(R.string.activity_details_play_time), initTime));
                }

                mMediaPlayer.release();
                mMediaPlayer = null;
                restoreAudioMode();
                stopLock();

            }
        }
        super.onPause();
    }

    /**
     * Rebuilds the views and menu on each resume, so that changes made elsewhere, such as a
     * contact saved through ContactEditActivity, show in the title and menu items.
     */
    public void onResume() {
        super.onResume();

        updateUI();
        invalidateOptionsMenu();
    }

    /**
     * Request code 13 is the SMS composer started from the text menu item. When it returns any
     * data, this screen opens the dialpad, calls the returned "phone" if present, and finishes;
     * the result code is not checked.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 13 && data != null) {
            String phone = data.getStringExtra("phone");
            Router.Companion.getInstance().openDialpad();
            if (phone != null)
                Router.Companion.getInstance().makeCall(phone);
            this.finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Kept so the block/unblock confirmation handlers and updateBlackListButtonsState can
        // toggle items after the menu is built.
        this.menu = menu;
        getMenuInflater().inflate(R.menu.call_history_item_menu, menu);

        MightyCallApplication app = (MightyCallApplication) getApplication();

        // The text item is hidden when the user has no SMS numbers. Later branches may hide it
        // again but only the sender-ID branches show it, and the SMS lock check at the end
        // overrides everything.
        User user = application.getUser_2();
        if (user.getSmsNumbers() == null || user.getSmsNumbers().size() == 0) {
            menu.findItem(R.id.call_history_sms).setVisible(false);
        }
        // Add contact and open contact start hidden; each record branch shows at most one of them
        // after a contact lookup.
        menu.findItem(R.id.call_history_add_contact).setVisible(false);
        menu.findItem(R.id.call_history_open_contact).setVisible(false);


        boolean result = false;

        // Incoming call branch. A widget caller hides call and text; a team-member call shows call
        // only if the user is found; a plain caller number is checked for dialability and then
        // looked up in contacts.
        if (null != mCallData && "incoming".equalsIgnoreCase(mCallData.getDirection())) {
            // indexOf > 0 needs the marker after the first character, so an action number that
            // starts with the marker does not take this branch.
            if (null != mCallData.getActionNumber() && mCallData.getActionNumber().indexOf("@widget;address=rtmfp") > 0) {
                menu.findItem(R.id.call_history_call).setVisible(false);
                menu.findItem(R.id.call_history_sms).setVisible(false);
            } else if (null != mCallData.getActionGuid() && mCallData.getActionGuid().length() > 0) {
                User item = null;
                if (null != app.getUsers()) {
                    item = app.getUsers().findUserByGuid(mCallData.getActionGuid());
                }

                if (null != item) {
                    menu.findItem(R.id.call_history_call).setVisible(true);
                    menu.findItem(R.id.call_history_sms).setVisible(false);
                } else {
                    menu.findItem(R.id.call_history_call).setVisible(false);
                    menu.findItem(R.id.call_history_sms).setVisible(false);
                }
            } else if (null != mCallData.getCaller()) {
                String phone = mCallData.getCaller();
                String formattedPhone = MightyCallUtils.formatPhoneNumber(MightyCallUtils.stripPhoneNumber(phone));
                // When stripping and re-formatting the caller value gives a shorter string than
                // the raw value, the value is treated as not dialable and both call and text are
                // hidden.
                if (formattedPhone.length() < phone.length()) {
                    menu.findItem(R.id.call_history_call).setVisible(false);
                    menu.findItem(R.id.call_history_sms).setVisible(false);
                } else {
                    MightyCallUtils.NameEntry phoneEntry = MightyCallUtils.getContactDisplayNameByNumber(this,
                            phone);
                    // A non-empty name that is not a saved contact offers add contact. A saved
                    // contact offers open contact and sets result, which suppresses block and
                    // unblock below, so saved contacts cannot be blocked from this screen.
                    if (null != phoneEntry.getName() && phoneEntry.getName().length() > 0 && !phoneEntry.isContact()) {
                        menu.findItem(R.id.call_history_add_contact).setVisible(true);
                    } else if (phoneEntry.isContact()) {
                        result = true;
                        menu.findItem(R.id.call_history_open_contact).setVisible(true);
                    }
                }
            } else {
                menu.findItem(R.id.call_history_call).setVisible(false);
                menu.findItem(R.id.call_history_sms).setVisible(false);
            }
            // Block or unblock appears only for an incoming call with an action number, a caller
            // other than "Anonymous", a role other than "user", and no widget marker. The number
            // must also be longer than five characters and not a saved contact; for example
            // "12345" gets neither item. The blacklist state decides which of the two is shown.
            if (null != mCallData.getActionNumber()
                    && !"Anonymous".equalsIgnoreCase(mCallData.getCaller())
                    && !user.getRole().equalsIgnoreCase("user")
                    && !mCallData.getActionNumber().contains("@widget;address=rtmfp")) {
                if (mCallData.getActionNumber().length() > 5) {
                    if (!result) {
                        if (!app.blackListManager.isBlocked(mCallData.getActionNumber())) {
                            menu.findItem(R.id.call_history_block).setVisible(true);
                        } else {
                            menu.findItem(R.id.call_history_unblock).setVisible(true);
                        }
                    }
                }
            }
        }
        // Outgoing call branch. The peer is resolved from the action GUID, then the action number,
        // then the connecting-to number, and no block or unblock is offered for outgoing calls.
        if (null != mCallData && !"incoming".equalsIgnoreCase(mCallData.getDirection())) {
            if (null != mCallData.getActionGuid() && mCallData.getActionGuid().length() > 0) {
                User item = null;
                if (null != app.getUsers()) {
                    item = app.getUsers().findUserByGuid(mCallData.getActionGuid());
                }
                if (null != item) {
                    menu.findItem(R.id.call_history_call).setVisible(true);
                    menu.findItem(R.id.call_history_sms).setVisible(false);
                } else {
                    menu.findItem(R.id.call_history_call).setVisible(false);
                    menu.findItem(R.id.call_history_sms).setVisible(false);
                }
            } else if (null != mCallData.getActionNumber() && mCallData.getActionNumber().length() > 0) {
                MightyCallUtils.NameEntry phoneEntry = MightyCallUtils.getContactDisplayNameByNumber(this,
                        mCallData.getActionNumber());
                if (null != phoneEntry.getName() && phoneEntry.getName().length() > 0 && !phoneEntry.isContact()) {
                    menu.findItem(R.id.call_history_add_contact).setVisible(true);
                } else if (phoneEntry.isContact()) {
                    menu.findItem(R.id.call_history_open_contact).setVisible(true);
                }
            } else if (null != mCallData.getConnectingto()) {
                String phone = mCallData.getConnectingto();
                String formattedPhone = MightyCallUtils.formatPhoneNumber(MightyCallUtils.stripPhoneNumber(phone));
                if (formattedPhone.length() < phone.length()) {
                    menu.findItem(R.id.call_history_call).setVisible(false);
                    menu.findItem(R.id.call_history_sms).setVisible(false);

                } else {
                    MightyCallUtils.NameEntry phoneEntry = MightyCallUtils.getContactDisplayNameByNumber(this,
                            phone);
                    if (null != phoneEntry.getName() && phoneEntry.getName().length() > 0 && !phoneEntry.isContact()) {
                        menu.findItem(R.id.call_history_add_contact).setVisible(true);
                    } else if (phoneEntry.isContact()) {
                        menu.findItem(R.id.call_history_open_contact).setVisible(true);
                    }
                }
            } else {
                menu.findItem(R.id.call_history_call).setVisible(false);
                menu.findItem(R.id.call_history_sms).setVisible(false);
            }
        }
        // Callback branch: the client number is checked for dialability and looked up in contacts,
        // and no block option is offered.
        if (null != mCallbackData) {
            String phone = mCallbackData.getClientNumber();
            String formattedPhone = MightyCallUtils.formatPhoneNumber(MightyCallUtils.stripPhoneNumber(phone));
            if (formattedPhone.length() < phone.length()) {
                menu.findItem(R.id.call_history_call).setVisible(false);
                menu.findItem(R.id.call_history_sms).setVisible(false);
            } else {
                MightyCallUtils.NameEntry phoneEntry = MightyCallUtils.getContactDisplayNameByNumber(this,
                        phone);
                if (null != phoneEntry.getName() && phoneEntry.getName().length() > 0 && !phoneEntry.isContact()) {
                    menu.findItem(R.id.call_history_add_contact).setVisible(true);
                } else if (phoneEntry.isContact()) {
                    menu.findItem(R.id.call_history_open_contact).setVisible(true);
                }
            }
        }
        // Voicemail branch. Unlike incoming calls, the block check here does not exclude saved
        // contacts; it needs only a caller longer than five characters, not "Anonymous", and a
        // role other than "user".
        if (null != mVMData) {
            if (null != mVMData.getActionGuid() && mVMData.getActionGuid().length() > 0) {
                User item = null;
                if (null != app.getUsers()) {
                    item = app.getUsers().findUserByGuid(mVMData.getActionGuid());
                }
                if (null != item) {
                    menu.findItem(R.id.call_history_call).setVisible(true);
                    menu.findItem(R.id.call_history_sms).setVisible(false);
                } else {
                    menu.findItem(R.id.call_history_call).setVisible(false);
                    menu.findItem(R.id.call_history_sms).setVisible(false);
                }
            } else {
                String phone = mVMData.getCaller();
                if (null != phone) {
                    String formattedPhone = MightyCallUtils.formatPhoneNumber(MightyCallUtils.stripPhoneNumber(phone));
                    if (formattedPhone.length() < phone.length()) {
                        menu.findItem(R.id.call_history_call).setVisible(false);
                        menu.findItem(R.id.call_history_sms).setVisible(false);
                    } else {
                        MightyCallUtils.NameEntry phoneEntry = MightyCallUtils.getContactDisplayNameByNumber(
                                this, phone);
                        if (null != phoneEntry.getName() && phoneEntry.getName().length() > 0 && !phoneEntry.isContact()) {
                            menu.findItem(R.id.call_history_add_contact).setVisible(true);
                        } else if (phoneEntry.isContact()) {
                            menu.findItem(R.id.call_history_open_contact).setVisible(true);
                        }
                    }
                    // This repeats the outer null check, so for a non-null caller the block
                    // decision always runs, even when call and text were just hidden as not
                    // dialable.
                    if (mVMData.getCaller() != null) {
                        if (mVMData.getCaller().length() > 5
                                && !mVMData.getCaller().equalsIgnoreCase("Anonymous")
                                && !user.getRole().equalsIgnoreCase("user")) {
                            if (!app.blackListManager.isBlocked(mVMData.getCaller())) {
                                menu.findItem(R.id.call_history_block).setVisible(true);
                            } else {
                                menu.findItem(R.id.call_history_unblock).setVisible(true);
                            }
                        }
                    }
                } else {
                    menu.findItem(R.id.call_history_call).setVisible(false);
                    menu.findItem(R.id.call_history_sms).setVisible(false);
                }
            }
        }

        // The peer of a text is the sender for incoming messages and the recipient for outgoing
        // ones; a null peer hides call and text.
        if (null != mSMSData) {
            String phone = mSMSData.getCalledPhone();
            if ("incoming".equalsIgnoreCase(mSMSData.getDirection())) {
                phone = mSMSData.getCallerPhone();
            }
            if (phone != null) {
                String formattedPhone = MightyCallUtils.formatPhoneNumber(MightyCallUtils.stripPhoneNumber(phone));
                if (formattedPhone.length() < phone.length()) {
                    menu.findItem(R.id.call_history_call).setVisible(false);
                    menu.findItem(R.id.call_history_sms).setVisible(false);
                } else {
                    MightyCallUtils.NameEntry phoneEntry = MightyCallUtils.getContactDisplayNameByNumber(this,
                            phone);
                    if (null != phoneEntry.getName() && phoneEntry.getName().length() > 0 && !phoneEntry.isContact()) {
                        menu.findItem(R.id.call_history_add_contact).setVisible(true);
                    } else if (phoneEntry.isContact()) {
                        menu.findItem(R.id.call_history_open_contact).setVisible(true);
                    }

                }
            } else {
                menu.findItem(R.id.call_history_call).setVisible(false);
                menu.findItem(R.id.call_history_sms).setVisible(false);
            }
        }
        // Only voicemails and texts have delete handlers in onOptionsItemSelected, so delete is
        // hidden for calls and callbacks.
        if (null != mCallData || null != mCallbackData) {
            menu.findItem(R.id.call_history_delete).setVisible(false);
        } else {
            // When add contact, text and call are all visible, text and delete are moved into the
            // overflow menu instead of showing as action-bar icons.
            if (menu.findItem(R.id.call_history_add_contact).isVisible() && menu.findItem(R.id.call_history_sms).isVisible() && menu.findItem(R.id.call_history_call).isVisible()) {
                menu.findItem(R.id.call_history_sms).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER);
                menu.findItem(R.id.call_history_delete).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER);
            }
        }

        // Runs last so that the SMS lock overrides every earlier decision that showed the text
        // item.
        if (user.isSMSLocked()) {
            menu.findItem(R.id.call_history_sms).setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Broadcasts HISTORY_ITEM_UPDATED with the changed record attached. Only voicemail and text
     * records are attached; onPrepared sends it after marking an unread voicemail as read.
     */
    public void sendUpdateBroadCast() {
        Intent intent = new Intent();
        intent.setAction("com.almenix.mightycall.intent.action.HISTORY_ITEM_UPDATED");

        if (mVMData != null) {
            intent.putExtra(CALL_HISTORY_VM, mVMData);
        }

        if (mSMSData != null) {
            intent.putExtra(CALL_HISTORY_SMS, mSMSData);
        }
        sendBroadcast(intent);
    }

    /**
     * Broadcasts HISTORY_ITEM_REMOVED with the deleted voicemail or text, after the server
     * confirms the delete and before the screen finishes.
     */
    public void sendDeleteBroadCast() {
        Intent intent = new Intent();
        intent.setAction("com.almenix.mightycall.intent.action.HISTORY_ITEM_REMOVED");

        if (mVMData != null) {
            intent.putExtra(CALL_HISTORY_VM, mVMData);
        }

        if (mSMSData != null) {
            intent.putExtra(CALL_HISTORY_SMS, mSMSData);
        }
        sendBroadcast(intent);
    }

    /**
     * Resolves the peer number first and then dispatches on the item id. Every branch, including
     * unknown ids, returns true, so the selection is always treated as handled here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        MightyCallApplication mApp = (MightyCallApplication) getApplication();
        final Map<String, String> eventOptions = new HashMap<String, String>();
        eventOptions.put("Category", CATEGORY);
        eventOptions.put("Screen", SCREEN);
        eventOptions.put("Current_Tab", currentTab);
        eventOptions.put("Date_Time_Call", dateTimeCall);
        eventOptions.put("Card_Type", cardType);
        eventOptions.put("Call_Record", callRecord);
        String phone = null;

        // Peer resolution by record. For a call, the caller or connecting-to number is replaced by
        // the team member's extension when the action GUID resolves to a user, or else by a
        // non-empty action number. For example, an outgoing call whose GUID matches a user dials
        // that user's extension.
        if (mCallbackData != null) {
            phone = mCallbackData.getClientNumber();

        } else if (mCallData != null) {
            if ("incoming".equalsIgnoreCase(mCallData.getDirection())) {
                phone = mCallData.getCaller();
            } else {
                phone = mCallData.getConnectingto();
            }
            // If the GUID does not resolve to a user, the caller or connecting-to number is kept
            // and the action number is not tried.
            if (null != mCallData.getActionGuid() && mCallData.getActionGuid().length() > 0) {
                User item = null;
                if (null != mApp.getUsers()) {
                    item = mApp.getUsers().findUserByGuid(mCallData.getActionGuid());
                }
                if (null != item) {
                    phone = item.getExtention();
                }
            } else if (null != mCallData.getActionNumber() && mCallData.getActionNumber().length() > 0) {
                phone = mCallData.getActionNumber();
            }
        } else if (mSMSData != null) {
            phone = mSMSData.getCallerPhone();
            if (!"incoming".equalsIgnoreCase(mSMSData.getDirection())) {
                phone = mSMSData.getCalledPhone();
            }
        } else if (mVMData != null) {
			if (null != mVMData.getActionGuid() && mVMData.getActionGuid().length() > 0) {
                User item = null;
				if (null != mApp.getUsers()) {
                    item = mApp.getUsers().findUserByGuid(mVMData.getActionGuid());
                }
				if (null != item) {
                    phone = item.getExtention();
                }
            } else {
                phone = mVMData.getCaller();
            }
        }
		Tracker t = ((MightyCallApplication) getApplication()).getTracker();
        // The home item runs the same teardown as the back button.
        if ((item.getItemId() == android.R.id.home)) {
            this.onBackPressed();
        } else {
            // Delete is wired for voicemails and texts only. The progress dialog is not cancelable
            // and is dismissed on both success and error; success does not inspect the Result
            // before reporting and finishing.
            if (item.getItemId() == R.id.call_history_delete) {
                MixpanelManager.getInstance().record("Delete", eventOptions);
                if (null != mVMData) {
                    showProgressDialog(getString(R.string.call_histoty_deleting), false);
                    MightyCallHttpApiV2.getInstance().deleteVM(mVMData.getId(),
                            new Response.Listener<Result>() {

                                @Override
                                public void onResponse(Result response) {
                                    // On success the list is told through a broadcast and the
                                    // screen finishes, so the shown record is never left on screen
                                    // after deletion.
                                    dismissProgressDialog();
                                    MightyCallUtils.showCrouton(CallHistoryItemActivity.this,
                                            getString(R.string.call_histoty_record_delete_success));
                                    sendDeleteBroadCast();
                                    finish();
                                }
                            }, new Response.ErrorListener() {

                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    dismissProgressDialog();
                                    MightyCallUtils.showNetworkError(CallHistoryItemActivity.this, error);
                                }
                            });
                } else if (null != mSMSData) {
                    showProgressDialog(getString(R.string.call_histoty_deleting), false);
                    MightyCallHttpApiV2.getInstance().deleteSMS(mSMSData.getId(),
                            new Response.Listener<Result>() {

                                @Override
                                public void onResponse(Result response) {
                                    dismissProgressDialog();
                                    MightyCallUtils.showCrouton(CallHistoryItemActivity.this,
                                            getString(R.string.call_histoty_record_delete_success));
                                    sendDeleteBroadCast();
                                    finish();
                                }
                            }, new Response.ErrorListener() {

                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    dismissProgressDialog();
                                    MightyCallUtils.showNetworkError(CallHistoryItemActivity.this, error);
                                }
                            });
                }

            } else if (item.getItemId() == R.id.call_history_call) {
                // The Tracker hit and the analytics event are both sent before validation, so
                // rejected numbers are still counted as call presses.
                t.send(new HitBuilders.EventBuilder()
                        .setCategory("ui_action")
                        .setAction("history_item_view_control_pressed")
                        .setLabel("call_btn")
                        .build());
                MixpanelManager.getInstance().record("Call", eventOptions);
                // the numeric check below looks at the number as it was before stripping
                String rawPhone = phone;
                // String.valueOf turns a null phone into the text "null" before stripping, so
                // stripPhoneNumber is never called with null here.
                phone = MightyCallUtils.stripPhoneNumber(String.valueOf(phone));
                boolean valid = phone != null;

                // Two- or three-digit numeric strings, such as short extensions, skip the length
                // checks. Anything else must be 9 to 16 characters after stripping and numeric
                // before stripping. Several failing checks each show their own crouton, and the
                // last one shown stays on top.
                if (phone != null && (phone.length() == 2 || phone.length() == 3) && isNumeric(phone)) {
                    valid = true;
                } else {
                    if (phone == null || phone.length() < 9) {
                        MightyCallUtils.showCrouton(CallHistoryItemActivity.this, getString(R.string.forgot_phone_short_message));
                        valid = false;
                    }
                    if (phone != null && phone.length() > 16) {
                        MightyCallUtils.showCrouton(CallHistoryItemActivity.this, getString(R.string.forgot_phone_long_message));
                        valid = false;
                    }
                    // For example, an 11-digit raw value that stripping leaves at 11 characters
                    // passes all three checks and is dialed.
                    if (phone != null && phone.length() != 0 && !isNumeric(rawPhone)) {
                        MightyCallUtils.showCrouton(CallHistoryItemActivity.this, getString(R.string.forgot_phone_incorrect_message));
                        valid = false;
                    }
                }

                // performCall receives the stripped number, not the raw one.
                if (valid) {
                    performCall(phone);
                }

            } else if (item.getItemId() == R.id.call_history_sms) {
                t.send(new HitBuilders.EventBuilder()
                        .setCategory("ui_action")
                        .setAction("history_item_view_control_pressed")
                        .setLabel("sms_btn")
                        .build());
                MixpanelManager.getInstance().record("Text", eventOptions);
                Bundle bundle = new Bundle();
                bundle.putString("SMSComposerActivity.SMS_TO_NUMBER", phone);
                String from = "";
                if (mSMSData != null) {
                    if ("incoming".equalsIgnoreCase(mSMSData.getDirection())) {
                        from = mSMSData.getCalledPhone();
                    } else {
                        from = mSMSData.getCallerPhone();
                    }
                }
                // For non-text records from is still empty here, so the text of the
                // business-number row is used; that row is filled only for calls with an access
                // point, callbacks and texts.
                if (from.length() == 0) {
                    from = bnValueTextView.getText().toString();
                }
                bundle.putString("SMSComposerActivity.SMS_FROM_NUMBER", from);
                Intent intent = new Intent(CallHistoryItemActivity.this, SMSComposerActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
                intent.putExtras(bundle);
				// Started for result with request code 13, which onActivityResult recognizes to
				// place a call the composer hands back.
				startActivityForResult(intent, 13);
				overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
            } else if (item.getItemId() == R.id.call_history_add_contact) {
                addToContacts();
                MixpanelManager.getInstance().record("Add_Contact", eventOptions);

            } else if (item.getItemId() == R.id.call_history_block) {
                final MightyCallApplication app = mApp;
                final String phoneNumver = phone;
                final Tracker tracket = t;
                String confirmAction = "android_addtoblacklist_from_callhistory_confirm";
                if (null != mVMData) {
                    confirmAction = "android_addtoblacklist_from_vm_confirm";
                }
                final String actionConfirm = confirmAction;
                MixpanelManager.getInstance().record("Block", eventOptions);
                android.app.AlertDialog.Builder alertBuilder = new android.app.AlertDialog.Builder(this);
                alertBuilder.setMessage(String.format(getString(R.string.block_confirm_message), phone));
                alertBuilder.setTitle(R.string.block_alert_title);
                alertBuilder.setNegativeButton(R.string.activity_details_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dismissProgressDialog();
                    }
                });
                alertBuilder.setPositiveButton(R.string.activities_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        tracket.send(new HitBuilders.EventBuilder()
                                .setCategory("ui_action")
                                .setAction(actionConfirm)
                                .setLabel("")
                                .build());
                        // When addToBlackList returns true, the menu flips to show unblock at
                        // once, before the server answers; the response and error listeners report
                        // the outcome later.
                        if (app.blackListManager.addToBlackList(phoneNumver,
                                blockResponseListener, blockErrorListener)) {
                            MenuItem itemBlock = menu.findItem(R.id.call_history_block);
                            itemBlock.setVisible(false);
                            MenuItem itemUnblock = menu.findItem(R.id.call_history_unblock);
                            itemUnblock.setVisible(true);
                        }
                    }
                });
                alertBuilder.show();

            } else if (item.getItemId() == R.id.call_history_unblock) {
                final MightyCallApplication app = mApp;
                final String phoneNumber = phone;
                MixpanelManager.getInstance().record("Unblock", eventOptions);

                android.app.AlertDialog.Builder alertBuilder = new android.app.AlertDialog.Builder(this);
                alertBuilder.setMessage(String.format(getString(R.string.unblock_confirm_message), phone));
                alertBuilder.setTitle(R.string.unblock_alert_title);
                alertBuilder.setNegativeButton(R.string.activity_details_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dismissProgressDialog();
                    }
                });
                alertBuilder.setPositiveButton(R.string.activities_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (app.blackListManager.removeFromBlackList(phoneNumber,
                                unblockResponseListener, unblockErrorListener)) {
                            MenuItem itemBlock = menu.findItem(R.id.call_history_block);
                            itemBlock.setVisible(true);
                            MenuItem itemUnblock = menu.findItem(R.id.call_history_unblock);
                            itemUnblock.setVisible(false);
                        }
                    }
                });
                alertBuilder.show();
            } else if (item.getItemId() == R.id.call_history_open_contact) {
                MixpanelManager.getInstance().record("Open_Contact", eventOptions);
                MightyCallUtils.NameEntry phoneEntry = MightyCallUtils.getContactDisplayNameByNumber(this,
                        phone);

                ArrayList<Contact> contacts = mApp.contactsManager.searchContactsByNumber(phone);
                if (null != contacts && contacts.size() == 1) {
                    MightyCallUtils.openContact(this, contacts.get(0));
                } else if (null != contacts && contacts.size() > 1) {
                    MightyCallUtils.showChoiceContactAlert(this, contacts);
                } else if (phoneEntry.getContactID() != null) {
                    MightyCallUtils.openNativeContact(this, phoneEntry.getContactID());
                }
            }
        }
        return true;
    }

    /**
     * Starts the contact editor prefilled with the peer number, unless the contacts limit has been
     * reached, in which case a limit dialog is shown and a Popup_Limit event is recorded.
     */
    public void addToContacts() {
        MightyCallApplication app = (MightyCallApplication) getApplication();
        if (app.contactsManager.isLimitReached()) {
            MightyCallUtils.showDialog(this, null, getString(R.string.limits_error),
                    getString(R.string.block_got_it), null, null, false);

            MixpanelManager.getInstance().record("Popup_Limit", CATEGORY, SCREEN);
        } else {
            Intent i = new Intent(this, ContactEditActivity.class);
            String phone = null;
            // Each later record check overwrites phone, but onCreate sets only one record, so the
            // number always comes from the record on screen. For a call it is the caller when
            // incoming and the connecting-to number otherwise.
            if (mCallData != null) {
                if ("incoming".equalsIgnoreCase(mCallData.getDirection())) {
                    phone = mCallData.getCaller();
                } else {
                    phone = mCallData.getConnectingto();
                }
            }
            if (mCallbackData != null) {
                phone = mCallbackData.getClientNumber();
            }
            if (mVMData != null) {
                phone = mVMData.getCaller();
            }
            if (mSMSData != null) {
                phone = mSMSData.getCalledPhone();
                if ("incoming".equalsIgnoreCase(mSMSData.getDirection())) {
                    phone = mSMSData.getCallerPhone();
                }
            }
            // A null peer number starts no editor and shows no message.
            if (phone != null) {
                i.putExtra("phone", phone);
                startActivity(i);
            }
        }
    }

    /**
     * Releases the lock and drops the reference; a no-op when no lock is held, so every teardown
     * path can call it.
     */
    private void stopLock() {
        if (proximityWakeLock != null) {
            proximityWakeLock.release();
            proximityWakeLock = null;
        }
    }

    /**
     * Undoes the speaker routing and communication mode set for playback. speakerOn is left as it
     * is, so the next playback reapplies the user's last choice.
     */
    private void restoreAudioMode() {
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        am.setSpeakerphoneOn(false);
        am.setMode(AudioManager.MODE_NORMAL);
    }

    /**
     * Creates the proximity wake lock once and acquires it if not already held. A failure to
     * create it is logged, and playback continues without a lock.
     */
    private void startLock() {
        if (powerManager == null) {
            powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        }
        if (powerManager != null) {
            if (proximityWakeLock == null) {
                try {
                    Log.d(TAG, "wakeLock create");
                    proximityWakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "IN_PLAYER_LOCK");
                } catch (Exception e) {
                    Log.d(TAG, "wakeLock create err");
                }
            }
            if (proximityWakeLock != null) {
                Log.d(TAG, "wakeLock created");
                // Wake locks are reference counted by default, so acquiring an already held lock
                // would need two releases; the isHeld check keeps it at one acquire per release.
                if (!proximityWakeLock.isHeld()) {
                    proximityWakeLock.acquire();
                    Log.d(TAG, "wakeLock aquire");
                }
            } else {
                Log.d(TAG, "wakeLock not created");
            }
        }
    }

    /**
     * Rebuilds the detail view from the current record. It is called from onCreate, onResume and
     * the receiver, so it re-finds the views, hides every optional row and lets the matching
     * use*Data method reveal its own rows.
     */
    private void updateUI() {
        imageResID = R.drawable.sms;
        // Views are looked up again on each call rather than cached once; the fields are then
        // shared by the use*Data methods, the player and the menu handlers.
        iconView = mMainView.findViewById(R.id.activity_details_icon);
        mTitle = mMainView.findViewById(R.id.activity_details_title);
        mTitleLinearLayout = mMainView.findViewById(R.id.titleLinearLayout);
        mPhone = mMainView.findViewById(R.id.activity_details_phone);
        mMessage = mMainView.findViewById(R.id.activity_details_message);
        mTime = mMainView.findViewById(R.id.activity_details_time);
        mPlayerLayout = mMainView.findViewById(R.id.activity_details_player_layout);
        resultTextView = (TextView) mMainView.findViewById(R.id.call_history_result_textview);
        resultValueTextView = (TextView) mMainView.findViewById(R.id.call_history_result_value_textview);
        bnValueTextView = (TextView) mMainView.findViewById(R.id.call_history_bn_info_value);
        separator1 = mMainView.findViewById(R.id.call_history_divider_3);

        durationTextView = (TextView) mMainView.findViewById(R.id.call_history_duration_textview);
        durationValueTextView = (TextView) mMainView.findViewById(R.id.call_history_duration_value_textview);
        separator2 = mMainView.findViewById(R.id.call_history_divider_4);
        participantsLayout = mMainView.findViewById(R.id.call_history_all_parties_btn);
        separator3 = mMainView.findViewById(R.id.call_history_divider_5);
        answersLayout = mMainView.findViewById(R.id.call_history_answer_btn);
        separator4 = mMainView.findViewById(R.id.call_history_divider_6);
        separator0 = mMainView.findViewById(R.id.activity_details_divider_2);
        callbackInfoLayout = mMainView.findViewById(R.id.call_history_callback_info);
        callbackName = (TextView) mMainView.findViewById(R.id.call_history_callback_info_value);

        mPlayTime = (TextView) mMainView.findViewById(R.id.activity_details_play_time);
        mPlayButton = (ImageView) mMainView.findViewById(R.id.activity_details_play_btn);
        audioButton = (ImageView) mMainView.findViewById(R.id.activity_details_audio_btn);
        mSeekBar = (SeekBar) mMainView.findViewById(R.id.activity_details_seekbar);

        // The seek bar works in percent; getProgressPercentage and progressToTimer convert to and
        // from it.
        mSeekBar.setMax(100);

        // Default layout before the record-specific methods run: the top divider shown, and
        // result, duration, parties, answered and callback rows hidden.
        separator0.setVisibility(View.VISIBLE);
        resultTextView.setVisibility(View.GONE);
        resultValueTextView.setVisibility(View.GONE);
        separator1.setVisibility(View.GONE);
        separator2.setVisibility(View.GONE);
        separator3.setVisibility(View.GONE);
        separator4.setVisibility(View.GONE);
        callbackInfoLayout.setVisibility(View.GONE);
        callbackName.setVisibility(View.GONE);
        durationTextView.setVisibility(View.GONE);
        durationValueTextView.setVisibility(View.GONE);
        participantsLayout.setVisibility(View.GONE);
        answersLayout.setVisibility(View.GONE);

        int countryCode = ((MightyCallApplication) getApplication()).getUser_2().getCountrycode();
		countryShortCode = MightyCallUtils.getPhoneUtil().getRegionCodeForCountryCode(countryCode);

        mMessage.setVisibility(View.VISIBLE);
        // Tapping the title or the phone copies its text to the clipboard and confirms with a
        // crouton.
        mTitle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CharSequence text = ((TextView) v).getText();

                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("text label", text);
                clipboard.setPrimaryClip(clip);

                MightyCallUtils.showCrouton(CallHistoryItemActivity.this, String.format(getString(R.string.activity_details_added_to_clipboard), text));
            }
        });
        mPhone.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CharSequence text = ((TextView) v).getText();

                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("text label", text);
                clipboard.setPrimaryClip(clip);

                MightyCallUtils.showCrouton(CallHistoryItemActivity.this, String.format(getString(R.string.activity_details_added_to_clipboard), text));
            }
        });

        // Looked up from the activity root rather than mMainView. It stays hidden unless
        // useCallData meets an incoming call that went to voicemail.
        statusImagView = (ImageView) findViewById(R.id.status_imageView);
        statusImagView.setVisibility(View.GONE);
        mMainView.findViewById(R.id.call_history_bn_info).setVisibility(View.GONE);

        // Texts are tested first, then calls, callbacks and voicemails; currentTab records the
        // matching history tab for analytics.
        if (mSMSData != null) {
            useSMSData();
            currentTab = "Texts";
        } else if (mCallData != null) {
            useCallData();
            currentTab = "Calls";
        } else if (mCallbackData != null) {
            useCallbackData();
            currentTab = "Callbacks";
        } else if (mVMData != null) {
            useVMData();
            currentTab = "Voicemails";
        }
        // Applied after the record method so its choice of icon, or the SMS default, wins.
        iconView.setImageResource(imageResID);
    }

    /**
     * Fills the card for a text: header icon by direction, peer name and number, message body,
     * time, and the business number row, with the player hidden.
     */
    private void useSMSData() {
        MightyCallUtils.NameEntry phoneEntry = MightyCallUtils.getContactDisplayNameByNumber(this,
                mSMSData.getCalledPhone());
        // The peer is looked up twice for incoming texts: first by the called number, then
        // replaced by the caller lookup.
        if ("incoming".equalsIgnoreCase(mSMSData.getDirection())) {
            imageResID = R.drawable.text_incoming;
            phoneEntry = MightyCallUtils.getContactDisplayNameByNumber(this, mSMSData.getCallerPhone());
            cardType = "Incoming";
        } else {
            imageResID = R.drawable.text_outgoing;
            cardType = "Outgoing";
        }
        mTitle.setText(phoneEntry.getName());
        // For a saved contact, every app contact sharing the number is listed one per line; for
        // example two matches "Ann" and "Bob" give "Ann\nBob". With one or no match the lookup's
        // name is used, and the number is shown below the title.
        if (phoneEntry.isContact()) {
            mTitle.setText("");
            ArrayList<Contact> contacts = application.contactsManager.searchContactsByNumber(phoneEntry.getPhone());
            if (contacts.size() > 1) {
                for (Contact contact : contacts) {
                    if (mTitle.getText().length() > 0) {
                        mTitle.append("\n");
                    }
                    mTitle.append(contact.getDisplayName());
                }
            } else {
                mTitle.setText(phoneEntry.getName());
            }
            mPhone.setVisibility(View.VISIBLE);
            mPhone.setText(phoneEntry.getPhone());
        } else {
            mTitle.setText(phoneEntry.getName());
            mPhone.setVisibility(View.GONE);
        }
        String message = mSMSData.getMessage();
        mMessage.setText(message);
        mMessage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CharSequence text = ((TextView) v).getText();
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("text label", text);
                clipboard.setPrimaryClip(clip);
                MightyCallUtils.showCrouton(CallHistoryItemActivity.this, String.format(getString(R.string.activity_details_added_to_clipboard), text));
            }
        });

        mTime.setText(MightyCallUtils.getFullTime(this, mSMSData.getCreated()));
        dateTimeCall = MightyCallUtils.getFullTime(this, mSMSData.getCreated());

        mPlayerLayout.setVisibility(View.GONE);

        // The business-side number is the opposite end from the peer: the caller for outgoing
        // texts and the called number for incoming ones.
        String to = mSMSData.getCallerPhone();
        if ("incoming".equalsIgnoreCase(mSMSData.getDirection())) {
            to = mSMSData.getCalledPhone();
        }

        if (to != null && to.length() > 0) {
            String formatedPhone = MightyCallUtils.formatPhoneNumber(to);
            mMainView.findViewById(R.id.call_history_bn_info).setVisibility(View.VISIBLE);
            bnValueTextView.setText(formatedPhone);
            // Removing and re-adding the message view moves it to the end of the root layout,
            // below the business-number row. Repeating this on each updateUI keeps it at the end.
            mMainView.removeView(mMessage);
            mMainView.addView(mMessage);
        }
    }

    /**
     * Fills the card for a call. Duration, parties and answered rows are shown first, then
     * narrowed by direction. The header icon, result text and title follow the status and peer,
     * and the player appears only when a recording link exists.
     */
    private void useCallData() {
        separator1.setVisibility(View.GONE);
        separator2.setVisibility(View.VISIBLE);
        separator3.setVisibility(View.VISIBLE);
        separator4.setVisibility(View.VISIBLE);
        durationTextView.setVisibility(View.VISIBLE);
        durationValueTextView.setVisibility(View.VISIBLE);
        participantsLayout.setVisibility(View.VISIBLE);
        answersLayout.setVisibility(View.VISIBLE);

        mMessage.setVisibility(View.GONE);
        separator0.setVisibility(View.GONE);

        // The business-number row is shown only when the call has an access point.
        if (null != mCallData.getAccessPoint()) {
            mMainView.findViewById(R.id.call_history_bn_info).setVisibility(View.VISIBLE);
            Log.d(TAG, "Short country code:" + countryShortCode);
            bnValueTextView.setText(MightyCallUtils.formatPhoneNumber(mCallData.getAccessPoint()));
        }

        String message = "";
        // Incoming status mapping: "connected" keeps the accepted icon, "voicemail" shows the
        // voicemail badge, "dropped" has its own icon, and any other status, including null, is
        // shown as missed.
        if ("incoming".equalsIgnoreCase(mCallData.getDirection())) {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(R.string.call_histoty_item_in_call);
            }
            imageResID = R.drawable.call_incoming_accepted;
            if ("connected".equalsIgnoreCase(mCallData.getStatus())) {
                resultValueTextView.setText(getString(R.string.call_histoty_connected_short));
                cardType = "Incoming_Connected";
            } else if ("voicemail".equalsIgnoreCase(mCallData.getStatus())) {
                imageResID = R.drawable.call_incoming_missed;
                resultValueTextView.setText(getString(R.string.call_histoty_voiceMail_short));
                statusImagView.setVisibility(View.VISIBLE);
                statusImagView.setImageResource(R.drawable.audio_voicemail);
                cardType = "Incoming_Voicemail";
            } else if ("dropped".equalsIgnoreCase(mCallData.getStatus())) {
                imageResID = R.drawable.call_incoming_dropped;
                message = getString(R.string.call_histoty_dropped);
                resultValueTextView.setText(getString(R.string.call_histoty_dropped));
                cardType = "Incoming_Dropped";
            } else {
                imageResID = R.drawable.call_incoming_missed;
                message = getString(R.string.call_histoty_missed);
                resultValueTextView.setText(getString(R.string.call_histoty_missed));
                cardType = "Incoming_Missed";
            }
            Log.d(TAG, "partiesSize:" + mCallData.getParties());
            TextView answerValue = mMainView.findViewById(R.id.call_history_answer_value_textview);
            // The answered row lists the participants with call status 1, joined by ", ". For
            // example three parties of which Ann and Bob answered give "Ann, Bob". Non-users are
            // named through the contact lookup of their phone.
            if (mCallData.getParties() != null && mCallData.getParties().size() > 0) {
                ArrayList<Participant> parties = new ArrayList<Participant>();
                String divisor = "";
                for (Participant party : mCallData.getParties()) {
                    // call status 1: the participant answered
                    if (party.getCallStatus() == 1) {
                        parties.add(party);
                        if (divisor.length() != 0) {
                            divisor += ", ";
                        }
                        divisor += party.isUser() ? party.getDisplayName() : MightyCallUtils.getContactDisplayNameByNumber(this, party.getPhone()).getName();
                    }
                }
                // Zero answered shows none, one shows that name, and more than one shows the
                // joined list and makes the row open PartiesActivity in answer mode.
                if (parties.size() == 0) {
                    answerValue.setText(R.string.call_history_answer_none);
                } else if (parties.size() == 1) {
                    Participant party = parties.get(0);
                    answerValue.setText(party.isUser() ? party.getDisplayName() : MightyCallUtils.getContactDisplayNameByNumber(this, party.getPhone()).getName());
                } else {
                    // The count is shown only if no names were built; it is replaced straight away
                    // whenever the joined list is non-empty.
                    answerValue.setText(String.valueOf(parties.size()));
                    if (divisor.length() > 0) {
                        answerValue.setText(divisor);
                    }
                    // parties is effectively final, which lets the anonymous listener capture it.
                    answersLayout.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(CallHistoryItemActivity.this, PartiesActivity.class);
                            if (parties.size() > 0) {
                                intent.putParcelableArrayListExtra("PARTIES", parties);
                            }
                            intent.putExtra("CALL_PARTIES", false);
                            intent.putExtra("CALL_ANSWER", true);
                            intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
                            startActivity(intent);
                            overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                        }
                    });
                }
            } else {
                answerValue.setText(R.string.call_history_answer_none);
            }
            // The all-parties row shows the single participant's name, or for several the joined
            // names with a click that opens PartiesActivity in parties mode.
            TextView partiesValue = mMainView.findViewById(R.id.call_history_parties_value_textview);
            if (mCallData.getParties() != null && mCallData.getParties().size() > 0) {
                if (mCallData.getParties().size() == 1) {
                    Participant party = mCallData.getParties().get(0);
                    partiesValue.setText(party.isUser() ? party.getDisplayName() : MightyCallUtils.getContactDisplayNameByNumber(this, party.getPhone()).getName());
                } else {
                    final ArrayList<Participant> parties = mCallData.getParties();
                    String divisor = "";
                    for (Participant party : parties) {
                        if (divisor.length() != 0) {
                            divisor += ", ";
                        }
                        divisor += party.isUser() ? party.getDisplayName() : MightyCallUtils.getContactDisplayNameByNumber(this, party.getPhone()).getName();
                    }
                    if (divisor.length() > 0) {
                        partiesValue.setText(divisor);
                    }
                    participantsLayout.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(CallHistoryItemActivity.this, PartiesActivity.class);
                            if (parties != null && parties.size() > 0) {
                                intent.putParcelableArrayListExtra("PARTIES", parties);
                            }
                            intent.putExtra("CALL_PARTIES", true);
                            intent.putExtra("CALL_ANSWER", false);
                            intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
                            startActivity(intent);
                            overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                        }
                    });
                }

            } else {
                partiesValue.setText(R.string.call_history_answer_none);
            }
            // Incoming title: a widget caller shows the raw caller value, a team-member call shows
            // the user's full name when found, and otherwise the caller is looked up in contacts.
            if (null != mCallData.getActionNumber() && mCallData.getActionNumber().indexOf("@widget;address=rtmfp") > 0) {
                mTitle.setText(mCallData.getCaller());
            } else if (null != mCallData.getActionGuid() && mCallData.getActionGuid().length() > 0) {
                MightyCallApplication mApp = (MightyCallApplication) getApplication();
                User item = null;
                if (null != mApp.getUsers()) {
                    item = mApp.getUsers().findUserByGuid(mCallData.getActionGuid());
                }
                if (null != item) {
                    mTitle.setText(item.getFullName());
                } else {
                    MightyCallUtils.NameEntry phoneEntry = MightyCallUtils.getContactDisplayNameByNumber(this,
                            mCallData.getCaller());
                    if (phoneEntry.isContact()) {
                        mTitle.setText("");
                        ArrayList<Contact> contacts = application.contactsManager.searchContactsByNumber(phoneEntry.getPhone());
                        if (contacts.size() > 1) {
                            for (Contact contact : contacts) {
                                if (mTitle.getText().length() > 0) {
                                    mTitle.append("\n");
                                }
                                mTitle.append(contact.getDisplayName());
                            }
                        } else {
                            mTitle.setText(phoneEntry.getName());
                        }
                        mPhone.setVisibility(View.VISIBLE);
                        mPhone.setText(phoneEntry.getPhone());
                    } else {
                        mTitle.setText(phoneEntry.getName());
                        mPhone.setVisibility(View.GONE);
                    }
                }
            } else {
                MightyCallUtils.NameEntry phoneEntry = MightyCallUtils.getContactDisplayNameByNumber(this,
                        mCallData.getCaller());
                if (phoneEntry.isContact()) {
                    mTitle.setText("");
                    ArrayList<Contact> contacts = application.contactsManager.searchContactsByNumber(phoneEntry.getPhone());
                    if (contacts.size() > 1) {
                        for (Contact contact : contacts) {
                            if (mTitle.getText().length() > 0) {
                                mTitle.append("\n");
                            }
                            mTitle.append(contact.getDisplayName());
                        }
                    } else {
                        mTitle.setText(phoneEntry.getName());
                    }
                    mPhone.setVisibility(View.VISIBLE);
                    mPhone.setText(phoneEntry.getPhone());
                } else {
                    mTitle.setText(phoneEntry.getName());
                    mPhone.setVisibility(View.GONE);
                }
            }
        } else {
            // Outgoing calls hide the answered row. The parties row is hidden too and shown again
            // only when there is more than one participant.
            answersLayout.setVisibility(View.GONE);
            separator4.setVisibility(View.GONE);
            separator3.setVisibility(View.GONE);
            participantsLayout.setVisibility(View.GONE);
            TextView partiesValue = mMainView.findViewById(R.id.call_history_parties_value_textview);
            // A single participant's name is still written into the hidden parties row.
            if (mCallData.getParties() != null && mCallData.getParties().size() > 0) {
                if (mCallData.getParties().size() == 1) {
                    Participant party = mCallData.getParties().get(0);
                    partiesValue.setText(party.isUser() ? party.getDisplayName() : MightyCallUtils.getContactDisplayNameByNumber(this, party.getPhone()).getName());
                } else {
                    participantsLayout.setVisibility(View.VISIBLE);
                    final ArrayList<Participant> parties = mCallData.getParties();
                    String divisor = "";
                    for (Participant party : parties) {
                        if (divisor.length() != 0) {
                            divisor += ", ";
                        }
                        divisor += party.isUser() ? party.getDisplayName() : MightyCallUtils.getContactDisplayNameByNumber(this, party.getPhone()).getName();
                    }
                    if (divisor.length() > 0) {
                        partiesValue.setText(divisor);
                    }
                    participantsLayout.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(CallHistoryItemActivity.this, PartiesActivity.class);
                            if (parties != null && parties.size() > 0) {
                                intent.putParcelableArrayListExtra("PARTIES", parties);
                            }
                            intent.putExtra("CALL_PARTIES", true);
                            intent.putExtra("CALL_ANSWER", false);
                            intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
                            startActivity(intent);
                            overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                        }
                    });
                }

            } else {
                partiesValue.setText(R.string.call_history_answer_none);
            }
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(R.string.call_histoty_item_out_call);
            }
            // Outgoing calls have two results: "connected" is accepted, and any other status,
            // including null, is shown as cancelled.
            if ("connected".equalsIgnoreCase(mCallData.getStatus())) {
                imageResID = R.drawable.call_outgoing_accepted;
                resultValueTextView.setText(getString(R.string.call_histoty_connected_short));
                cardType = "Outgoing_Connected";
            } else {
                resultValueTextView.setText(getString(R.string.call_histoty_cancelled));
                imageResID = R.drawable.call_outgoing_cancelled;
                cardType = "Outgoing_Cancelled";
            }
            // With at most one participant the title comes from the connecting-to number, shown
            // raw for a team-member call or via contact lookup otherwise. With several
            // participants it comes from the first party.
            if (mCallData.getParties() == null || mCallData.getParties().size() <= 1) {
                if (null != mCallData.getActionGuid() && mCallData.getActionGuid().length() > 0) {
                    mTitle.setText(mCallData.getConnectingto());
                } else {
                    MightyCallUtils.NameEntry phoneEntry = MightyCallUtils.getContactDisplayNameByNumber(this,
                            mCallData.getConnectingto());
                    if (phoneEntry.isContact()) {
                        mTitle.setText("");
                        ArrayList<Contact> contacts = application.contactsManager.searchContactsByNumber(phoneEntry.getPhone());
                        if (contacts.size() > 1) {
                            for (Contact contact : contacts) {
                                if (mTitle.getText().length() > 0) {
                                    mTitle.append("\n");
                                }
                                mTitle.append(contact.getDisplayName());
                            }
                        } else {
                            mTitle.setText(phoneEntry.getName());
                        }
                        mPhone.setVisibility(View.VISIBLE);
                        mPhone.setText(phoneEntry.getPhone());
                    } else {
                        mTitle.setText(phoneEntry.getName());
                        mPhone.setVisibility(View.GONE);
                    }
                }
            } else {
                // A first party whose phone starts with "sip:" is titled by its name without any
                // contact lookup.
                if (mCallData.getParties().get(0).getPhone().startsWith("sip:")) {
                    mTitle.setText(mCallData.getParties().get(0).getName());
                } else {
                    MightyCallUtils.NameEntry phoneEntry = MightyCallUtils.getContactDisplayNameByNumber(this,
                            mCallData.getParties().get(0).getPhone());
                    if (phoneEntry.isContact()) {
                        mTitle.setText("");
                        ArrayList<Contact> contacts = application.contactsManager.searchContactsByNumber(phoneEntry.getPhone());
                        if (contacts.size() > 1) {
                            for (Contact contact : contacts) {
                                if (mTitle.getText().length() > 0) {
                                    mTitle.append("\n");
                                }
                                mTitle.append(contact.getDisplayName());
                            }
                        } else {
                            mTitle.setText(phoneEntry.getName());
                        }
                        mPhone.setVisibility(View.VISIBLE);
                        mPhone.setText(phoneEntry.getPhone());
                    } else {
                        mTitle.setText(phoneEntry.getName());
                        mPhone.setVisibility(View.GONE);
                    }
                }
            }
        }
        // Duration, time and message are common to both directions; the duration string is shown
        // as the record provides it.
        durationValueTextView.setText(mCallData.getDuration());

        mTime.setText(MightyCallUtils.getFullTime(this, mCallData.getStarted()));
        dateTimeCall = MightyCallUtils.getFullTime(this, mCallData.getStarted());
        mMessage.setText(message);
        if (application.getSubscriptionInfo() != null) {
            application.getSubscriptionInfo().isPublicCallRecording();
        }
        // A recording link longer than six characters enables the player; shorter or null links
        // hide it. callRecord is set to Yes or No for analytics either way.
        if (mCallData.getCallrecordinglink() != null && mCallData.getCallrecordinglink().length() > 6) {
            mPlayerLayout.setVisibility(View.VISIBLE);
            separator0.setVisibility(View.VISIBLE);
            mPlayButton.setAlpha(1.0f);
            mPlayButton.setEnabled(true);
            audioButton.setOnClickListener(audioButtonListener);
            mPlayButton.setOnClickListener(mPlayButtonListener);
            callRecord = "Yes";
        } else {
            mPlayerLayout.setVisibility(View.GONE);
            callRecord = "No";
        }
    }

    /**
     * Fills the card for a callback. Every call-style row plus the widget name row is shown, and
     * the result, answered and duration rows are then narrowed by the callback status.
     */
    private void useCallbackData() {

        // The parties click is wired only for more than one participant, although the row itself
        // is always made visible below.
        if (mCallbackData.getParties() != null && mCallbackData.getParties().size() > 1) {
            final ArrayList<Participant> parties = mCallbackData.getParties();
            participantsLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(CallHistoryItemActivity.this, PartiesActivity.class);
                    if (parties != null && parties.size() > 0) {
                        intent.putParcelableArrayListExtra("PARTIES", parties);
                    }
                    intent.putExtra("CALL_PARTIES", true);
                    intent.putExtra("CALL_ANSWER", false);
                    intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
                    startActivity(intent);
                    overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                }
            });
        }

        // Same recording rule as calls: a link longer than six characters shows the player.
        if (mCallbackData.getCallrecordinglink() != null && mCallbackData.getCallrecordinglink().length() > 6) {
            mPlayerLayout.setVisibility(View.VISIBLE);
            separator0.setVisibility(View.VISIBLE);
            mPlayButton.setAlpha(1.0f);
            mPlayButton.setEnabled(true);
            audioButton.setOnClickListener(audioButtonListener);
            mPlayButton.setOnClickListener(mPlayButtonListener);
            callRecord = "Yes";
        } else {
            mPlayerLayout.setVisibility(View.GONE);
            callRecord = "No";
        }
        // The callback card shows all detail rows and hides the message. Because separator0 is
        // hidden again after the player block above, the divider above the player is not shown for
        // callbacks.
        mMainView.findViewById(R.id.call_history_bn_info).setVisibility(View.VISIBLE);
        resultTextView.setVisibility(View.VISIBLE);
        resultValueTextView.setVisibility(View.VISIBLE);
        separator1.setVisibility(View.VISIBLE);
        separator2.setVisibility(View.VISIBLE);
        separator3.setVisibility(View.VISIBLE);
        separator4.setVisibility(View.VISIBLE);
        durationTextView.setVisibility(View.VISIBLE);
        durationValueTextView.setVisibility(View.VISIBLE);
        participantsLayout.setVisibility(View.VISIBLE);
        answersLayout.setVisibility(View.VISIBLE);
        callbackInfoLayout.setVisibility(View.VISIBLE);
        callbackName.setVisibility(View.VISIBLE);
        mMessage.setVisibility(View.GONE);
        separator0.setVisibility(View.GONE);
        // The title comes from the client number, listing every matching saved contact one per
        // line when there are several.
        MightyCallUtils.NameEntry phoneEntry = MightyCallUtils.getContactDisplayNameByNumber(this,
                mCallbackData.getClientNumber());

        boolean isContact = phoneEntry.isContact();

        if (isContact) {
            mTitle.setText("");
            ArrayList<Contact> contacts = application.contactsManager.searchContactsByNumber(phoneEntry.getPhone());
            if (contacts.size() > 1) {
                for (Contact contact : contacts) {
                    if (mTitle.getText().length() > 0) {
                        mTitle.append("\n");
                    }
                    mTitle.append(contact.getDisplayName());
                }
            } else {
                mTitle.setText(phoneEntry.getName());
            }
            mPhone.setVisibility(View.VISIBLE);
            mPhone.setText(phoneEntry.getPhone());
        } else {
            mTitle.setText(phoneEntry.getName());
            mPhone.setVisibility(View.GONE);
        }

        imageResID = R.drawable.callback_accepted;
        TextView partiesValue = mMainView.findViewById(R.id.call_history_parties_value_textview);
        TextView answerValue = mMainView.findViewById(R.id.call_history_answer_value_textview);
        // The parties row shows the callback's users string as given, or the none text when it is
        // null or empty.
        partiesValue.setText(mCallbackData.getUsers() != null && mCallbackData.getUsers().length() > 0 ? mCallbackData.getUsers() : getString(R.string.call_history_answer_none));
        // callback status: 0 missed by team member, 8 missed by client, 1 accepted
        if (mCallbackData.getStatus() == 0) {
            imageResID = R.drawable.callback_missed;
            resultValueTextView.setText(getString(R.string.history_missed_by_user));
            answerValue.setText(getString(R.string.call_history_answer_none));
            durationTextView.setVisibility(View.GONE);
            durationValueTextView.setVisibility(View.GONE);
            separator2.setVisibility(View.GONE);
            cardType = "Missed_By_Team_Member";
        } else if (mCallbackData.getStatus() == 8) {
            imageResID = R.drawable.callback_dropped;
            resultValueTextView.setText(getString(R.string.history_missed_by_client));
            cardType = "Missed_By_Client";
            ArrayList<Participant> parties = new ArrayList<Participant>();
            String divisor = "";
            // A null parties list is swapped for an empty one, so the loop runs zero times and the
            // answered row shows none.
            for (Participant party : mCallbackData.getParties() != null ? mCallbackData.getParties() : new ArrayList<Participant>()) {
                if (party.getCallStatus() == 1) {
                    parties.add(party);
                    if (divisor.length() != 0) {
                        divisor += ", ";
                    }
                    divisor += party.isUser() ? party.getDisplayName() : MightyCallUtils.getContactDisplayNameByNumber(this, party.getPhone()).getName();
                }
            }
            // Any status other than 0, 8 or 1 skips all three branches, leaving the result and
            // answered rows with whatever text the layout had.
            if (parties.size() == 0) {
                answerValue.setText(R.string.call_history_answer_none);
            } else if (parties.size() == 1) {
                Participant party = parties.get(0);
                answerValue.setText(party.isUser() ? party.getDisplayName() : MightyCallUtils.getContactDisplayNameByNumber(this, party.getPhone()).getName());
            } else {
                if (divisor.length() > 0) {
                    answerValue.setText(divisor);
                } else {
                    answerValue.setText(String.valueOf(parties.size()));
                }
                final ArrayList<Participant> finalParties = parties;
                answersLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(CallHistoryItemActivity.this, PartiesActivity.class);
                        if (finalParties.size() > 0) {
                            intent.putParcelableArrayListExtra("PARTIES", finalParties);
                        }
                        intent.putExtra("CALL_PARTIES", false);
                        intent.putExtra("CALL_ANSWER", true);
                        intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
                        startActivity(intent);
                        overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                    }
                });
            }
            durationTextView.setVisibility(View.GONE);
            durationValueTextView.setVisibility(View.GONE);
            separator2.setVisibility(View.GONE);
        } else if (mCallbackData.getStatus() == 1) {
            imageResID = R.drawable.callback_accepted;
            resultValueTextView.setText(getString(R.string.history_accepted));
            cardType = "Connected";

            ArrayList<Participant> parties = new ArrayList<Participant>();
            String divisor = "";
            for (Participant party : mCallbackData.getParties() != null ? mCallbackData.getParties() : new ArrayList<Participant>()) {
                if (party.getCallStatus() == 1) {
                    parties.add(party);
                    if (divisor.length() != 0) {
                        divisor += ", ";
                    }
                    divisor += party.isUser() ? party.getDisplayName() : MightyCallUtils.getContactDisplayNameByNumber(this, party.getPhone()).getName();
                }
            }
            if (divisor.length() > 0) {
                answerValue.setText(divisor);
                if (parties.size() > 1) {
                    final ArrayList<Participant> finalParties = parties;
                    answersLayout.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(CallHistoryItemActivity.this, PartiesActivity.class);
                            if (finalParties.size() > 0) {
                                intent.putParcelableArrayListExtra("PARTIES", finalParties);
                            }
                            intent.putExtra("CALL_PARTIES", false);
                            intent.putExtra("CALL_ANSWER", true);
                            intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
                            startActivity(intent);
                            overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                        }
                    });
                }
            } else {
                // The users string is shown as is; unlike the parties row, no none text is
                // substituted when it is empty.
                answerValue.setText(mCallbackData.getUsers());
            }
        }

        // Duration, widget name, business number and time are filled for every status, even where
        // the duration row was hidden above.
        durationValueTextView.setText(mCallbackData.getDuration());
        callbackName.setText(mCallbackData.getWidgetName());
        bnValueTextView.setText(MightyCallUtils.formatPhoneNumber(mCallbackData.getBusinessNumber()));

        // Re-shows the parties row after the status branches, so it is always visible on a
        // callback card.
        participantsLayout.setVisibility(View.VISIBLE);

        mTime.setText(MightyCallUtils.getFullTime(this, mCallbackData.getStarted()));
        dateTimeCall = MightyCallUtils.getFullTime(this, mCallbackData.getStarted());
    }

    /**
     * Fills the card for a voicemail: read or unread icon, time, caller name and number, and
     * either the player with optional message text or a duration line.
     */
    private void useVMData() {
        if ("unread".equalsIgnoreCase(mVMData.getStatus())) {
            imageResID = R.drawable.voicemail_unread;
            cardType = "Unread";
        } else {
            imageResID = R.drawable.voicemail_read;
            cardType = "Read";
        }

        mTime.setText(MightyCallUtils.getFullTime(this, mVMData.getStarted()));
        dateTimeCall = MightyCallUtils.getFullTime(this, mVMData.getStarted());

        MightyCallUtils.NameEntry phoneEntry = MightyCallUtils.getContactDisplayNameByNumber(this,
                mVMData.getCaller());

        if (phoneEntry.isContact()) {
            mTitle.setText("");
            ArrayList<Contact> contacts = application.contactsManager.searchContactsByNumber(phoneEntry.getPhone());
            if (contacts.size() > 1) {
                for (Contact contact : contacts) {
                    if (mTitle.getText().length() > 0) {
                        mTitle.append("\n");
                    }
                    mTitle.append(contact.getDisplayName());
                }
            } else {
                mTitle.setText(phoneEntry.getName());
            }
            mPhone.setVisibility(View.VISIBLE);
            mPhone.setText(phoneEntry.getPhone());
        } else {
            mTitle.setText(phoneEntry.getName());
            mPhone.setVisibility(View.GONE);
        }

        mMessage.setVisibility(View.GONE);
        mMessage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CharSequence text = ((TextView) v).getText();
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("text label", text);
                clipboard.setPrimaryClip(clip);
                MightyCallUtils.showCrouton(CallHistoryItemActivity.this, String.format(getString(R.string.activity_details_added_to_clipboard), text));
            }
        });

        // A link longer than four characters enables the player; the message text is shown only if
        // non-empty, otherwise the message view stays hidden.
        if (mVMData.getVoicemaillink() != null && mVMData.getVoicemaillink().length() > 4) {
            if (mVMData.getMessage() != null && mVMData.getMessage().length() > 0) {
                mMessage.setVisibility(View.VISIBLE);
                mMessage.setText(mVMData.getMessage());
            }

            mPlayerLayout.setVisibility(View.VISIBLE);
            audioButton.setOnClickListener(audioButtonListener);
            mPlayButton.setOnClickListener(mPlayButtonListener);
        } else {
            mPlayerLayout.setVisibility(View.GONE);
            // Without a playable link, the duration is formatted into the voicemail resource text.
            // The message view was hidden just above, so this text is set on a hidden view.
            String voicemailDuration = String.format(getString(R.string.call_histoty_voiceMail), mVMData.getDuration());
            mMessage.setText(voicemailDuration);
        }

    }

    /**
     * Creates the dialog on first use. A reused dialog keeps the message and cancelable flag it
     * was created with, and the arguments are then ignored.
     */
    protected ProgressDialog showProgressDialog(String message, boolean cancelable) {
        if (null == mProgressDialog) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(message);
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCancelable(cancelable);
        }
        mProgressDialog.show();

        return mProgressDialog;
    }

    /**
     * Any exception from dismiss is swallowed; the field is nulled only when dismiss succeeds.
     */
    protected void dismissProgressDialog() {
        try {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        } catch (Exception e) {

        }
    }

    /**
     * Shows the buffering text in the timer slot while prepareAsync runs.
     */
    private void setBuffering() {
        mPlayTime.setVisibility(View.VISIBLE);
        mPlayTime.setText(getString(R.string.activity_details_buffering));
    }

    /**
     * Resets the button, seek bar and timer to the stopped look. mPrepared stays true, so the next
     * play press reuses the same prepared player.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        updatePlayState(STATE_STOPPED);
        mSeekBar.setProgress(0);
        mPlayTime.setText("00:00");

    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (mp.isPlaying() && mSeekBar != null) {
            mSeekBar.setProgress(mp.getCurrentPosition());
        }
    }

    /**
     * Returning false marks the error as not handled, which makes MediaPlayer call the completion
     * listener, so errors reset the UI through the completion path.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }

    /**
     * Runs when prepareAsync finishes, and directly from the play button when replaying a prepared
     * player. It shows the playback controls, starts the updater and starts playback.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        // Playing an unread voicemail marks the local copy as read, switches the icon and
        // broadcasts the updated record. Only local state and the broadcast change here; no
        // request goes to the server.
        if (mVMData != null && "unread".equalsIgnoreCase(mVMData.getStatus())) {
            mVMData.setStatus("read");
            ImageView iconView = mMainView.findViewById(R.id.activity_details_icon);
            iconView.setImageResource(R.drawable.voicemail_read);

            sendUpdateBroadCast();
        }
        mSeekBar.setVisibility(View.VISIBLE);
        mPlayTime.setVisibility(View.VISIBLE);
        audioButton.setVisibility(View.VISIBLE);
        // The updater is posted before start(), and its first tick comes 100 ms later, after
        // playback has begun.
        updateProgressBar();
        mMediaPlayer.start();
        mPrepared = true;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    /**
     * Stops the updater while the thumb is dragged, so its 100 ms ticks do not pull the thumb back
     * to the playing position.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        final Map<String, String> eventSeek = new HashMap<String, String>();
        eventSeek.put("Category", CATEGORY);
        eventSeek.put("Screen", SCREEN);
        eventSeek.put("Current_Tab", currentTab);
        eventSeek.put("Card_Type", cardType);
        eventSeek.put("Date_Time_Call", dateTimeCall);
        MixpanelManager.getInstance().record("Seek", eventSeek);
        mHandler.removeCallbacks(mUpdateTimeTask);
    }

    /**
     * Converts the released thumb position back to milliseconds, seeks there and restarts the
     * updater. The updater is removed again first, so two copies never run at once.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        mHandler.removeCallbacks(mUpdateTimeTask);
        int totalDuration = mMediaPlayer.getDuration();
        // For example, progress 25 on a 180000 ms recording gives 45000 ms.
        int currentPosition = progressToTimer(seekBar.getProgress(), totalDuration);

        // forward or backward to certain seconds
        mMediaPlayer.seekTo(currentPosition);

        // update timer progress again
        updateProgressBar();
    }

    /**
     * Posts the first tick 100 ms from now; from then on the task keeps reposting itself.
     */
    public void updateProgressBar() {
        mHandler.postDelayed(mUpdateTimeTask, 100);
    }

    /**
     * Converts a position to a 0–100 percentage using whole seconds. For example, 45500 ms of
     * 180000 ms gives 45 / 180 * 100 = 25, and the fraction is truncated, not rounded.
     */
    private int getProgressPercentage(long currentDuration, long totalDuration) {
        Double percentage = (double) 0;

        // Both values are cut to whole seconds before dividing, so the bar moves in one-second
        // steps, even though the task runs every 100 ms.
        long currentSeconds = (int) (currentDuration / 1000);
        long totalSeconds = (int) (totalDuration / 1000);

        // calculating percentage
        percentage = (((double) currentSeconds) / totalSeconds) * 100;

        // return percentage
        return percentage.intValue();
    }


    /**
     * Inverse of getProgressPercentage at one-second resolution. For example, progress 33 on
     * 100000 ms gives 100 s * 0.33 = 33 s, returned as 33000 ms.
     */
    private int progressToTimer(int progress, int totalDuration) {
        int currentDuration = 0;
        totalDuration = totalDuration / 1000;
        currentDuration = (int) ((((double) progress) / 100) * totalDuration);

        // return current duration in milliseconds
        return currentDuration * 1000;
    }

    /**
     * Records the state and sets the play or pause icon. The state changes only when the play
     * button exists; updateUI sets it in onCreate, before any press can happen.
     */
    private void updatePlayState(int state) {
        if (mPlayButton != null) {
            mState = state;
            if (state == STATE_PLAYING) {
                mPlayButton.setImageResource(R.drawable.pause);
            } else {
                mPlayButton.setImageResource(R.drawable.play);
            }
        }
    }

    /**
     * Places the call. The in-app dialpad is used when voice is enabled and the user has business
     * numbers; otherwise the user confirms in a dialog and the call goes through the utility call
     * method.
     */
    @SuppressLint("DefaultLocale")
    private void performCall(final String phone) {
        User user = ((MightyCallApplication) CallHistoryItemActivity.this.getApplication()).getUser_2();
        // Voice is enabled only when the user's voice flag equals "true", ignoring case; any other
        // value, including null, takes the confirmation path.
        if (!"true".equalsIgnoreCase(user.getVoice())
                || (user.getBNumbers() == null || user.getBNumbers().size() == 0)) {
            android.app.AlertDialog.Builder alertBuilder = new android.app.AlertDialog.Builder(this);
            alertBuilder.setMessage(String.format(getString(R.string.activity_details_call_message),
                    MightyCallUtils.formatPhoneNumber(phone)));
            alertBuilder.setNegativeButton(getString(R.string.activity_details_cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            alertBuilder.setPositiveButton(getString(R.string.activity_details_call_btn),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            MightyCallUtils.call(CallHistoryItemActivity.this, phone);
                        }
                    });

            android.app.AlertDialog dialog = alertBuilder.create();
            dialog.show();

        } else {
		    // The dialpad is opened before makeCall, and this screen finishes right after handing
		    // over the number.
		    Router.Companion.getInstance().openDialpad();
            Router.Companion.getInstance().makeCall(phone);
            this.finish();
        }
    }

    /**
     * Hides both block and unblock, for numbers the server refused to block. It needs the menu
     * field set by onCreateOptionsMenu.
     */
    public void updateBlackListButtonsState() {
        MenuItem itemBlock = menu.findItem(R.id.call_history_block);
        itemBlock.setVisible(false);
        MenuItem itemUnblock = menu.findItem(R.id.call_history_unblock);
        itemUnblock.setVisible(false);
    }

    /**
     * Rebuilds the views and menu on each broadcast with the action registered in onCreate, so
     * changes in contact state show without leaving the screen.
     */
    private BroadcastReceiver mContactsUpdatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateUI();
            invalidateOptionsMenu();
        }
    };
}
