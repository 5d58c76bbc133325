package com.almenix.mightycall.gui;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.github.clans.fab.FloatingActionButton;
import com.almenix.mightycall.MightyCallApplication;
import com.almenix.mightycall.MightyCallHttpApiV2;
import com.almenix.mightycall.MightyCallNotificationManager;
import com.almenix.mightycall.R;
import com.almenix.mightycall.gui.components.BottomMenuComp;
import com.almenix.mightycall.gui.components.BottomSheetComp;
import com.almenix.mightycall.gui.components.OnBottomMenuListener;
import com.almenix.mightycall.gui.components.OnBottomSheetListener;
import com.almenix.mightycall.gui.settings.ProfileActivity;
import com.almenix.mightycall.managers.MixpanelManager;
import com.almenix.mightycall.managers.PermissionsManager;
import com.almenix.mightycall.managers.ProfileManager;
import com.almenix.mightycall.managers.RingManager;
import com.almenix.mightycall.preferences.Preferences;
import com.almenix.mightycall.routing.OnRouterListener;
import com.almenix.mightycall.routing.Router;
import com.almenix.mightycall.routing.Router.MCFragments;
import com.almenix.mightycall.types.User;
import com.almenix.mightycall.util.MightyCallUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Main user interface of MightyCall, where most application features are available.<br>
 * This activity includes a bottom menu to switch to the available sections.<br>
 *
 * @see DialpadFragment
 */
public class MainActivity extends AppCompatActivity implements OnBottomMenuListener, OnBottomSheetListener, OnRouterListener {
    /** Extra for intents sent to this activity when the session has just been initiated */
    public static final String FROM_LOGIN = "MainActivity.FROM_LOGIN";
    FloatingActionButton keyPadFloatingButton;
    protected MightyCallNotificationManager notificationManager;


    protected final String TAG = "MainActivity";
    private final String CATEGORY = "UI";
    private final String MENU_SCREEN = "Menu";

    private BottomMenuComp bottomMenuComp;
    private BottomSheetComp bottomSheetComp;
    private String previousTab = "";

    public boolean permissionsGranted = false;
    private boolean didRequestPermissions = false;

    static {
        // Runs once when the class loads, before any layout inflation, so vector drawables can be
        // used from resources on older platforms.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /////////////////////////////// Present Activity Events //////////////////////////////////

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        System.gc();
    }

    @Override
    public void onBackPressed() {
        // popFragment returns false when there is nothing left to pop; only then does the system
        // back behavior close the activity.
        if (!Router.Companion.getInstance().popFragment())
            super.onBackPressed();
    }

    /**
     * Passes a newly delivered intent to the notification manager.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(TAG, "onNewIntent()");
        if (notificationManager != null) {
            notificationManager.processNotificationAction(intent, this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && data != null) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                boolean isSendingSMS = bundle.getBoolean("Send_SMS");
                if (isSendingSMS) {
                    Handler handler = new Handler();
                    // Posted with a short delay so the router runs after onActivityResult returns,
                    // which happens before the activity is resumed.
                    handler.postDelayed(() -> Router.Companion.getInstance().openSMSHistory(), 50);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Passing null instead of savedInstanceState makes the superclass skip restoring saved
        // fragment and view state, so the screen is always rebuilt from scratch and the router
        // decides what is shown.
        super.onCreate(null);
        Log.d(TAG, "onCreate");
        setContentView(R.layout.main);
        registerReceivers();
        setupUI();
        MightyCallHttpApiV2.getInstance().setBaseUrl();
        final Toolbar toolbar = findViewById(R.id.mc_toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }

        View v = findViewById(R.id.container);
        // The router must be set up before the branches below, because the tour, logout, dialpad
        // and tel-link calls all go through it.
        Router.Companion.getInstance().setupRouter(this, v, this);
        User user = MightyCallApplication.getInstance().getUser();
        boolean isAppReady = MightyCallApplication.getInstance().isReady();
        /*
         * it can be either app first launch or a forced logout.
         */
        if (!isAppReady || user == null) {
            if (!MightyCallApplication.getInstance().isTourPassed()) {
                Router.Companion.getInstance().openTourActivity();
            } else {
                Router.Companion.getInstance().logout();
            }
        } else {
            /*
             * App is ready and a user is available: set up notifications, SIP and the push endpoint.
             */
            notificationManager = new MightyCallNotificationManager(this);
            // Handles the notification action carried by the launching intent; actions that arrive
            // while the activity is running come through onNewIntent instead.
            notificationManager.processNotificationAction(getIntent(), this);
            if (MightyCallUtils.getNetworkStatus(this)) {
                notificationManager.registerForRemoteNotifications();
            }
            Handler handler = new Handler();
            // SIP registration runs 400 ms after creation, not inline; the dialpad opens only if a
            // call session is already active.
            handler.postDelayed(() -> {
                MightyCallApplication.getInstance().registerSIP(MainActivity.this);
                if (MightyCallApplication.getInstance().getSIPManager().isActiveSession()) {
                    Router.Companion.getInstance().openDialpad();
                }
                ProfileManager.Companion.updateUser(MainActivity.this);
            }, 400);

            handler = new Handler();
            // Runs 6 s after creation, well after the SIP registration above. The notification
            // manager is recreated here only if it is null when reconnectUser reports true.
            handler.postDelayed(() -> {
                if (ProfileManager.Companion.reconnectUser(false)) {
                    if (notificationManager == null) {
                        notificationManager = new MightyCallNotificationManager(MainActivity.this);
                    }
                    notificationManager.reCreateEndpoint();
                }
                notificationManager.registerForRemoteNotifications();
                MightyCallApplication.getInstance().setAWSEndpoint(MightyCallApplication.getInstance().getAWSEndpoint());
            }, 6000);
        }
        //Handling a tel: link call passed in the launching intent
        String receiver = getIntent().getStringExtra("TEL_LINK_CALL");
        // The launching intent carries the same "TEL_LINK_CALL" extra that mTelLinkCallReceiver
        // handles when the activity is already running.
        if (receiver != null) {
            Router.Companion.getInstance().openDialpad();
            Router.Companion.getInstance().makeCall(receiver);
        }

        MightyCallUtils.notifyAboutUpdate(this);
        setBottomMenuVisible(true);
    }

    private void registerReceivers() {
        registerAppReceiver(mLoggedOutReceiver, new IntentFilter("com.almenix.mightycall.intent.action.LOGGED_OUT"));
        registerAppReceiver(mUserUpdatedReceiver, new IntentFilter("com.almenix.mightycall.intent.action.USER_UPDATED"));
        registerAppReceiver(callAcceptBroadcastReceiver, new IntentFilter("com.almenix.mightycall.intent.action.CALL_ACCEPT"));
        registerAppReceiver(callCancelBroadcastReceiver, new IntentFilter("com.almenix.mightycall.intent.action.CALL_CANCELED"));
        registerAppReceiver(ringToneUpdated, new IntentFilter("com.almenix.mightycall.intent.action.RINGTONE_UPDATED"));
        registerAppReceiver(mActivityUpdatedReceiver, new IntentFilter("com.almenix.mightycall.intent.action.ACTIVITY_UPDATED"));
        registerAppReceiver(mContactsUpdatedReceiver, new IntentFilter("com.almenix.mightycall.intent.action.CONTACTS_UPDATED"));
        registerAppReceiver(mCallHistoryUpdatedReceiver, new IntentFilter("com.almenix.mightycall.intent.action.HISTORY_ITEM_REMOVED"));
        registerAppReceiver(mBTStatusReceiver, new IntentFilter("com.almenix.mightycall.intent.action.BT_CONNECTED"));
        // The same receiver object is registered a second time with another filter; it tells the
        // two actions apart by checking intent.getAction().
        registerAppReceiver(mBTStatusReceiver, new IntentFilter("com.almenix.mightycall.intent.action.BT_DISCONNECTED"));
        registerAppReceiver(callEndViaBTBroadcastReceiver, new IntentFilter("com.almenix.mightycall.intent.action.INTENT_ACTION_CALL_END_BT"));
        registerAppReceiver(incomingCallReceived, new IntentFilter("com.almenix.mightycall.intent.action.SIM_INCOMING_CALL_RINGING"));
        registerAppReceiver(mTelLinkCallReceiver, new IntentFilter("TEL_LINK_CALL"));
        registerAppReceiver(mTelLinkSendTextReceiver, new IntentFilter("TEL_LINK_SEND_TEXT"));
        registerAppReceiver(mSmsSendReceiver, new IntentFilter("SMSComposerActivity.SEND_SMS"));
    }

    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // RECEIVER_NOT_EXPORTED limits every receiver here to broadcasts sent from inside this
        // app. Every receiver registered here must also be unregistered in onDestroy.
        ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }


    private void setupUI() {
        keyPadFloatingButton = findViewById(R.id.fab_keypad);
        keyPadFloatingButton.setImageResource(R.drawable.float_but_56dp_green);
        keyPadFloatingButton.setOnClickListener(view -> {
            if (getSupportActionBar() != null) {
                String actionBarTitle = getSupportActionBar().getTitle() != null ? String.valueOf(getSupportActionBar().getTitle()) : "";
                // The check goes by the action bar's literal title; the cast to ActivitiesFragment
                // relies on that title meaning the Activities fragment is shown. A null tab is
                // recorded as "All".
                if ("Activities".equals(actionBarTitle)) {
                    String currentTab = ((ActivitiesFragment) Router.Companion.getInstance().getFragment(MCFragments.ACTIVITIES)).getCurrentTab();
                    if (currentTab == null) {
                        currentTab = "All";
                    }
                    MixpanelManager.getInstance().record("Floating_Phone", "UI", actionBarTitle, "Current_Tab", currentTab);
                } else {
                    MixpanelManager.getInstance().record("Floating_Phone", "UI", actionBarTitle);
                }
            }
            Router.Companion.getInstance().openDialpad();
            // Hidden right away; onRouterFragmentChanged also hides it once the dialpad is
            // selected.
            keyPadFloatingButton.setVisibility(View.GONE);
        });
        bottomMenuComp = findViewById(R.id.bottom_menu);
        bottomMenuComp.setOnBottomMenuListener(this);

        bottomSheetComp = findViewById(R.id.menu);
        bottomSheetComp.setOnBottomSheetListener(this);

        updateMenuData();
    }

    @Override
    public void onDestroy() {
        // Each receiver from registerReceivers is unregistered once. A single call removes
        // mBTStatusReceiver for both of its filters.
        unregisterReceiver(mLoggedOutReceiver);
        unregisterReceiver(mUserUpdatedReceiver);
        unregisterReceiver(callCancelBroadcastReceiver);
        unregisterReceiver(ringToneUpdated);
        unregisterReceiver(mActivityUpdatedReceiver);
        unregisterReceiver(mContactsUpdatedReceiver);
        unregisterReceiver(mCallHistoryUpdatedReceiver);
        unregisterReceiver(mBTStatusReceiver);
        unregisterReceiver(callEndViaBTBroadcastReceiver);
        unregisterReceiver(incomingCallReceived);
        unregisterReceiver(callAcceptBroadcastReceiver);
        unregisterReceiver(mTelLinkCallReceiver);
        unregisterReceiver(mTelLinkSendTextReceiver);
        unregisterReceiver(mSmsSendReceiver);
        // Destroying this activity hangs up any call in progress and flushes pending analytics
        // before the status client is torn down.
        MightyCallApplication.getInstance().hangUp();
        MixpanelManager.getInstance().sendAllAnalytics();
        MightyCallApplication.getInstance().statusManager.destroyAblyClient();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause()");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume()");
        MightyCallUtils.hideKeyboard(this);

        // Lets the window accept touches again if FLAG_NOT_TOUCHABLE was set while the activity
        // was away.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        MightyCallApplication.getInstance().clearIncomingActivityNotification();

        Handler handler = new Handler();
        // Checked 3 s after resume so the network has time to come up before the no-connection
        // crouton appears.
        handler.postDelayed(() -> {
            if (!MightyCallUtils.getNetworkStatus(MainActivity.this)) {
                MightyCallUtils.showCrouton(this, getString(R.string.no_internet_connection_message));
            }
        }, 3000);

        handler = new Handler();
        handler.postDelayed(() -> {
            KeyguardManager myKM = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            PowerManager myPM = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // The phone counts as locked when keyguard input is restricted or the screen is not
            // interactive. For example, a screen that is off gives isInteractive() false, so
            // isPhoneLocked is true and no SIP login is requested.
            boolean isPhoneLocked = !(!myKM.inKeyguardRestrictedInputMode() && myPM.isInteractive());

            if (MightyCallApplication.getInstance().getSIPManager() != null && !isPhoneLocked) {
                MightyCallApplication.getInstance().getSIPManager().requestLogin();
            }
        }, 100);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
        Preferences.getPopup(preferences);
        boolean shouldShowTour = Preferences.getNeedToShowCallReceivingTour(preferences);
        MightyCallApplication.getInstance().getSIPManager();

        // At most one of these three runs per resume. The permission request happens only once per
        // activity instance, because didRequestPermissions is never reset. The dial pad hint also
        // needs permissionsGranted, which is set after any permission result arrives, whatever its
        // outcome.
        if (shouldShowTour) {
            SharedPreferences.Editor editor = preferences.edit();
            Preferences.setPopup(editor, PopupActivity.CURRENT_POPUP);
            Intent intent = new Intent(this, ContactActivationTourActivity.class);
            startActivity(intent);
        } else if (!didRequestPermissions && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            didRequestPermissions = true;
            if (!PermissionsManager.Companion.getPermissionStatus(this, PermissionsManager.Permissions.ALL)) {
                PermissionsManager.Companion.requestPermission(MainActivity.this, PermissionsManager.Permissions.ALL, PermissionsManager.Request.START_REQUEST);
            }
        } else if (MightyCallApplication.getInstance().shallShowDialPadHint() && permissionsGranted) {
            Router.Companion.getInstance().openHintActivity(MCFragments.DIALPAD);
        }

        if (MightyCallApplication.getInstance().syncManager != null) {
            MightyCallApplication.getInstance().syncManager.verifyAccountStatus();
        }
        if (PermissionsManager.Companion.getPermissionStatus(this, PermissionsManager.Permissions.CONTACTS)) {
            MightyCallApplication.getInstance().contactContentObserverSubscribe();
        }
        if (MightyCallApplication.getInstance().syncManager != null) {
            if (MightyCallApplication.getInstance().syncManager.isAccountAvailable()) {
                if (PermissionsManager.Companion.getPermissionStatus(this, PermissionsManager.Permissions.CONTACTS)) {
                    MixpanelManager.getInstance().setUserProfile("Sync_Status", "On");
                } else {
                    MixpanelManager.getInstance().setUserProfile("Sync_Status", "Off");
                }
            } else {
                MixpanelManager.getInstance().setUserProfile("Sync_Status", "Off");
            }
        }
        SharedPreferences syncPreferences = getSharedPreferences("ContactsSyncManager.SyncManagerPreference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = syncPreferences.edit();
        // The flag is cleared only when the user taps OK, so this dialog comes back on every
        // resume until it is confirmed.
        if (syncPreferences.getBoolean("ContactsSyncManager.ContactsLimits", false) && !MightyCallApplication.getInstance().contactsManager.isLimitExceeded()) {
            MightyCallUtils.showDialog(this, null, getString(R.string.contacts_exceeding_limit_dialogue_text),
                    getString(R.string.contacts_exceeding_limit_dialogue_positive_button), null, (dialog, which) -> {
                        editor.putBoolean("ContactsSyncManager.ContactsLimits", false);
                        editor.apply();
                        MixpanelManager.getInstance().record("Sync_Contacts_Reach_Limit_Popup_OK", "UI", "Limit Dialog");
                        dialog.dismiss();
                    }, false);
            MixpanelManager.getInstance().record("Sync_Contacts_Reach_Limit_Popup", "UI", "Limit Dialog");
        }

        SharedPreferences incorrectFormatPopup = PreferenceManager.getDefaultSharedPreferences(this);
        // The flag is cleared before the dialog is shown, so this popup appears at most once per
        // time the flag is set, even if it is dismissed some other way.
        if (Preferences.getDidShowIncorrectFormatPopup(incorrectFormatPopup)) {
            Preferences.setDidShowIncorrectFormatPopup(incorrectFormatPopup.edit(), false);

            Map<String, String> eventProperties = new HashMap<>();
            eventProperties.put("Category", "UI");

            MightyCallUtils.showDialog(this, null, getString(R.string.incorrect_format_text), getString(R.string.incorrect_format_pos_button), null, (dialog, which) -> {
                MixpanelManager.getInstance().record("Incorrect_Field_Format_Popup_OK", eventProperties);
                dialog.dismiss();
            }, false);
            MixpanelManager.getInstance().record("Incorrect_Field_Format_Popup", eventProperties);
        }
        // previousTab feeds the "Previous_Tab" analytics property. It defaults to "Phone";
        // otherwise the enum name is capitalized, e.g. HISTORY becomes "History".
        if (Router.Companion.getInstance().getLastSelectedFragment() == null) {
            previousTab = "Phone";
        } else {
            previousTab = StringUtils.capitalize(Router.Companion.getInstance().getLastSelectedFragment().name().toLowerCase());
        }
        Log.d(TAG, "onResume() end");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        RingManager ringManager = RingManager.getInstance(this);

        // While ringing, any key press silences the ringer and is consumed, including keys other
        // than volume.
        if (ringManager.isRinging()) {
            ringManager.silent();

            return true;
        }

        // During an active SIP session, volume keys adjust the voice-call stream instead of the
        // ringer or media stream. Every other key is also consumed here and never reaches super.
        if (MightyCallApplication.getInstance().getSIPManager().isActiveSession()) {
            AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                am.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                am.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
            }

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private BroadcastReceiver mLoggedOutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive: " + intent);
            finish();
        }
    };

    private BroadcastReceiver callAcceptBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive:" + intent);
            int state = MightyCallApplication.getInstance().getSIPManager().getSipClientState();
            if (state == 2) {
                Log.d(TAG, "accepted call");
                Router.Companion.getInstance().sendCallAction(true);
            }
        }
    };

    private BroadcastReceiver callCancelBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive: " + intent);
            Router.Companion.getInstance().sendCallAction(false);
        }
    };

    private void updateMenuData() {
        User user = ProfileManager.Companion.getCurrentUser();
        if (user != null) {
            bottomSheetComp.setTitle(user.getFullName());
            bottomSheetComp.setPresenceStatus(ProfileManager.Companion.getPresence());
            bottomMenuComp.setStatus(ProfileManager.Companion.getPresence());

            String avatarUrl = ProfileManager.Companion.getAvatarUrl();
            if (avatarUrl != null) {
                bottomSheetComp.setAvatar(avatarUrl);
            }
        }
    }

    private BroadcastReceiver ringToneUpdated = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive: " + intent);
            Router.Companion.getInstance().updateFragmentData(MCFragments.SETTINGS);
        }
    };

    private BroadcastReceiver incomingCallReceived = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            MightyCallApplication.getInstance().getSIPManager().hold();
        }
    };

    private BroadcastReceiver mUserUpdatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive: " + intent);
            Router.Companion.getInstance().userUpdated();
            updateMenuData();
        }
    };

    private BroadcastReceiver mActivityUpdatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive: " + intent);
            Router.Companion.getInstance().updateFragmentData(MCFragments.ACTIVITIES);
        }
    };

    private BroadcastReceiver mContactsUpdatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive: " + intent);
            Router.Companion.getInstance().updateFragmentData(MCFragments.HISTORY);
            Router.Companion.getInstance().updateFragmentData(MCFragments.ACTIVITIES);
        }
    };

    private BroadcastReceiver callEndViaBTBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "end Call via BT");
            Router.Companion.getInstance().setBTStatus(false);
        }
    };

    private BroadcastReceiver mBTStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive: action=" + intent.getAction());
            if (intent.getAction().equalsIgnoreCase("com.almenix.mightycall.intent.action.BT_CONNECTED")) {
                Router.Companion.getInstance().setBTStatus(true);
            } else if (intent.getAction().equalsIgnoreCase("com.almenix.mightycall.intent.action.BT_DISCONNECTED")) {
                Router.Companion.getInstance().setBTStatus(false);
            }
        }
    };

    private BroadcastReceiver mCallHistoryUpdatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive: " + intent);
            Router.Companion.getInstance().updateFragmentData(MCFragments.HISTORY);
        }
    };

    private BroadcastReceiver mTelLinkCallReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String callTo = intent.getStringExtra("TEL_LINK_CALL");
            if (callTo != null) {
                Router.Companion.getInstance().openDialpad();
                Router.Companion.getInstance().makeCall(callTo);
            }
        }
    };

    private BroadcastReceiver mTelLinkSendTextReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String sendTextTo = intent.getStringExtra("TEL_LINK_SEND_TEXT");
            // False when the user's SMS number list is null or empty.
            boolean isHaveNumber = MightyCallApplication.getInstance().getUser().getSmsNumbers() != null
                    && MightyCallApplication.getInstance().getUser().getSmsNumbers().size() > 0;
            if (sendTextTo != null) {
                Router.Companion.getInstance().createSMS(sendTextTo, null, isHaveNumber);
            }
        }
    };

    private BroadcastReceiver mSmsSendReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getBooleanExtra("Send_SMS", false)) {
                Router.Companion.getInstance().showBottomSheetDialog("Text", MainActivity.this);
            }
        }
    };

    public void setBottomMenuVisible(boolean isVisible) {
        // INVISIBLE rather than GONE keeps the menu's layout space, so the content above does not
        // shift when it is hidden.
        bottomMenuComp.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, int[] grantResults) {
        if (requestCode == PermissionsManager.Request.CONTACTS_REQUEST.getCode()) {
            final boolean verified = PermissionsManager.Companion.verifyPermissionsResult(grantResults);
            if (verified) {
                // Once the account is created, one of three outcomes follows. Unlimited contacts
                // or a limit of 0 gives a toast. An exceeded limit gives the downshift dialog. Any
                // other limit gives the limit dialog. Each outcome calls onResume() again by hand
                // to refresh the sync state and analytics.
                if (MightyCallApplication.getInstance().syncManager.createAccount()) {
                    if (MightyCallApplication.getInstance().contactsManager.isUnlimited() || MightyCallApplication.getInstance().contactsManager.getLimit() == 0) {
                        Toast.makeText(MainActivity.this, getString(R.string.account_created_message), Toast.LENGTH_SHORT).show();
                        onResume();
                    } else if (MightyCallApplication.getInstance().contactsManager.isLimitExceeded()) {
                        MightyCallUtils.showDialog(MainActivity.this, getString(R.string.contacts_limit_downshift_dialogue_title),
                                getString(R.string.contacts_limit_downshift_dialogue_message), getString(R.string.contacts_limit_downshift_dialogue_positive_button),
                                null, (dialog, which) -> {
                                    MixpanelManager.getInstance().record("Set_Up_Sync_Contacts_Excess_Limit_Popup_OK", "UI", "Limit Dialog");
                                    dialog.dismiss();
                                    onResume();
                                }, false);
                        MixpanelManager.getInstance().record("Set_Up_Sync_Contacts_Excess_Limit_Popup", "UI", "Limit Dialog");
                    } else {
                        MightyCallUtils.showDialog(MainActivity.this, getString(R.string.contacts_limit_dialogue_title),
                                getString(R.string.contacts_limit_dialogue_message), getString(R.string.contacts_limit_dialogue_positive_button),
                                null, (dialog, which) -> {
                                    MixpanelManager.getInstance().record("Set_Up_Sync_Contacts_Limit_Popup_OK", "UI", "Limit Dialog");
                                    dialog.dismiss();
                                    onResume();
                                }, false);
                        MixpanelManager.getInstance().record("Set_Up_Sync_Contacts_Limit_Popup", "UI", "Limit Dialog");
                    }
                }
            }
        }
        // Set for every request code and every result, including denials.
        permissionsGranted = true;
    }

    @Override
    public void onBottomMenuItemClicked(MCFragments fragment) {
        Router.Companion.getInstance().setFragment(fragment, true);

        // For example, MCFragments.CONTACTS is recorded as "Contacts". previousTab is updated only
        // after recording, so the next event reports this tab as the previous one.
        String currentFragment = StringUtils.capitalize(fragment.name().toLowerCase());
        MixpanelManager.getInstance().record(MENU_SCREEN, CATEGORY, "Menu", "Current_Tab", currentFragment, "Previous_Tab", previousTab);
        previousTab = currentFragment;
    }

    @Override
    public void onBottomMenuItemClicked(boolean shouldOpenMenu) {
        if (shouldOpenMenu) {
            bottomSheetComp.show();
        }
    }

    @Override
    public void onBottomSheetClicked(BottomSheetComp.BottomSheetButtons button) {
        switch (button) {
            case LOGOUT:
                Router.Companion.getInstance().logout(notificationManager);
                MixpanelManager.getInstance().record("Logout", CATEGORY, "Menu");
                break;
            case PROFILE:
                startActivity(new Intent(this, ProfileActivity.class));
                MixpanelManager.getInstance().record("Profile", CATEGORY, "Menu");
                break;
            case FEEDBACK:
                startActivity(new Intent(this, FeedbackActivity.class));
                MixpanelManager.getInstance().record("Feedback", CATEGORY, "Menu");
                break;
        }
    }

    @Override
    public void onBottomSheetStateChanged(int newState) { }

    @Override
    public void onBottomSheetMenuClicked(MCFragments fragment) {
        Router.Companion.getInstance().setFragment(fragment, true);

        String currentFragment = StringUtils.capitalize(fragment.name().toLowerCase());
        MixpanelManager.getInstance().record(MENU_SCREEN, CATEGORY, "Menu", "Current_Tab", currentFragment, "Previous_Tab", previousTab);
        previousTab = currentFragment;
    }

    @Override
    public void onBottomSheetStatusChanged(boolean status) {
        if (status) {
            ProfileManager.Companion.setPresence(this, true);
            MixpanelManager.getInstance().record("Available", CATEGORY, "Menu", "Current_State", "Yes");
        } else {
            ProfileManager.Companion.setPresence(this, false);
            MixpanelManager.getInstance().record("Available", CATEGORY, "Menu", "Current_State", "No");
        }
    }

    @Override
    public void onRouterFragmentChanged(MCFragments fragment) {
        if (bottomMenuComp != null) {
            bottomMenuComp.setSelectedFragment(fragment);
        }

        // The default label sits between cases but still catches only fragments not listed. Only
        // DIALPAD and SETTINGS hide the keypad button.
        switch (fragment) {
            case CONTACTS:
                Router.Companion.getInstance().updateFragmentData(fragment);
                // falls through: the keypad button stays visible on contacts
            default:
                keyPadFloatingButton.setVisibility(View.VISIBLE);
                break;
            case DIALPAD:
            case SETTINGS:
                keyPadFloatingButton.setVisibility(View.GONE);
                break;
        }
        bottomSheetComp.selectMenuItem(fragment);
    }

    @Override
    public void setBottomMenuVisibility(boolean visible) {
        if (visible) {
            bottomMenuComp.setVisibility(View.VISIBLE);
        } else {
            bottomMenuComp.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void setFabVisibility(boolean visible) {
        if (visible) {
            keyPadFloatingButton.setVisibility(View.VISIBLE);
        } else {
            keyPadFloatingButton.setVisibility(View.GONE);
        }
    }
}
