/*
 * Hosts the main screen after sign-in. It inflates the binding, creates the view models, registers
 * in-app broadcast receivers and hands fragment navigation to the Router singleton, which calls
 * back through OnRouterListener to toggle the bottom menu and the floating buttons. In onCreate,
 * with no stored credentials or no user, it leaves for the tour or for logout. Otherwise it starts
 * push registration, a delayed SIP registration, a later endpoint refresh and the intro steps
 * queued in MainViewModel; each step ends by asking the view model for the next. Receivers
 * registered in onCreate are released in onDestroy, which also hangs up and flushes analytics.
 */
package com.almenix.mightycall.ui;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.FlowLiveDataConversions;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;

import com.almenix.mightycall.MightyCallApplication;
import com.almenix.mightycall.R;
import com.almenix.mightycall.StopAppService;
import com.almenix.mightycall.constants.IntentConstants;
import com.almenix.mightycall.databinding.MainBinding;
import com.almenix.mightycall.managers.AnalyticsManager;
import com.almenix.mightycall.managers.PermissionsManager;
import com.almenix.mightycall.managers.ProfileManager;
import com.almenix.mightycall.managers.RingManager;
import com.almenix.mightycall.managers.push.PushNotificationsController;
import com.almenix.mightycall.managers.push.PushNotificationsInterface;
import com.almenix.mightycall.managers.push.aws.AWSManager;
import com.almenix.mightycall.managers.state.CallStateManager;
import com.almenix.mightycall.models.models.CallRecordingPlayerSetting;
import com.almenix.mightycall.models.types.User;
import com.almenix.mightycall.network.AuthProvider;
import com.almenix.mightycall.network.repositories.LastPaymentDetailsRepository;
import com.almenix.mightycall.notifications.NotificationInternalHelper;
import com.almenix.mightycall.preferences.Preferences;
import com.almenix.mightycall.routing.OnRouterListener;
import com.almenix.mightycall.routing.Router;
import com.almenix.mightycall.routing.Router.MCFragments;
import com.almenix.mightycall.ui.account.AccountState;
import com.almenix.mightycall.ui.components.BottomSheetComp;
import com.almenix.mightycall.ui.components.OnBottomSheetListener;
import com.almenix.mightycall.ui.components.PermissionsComp;
import com.almenix.mightycall.ui.components.player.CallRecordingPlayerComp;
import com.almenix.mightycall.ui.components.incomingcall.IncomingCallComp;
import com.almenix.mightycall.ui.dialogues.DialogHelper;
import com.almenix.mightycall.ui.dialpad.DialpadViewModel;
import com.almenix.mightycall.ui.permissions.PermissionViewModel;
import com.almenix.mightycall.ui.settings.ProfileActivity;
import com.almenix.mightycall.ui.settings.SettingsActivity;
import com.almenix.mightycall.ui.tours.ContactActivationTourActivity;
import com.almenix.mightycall.util.HelpScoutHelper;
import com.almenix.mightycall.util.UIHelper;
import com.almenix.mightycall.util.ext.ContextExtKt;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.HashMap;
import java.util.Map;

import dagger.hilt.android.AndroidEntryPoint;
import kotlin.Unit;

import org.apache.commons.lang3.StringUtils;

/**
 * Main user interface of MightyCall, where most application features are available.<br>
 * This activity includes a bottom menu to switch to the available sections.<br>
 *
 * @see com.almenix.mightycall.ui.dialpad.DialpadFragment
 */
@AndroidEntryPoint(AppCompatActivity.class)
public class MainActivity extends Hilt_MainActivity implements OnBottomSheetListener, OnRouterListener {
    /** Extra for intents sent to this activity when the session has just been initiated */
    public static final String FROM_LOGIN = "MainActivity.FROM_LOGIN";
    /**
     * Push endpoint handler. It is created in onCreate only on the signed-in path, so after the
     * tour or logout branch it stays null. The bottom sheet's logout button passes it to
     * Router.logout.
     */
    public PushNotificationsInterface notificationManager;
    /**
     * View binding inflated in onCreate. Every view access in this class goes through it, so
     * nothing may touch the views before onCreate has run.
     */
    public MainBinding bind;
    /**
     * Holds the intro-step queue, the presence flag, the selected fragment and the payment and
     * permission-dialog values observed in setupUI.
     */
    public MainViewModel viewModel;
    private PermissionViewModel permissionModel;
    /**
     * Dialpad state: number, business number and the call-wave flow shown in setupUI.
     */
    private DialpadViewModel dialpadModel;

    /** Links of the text registration sheet; it shows only while its dates are open. */
    public String tcrUrlLocal = "";
    public String tcrUrlTollFree = "";
    public String tcrUrlLearnMore = "";

    protected final String TAG = "MainActivity";
    /**
     * Analytics category sent with the menu, keypad and presence events recorded here.
     */
    private final String CATEGORY = "UI";
    private final String MENU_SCREEN = "Menu";

    /** Set when the contact activation tour was opened during this run of the app. */
    private static boolean tourShown = false;
    /**
     * Tab name reported as the previous tab by the keypad button's event. onResume and
     * menuAnalytics both overwrite it.
     */
    private String previousTab = "";

    /**
     * Set to true after any permission result arrives, whether or not the permission was granted.
     */
    public boolean permissionsGranted = false;

    /**
     * These four receivers are created with each activity instance, registered in
     * registerReceivers and unregistered in onDestroy.
     */
    private final BroadcastReceiver mTelLinkCallReceiver = new TelLinkCallReceiver();
    private final BroadcastReceiver mTelLinkSendTextReceiver = new TelLinkSendTextReceiver();
    private final BroadcastReceiver mReadStatusReceiver = new CallOrVoicemailReadStatusChangedReceiver();
    private final BroadcastReceiver mPlayStatusReceiver = new PlayStatusChangedReceiver();

    static {
        // Lets AppCompat load vector drawables from resources on older platform versions. It runs
        // once, when the class is loaded.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * The flag is static, so it survives activity recreation but resets when the process ends.
     */
    public static boolean wasTourShown() {
        return tourShown;
    }

    /////////////////////////////// Present Activity Events //////////////////////////////////

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // System.gc is only a request to the JVM and may do nothing.
        System.gc();
    }

    @Override
    public void onBackPressed() {
        // Router handles back first. The default back behavior, which can finish the activity,
        // runs only when Router has no fragment to pop.
        if (!Router.INSTANCE.popFragment())
            super.onBackPressed();
    }

    /**
     * Passes a newly delivered intent to the notification actions.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(TAG, "onNewIntent()");
        // Lets a notification tap that reaches an already running activity trigger its action, as
        // onCreate does for the launching intent.
        PushNotificationsController.INSTANCE.processNotificationAction(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result whose extras carry Send_SMS=true opens the journal. A missing intent,
        // missing extras or the flag defaulting to false do nothing.
        if (resultCode == Activity.RESULT_OK && data != null) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                boolean isSendingSMS = bundle.getBoolean("Send_SMS");
                if (isSendingSMS) {
                    Handler handler = new Handler();
                    // The journal switch is posted 50 ms later on the main looper instead of
                    // running inside the result callback.
                    handler.postDelayed(() -> Router.INSTANCE.openJournal(), 50);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Because null is passed instead of savedInstanceState, no saved fragment or view state is
        // restored, and the screen is built fresh on each creation.
        super.onCreate(null);
        Log.d(TAG, "onCreate");
        bind = MainBinding.inflate(getLayoutInflater());
        setContentView(bind.getRoot());
        // All three view models come from one provider scoped to this activity, so they live as
        // long as the activity's ViewModelStore does.
        ViewModelProvider provider = new ViewModelProvider(this);
        viewModel = provider.get(MainViewModel.class);
        permissionModel = provider.get(PermissionViewModel.class);
        dialpadModel = provider.get(DialpadViewModel.class);
        // Receivers and UI are set up before the early return below. That way onDestroy can
        // unregister the receivers on every path, including the tour and logout paths.
        registerReceivers();
        setupUI();

        // Router needs the activity, the fragment container and this listener before any of the
        // navigation calls that follow.
        Router.INSTANCE.setupRouter(this, bind.container, this);
        User user = MightyCallApplication.getInstance().getUser();
        // Both stored credentials and an application-level user are required. Missing either one
        // takes the not-signed-in branch.
        boolean isAppReady = AuthProvider.INSTANCE.isUserCredentialsExist(this);
        /*
         * it can be either app first launch or a forced logout.
         */
        if (!isAppReady || user == null) {
            // If the tour has not been passed, the tour opens. Otherwise the user is logged out,
            // with null because no push manager exists yet on this path.
            if (!MightyCallApplication.getInstance().isTourPassed()) {
                Router.INSTANCE.openTourActivity();
            } else {
                Router.INSTANCE.logout(null);
            }
            // Returning here skips push, SIP, the intro steps and the tel: and shortcut extras.
            return;
        } else {
            /*
             * App is ready and a user is available: set up notifications, SIP and the push endpoint.
             */
            notificationManager = new AWSManager();
            // Running, it hears the task removed and clears the call notifications.
            startService(new Intent(this, StopAppService.class));
            // Handles any notification action carried by the launching intent.
            PushNotificationsController.INSTANCE.processNotificationAction(getIntent());
            // Registers the push endpoint immediately only when online. The 6-second task below
            // registers again whether or not the network was available.
            if (ContextExtKt.isNetworkAvailable(this)) {
                notificationManager.register();
            }
            Handler handler = new Handler();
            // After 400 ms it registers SIP with the application. It jumps to the dialpad when a
            // call session is already active, then refreshes the user profile.
            handler.postDelayed(() -> {
                MightyCallApplication.getInstance().registerSIP(MainActivity.this);
                if (MightyCallApplication.getInstance().getSIPManager().isActiveSession()) {
                    Router.INSTANCE.openDialpad();
                }
                ProfileManager.INSTANCE.updateUser(MainActivity.this);
            }, 400);

            handler = new Handler();
            // After 6 seconds: if reconnectUser(false) returns true, the push endpoint is
            // recreated before registering again. The application's AWS endpoint setter is then
            // called with the value its own getter returns.
            handler.postDelayed(() -> {
                if (ProfileManager.INSTANCE.reconnectUser(false)) {
                    if (notificationManager == null) {
                        notificationManager = new AWSManager();
                    }
                    notificationManager.recreateEndpoint();
                }
                notificationManager.register();
                MightyCallApplication.getInstance().setAWSEndpoint(MightyCallApplication.getInstance().getAWSEndpoint());
            }, 6000);

            // The intro steps run one after another; showUI follows the last.
            viewModel.addInitStep(InitStep.PERMISSIONS);
            viewModel.addInitStep(InitStep.PAYMENT_CHECK);
            // Passes a listener built around this activity to the view model, which starts the
            // queued steps with PERMISSIONS.
            viewModel.processInitStep(new ContinueInitIntroStepsListener(this));
        }
        //Handling a tel: link call passed in the launching intent
        String receiver = getIntent().getStringExtra("TEL_LINK_CALL");
        // A tel: link in the launching intent opens the dialpad and then places a call to the
        // number in the extra.
        if (receiver != null) {
            Router.INSTANCE.openDialpad();
            Router.INSTANCE.makeCall(receiver);
        }
        // A pinned contact shortcut opens that contact.
        String contactId = getIntent().getStringExtra("contact_id");
        // Both the shortcut flag and a non-null contact id are needed. Either one alone is
        // ignored.
        if (getIntent().getBooleanExtra("open_contact_from_pinned_shortcut", false) && contactId != null) {
            Router.INSTANCE.openContactFromShortcut(contactId);
        }

        // Makes the menu visible now. showUI sets it visible again once the intro steps finish.
        setBottomMenuVisible(true);
    }

    /**
     * Both Bluetooth actions share mBTStatusReceiver through two filters. A single
     * unregisterReceiver call in onDestroy removes both.
     */
    private void registerReceivers() {
        registerAppReceiver(mLoggedOutReceiver, new IntentFilter(IntentConstants.INTENT_ACTION_LOGGED_OUT));
        registerAppReceiver(mUserUpdatedReceiver, new IntentFilter(IntentConstants.INTENT_ACTION_USER_UPDATED));
        registerAppReceiver(callAcceptBroadcastReceiver, new IntentFilter("com.almenix.mightycall.intent.action.CALL_ACCEPT"));
        registerAppReceiver(mBTStatusReceiver, new IntentFilter("com.almenix.mightycall.intent.action.BT_CONNECTED"));
        registerAppReceiver(mBTStatusReceiver, new IntentFilter("com.almenix.mightycall.intent.action.BT_DISCONNECTED"));
        registerAppReceiver(callEndViaBTBroadcastReceiver, new IntentFilter("com.almenix.mightycall.intent.action.INTENT_ACTION_CALL_END_BT"));
        registerAppReceiver(incomingCallReceived, new IntentFilter(IntentConstants.INTENT_ACTION_SIM_INCOMING_CALL_RINGING));
        registerAppReceiver(mTelLinkCallReceiver, new IntentFilter("TEL_LINK_CALL"));
        registerAppReceiver(mTelLinkSendTextReceiver, new IntentFilter("TEL_LINK_SEND_TEXT"));
        registerAppReceiver(mSmsSendReceiver, new IntentFilter("SMSComposerActivity.SEND_SMS"));
        registerAppReceiver(mReadStatusReceiver, new IntentFilter(IntentConstants.INTENT_ACTION_CALL_OR_VOICEMAIL_READ_STATUS_CHANGED));
        registerAppReceiver(mPlayStatusReceiver, new IntentFilter(IntentConstants.INTENT_ACTION_PLAY_STATUS_CHANGED));
    }

    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // With RECEIVER_NOT_EXPORTED, broadcasts sent by other apps do not reach these receivers.
        ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }


    private void setupUI() {
        // Records the keypad tap with the tab the user came from, opens the dialpad and hides the
        // button, as onRouterFragmentChanged also does for DIALPAD.
        bind.fabKeypad.setOnClickListener(view -> {
            AnalyticsManager.getInstance().record("Floating_Phone", CATEGORY, previousTab);
            Router.INSTANCE.openDialpad();
            bind.fabKeypad.setVisibility(View.GONE);
        });
        // Scrolls the journal requests list back to its top.
        bind.upstairsFab.setOnClickListener(view -> Router.INSTANCE.moveToTopOfJournalRequestsList());
        // Compose content for the bottom menu. The incoming changed flags are ignored and 0 is
        // passed on.
        bind.compMenu.setContent((composer, changed) -> {
            new SetupUiLambda(this).invoke(composer, 0);
            return Unit.INSTANCE;
        });
        // The overlay content gets this activity's lifecycle scope, whose coroutines are cancelled
        // when the activity is destroyed.
        bind.composeRoot.setContent((composer, changed) -> {
            new SetupComposeLambda(this, bind.composeRoot, LifecycleOwnerKt.getLifecycleScope(this)).invoke(composer, 0);
            return Unit.INSTANCE;
        });

        // Bottom sheet clicks, menu picks and presence toggles come back through the onBottomSheet
        // methods below.
        bind.bottomSheetComp.setOnBottomSheetListener(this);

        // A failed last payment shows the payment notice.
        viewModel.getPaymentDetails().observe(this, details -> {
            // Null details, or details that did not fail, leave the account dot and the payment
            // notice unchanged.
            if (details != null && details.isFailed()) {
                AccountState.INSTANCE.setShowAccountIconDot(true);
                NotificationInternalHelper.INSTANCE.showCroutonPayment(this, details.getBeforeSubscriptionCloseDays(), CATEGORY, "Main");
            }
        });
        // Each visibility flag maps true to VISIBLE. False or null hides the view.
        viewModel.getPermissionDialog().observe(this, show ->
                bind.compPermissions.setVisibility(Boolean.TRUE.equals(show) ? View.VISIBLE : View.GONE));
        // The dialpad's call-wave flow is turned into LiveData so this activity's lifecycle bounds
        // its observation.
        FlowLiveDataConversions.asLiveData(dialpadModel.getCallWave()).observe(this, show ->
                bind.callWave.setVisibility(Boolean.TRUE.equals(show) ? View.VISIBLE : View.GONE));
        // The ringing call's card (answer, decline, call waiting) shows while the call offers it.
        bind.compCallWaiting.setVisibility(View.GONE);
        // The card is set up while hidden and stays hidden until the call state's LiveData reports
        // true.
        new IncomingCallComp().setupUI(this, bind.compCallWaiting);
        CallStateManager.INSTANCE.getIncomingCallDialog().observe(this, show ->
                bind.compCallWaiting.setVisibility(Boolean.TRUE.equals(show) ? View.VISIBLE : View.GONE));

        // Fills the bottom sheet with the current user's details, if there is a user.
        updateMenuData();
    }

    /**
     * Runs one intro step; each step asks the view model for the next one when it is done.
     */
    public void processInitStep(InitStep step) {
        switch (step) {
            case PERMISSIONS:
                // checkPermissions runs before the all-granted value is read. A null value counts
                // as not granted.
                permissionModel.checkPermissions();
                if (Boolean.TRUE.equals(permissionModel.getIsAllGranted().getValue())) {
                    viewModel.processInitStep(new ContinueInitIntroStepsListener(this));
                } else {
                    // When something is missing, the permissions card gets a callback that hides
                    // it and continues. The queue waits until that callback runs.
                    new PermissionsComp().setupUI(this, bind.compPermissions, permissionModel, () -> {
                        viewModel.setPermissionDialog(false);
                        viewModel.processInitStep(new ContinueInitIntroStepsListener(this));
                        return Unit.INSTANCE;
                    });
                    // The card is shown only after its callback is in place.
                    viewModel.setPermissionDialog(true);
                }
                break;
            case PAYMENT_CHECK:
                // A payment push has told the user already.
                if (AccountState.INSTANCE.getDisableCheckInMainActivity()) {
                    viewModel.processInitStep(new ContinueInitIntroStepsListener(this));
                } else {
                    // The next step runs from the payment request's completion callback, so the
                    // queue waits for the request to finish.
                    viewModel.requestLastPaymentDetails(new LastPaymentDetailsRepository(),
                            () -> viewModel.processInitStep(new ContinueInitIntroStepsListener(this)));
                }
                break;
        }
    }

    /**
     * Shows the main screen once the intro steps are done.
     */
    public void showUI() {
        setBottomMenuVisibility(true);
        // The keypad button stays hidden only when the dialpad was the last selected screen. A
        // null selection shows it.
        bind.fabKeypad.setVisibility(Router.INSTANCE.getLastSelectedFragment() == MCFragments.DIALPAD ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        // Removes each receiver added in registerReceivers. Then the application hangs up, queued
        // analytics are sent and the status manager disconnects, all before the superclass
        // teardown.
        unregisterReceiver(mLoggedOutReceiver);
        unregisterReceiver(mUserUpdatedReceiver);
        unregisterReceiver(mBTStatusReceiver);
        unregisterReceiver(callEndViaBTBroadcastReceiver);
        unregisterReceiver(incomingCallReceived);
        unregisterReceiver(callAcceptBroadcastReceiver);
        unregisterReceiver(mTelLinkCallReceiver);
        unregisterReceiver(mTelLinkSendTextReceiver);
        unregisterReceiver(mSmsSendReceiver);
        unregisterReceiver(mReadStatusReceiver);
        unregisterReceiver(mPlayStatusReceiver);
        MightyCallApplication.getInstance().hangUp();
        AnalyticsManager.getInstance().sendAllAnalytics();
        MightyCallApplication.getInstance().statusManager.disconnect();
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
        // Hides the soft keyboard each time the screen returns.
        UIHelper.hideKeyboard(this);

        // Clears FLAG_NOT_TOUCHABLE so the window accepts touches again if it was set.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        // Removes the application's incoming-call activity notification.
        MightyCallApplication.getInstance().clearIncomingActivityNotification();

        Handler handler = new Handler();
        // After 3 seconds, shows a failure notice if there is still no network.
        handler.postDelayed(() -> {
            if (!ContextExtKt.isNetworkAvailable(MainActivity.this)) {
                NotificationInternalHelper.INSTANCE.showCroutonFail(this, getString(R.string.no_internet_connection_message), null, null);
            }
        }, 3000);

        handler = new Handler();
        handler.postDelayed(() -> {
            KeyguardManager myKM = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            PowerManager myPM = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // The phone counts as locked when the keyguard restricts input or the screen is not
            // interactive. For example, a dark screen with no keyguard still counts as locked.
            boolean isPhoneLocked = !(!myKM.inKeyguardRestrictedInputMode() && myPM.isInteractive());

            // SIP login is requested 100 ms after resume, and only when a SIP manager exists and
            // the phone is unlocked.
            if (MightyCallApplication.getInstance().getSIPManager() != null && !isPhoneLocked) {
                MightyCallApplication.getInstance().getSIPManager().requestLogin();
            }
        }, 100);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
        Preferences.getPopup(preferences);
        boolean shouldShowTour = Preferences.getNeedToShowCallReceivingTour(preferences);

        // When the call-receiving tour is due, the current popup is saved through the editor, the
        // static tourShown flag is set and the tour activity starts.
        if (shouldShowTour) {
            SharedPreferences.Editor editor = preferences.edit();
            Preferences.setPopup(editor, PopupActivity.CURRENT_POPUP);
            tourShown = true;
            Intent intent = new Intent(this, ContactActivationTourActivity.class);
            startActivity(intent);
        }

        // Each resume re-verifies the sync account when a sync manager exists.
        if (MightyCallApplication.getInstance().syncManager != null) {
            MightyCallApplication.getInstance().syncManager.verifyAccountStatus();
        }
        // Contact changes are observed only while the contacts permission is granted.
        if (PermissionsManager.Companion.getPermissionStatus(this, PermissionsManager.Permissions.CONTACTS)) {
            MightyCallApplication.getInstance().contactContentObserverSubscribe();
        }
        // Sync_Status is On only when a sync account exists and the contacts permission is
        // granted. Without a syncManager the property is not set at all.
        if (MightyCallApplication.getInstance().syncManager != null) {
            if (MightyCallApplication.getInstance().syncManager.isAccountAvailable()) {
                if (PermissionsManager.Companion.getPermissionStatus(this, PermissionsManager.Permissions.CONTACTS)) {
                    AnalyticsManager.getInstance().setUserProfile("Sync_Status", "On");
                } else {
                    AnalyticsManager.getInstance().setUserProfile("Sync_Status", "Off");
                }
            } else {
                AnalyticsManager.getInstance().setUserProfile("Sync_Status", "Off");
            }
        }
        SharedPreferences syncPreferences = getSharedPreferences("ContactsSyncManager.SyncManagerPreference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = syncPreferences.edit();
        // The limit dialog shows while the stored ContactsLimits flag is true and the limit is not
        // exceeded. Only tapping OK clears the flag, so the dialog returns on every resume until
        // then.
        if (syncPreferences.getBoolean("ContactsSyncManager.ContactsLimits", false) && !MightyCallApplication.getInstance().contactsManager.isLimitExceeded()) {
            DialogHelper.INSTANCE.showDialog(this, null, getString(R.string.contacts_exceeding_limit_dialogue_text),
                    getString(R.string.contacts_exceeding_limit_dialogue_positive_button), false, null, (dialog, which) -> {
                        editor.putBoolean("ContactsSyncManager.ContactsLimits", false);
                        editor.apply();
                        AnalyticsManager.getInstance().record("Sync_Contacts_Reach_Limit_Popup_OK", "UI", "Limit Dialog");
                        dialog.dismiss();
                    });
            AnalyticsManager.getInstance().record("Sync_Contacts_Reach_Limit_Popup", "UI", "Limit Dialog");
        }

        SharedPreferences incorrectFormatPopup = PreferenceManager.getDefaultSharedPreferences(this);
        // The flag is cleared before the dialog shows, so one set flag yields one dialog.
        if (Preferences.getDidShowIncorrectFormatPopup(incorrectFormatPopup)) {
            Preferences.setDidShowIncorrectFormatPopup(incorrectFormatPopup.edit(), false);

            // The same property map goes with both the shown event and the OK event.
            Map<String, String> eventProperties = new HashMap<>();
            eventProperties.put("Category", "UI");

            DialogHelper.INSTANCE.showDialog(this, null, getString(R.string.incorrect_format_text), getString(R.string.incorrect_format_pos_button), false, null, (dialog, which) -> {
                AnalyticsManager.getInstance().record("Incorrect_Field_Format_Popup_OK", eventProperties);
                dialog.dismiss();
            });
            AnalyticsManager.getInstance().record("Incorrect_Field_Format_Popup", eventProperties);
        }
        // previousTab feeds the "Previous_Tab" analytics property. It defaults to "Phone";
        // otherwise the enum name is capitalized, e.g. JOURNAL becomes "Journal".
        if (Router.INSTANCE.getLastSelectedFragment() == null) {
            previousTab = "Phone";
        } else {
            previousTab = StringUtils.capitalize(Router.INSTANCE.getLastSelectedFragment().name().toLowerCase());
        }
        Log.d(TAG, "onResume() end");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While a call is ringing, any key press is consumed and only silences the ringer.
        RingManager ringManager = RingManager.getInstance(this);

        if (ringManager.isRinging()) {
            ringManager.silent();

            return true;
        }

        // During an active SIP session, the volume keys adjust the voice-call stream with the
        // system volume UI, and every other key is consumed as well.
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

    /**
     * Closes this activity when a logout broadcast arrives.
     */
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
            // The call is accepted only when the SIP client state reads 2. Any other state ignores
            // the broadcast.
            int state = MightyCallApplication.getInstance().getSIPManager().getSipClientState();
            if (state == 2) {
                Log.d(TAG, "accepted call");
                Router.INSTANCE.acceptCall();
            }
        }
    };

    /**
     * With no current user the sheet is left as it is. The presence value goes to both the sheet
     * and the view model. The avatar is set only when a URL exists.
     */
    private void updateMenuData() {
        User user = ProfileManager.INSTANCE.getCurrentUser();
        if (user != null) {
            bind.bottomSheetComp.setTitle(user.getFullName());
            bind.bottomSheetComp.setPresenceStatus(ProfileManager.INSTANCE.getPresence());
            viewModel.setPresenceStatus(ProfileManager.INSTANCE.getPresence());
            bind.bottomSheetComp.setAccountVisibility(user.mayViewAccountScreen());

            String avatarUrl = ProfileManager.INSTANCE.getAvatarUrl();
            if (avatarUrl != null) {
                bind.bottomSheetComp.setAvatar(avatarUrl);
            }
        }
    }

    /**
     * When the SIM reports an incoming call ringing, the SIP call is sent a hold command.
     */
    private BroadcastReceiver incomingCallReceived = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            MightyCallApplication.getInstance().getSIPManager().sendHoldCommand();
        }
    };

    private BroadcastReceiver mUserUpdatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive: " + intent);
            // Tells the Router the user changed, then refreshes the bottom sheet's name, presence,
            // account visibility and avatar.
            Router.INSTANCE.userUpdated();
            updateMenuData();
        }
    };

    private BroadcastReceiver callEndViaBTBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "end Call via BT");
            // Ending a call from the headset only clears the Router's Bluetooth status.
            Router.INSTANCE.setBTStatus(false);
        }
    };

    private BroadcastReceiver mBTStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive: action=" + intent.getAction());
            // The action is compared ignoring case. Any other action falls through with no effect.
            if (intent.getAction().equalsIgnoreCase("com.almenix.mightycall.intent.action.BT_CONNECTED")) {
                Router.INSTANCE.setBTStatus(true);
            } else if (intent.getAction().equalsIgnoreCase("com.almenix.mightycall.intent.action.BT_DISCONNECTED")) {
                Router.INSTANCE.setBTStatus(false);
            }
        }
    };

    private BroadcastReceiver mSmsSendReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a Send_SMS extra set to true opens the Text bottom sheet. A missing extra
            // defaults to false.
            if (intent.getBooleanExtra("Send_SMS", false)) {
                Router.INSTANCE.showBottomSheetDialog("Text", MainActivity.this);
            }
        }
    };

    public void setBottomMenuVisible(boolean isVisible) {
        // INVISIBLE, unlike GONE, keeps the menu's space in the layout while it is hidden.
        bind.compMenu.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
    }

    public boolean getBottomMenuVisibility() {
        // Only VISIBLE counts as shown. INVISIBLE and GONE both return false.
        return bind.compMenu.getVisibility() == View.VISIBLE;
    }

    /** Types the number into the dialpad. */
    public void setPhone(String number) {
        dialpadModel.setNumber(number);
    }

    /** Selects the business number the dialpad calls from. */
    public void setBusinessNumber(String businessNumber) {
        // The setter's result must be committed for the change to take effect.
        dialpadModel.setBusinessNumber(businessNumber).commit();
    }

    /** The dialpad's audio buttons follow the headset. */
    public void bluetoothConnected() {
        CallStateManager.INSTANCE.updateTuiRespectingAudioState();
        CallStateManager.INSTANCE.commitTui();
    }

    public void bluetoothDisconnected() {
        // Runs the same refresh as bluetoothConnected. The current audio state, not the event,
        // decides the buttons.
        CallStateManager.INSTANCE.updateTuiRespectingAudioState();
        CallStateManager.INSTANCE.commitTui();
    }

    /** Records a tab picked in the bottom menu. */
    public void menuAnalytics(String tab) {
        // For example, "contacts" is recorded as "Contacts". previousTab is updated only after
        // recording, so the next event reports this tab as the previous one.
        String currentFragment = StringUtils.capitalize(tab);
        // The screen name, category, label, property key and capitalized tab are passed to one
        // record call.
        AnalyticsManager.getInstance().record(MENU_SCREEN, CATEGORY, "Menu", "Current_Tab", currentFragment);
        previousTab = currentFragment;
    }

    /** Shows the journal walkthrough once, when it is due. */
    public void processJournalOnboarding() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The flag is cleared before the walkthrough starts, so it runs once until the flag is set
        // again.
        if (Preferences.getJournalOnboarding(preferences)) {
            Preferences.setJournalOnboarding(preferences.edit(), false);
            bind.journalOnboardingComp.start();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every result goes to the permission view model first. Only the contacts request gets the
        // sync-account handling below.
        permissionModel.processPermissionsResult(this, requestCode, grantResults);
        if (requestCode == PermissionsManager.Request.CONTACTS_REQUEST.getCode()) {
            final boolean verified = PermissionsManager.Companion.verifyPermissionsResult(grantResults);
            if (verified) {
                // Continues only when creating the sync account succeeds. A failed creation shows
                // nothing.
                if (MightyCallApplication.getInstance().syncManager.createAccount()) {
                    // An unlimited plan or a limit of 0 both lead to the plain success toast.
                    // Calling onResume directly re-runs its checks, such as sync status and the
                    // contacts observer, without a lifecycle change.
                    if (MightyCallApplication.getInstance().contactsManager.isUnlimited() || MightyCallApplication.getInstance().contactsManager.getLimit() == 0) {
                        Toast.makeText(MainActivity.this, getString(R.string.account_created_message), Toast.LENGTH_SHORT).show();
                        onResume();
                    } else if (MightyCallApplication.getInstance().contactsManager.isLimitExceeded()) {
                        DialogHelper.INSTANCE.showDialog(MainActivity.this, getString(R.string.contacts_limit_downshift_dialogue_title),
                                getString(R.string.contacts_limit_downshift_dialogue_message), getString(R.string.contacts_limit_downshift_dialogue_positive_button),
                                false, null, (dialog, which) -> {
                                    AnalyticsManager.getInstance().record("Set_Up_Sync_Contacts_Excess_Limit_Popup_OK", "UI", "Limit Dialog");
                                    dialog.dismiss();
                                    onResume();
                                });
                        AnalyticsManager.getInstance().record("Set_Up_Sync_Contacts_Excess_Limit_Popup", "UI", "Limit Dialog");
                    } else {
                        DialogHelper.INSTANCE.showDialog(MainActivity.this, getString(R.string.contacts_limit_dialogue_title),
                                getString(R.string.contacts_limit_dialogue_message), getString(R.string.contacts_limit_dialogue_positive_button),
                                false, null, (dialog, which) -> {
                                    AnalyticsManager.getInstance().record("Set_Up_Sync_Contacts_Limit_Popup_OK", "UI", "Limit Dialog");
                                    dialog.dismiss();
                                    onResume();
                                });
                        AnalyticsManager.getInstance().record("Set_Up_Sync_Contacts_Limit_Popup", "UI", "Limit Dialog");
                    }
                }
            }
        }
        // Set after every request code, and regardless of the grant results.
        permissionsGranted = true;
    }

    @Override
    public void onBottomSheetClicked(BottomSheetComp.BottomSheetButtons button) {
        // Each bottom sheet button performs its action, then records an event named after the
        // button under the Menu label.
        switch (button) {
            case LOGOUT:
                Router.INSTANCE.logout(notificationManager);
                AnalyticsManager.getInstance().record("Logout", CATEGORY, "Menu");
                break;
            case PROFILE:
                startActivity(new Intent(this, ProfileActivity.class));
                AnalyticsManager.getInstance().record("Profile", CATEGORY, "Menu");
                break;
            case FEEDBACK:
                Router.INSTANCE.openFeedback(null, null);
                AnalyticsManager.getInstance().record("Feedback", CATEGORY, "Menu");
                break;
            case ACCOUNT:
                Router.INSTANCE.openAccount();
                AnalyticsManager.getInstance().record("Account", CATEGORY, "Menu");
                break;
            case SETTINGS:
                startActivity(new Intent(this, SettingsActivity.class));
                AnalyticsManager.getInstance().record("Settings", CATEGORY, "Menu");
                break;
            case SUPPORT:
                // Opens the support screen through its helper.
                new HelpScoutHelper().open();
                AnalyticsManager.getInstance().record("Support", CATEGORY, "Menu");
                break;
        }
    }

    @Override
    public void onBottomSheetStateChanged(int newState) { }

    @Override
    public void onBottomSheetMenuClicked(MCFragments fragment) {
        // The enum name is lowercased for menuAnalytics, which capitalizes it again. For example,
        // JOURNAL is recorded as "Journal".
        Router.INSTANCE.setFragment(fragment, true);
        menuAnalytics(fragment.name().toLowerCase());
    }

    @Override
    public void onBottomSheetStatusChanged(boolean status) {
        // The view model gets the new state before the profile is updated. The analytics
        // Current_State is Yes or No to match.
        viewModel.setPresenceStatus(status);
        if (status) {
            ProfileManager.INSTANCE.setPresence(this, true);
            AnalyticsManager.getInstance().record("Available", CATEGORY, "Menu", "Current_State", "Yes");
        } else {
            ProfileManager.INSTANCE.setPresence(this, false);
            AnalyticsManager.getInstance().record("Available", CATEGORY, "Menu", "Current_State", "No");
        }
    }

    @Override
    public void onRouterFragmentChanged(MCFragments fragment) {
        // The view model records the selection. The upstairs button is hidden on every change
        // until the Router asks to show it again.
        viewModel.setSelectedFragment(fragment);

        // Only the dialpad hides the keypad button.
        switch (fragment) {
            case DIALPAD:
                bind.fabKeypad.setVisibility(View.GONE);
                break;
            default:
                bind.fabKeypad.setVisibility(View.VISIBLE);
                break;
        }
        bind.upstairsFab.setVisibility(View.GONE);
    }

    @Override
    public void setBottomMenuVisibility(boolean visible) {
        // Same mapping as setBottomMenuVisible: hiding uses INVISIBLE so the menu keeps its space.
        if (visible) {
            bind.compMenu.setVisibility(View.VISIBLE);
        } else {
            bind.compMenu.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void setFabVisibility(boolean visible) {
        if (visible) {
            bind.fabKeypad.setVisibility(View.VISIBLE);
        } else {
            bind.fabKeypad.setVisibility(View.GONE);
        }
    }

    @Override
    public void setUpstairsFabVisibility(boolean visible) {
        bind.upstairsFab.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** Plays the recording the journal's row menu asks for in a sheet over the main screen. */
    @Override
    public void showPlayer(CallRecordingPlayerSetting setting) {
        // The player view is placed in a new bottom sheet dialog. Dismissing the sheet releases
        // the player.
        CallRecordingPlayerComp player = new CallRecordingPlayerComp(this);
        BottomSheetDialog sheet = new BottomSheetDialog(this);
        sheet.setContentView(player);
        sheet.setOnDismissListener(dialog -> player.releasePlayer());
        sheet.show();
        // setupPlayer runs only after the sheet is showing.
        player.setupPlayer(setting);
    }
}
