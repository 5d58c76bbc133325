/*
 * Sets up process-wide state for the app: a static block tries to load the native SIP and crypto
 * libraries and records any failure, and onCreate then installs the crypto provider, initializes
 * the Realm database and the SIP manager, registers broadcast receivers and lifecycle observers,
 * and creates the contact, storage, blacklist, notification and status managers in a fixed order.
 * The signed-in user, the user list and the chosen business number live in memory, backed by
 * SharedPreferences. Getters load them lazily from preferences, and the store methods write them
 * back and push changes to the SIP manager and CallStateManager. Process lifecycle events track
 * foreground and background, and the first activity resume after backgrounding re-registers the
 * stored VoIP endpoint and refreshes contacts. Receivers and a contacts observer react to headset
 * audio, screen, SIM call and contact changes, and other code reaches this object through the
 * static instance set in onCreate.
 */
package com.almenix.mightycall;

import androidx.appcompat.app.AppCompatDelegate;

import androidx.lifecycle.Lifecycle;

import androidx.lifecycle.LifecycleObserver;

import androidx.lifecycle.OnLifecycleEvent;

import androidx.lifecycle.ProcessLifecycleOwner;

import androidx.preference.PreferenceManager;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.android.volley.VolleyError;
import com.google.firebase.FirebaseApp;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.almenix.mightycall.configuration.ConfigurationManager;
import com.almenix.mightycall.events.EventSipRegistered;
import com.almenix.mightycall.managers.AnalyticsManager;
import com.almenix.mightycall.managers.BlackListManager;
import com.almenix.mightycall.managers.BluetoothManager;
import com.almenix.mightycall.managers.CallNotificationsManager;
import com.almenix.mightycall.managers.ContactsHelper;
import com.almenix.mightycall.managers.ContactsManager;
import com.almenix.mightycall.managers.ContactsSyncManager;
import com.almenix.mightycall.managers.NativeContactsManager;
import com.almenix.mightycall.managers.NotificationChannelsHelper;
import com.almenix.mightycall.managers.ProfileManager;
import com.almenix.mightycall.managers.StatusManager;
import com.almenix.mightycall.managers.audio.BaseAudioManager;
import com.almenix.mightycall.managers.push.PushNotificationsInterface;
import com.almenix.mightycall.managers.push.PushNotificationsManager;
import com.almenix.mightycall.managers.push.aws.AWSStorage;
import com.almenix.mightycall.managers.roles.RolesManager;
import com.almenix.mightycall.managers.state.CallStateManager;
import com.almenix.mightycall.models.models.CRMToken;
import com.almenix.mightycall.models.types.Result;
import com.almenix.mightycall.models.types.SubscriptionInfo;
import com.almenix.mightycall.models.types.User;
import com.almenix.mightycall.models.types.Users;
import com.almenix.mightycall.models.types.VoipRequestResult;
import com.almenix.mightycall.network.AuthProvider;
import com.almenix.mightycall.network.NetworkChangeReceiver;
import com.almenix.mightycall.network.api.CRMApi;
import com.almenix.mightycall.network.api.MobileAPI;
import com.almenix.mightycall.notifications.NotificationInternalHelper;
import com.almenix.mightycall.preferences.AppPrefs;
import com.almenix.mightycall.preferences.DarkMode;
import com.almenix.mightycall.preferences.Preferences;
import com.almenix.mightycall.preferences.storage.StorageManager;
import com.almenix.mightycall.preferences.storage.helpers.DatabaseHelper;
import com.almenix.mightycall.preferences.storage.helpers.Downloader;
import com.almenix.mightycall.preferences.storage.helpers.FileManagerHelper;
import com.almenix.mightycall.sip.SIPManager;
import com.almenix.mightycall.ui.components.dialogs.CalendarDialogFragment;
import com.almenix.mightycall.util.ApplicationStartupHelper;
import com.almenix.mightycall.util.Log;
import com.almenix.mightycall.util.TimeHelper;
import com.almenix.mightycall.util.bluetooth.BluetoothAdapterReceiver;
import com.almenix.mightycall.util.bluetooth.BluetoothReceiver;
import com.almenix.mightycall.util.ext.ContextExtKt;
import com.almenix.mightycall.util.ext.StringExtKt;
import com.almenix.mightycall.util.migrations.RealmMigrations;
import com.almenix.mightycall.util.sim.SIMCallManager;

import dagger.hilt.android.HiltAndroidApp;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.realm.Realm;

import java.io.File;
import java.security.Security;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.conscrypt.Conscrypt;
import org.greenrobot.eventbus.EventBus;

/**
 * Implements both per-activity callbacks, registered with registerActivityLifecycleCallbacks in
 * onCreate, and a process-level LifecycleObserver, added to ProcessLifecycleOwner. It therefore
 * sees each activity resume as well as the whole app moving between foreground and background.
 */
@HiltAndroidApp(Application.class)
public class MightyCallApplication extends Hilt_MightyCallApplication
        implements Application.ActivityLifecycleCallbacks, LifecycleObserver
{
	public static final String NOTIFICATION_ID = "NOTIFICATION_ID";
	private static final String TAG = "MightyCallApplication";
	private static final boolean DEBUG = false;
	/**
	 * Set to true for one second after mProfileReceiver handles a headset audio disconnect; while
	 * it is true, further disconnect events are not acted on.
	 */
	public boolean isTimeOutBluetoothAction = false;

	/**
	 * Set by the static block when a PortSIP library fails to load; initPortSip then leaves
	 * portSipInitDone false.
	 */
	private static boolean portSipNativeLibError = false;
	/**
	 * Set by the static block when the Conscrypt check fails; onCreate then skips installing the
	 * provider, so cryptInitDone stays false.
	 */
	private static boolean cryptNativeLibError = false;
	static {
		// Native libraries load once, when the class is loaded, before onCreate.
		// UnsatisfiedLinkError is an Error, not an Exception, so it is caught explicitly. The
		// flags record a failed library instead of crashing.
		try {
			// If the media library fails to load, the core library is not attempted, because the
			// error jumps straight to the catch.
			System.loadLibrary("portsip_media");
			System.loadLibrary("portsip_core");
		}
		catch (UnsatisfiedLinkError e) {
			portSipNativeLibError = true;
			Log.d(TAG, "PortSIP pre-init check error: " + e.getMessage());
		}
		try {
			// Only UnsatisfiedLinkError is caught here, so the flag records a missing native
			// library and nothing else.
			Conscrypt.checkAvailability();
		}
		catch (UnsatisfiedLinkError e) {
			cryptNativeLibError = true;
			Log.d(TAG, "Conscrypt pre-init check error: " + e.getMessage());
		}
	}

	private SharedPreferences mPrefs;
	private AppPrefs appPrefs;
	/**
	 * Backs getUser. Null means the user has not been read from preferences yet or was cleared by
	 * logOutUser, and the next getUser call loads it again.
	 */
	private User mUser;
	/**
	 * The same lazy cache, for getUsers; storeUsers replaces it only after a successful commit.
	 */
	private Users mUsers;
	/**
	 * Stays null if the SIPManager constructor throws in initPortSip. registerSIP,
	 * getDiagInfoString, ScreenReceiver and mProfileReceiver use it directly and need it to be
	 * non-null.
	 */
	private SIPManager mSipManager;

	/**
	 * Time of the last contacts change seen by ContactsContentObserver, first set in onCreate. The
	 * observer refreshes native contacts only when more than 2000 ms have passed since this value.
	 */
	private long mContactsUpdatedTime;
	/**
	 * Starts true and turns false only at the first process ON_START, so code that runs before any
	 * activity starts sees the app as backgrounded.
	 */
	private boolean isAppInBackground = true;
	/**
	 * Raised at ON_STOP and consumed by the next onActivityResumed. It is false on a cold start,
	 * so the first resume after launch does not re-register the endpoint.
	 */
	private boolean resumeFromBackground = false;
	/**
	 * Assigned at the start of onCreate; getInstance returns null before that.
	 */
	public static MightyCallApplication instance;
	public ContactsManager contactsManager;
	public ContactsSyncManager syncManager;
	public StorageManager storageManager;
	public BlackListManager blackListManager;
	public CallNotificationsManager callNotificationsManager;
	public PushNotificationsManager pushNotificationsManager;
	public StatusManager statusManager;

	private SubscriptionInfo subscriptionInfo;
	private long deltaTime;
	/**
	 * Stamped when the headset reports audio connecting or connected, and compared against a later
	 * disconnect using a 1500 ms threshold. It starts at 0, so a disconnect with no earlier
	 * connect always counts as past the threshold.
	 */
	private long btConnectedTime = 0;

	/**
	 * The three flags feed isLibsInitDone; realmInitDone also decides whether the contacts and
	 * storage managers are created.
	 */
	private boolean realmInitDone = false;
	private boolean portSipInitDone = false;
	private boolean cryptInitDone = false;

	public static MightyCallApplication getInstance()
	{
		return instance;
	}

	/**
	 * Copies credentials kept in preferences into AuthProvider, but only when AuthProvider has
	 * none and the CRM API is already authenticated. With both login and password present, the
	 * Basic auth type, the credentials and the CRM access token are stored only if that token
	 * exists. The stored password is cleared in every such case, so without a token it is removed
	 * without being copied.
	 */
	private void checkCredentialsAfterUpdate()
	{
		if ( !AuthProvider.INSTANCE.isUserCredentialsExist(this) && this.mPrefs != null) {
			if (!CRMApi.getInstance().isAuth()) {
				return;
			}
			String login = Preferences.getLogin(this.mPrefs);
			String password = Preferences.getPassword(this.mPrefs);
			CRMToken crmToken = CRMApi.getInstance().getCRMToken();
			if (!TextUtils.isEmpty(login) && !TextUtils.isEmpty(password)) {
				if (crmToken != null && crmToken.getAccess_token() != null) {
					AuthProvider.INSTANCE.setMobileApiAuthType(this, AuthProvider.AuthType.Basic);
					AuthProvider.INSTANCE.setUserCredentials(this, login, password);
					AuthProvider.INSTANCE.setToken(this, crmToken.getAccess_token());
				}
				Preferences.setPassword(this.mPrefs, null);
			}
		}
	}

	/**
	 * Deletes each entry directly inside the volley cache directory and returns the result of the
	 * last delete only. It returns false when the directory is missing or empty, and it is
	 * synchronized on the application object.
	 */
	private synchronized boolean clearCache()
	{
		boolean result = false;
		File dir = new File(getCacheDir(), "volley");
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				result = file.delete();
			}
		}
		return result;
	}

	/**
	 * Must run before initAudioManager, which hands SIMCallManager.Companion.get() to the audio
	 * manager; onCreate calls the two in that order.
	 */
	private void initSIMCallManager()
	{
		TelephonyManager telMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		SIMCallManager.Companion.initialize(telMgr);
	}

	private void initAudioManager()
	{
		AudioManager audioMgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		BaseAudioManager.Companion.initialize(audioMgr, SIMCallManager.Companion.get());
	}

	private void initPortSip()
	{
		// The SIP manager is created whether or not the native libraries loaded; the flag only
		// records whether they did.
		try {
			mSipManager = new SIPManager();
			// True only when the constructor returns and the static library load succeeded. If the
			// constructor throws, mSipManager stays null and the flag stays false.
			portSipInitDone = !portSipNativeLibError;
		}
		catch (Exception e) {
			Log.d(TAG, "PortSIP init error: " + e.getMessage());
		}
	}

	private void initDataBase()
	{
		// Realm has to be initialized before any database access
		try {
			Realm.init(this);
			realmInitDone = true;
		}
		catch (Exception e) {
			Log.d(TAG, "Realm init error: " + e.getMessage());
			return; // realm migrations will fail if realm not initialized
		}

		// Migrations run only after a successful Realm.init, and any exception they throw is not
		// caught here, so it reaches onCreate.
		RealmMigrations.Companion.migrate();
	}

	/**
	 * Sent by mProfileReceiver after a qualifying headset audio disconnect; receivers registered
	 * for the CALL_ACCEPT action act on it.
	 */
	public void acceptCall()
	{
		Intent intent = new Intent();
		intent.setAction("com.almenix.mightycall.intent.action.CALL_ACCEPT");
		sendBroadcast(intent);
	}

	/**
	 * Success callback for the getUser request in processUserUpdateNotification; it chooses the
	 * business number before storing the new user. With no cached user it takes the first number.
	 * If the old user had numbers and the new list is empty, it clears the choice. If the new list
	 * is non-empty but shorter, it keeps the choice when still listed and otherwise takes the
	 * first. Example: old [A,B,C] with B chosen and new [A,C] gives A.
	 */
	private void applyUserUpdate(User user)
	{
		if (mUser == null) {
			storeUser(user);
			if (user.getBNumbers() != null && !user.getBNumbers().isEmpty())
				storeUserBusinessNumber(user.getBNumbers().get(0));
		}
		else if (mUser.getBNumbers() != null && !mUser.getBNumbers().isEmpty()) {
			boolean found = false;
			if (user.getBNumbers() == null || user.getBNumbers().isEmpty()) {
				storeUserBusinessNumber(null);
			}
			if (user.getBNumbers() != null && !user.getBNumbers().isEmpty() && user.getBNumbers().size() < mUser.getBNumbers().size()) {
				// getUserBusinessNumber still validates against the old cached user here, since
				// mUser is replaced only in storeUser below.
				for (String number : user.getBNumbers())
					if (number.equalsIgnoreCase(getUserBusinessNumber()))
						found = true;
				if (!found)
					storeUserBusinessNumber(user.getBNumbers().get(0));
			}
		}
		else if (user.getBNumbers() != null && !user.getBNumbers().isEmpty()) {
			storeUserBusinessNumber(user.getBNumbers().get(0));
		}
		// A same-size list that lacks the current choice is left as is above;
		// getUserBusinessNumber corrects it, which storeUser calls after a successful commit.
		storeUser(user);
	}

	/**
	 * Success callback for setVoipEndpoint. A non-null presence updates only the in-memory user,
	 * not preferences, and triggers USER_UPDATED; ENDPOINT_UPDATED is broadcast for every result.
	 */
	private void applyAwsEndpointResult(VoipRequestResult result)
	{
		String presence = result.getPresence();
		Log.d(TAG, "Presence: received from server as " + presence);
		if (presence != null) {
			if (mUser != null) {
				mUser.setPresence(presence);
			}
			Intent intent = new Intent();
			intent.setAction("com.almenix.mightycall.intent.action.USER_UPDATED");
			sendBroadcast(intent);
		}

		Intent intent = new Intent();
		intent.setAction("com.almenix.mightycall.intent.action.ENDPOINT_UPDATED");
		sendBroadcast(intent);
	}

	private static void logMixpanelInitError(String method, Throwable error) {
		Log.d(TAG, "Init " + method + " error: " + error.getMessage());
	}

	private static void logMixpanelInitDone(String method, Boolean done) {
		Log.d(TAG, "Init " + method + " done: " + done);
	}

	/**
	 * Writes two analytics profile properties: whether a headset is on, as the string "true" or
	 * "false", and the audio device list. It runs on the io thread during analytics init, on
	 * headset audio changes and on every activity resume.
	 */
	private void updateBTAnalyticsInfo()
	{
		BluetoothManager bltManager = new BluetoothManager();
		AnalyticsManager.getInstance().setUserProfile("Bluetooth connected", bltManager.isBluetoothHeadsetOn() ? "true" : "false");

		String devices = bltManager.getAudioDevicesString();
		AnalyticsManager.getInstance().setUserProfile("Bluetooth devices", devices);
	}

	/**
	 * True only when the Realm init, the SIP manager setup with loaded native libraries and the
	 * Conscrypt provider install all succeeded.
	 */
	public boolean isLibsInitDone() {
		return realmInitDone && portSipInitDone && cryptInitDone;
	}

	public boolean isRealmInitDone() {
		return realmInitDone;
	}

	private static void logUserUpdateResult(Result result) {
		Log.d(TAG, result.toString());
	}
	/**
	 * The error handlers here have empty bodies, so failed user updates, endpoint removals and
	 * endpoint registrations produce no log or retry in this class.
	 */
	private static void onUpdateUserError(VolleyError error) {
	}

	private static void logVoipEndpointsRemoved(Result result) {
		Log.d(TAG, "voip ep removed");
	}
	private static void onVoipEndpointsRemoveError(VolleyError error) {
	}

	private static void onAwsEndpointError(VolleyError error) {
	}

	@Override
	public void onCreate()
	{
		// Firebase trace
		Trace mTraceAppCreate = FirebasePerformance.startTrace("onCreateApplication");

		super.onCreate();

		// Set before the receivers below call register, because each register method passes
		// getInstance() as the context.
		instance = this;
		// On a device Firebase's content provider starts it before onCreate; where providers start
		// after the Application (the JVM host), it starts here. A started Firebase is kept as is.
		FirebaseApp.initializeApp(this);
		ApplicationStartupHelper startupHelper = new ApplicationStartupHelper();
		startupHelper.initTimber();

		Log.d(TAG, "App started");
		// mPrefs and appPrefs must be set before anything reads the user or business number,
		// including checkCredentialsAfterUpdate and the getUser call further down.
		this.mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		this.appPrefs = new AppPrefs(mPrefs);

		if (!cryptNativeLibError) {
			try {
				// Position 1 is the most preferred slot, so JCA lookups pick Conscrypt
				// implementations before the platform providers; a failure here leaves
				// cryptInitDone false.
				Security.insertProviderAt(Conscrypt.newProvider(), 1);
				cryptInitDone = true;
			}
			catch (Exception e) {
				Log.d(TAG, "Conscrypt error: " + e.getMessage());
			}
		}
		else {
			portSipInitDone = false;
		}

		// Realm goes first because the contacts and storage managers below are created only when
		// it is ready.
		initDataBase();
		initPortSip();

		Preferences.setupDefaults(this.mPrefs, getResources());

		checkCredentialsAfterUpdate();
		initSIMCallManager();
		initAudioManager();
		// The logged-out and user-updated receivers only register themselves; their onReceive
		// bodies are empty.
		new LoggedInOutBroadcastReceiver().register();
		new UserUpdatedBroadcastReceiver().register();
		new SIMCallBroadcastReceiver().register();
		new ScreenReceiver().register();
		// The whole process's ON_START and ON_STOP events reach onAppForegrounded and
		// onAppBackgrounded.
		ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

		// Stamped at startup so a contacts change within 2000 ms of launch does not trigger a
		// native refresh. For example, a change 1500 ms later is skipped and only moves the stamp.
		mContactsUpdatedTime = System.currentTimeMillis();
		registerActivityLifecycleCallbacks(this);

		IntentFilter bluetoothFilter = new IntentFilter();
		bluetoothFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
		bluetoothFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
		bluetoothFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		ContextExtKt.registerReceiverCompat(this, new BluetoothReceiver(), bluetoothFilter);

		IntentFilter bluetoothAdapterFilter = new IntentFilter();
		bluetoothAdapterFilter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
		bluetoothAdapterFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		ContextExtKt.registerReceiverCompat(this, new BluetoothAdapterReceiver(), bluetoothAdapterFilter);

		IntentFilter headsetFilter = new IntentFilter();
		headsetFilter.addAction("android.bluetooth.headset.profile.action.AUDIO_STATE_CHANGED");
		headsetFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
		headsetFilter.addAction(BluetoothHeadset.ACTION_VENDOR_SPECIFIC_HEADSET_EVENT);

		// Priority 1000 is the top of the range for app receivers and only affects delivery order
		// for ordered broadcasts. mProfileReceiver is a field initializer, so it already exists
		// when it is registered here.
		headsetFilter.setPriority(1000);
		ContextExtKt.registerReceiverCompat(this, mProfileReceiver, headsetFilter);

		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		ContextExtKt.registerReceiverCompat(this, new NetworkChangeReceiver(), filter);

		blackListManager = new BlackListManager(this);
		callNotificationsManager = new CallNotificationsManager(this);
		pushNotificationsManager = new PushNotificationsManager(this);

		// Analytics setup runs on the io scheduler, and onCreate does not wait for it.
		asyncInitMixpanel(this.mPrefs);
		// statusManager must exist before asyncInitAbly, which receives it along with the user
		// loaded lazily by getUser.
		statusManager = new StatusManager(this);
		startupHelper.asyncInitAbly(statusManager, getUser());

		// Firebase trace
		Trace mContactsTrace = FirebasePerformance.getInstance().newTrace("onCreateAppSyncContacts");
		mContactsTrace.start();
		// syncManager is always created. contactsManager is created only when Realm is ready;
		// otherwise it stays null until storeUser, which also requires Realm.
		syncManager = new ContactsSyncManager(getApplicationContext());
		if (isRealmInitDone()) {
			contactsManager = new ContactsManager(getApplicationContext());
		}

		NativeContactsManager.Companion.getInstance().performUpdate();
		// When the sync preference file, opened with mode 0 (MODE_PRIVATE), holds no stored
		// contact id list, the sync account is removed asynchronously with no callback.
		if (getApplicationContext().getSharedPreferences("ContactsSyncManager.SyncManagerPreference", 0).getString("ContactsSyncManager.ContactIDS", null) == null) {
			syncManager.removeAccountAsync(null);
		}
		if (isRealmInitDone()) {
			// storageManager stays null when Realm failed to initialize, so code that uses this
			// field must allow for null.
			storageManager = new StorageManager(this, new FileManagerHelper(), new Downloader(), new DatabaseHelper());
		}

		// Firebase trace
		mContactsTrace.stop();

		NotificationInternalHelper.INSTANCE.setToastyDefaults();
		mTraceAppCreate.stop();
	}

	/**
	 * Runs analytics setup off the main thread. It initializes AnalyticsManager with the MobileAPI
	 * id, pushes Bluetooth and notification channel info, then records the first-open event and
	 * saves the install and open times. Both time keys are written together, and only when the
	 * install key is missing. On a fresh install both are absent, so First_App_Open is recorded
	 * once, and later launches skip both blocks.
	 */
	public void asyncInitMixpanel(final SharedPreferences prefs) {
		Callable<Boolean> initMixpanel = () -> {
			// Firebase trace
			Trace mixPanelInitTrace = FirebasePerformance.getInstance().newTrace("onCreateAppInitMixPanel");
			mixPanelInitTrace.start();

			AnalyticsManager.getInstance().init(getApplicationContext(), MobileAPI.getInstance().id());
			updateBTAnalyticsInfo();

			NotificationChannelsHelper.sendInfoAboutNotificationChannels(this);

			// Get shared preferences for save data, later use for first app open, and first app install
			SharedPreferences dateAndTimeSharedPreferences = this.getSharedPreferences("DATE_AND_TIME", Context.MODE_PRIVATE);

			String checkAppOpenOnceKey = "first_app_open_date_and_time";
			String checkInstallOnceKey = "first_app_install_date_and_time";

			// check for first app open
			String firstAppOpenDateAndTime = dateAndTimeSharedPreferences.getString(checkAppOpenOnceKey, null);
			if(firstAppOpenDateAndTime == null) {
				AnalyticsManager.getInstance().setUserProfileID();

				HashMap<String, String> properties = new HashMap<>();
				properties.put("Category", "Server");
				// The open time is formatted with TimeHelper's default time zone and Locale.US,
				// while the install time below uses the device default locale.
				properties.put("Date", TimeHelper.INSTANCE.getCurrentDateAndTime("yyyy-MM-dd'T'HH:mm:ss",
						TimeHelper.INSTANCE.getDEFAULT_TIME_ZONE(), Locale.US));
				AnalyticsManager.getInstance().record("First_App_Open", properties);
			}

			// check for first app install
			String firstAppInstallDateAndTime = dateAndTimeSharedPreferences.getString(checkInstallOnceKey, null);
			if(firstAppInstallDateAndTime == null) {
				SharedPreferences.Editor editor = dateAndTimeSharedPreferences.edit();
				// get and save first app install time
				String firstAppInstallDateFormatted = TimeHelper.INSTANCE.getFirstInstallAppDateAndTime(getApplicationContext(),"yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
				editor.putString(checkInstallOnceKey, firstAppInstallDateFormatted);
				// get and save first app open time
				String firstAppOpenDateFormatted = TimeHelper.INSTANCE.getCurrentDateAndTime("yyyy-MM-dd'T'HH:mm:ss", TimeHelper.INSTANCE.getDEFAULT_TIME_ZONE(), Locale.US);
				editor.putString(checkAppOpenOnceKey,firstAppOpenDateFormatted);
				// A single apply writes both keys asynchronously, so the event above fires only on
				// the launch that finds them missing.
				editor.apply();
			}

			// Firebase trace
			mixPanelInitTrace.stop();

			return true;
		};

		// run on the io scheduler, report the result on the main thread
		Single<Boolean> subscribedSingle = Single.fromCallable(initMixpanel).subscribeOn(Schedulers.io());
		Scheduler mainScheduler = AndroidSchedulers.mainThread();
		Single<Boolean> observedSingle = subscribedSingle.observeOn(mainScheduler);
		// An exception thrown inside the callable reaches the error consumer on the main thread
		// and is only logged; success logs the returned true.
		observedSingle.subscribe(
				value -> logMixpanelInitDone("Mixpanel", value),
				error -> logMixpanelInitError("Mixpanel", error)
		);
	}

	public boolean isAppInBackground()
	{
		return isAppInBackground;
	}

	/**
	 * Reacts to headset events only while a Bluetooth headset is on. On connect or connecting it
	 * stamps btConnectedTime. On disconnect, with no timeout pending and SIP client state 2, it
	 * turns Bluetooth audio off and sends CALL_ACCEPT if more than 1500 ms passed since that
	 * stamp, then blocks further handling for 1000 ms. Example: connected at t=0 and disconnected
	 * at t=1000 is a 1000 ms gap, so there is no accept, but the block still starts.
	 */
	private final BroadcastReceiver mProfileReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (!isBluetoothHeadsetConnected()) {
				return;
			}

			String action = intent.getAction();
			if ("android.bluetooth.headset.profile.action.AUDIO_STATE_CHANGED".equals(action)) {
				// A missing extra gives -1, which matches no case and leaves the message as "Audio
				// Unknown".
				int state = intent.getIntExtra("android.bluetooth.profile.extra.STATE", -1);
				updateBTAnalyticsInfo();
				String message = "Audio Unknown";
				switch (state) {
					case BluetoothHeadset.STATE_AUDIO_CONNECTED:
						btConnectedTime = System.currentTimeMillis();
						message = "Audio Connected";
						break;
					case BluetoothHeadset.STATE_AUDIO_CONNECTING:
						btConnectedTime = System.currentTimeMillis();
						message = "Audio Connecting";
						break;
					case BluetoothHeadset.STATE_AUDIO_DISCONNECTED:
						message = "Audio Disconnected";
						if (!isTimeOutBluetoothAction && mSipManager.getSipClientState() == 2) {
								long timeDiff = System.currentTimeMillis() - btConnectedTime;
								if (timeDiff > 1500) {
									BaseAudioManager.Companion.get().setBluetoothState(false);
									acceptCall();
								}
								 isTimeOutBluetoothAction = true;
								 Handler handler = new Handler(Looper.getMainLooper());
								 // The flag is cleared on the main looper 1000 ms later; a
								 // disconnect before then skips the whole block, including the
								 // timestamp check.
								 handler.postDelayed(() -> isTimeOutBluetoothAction = false, 1000);
						}
						break;
				}
				Log.d(TAG, "ACTION_AUDIO_STATE_CHANGED message:" + message);
			}
			else if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
			  Log.d(TAG, "ACTION_CONNECTION_STATE_CHANGED");
			}
			else if (BluetoothHeadset.ACTION_VENDOR_SPECIFIC_HEADSET_EVENT.equals(action)) {
				Log.d(TAG, "ACTION_VENDOR_SPECIFIC_HEADSET_EVENT");
			}
		}
	};

	@Override
	public void onTrimMemory(int level)
	{
		super.onTrimMemory(level);

		// TRIM_MEMORY_UI_HIDDEN arrives when the app's UI leaves view, and SIP is unregistered
		// then unless a call session is active. Every other level, including more severe ones, is
		// only logged.
		if (level == TRIM_MEMORY_UI_HIDDEN) {
			Log.d(TAG, "onTrimMemory level TRIM_MEMORY_UI_HIDDEN");
			if (mSipManager != null && !mSipManager.isActiveSession()) {
				mSipManager.unregister("app::onTrimMemory");
			}
		}
		else {
			Log.d(TAG, "onTrimMemory level " + level);
		}
	}

	/**
	 * Each call registers another observer on the Contacts URI with descendants excluded. The
	 * observers share mContactsUpdatedTime, so with two registered, the one called second normally
	 * sees a gap near 0 ms and skips its refresh.
	 */
	public void contactContentObserverSubscribe()
	{
		getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, false, new ContactsContentObserver());
	}

	@OnLifecycleEvent(Lifecycle.Event.ON_START)
	public void onAppForegrounded()
	{
		isAppInBackground = false;
		Log.d(TAG, "App in foreground");
	}

	@OnLifecycleEvent(Lifecycle.Event.ON_STOP)
	public void onAppBackgrounded()
	{
		isAppInBackground = true;
		resumeFromBackground = true;
		Log.d(TAG, "App in background");
	}

	/**
	 * Cancels the notification posted with id 1 and resets the stored message count to 0.
	 */
	public void clearIncomingActivityNotification()
	{
		Log.d(TAG, "clearIncomingActivityNotification");
		NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(1);
		this.storeNumMessages(0);
	}

	/**
	 * Joins the SIP diagnostics, the AWSStorage diagnostics and the last call stats, separated by
	 * blank lines. It reads the default preferences afresh and needs mSipManager to be non-null.
	 */
	public String getDiagInfoString()
	{
		String diagInfoString;

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		diagInfoString = mSipManager.getDiagInfoString() + "\n\n";
		diagInfoString += AWSStorage.INSTANCE.getDiagInfoString() + "\n\n";
		diagInfoString += Preferences.getLastCallStats(prefs);

		return diagInfoString;
	}

	/**
	 * Android calls onTerminate only in emulated process environments, never on production
	 * devices, so MobileAPI.stop here does not run in normal use.
	 */
	@Override
	public void onTerminate()
	{
		Log.d(TAG, "onTerminate");
		MobileAPI.getInstance().stop();
		super.onTerminate();
	}

	public boolean getAppendCountryCode()
	{
		return this.appPrefs.getAppendCountyCode();
	}
	public void setAppendCountryCode(boolean append)
	{
		this.appPrefs.setAppendCountyCode(append);
	}

	public long getDelta()
	{
		return this.deltaTime;
	}
	public void setDelta(long delta)
	{
		deltaTime = delta;
	}

	public SharedPreferences getPrefs()
	{
		return mPrefs;
	}

	public SIPManager getSIPManager()
	{
		return mSipManager;
	}

	/**
	 * Returns the stored business number after checking it against the cached user's numbers.
	 * Matching is case-insensitive and keeps the stored casing. A stored number not in the list is
	 * replaced by the first listed one and saved, and an empty stored value is also replaced by
	 * the first number when one exists. A stored number with no cached user or no listed numbers
	 * returns null early, leaving preferences and CallStateManager untouched. Example: stored "C"
	 * with list ["a","b"] gives "a".
	 */
	public String getUserBusinessNumber()
	{
		String number = this.appPrefs.getUserBusinessNumber();
		if (!TextUtils.isEmpty(number)) {
			if (mUser == null || mUser.getBNumbers() == null || mUser.getBNumbers().isEmpty()) {
				return null;
			}
			boolean found = false;
			for (String nm : mUser.getBNumbers()) {
				if (nm.equalsIgnoreCase(number)) {
					found = true;
					break;
				}
			}
			if (!found) {
				number = mUser.getBNumbers().get(0);
				storeUserBusinessNumber(number);
			}
		}
		else if (mUser != null && mUser.getBNumbers() != null && !mUser.getBNumbers().isEmpty()) {
			number = mUser.getBNumbers().get(0);
			storeUserBusinessNumber(number);
		}
		CallStateManager callStateMgr = CallStateManager.INSTANCE;
		// CallStateManager is updated only when its value differs. After storeUserBusinessNumber
		// has run above, the values already match, so no second commit happens.
		if (!callStateMgr.getBusinessNumber().equals(number)) {
			callStateMgr.setBusinessNumber(number).commit();
		}
		return number;
	}

	/**
	 * Loads from preferences whenever the cache is null, so after logOutUser each call reads
	 * preferences again until a user is stored.
	 */
	public User getUser()
	{
		if (mUser == null) {
			mUser = Preferences.getUser(this.mPrefs);
		}
		return mUser;
	}

	public User getCurrentUser()
	{
		return getUser();
	}

	public Users getUsers()
	{
		if (mUsers == null) {
			mUsers = Preferences.getUsers(this.mPrefs);
		}
		return mUsers;
	}

	/**
	 * Caches the user before the synchronous commit, so mUser changes even if the commit fails. On
	 * success it broadcasts USER_UPDATED and hands the user to SIP only when a SIP manager exists,
	 * then revalidates the business number. The CRM auth, the contacts manager creation and the
	 * scope saving run whatever the commit result. Scope saving dereferences mUser, so user must
	 * be non-null.
	 */
	public boolean storeUser(User user)
	{
		mUser = user;

		SharedPreferences.Editor prefsEditor = mPrefs.edit();
		Preferences.storeUser(prefsEditor, user);
		boolean success = prefsEditor.commit();
		if (success) {
			if (mUser != null) {
				Log.d(TAG, "storeUser name: " + mUser.getFirstName());
				if (mSipManager != null) {
					Intent intent = new Intent();
					intent.setAction("com.almenix.mightycall.intent.action.USER_UPDATED");
					sendBroadcast(intent);
					mSipManager.setUser(mUser);
				}
			}
			getUserBusinessNumber();
		}

		if (!CRMApi.getInstance().isAuth()) {
			CRMApi.getInstance().auth();
		}
		if (contactsManager == null && isRealmInitDone()) {
			contactsManager = new ContactsManager(this);
		}
		RolesManager rolesManager = new RolesManager();
		rolesManager.saveScopes(mUser.getScopes());

		return success;
	}

	private void getExternalIP(boolean useIPv4)
	{
		// Asynchronous: the result goes into a fresh preferences editor handed to Preferences, and
		// failures are only logged. onActivityResumed calls this for both IPv4 and IPv6 on every
		// resume.
		MobileAPI.getInstance().getExternalIP(useIPv4, (result) -> {
				if (useIPv4) {
					Preferences.setExternalIPv4(mPrefs.edit(), result);
					Log.d(TAG, "ExternalIPv4: " + result);
				}
				else {
					Preferences.setExternalIPv6(mPrefs.edit(), result);
					Log.d(TAG, "ExternalIPv6: " + result);
				}
			}, (error) -> {
				if (useIPv4) {
					Log.d(TAG, "ExternalIPv4: " + error.toString());
				}
				else {
					Log.d(TAG, "ExternalIPv6: " + error.toString());
				}
			}
		);
	}

	/**
	 * Marks the blacklist manager as admin for a case-insensitive "administrator" role, and starts
	 * its update only in that case. The user is then sent to the server and stored locally
	 * straight away, without waiting for the server response. The business number list is read
	 * outside the null check, so user must be non-null.
	 */
	public void updateUser(final User user)
	{
		if (this.blackListManager != null && user != null) {
			if (user.getRole().equalsIgnoreCase("administrator")) {
				this.blackListManager.isAdmin = true;
				this.blackListManager.processUpdate();
			}
			else {
				this.blackListManager.isAdmin = false;
			}
		}
		mUser = user;

		// Update user
		CallStateManager.INSTANCE.setBusinessNumbers(user.getBNumbersWithLabels()).commit();
		MobileAPI.getInstance().setUser(mUser, false, MightyCallApplication::logUserUpdateResult, MightyCallApplication::onUpdateUserError);
		storeUser(mUser);
	}

	/**
	 * Tears down the session. It drops local contacts and saves the login for the sync account
	 * before removing it. When a user is cached, it also clears cookies, asks the server to drop
	 * this device's endpoint, clears user preferences and caches, and resets the SIP login. CRM
	 * credentials, AuthProvider data, the push registration and the configuration URL are cleared
	 * even with no cached user.
	 */
	public void logOutUser(PushNotificationsInterface pni)
	{
		if (contactsManager != null) {
			contactsManager.dropContacts();
			contactsManager = null;
		}

		if (syncManager != null) {
			if (syncManager.isAccountAvailable()) {
				// getUser may reload the user from preferences here, and it must return non-null
				// for getLogin.
				syncManager.saveUserAccount(getUser().getLogin());
			}
			syncManager.removeAccountAsync(null);
		}

		if (mUser != null) {
			CookieManager.getInstance().removeAllCookies(null);

			if (getAWSEndpoint() != null) {
				String endpoint = getAWSEndpoint();
				// Expects the stored value to contain "endpoint/" and keeps the text from that
				// marker onward; for example, "prefix/endpoint/abc" becomes "endpoint/abc". The
				// removal request has no callbacks.
				endpoint = endpoint.substring(endpoint.indexOf("endpoint/"));
				MobileAPI.getInstance().removeVoipEndpoint(endpoint, null, null);
			}

			SharedPreferences.Editor prefsEditor = mPrefs.edit();
			Preferences.logoutUser(prefsEditor, mPrefs);
			prefsEditor.apply();
			CalendarDialogFragment.Companion.resetCurrentDate(this);
			mUser = null;
			mUsers = null;
			clearCache();
			if (mSipManager != null) {
				mSipManager.resetLogin();
			}
		}

		CRMApi.getInstance().deleteCredentials();
		AuthProvider.INSTANCE.clear(getApplicationContext());

		if (pni != null) {
			pni.unregister();
		}

		ConfigurationManager.INSTANCE.saveConfigUrl(null);
		ConfigurationManager.INSTANCE.onConfigUpdated(null);
	}

	/**
	 * An empty stored option is replaced by "2", which is saved and returned. The stored value
	 * must not be null, since its length is read.
	 */
	public String getUserDialingOption()
	{
		String diallingOption = Preferences.getUserDialingOption(mPrefs);
		if (diallingOption.length() == 0) {
			diallingOption = "2";
			storeUserDialOption(diallingOption);
		}
		return diallingOption;
	}
	public void storeUserDialOption(String dialOption)
	{
		SharedPreferences.Editor prefsEditor = mPrefs.edit();
		Preferences.storeUserDialingOption(prefsEditor, dialOption);
		prefsEditor.apply();
	}

	/**
	 * Prefers the stored phone number, otherwise the cached user's FNumber, stripped in both
	 * cases. With neither, the stored empty or null value is returned unchanged.
	 */
	public String getUserPhoneNumber()
	{
		String userNumber = Preferences.getUserPhoneNumber(mPrefs);
		if (!TextUtils.isEmpty(userNumber)) {
			userNumber = StringExtKt.stripPhoneNumber(userNumber);
		}
		else if (getUser() != null && getUser().getFNumber() != null) {
			userNumber = getUser().getFNumber();
			userNumber = StringExtKt.stripPhoneNumber(userNumber);
		}
		return userNumber;
	}

	public void storeUserPhoneNumber(String number)
	{
		SharedPreferences.Editor prefsEditor = mPrefs.edit();
		Preferences.storeUserPhoneNumber(prefsEditor, number);
		// commit is synchronous, so the number is written before the method returns, unlike the
		// apply-based setters.
		prefsEditor.commit();
	}

	/**
	 * Normalizes null to "". The SIP manager is told only on a real change: empty to non-empty, or
	 * non-empty to any case-insensitively different value, including "". Example: "A" to "a" does
	 * not notify SIP but still saves "a". The preference and CallStateManager are written every
	 * time.
	 */
	public void storeUserBusinessNumber(String number)
	{
		if (number == null)
			number = "";

		String oldNumber = this.appPrefs.getUserBusinessNumber();
		if ((oldNumber.length() == 0 && number.length() > 0) ||
			(oldNumber.length() > 0 && !oldNumber.equalsIgnoreCase(number))) {
			if (mSipManager != null) {
				mSipManager.setPrimaryBNumber(number);
			}
		}
		this.appPrefs.setUserBusinessNumber(number);
		CallStateManager.INSTANCE.setBusinessNumber(number).commit();
	}

	/**
	 * Unlike storeUser, the cache is replaced only after a successful commit; a null argument
	 * writes nothing and returns false.
	 */
	public boolean storeUsers(Users users)
	{
		if (users != null) {
			SharedPreferences.Editor prefsEditor = mPrefs.edit();
			Preferences.storeUsers(prefsEditor, users);
			boolean res = prefsEditor.commit();
			if (res) {
				mUsers = users;
			}
			return res;
		}
		return false;
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
	@Override
	public void onActivityDestroyed(Activity activity) { }
	@Override
	public void onActivityPaused(Activity activity) { }

	@Override
	public void onActivityResumed(Activity activity)
	{
		Log.d(TAG, "onActivityResumed:" + activity.getLocalClassName());
		// Matched by substring of the local class name. An incoming call activity still clears the
		// flag and stamps the start time, but skips the endpoint and contacts refresh.
		boolean isIncomingCallActivity = activity.getLocalClassName().contains("ui.call.IncomingCallActivity");
		if (resumeFromBackground) {
			resumeFromBackground = false;
			// The app start time is stamped on the first resume after the app went to the
			// background, not on a cold start.
			Preferences.setAppStartTime(this.mPrefs.edit(), System.currentTimeMillis());
			if (!isIncomingCallActivity) {
				Log.d(TAG, "onActivityResumed from background");
				// register the stored endpoint on the backend again
				String endpoint = getAWSEndpoint();
				if (!TextUtils.isEmpty(endpoint)) {
					// The value equals the stored one, so setAWSEndpoint resends it to the server
					// but skips rewriting preferences.
					setAWSEndpoint(endpoint);
				}
				if (contactsManager != null) {
					contactsManager.performUpdate();
				}
			}
		}
		updateBTAnalyticsInfo();
		getExternalIP(true);
		getExternalIP(false);

		// get message usage
		ProfileManager.INSTANCE.updateMessageUsage((result) -> null);
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
	@Override
	public void onActivityStarted(Activity activity) { }
	@Override
	public void onActivityStopped(Activity activity) { }

	public void callConnected()
	{
		Intent intent = new Intent();
		intent.setAction("com.almenix.mightycall.intent.action.CALL_CONNECTED");
		sendBroadcast(intent);
	}

	public boolean shallShowCallReceivingHint()
	{
		return Preferences.getShowCallReceivingHint(this.mPrefs);
	}

	public void setShownCallReceivingHint()
	{
		SharedPreferences.Editor editor = this.mPrefs.edit();
		Preferences.storeShowCallReceivingHint(editor, false);
		editor.apply();
	}

	public void setShownDashboardHint() { this.mPrefs.edit().putBoolean("showDashboardHint", false).apply(); }

	public void setShownDialPadHint() { this.mPrefs.edit().putBoolean("showDialPadHint", false).apply(); }

	/**
	 * A new BluetoothManager is made on each call, and mProfileReceiver calls this for every
	 * headset event.
	 */
	public boolean isBluetoothHeadsetConnected()
	{
		BluetoothManager manager = new BluetoothManager();

		return manager.isBluetoothHeadsetOn();
	}

	public boolean isTourPassed()
	{
		return Preferences.isTourPassed(mPrefs);
	}

	public void setTourPassed()
	{
		SharedPreferences.Editor editor = mPrefs.edit();
		Preferences.setTourPassed(editor);
		editor.apply();
	}

	/**
	 * A stored value that DarkMode cannot map falls back to light. SYSTEM_DEFAULT and any other
	 * constant reach the default branch and follow the system. On an exception the night mode is
	 * left as it was.
	 */
	public void setTheme()
	{
		try {
			DarkMode uiMode = DarkMode.Companion.fromInt(appPrefs.getUiTheme());
			if (uiMode == null) {
				uiMode = DarkMode.LIGHT;
			}
			switch (uiMode) {
				case LIGHT:
					AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
					break;
				case DARK:
					AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
					break;
				default:
					AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
					break;
			}
		}
		catch (Exception e) {
			Log.d(TAG, "Error setting theme: " + e.getMessage());
		}
	}

	/**
	 * Dark only for the DARK setting, or for SYSTEM_DEFAULT while the system is dark; LIGHT and
	 * unknown values give false. Example: SYSTEM_DEFAULT with systemDarkTheme false returns false.
	 */
	public boolean useDarkThemeInCompose(boolean systemDarkTheme)
	{
		int appTheme = appPrefs.getUiTheme();

		if (appTheme == DarkMode.DARK.getValue()) {
			return true;
		}
		else if (appTheme == DarkMode.SYSTEM_DEFAULT.getValue() && systemDarkTheme) {
			return true;
		}

		return false;
	}

    // preference methods
	public void storeNumMessages(int numMessages)
	{
		SharedPreferences.Editor editor = this.mPrefs.edit();
		Preferences.storeNumMessages(editor, numMessages);
		editor.apply();
	}

	// SIP and callbacks
	public void setSubscriptionInfo(SubscriptionInfo subscriptionInfo)
	{
		Log.d(TAG, "setting subscription info = " + subscriptionInfo);
		this.subscriptionInfo = subscriptionInfo;
	}

	public SubscriptionInfo getSubscriptionInfo()
	{
		return subscriptionInfo;
	}

	/**
	 * Hangs up only when a session is active and the SIP client state is 3; otherwise nothing
	 * happens.
	 */
	public void hangUp()
	{
		if (mSipManager != null) {
			if (mSipManager.isActiveSession()) {
				if (mSipManager.getSipClientState() == 3) {
					mSipManager.hangUp();
				}
			}
		}
	}

	public void sipRegistered()
	{
		Log.d(TAG, "sipRegistered");
		EventBus.getDefault().post(new EventSipRegistered());
	}

	/**
	 * Runs only with stored credentials. Pending getUser requests are cancelled first, so the
	 * newest response is what reaches applyUserUpdate, and errors get no handler.
	 */
	public void processUserUpdateNotification()
	{
		if (AuthProvider.INSTANCE.isUserCredentialsExist(getApplicationContext())) {
			MobileAPI.getInstance().cancelAllGetUser();
			MobileAPI.getInstance().getUser(this::applyUserUpdate, null);
		}
	}

	/**
	 * Initializes and logs in only when no session is active, so a live call is not reset; a
	 * non-null activity is attached either way. mSipManager must be non-null.
	 */
	public void registerSIP(Activity activity)
	{
		if (!mSipManager.isActiveSession()) {
			mSipManager.init(activity, this.getUser(), getUserBusinessNumber());
			mSipManager.requestLogin();
		}
		if (activity != null) {
			mSipManager.setActivity(activity);
		}
	}

	// Voip endpoints
	public String getAWSEndpoint()
	{
		return Preferences.getAWSEndpoint(mPrefs);
	}

	/**
	 * Keeps the part of the endpoint from "endpoint/" onward; for example, "prefix/endpoint/xyz"
	 * gives "endpoint/xyz". It adds that to the cached user's list if missing and sends it to the
	 * server. The full value, not the trimmed one, is saved to preferences when it differs
	 * case-insensitively from the stored one. An empty endpoint skips the server call but can
	 * still be stored; null does nothing.
	 */
	public void setAWSEndpoint(String endpoint)
	{
		Log.d(TAG, "setVoipEndpoints on backend");
		final String execEndpoint;
		if (!TextUtils.isEmpty(endpoint)) {
			execEndpoint = endpoint.substring(endpoint.indexOf("endpoint/"));
			if (mUser != null) {
				if (mUser.getVoipEndpoints() == null) {
					ArrayList<String> voipEndpoints = new ArrayList<>();
					voipEndpoints.add(execEndpoint);
					mUser.setVoipEndpoints(voipEndpoints);
				}
				else if (!mUser.getVoipEndpoints().contains(execEndpoint)) {
					List<String> voipEndpoints = mUser.getVoipEndpoints();
					// The list taken from the user is changed in place and then set back.
					voipEndpoints.add(execEndpoint);
					mUser.setVoipEndpoints(voipEndpoints);
				}
			}
		}
		else {
			execEndpoint = "";
		}
		if (!TextUtils.isEmpty(endpoint)) {
			MobileAPI.getInstance().setVoipEndpoint(execEndpoint, this::applyAwsEndpointResult, MightyCallApplication::onAwsEndpointError );

		}
		if (endpoint != null && !endpoint.equalsIgnoreCase(getAWSEndpoint())) {
			SharedPreferences.Editor editor = getPrefs().edit();
			Preferences.storeAWSEndpoint(editor, endpoint);
			editor.commit();
		}
	}

	/**
	 * Sends one removal request per entry, as given, and only while a user is cached; results are
	 * logged and errors have empty handlers.
	 */
	public void removeVoipEndpoints(final ArrayList<String> oldVoipEndpoints)
	{
		if (mUser != null && oldVoipEndpoints != null && !oldVoipEndpoints.isEmpty()) {
			for (String item : oldVoipEndpoints) {
				MobileAPI.getInstance().removeVoipEndpoint(item, MightyCallApplication::logVoipEndpointsRemoved, MightyCallApplication::onVoipEndpointsRemoveError);
			}
		}
	}

	/**
	 * Registers only for LOGGED_OUT, and its onReceive does nothing. The private constructor
	 * limits creation to the enclosing class.
	 */
	public class LoggedInOutBroadcastReceiver extends BroadcastReceiver
	{
		private LoggedInOutBroadcastReceiver() { }

		@Override
		public void onReceive(Context context, Intent intent) {
		}

		public void register() {
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.almenix.mightycall.intent.action.LOGGED_OUT");
			ContextExtKt.registerReceiverCompat(getInstance(), this, filter);
		}
	}
	/**
	 * Same pattern for USER_UPDATED, the action that storeUser and applyAwsEndpointResult
	 * broadcast; onReceive is empty.
	 */
	public class UserUpdatedBroadcastReceiver extends BroadcastReceiver
	{
		private UserUpdatedBroadcastReceiver() { }

		@Override
		public void onReceive(Context context, Intent intent) { }
		public void register() {
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.almenix.mightycall.intent.action.USER_UPDATED");
			ContextExtKt.registerReceiverCompat(getInstance(), this, filter);
		}
	}

	/**
	 * When a SIM call is answered while a SIP session is active, the SIP call is put on hold.
	 * Without a SIP manager or an active session nothing happens.
	 */
	public class SIMCallBroadcastReceiver extends BroadcastReceiver
	{
		private SIMCallBroadcastReceiver() { }

		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if ("com.almenix.mightycall.intent.action.SIM_INCOMING_CALL_ANSWERED".equals(action)) {
				Log.d(TAG, "incoming call answered");
				if (mSipManager != null) {
					if (mSipManager.isActiveSession()) {
						getSIPManager().sendHoldCommand();
						Log.d("MightyCallAudioManager", "INTENT_ACTION_SIM_INCOMING_CALL_ANSWERED: HOLD");
					}
				}
			}
		}

		public void register() {
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.almenix.mightycall.intent.action.SIM_INCOMING_CALL_ANSWERED");
			ContextExtKt.registerReceiverCompat(getInstance(), this, filter);
		}
	}

	/**
	 * Receives screen on and screen off events
	 */
	public class ScreenReceiver extends BroadcastReceiver
	{
		/**
		 * Starts true and records the most recent screen on or off event.
		 */
		boolean wasScreenOn = true;

		private ScreenReceiver() { }

		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Screen off unregisters SIP unless a call session is active, the same rule as
			// onTrimMemory. This needs mSipManager to be non-null.
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				Log.d(TAG, "intent ACTION_SCREEN_OFF");
				if (!mSipManager.isActiveSession()) {
					mSipManager.unregister("app::ScreenReceiver::SCREEN_OFF");
				}
				wasScreenOn = false;
			}
			else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
				Log.d(TAG, "intent ACTION_SCREEN_ON");
				wasScreenOn = true;
			}
		}

		public void register() {
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_SCREEN_ON);
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			ContextExtKt.registerReceiverCompat(getInstance(), this, filter);
		}
	}

	/**
	 * Content observer for phone contact changes
	 */
	public class ContactsContentObserver extends ContentObserver {
		public ContactsContentObserver() {
			super(null);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);

			// Changes caused by this observer are ignored. The stamp moves on every other change,
			// so a refresh needs a quiet gap of over 2000 ms. Example: after a stamp at 0, changes
			// at 3000 and 3500 ms refresh once at 3000 and skip at 3500, and the next refresh
			// needs a change after 5500.
			if(!selfChange) {
				long now = System.currentTimeMillis();

				if ((now - mContactsUpdatedTime) > 2000) {
					ContactsHelper.INSTANCE.clearNumbers();
					NativeContactsManager.Companion.getInstance().performUpdate();
				}
				mContactsUpdatedTime = now;
			}
		}
	}
}
