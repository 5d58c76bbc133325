/*
 * Registers the device for push notifications and turns notification taps into app navigation.
 * registerForRemoteNotifications or registerAtAWS builds an SNS client from Cognito credentials,
 * saves the user's notification bitmask, and asks Firebase for a token. When the token arrives, a
 * background task creates or refreshes an SNS platform endpoint, replaces its subscription to the
 * user's topic, and prunes the user's invalid VoIP endpoints. The static token gates the static
 * register/unregister helpers, so they do nothing until a token has been received.
 * processNotificationAction and handleNotification read intent extras and route to screens, calls,
 * SMS or analytics.
 */
package com.almenix.mightycall;

import android.app.Activity;
import android.app.RemoteInput;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.CognitoCredentialsProvider;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.sns.AmazonSNS;
import com.amazonaws.services.sns.AmazonSNSClient;
import com.amazonaws.services.sns.model.CreatePlatformEndpointRequest;
import com.amazonaws.services.sns.model.CreatePlatformEndpointResult;
import com.amazonaws.services.sns.model.DeleteEndpointRequest;
import com.amazonaws.services.sns.model.GetEndpointAttributesRequest;
import com.amazonaws.services.sns.model.GetEndpointAttributesResult;
import com.amazonaws.services.sns.model.InvalidParameterException;
import com.amazonaws.services.sns.model.ListSubscriptionsByTopicRequest;
import com.amazonaws.services.sns.model.ListSubscriptionsByTopicResult;
import com.amazonaws.services.sns.model.NotFoundException;
import com.amazonaws.services.sns.model.SetEndpointAttributesRequest;
import com.amazonaws.services.sns.model.SubscribeRequest;
import com.amazonaws.services.sns.model.SubscribeResult;
import com.amazonaws.services.sns.model.Subscription;
import com.amazonaws.services.sns.model.UnsubscribeRequest;
import com.google.android.gms.iid.InstanceID;
import com.google.firebase.iid.FirebaseInstanceId;
import com.almenix.mightycall.gui.settings.pushnotifications.PushNotificationsSettingsManager;
import com.almenix.mightycall.managers.CallNotificationsManager;
import com.almenix.mightycall.managers.MixpanelManager;
import com.almenix.mightycall.managers.ProfileManager;
import com.almenix.mightycall.preferences.Preferences;
import com.almenix.mightycall.routing.Router;
import com.almenix.mightycall.types.ActivitiesFilter;
import com.almenix.mightycall.types.User;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Instances hold the SNS client and ARNs for one registration. The token, diagnostic snapshot and
 * task flag are static, so they are shared by all instances and by the static mask helpers.
 */
public class MightyCallNotificationManager {

    /**
     * Each *_NOTIFICATION_TYPE constant is a distinct single bit, so the flags combine with OR in
     * the user's push mask. For example, ASSIGN 0x0004 | NEW_ACTIVITY 0x0001 = 0x0005.
     */
    public static final int ASSIGN_ACTIVITY_NOTIFICATION_TYPE = 0x0004;

    /**
     * registerAtAWS sets this bit in every mask it saves.
     */
    private static final int PROFILE_NOTIFICATION_TYPE = 0x0020;

    /**
     * Evaluates to 0x0001 | 0x0002 | 0x0020 = 0x0023. registerAtAWS ANDs a server-provided mask
     * with it, which drops the comment, assign and reassign bits.
     */
    public static final int PROFILE_ALL_MASKS = (MightyCallNotificationManager.NEW_ACTIVITY_NOTIFICATION_TYPE |
            MightyCallNotificationManager.UPDATE_ACTIVITY_NOTIFICATION_TYPE |
            PROFILE_NOTIFICATION_TYPE);

    /**
     * Passed with scope "GCM" to InstanceID.deleteToken when unregistering.
     */
    private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    /**
     * Intent extra keys. processNotificationAction reads SERVER_ADDRESS as a string and the others
     * as booleans, so an intent builder must use the same strings and types.
     */
    public static final String ACTION_NEW = "MainActivity.ACTION_NEW",
            ACTION_COMMENT = "MainActivity.ACTION_COMMENT",
            OPEN_ALL_ACTIVITIES = "MainActivity.OPEN_ALL_ACTIVITIES",
            OPEN_MY_ACTIVITIES = "MainActivity.OPEN_MY_ACTIVITIES",
            OPEN_ARCHIVED_ACTIVITIES = "MainActivity.OPEN_ARCHIVED_ACTIVITIES",
            FROM_NOTIFICATION = "MainActivity.FROM_NOTIFICATION",
            FROM_INCOMING_CALL_ACTIVITY = "MainActivity.FROM_INCOMING_CALL",
            FROM_NOTIFICATION_ACTION = "MainActivity.FROM_NOTIFICATION_ACTION",
            ACTION_CALL_ACCEPT = "MainActivity.ACTION_CALL_ACCEPT",
            SERVER_ADDRESS = "MainActivity.SERVER_ADDRESS",
            ACTION_TO_DIALPAD = "MainActivity.ACTION_TO_DIALPAD";

    /**
     * Created in registerAtAWS and null before it runs. unregisterAtAWSTask checks for null, while
     * reCreateEndpoint and removeEndpoint rely on endpointArn being set only after this client
     * exists.
     */
    private AmazonSNS awsSNS;
    /**
     * Set by createEndpoint, or copied from the endpoint the application stored in an earlier run.
     * removeEndpoint never clears it.
     */
    private String endpointArn;
    private String topicArn;
    /**
     * Application ARN used when creating endpoints. It stays null until registerAtAWS runs, and
     * reCreateEndpoint skips creation while it is null.
     */
    private String platformApplicationArn;

    MightyCallApplication application;

    private Context context;

    /**
     * Used only for the diagnostic flag and for deleteToken. It is set to null only after
     * deleteToken succeeds, so an IOException leaves it in place for the next attempt.
     */
    private InstanceID instanceID;
    /**
     * Subscription ARN returned by the last subscribe call. unregisterAtAWSTask clears it only
     * when unsubscribe succeeds, and unregisterAtAWS uses that to decide whether to retry.
     */
    private String subscribeArn;
    /**
     * Progress marker written by subscribeAWSForEndpoint. Values run from 0 (started) through 1
     * (creating endpoint), 2 (existing endpoint checked), 3 (updating attributes), 4 (listing
     * topic subscriptions) and 5 (subscribing). registerAtAWS resets it to -1, and it is printed
     * in the diagnostic text.
     */
    private int subscribtionStage = -1;
    /**
     * Firebase token, written by the completion listener in registerWithAWSSNS. null means no
     * token yet, or that an unsubscribe attempt has cleared it.
     */
    private static String mRegistrationStringID;
    /**
     * First error text from the registration task. A second failure overwrites it only if it is
     * null or empty.
     */
    String awsError;
    /**
     * Latest diagnostic text. It is refreshed after each registration step and read through
     * getDiagInfoString.
     */
    static String diagInfoString;
    private final String CATEGORY = "UI"; //APP category name for Mixpanel

    /**
     * Remaining notification bits. NONE (0) is the empty mask.
     */
    public static final int NONE_NOTIFICATION_TYPE = 0x0000,
            NEW_ACTIVITY_NOTIFICATION_TYPE = 0x0001,
            UPDATE_ACTIVITY_NOTIFICATION_TYPE = 0x0002,
            REASSIGN_ACTIVITY_NOTIFICATION_TYPE = 0x0008,
            NEW_COMMENT_NOTIFICATION_TYPE = 0x0010;


    /**
     * Templates loaded once in the constructor and written into the user on every registerAtAWS.
     */
    private final Map<String, JSONObject> templateMap;

    /**
     * Loads the push templates now, so later changes to the settings are not picked up by this
     * instance.
     */
    public MightyCallNotificationManager(Context context) {

        this.application = MightyCallApplication.getInstance();
        this.context = context;
        PushNotificationsSettingsManager pushNotificationsSettingsManager = new PushNotificationsSettingsManager(context);
        templateMap = pushNotificationsSettingsManager.getPushTemplate();
    }

    /**
     * Returns the last snapshot, which is null until registerAtAWS or the token callback has run.
     */
    static String getDiagInfoString() {

        return diagInfoString;
    }

    /**
     * Clears one bit and persists the user, but only when a token exists and the user has a
     * non-empty identity pool. Otherwise the call does nothing. For example, mask 0x0013 & ~0x0001
     * = 0x0012.
     */
    static void unregisterNewActivity(MightyCallApplication application) {

        if (mRegistrationStringID != null) {

            User u = application.getUser_2();
            if (u.getAwsidentitypool() != null && u.getAwsidentitypool().length() > 0) {

                u.setAwspushmask(u.getAwspushmask() & ~NEW_ACTIVITY_NOTIFICATION_TYPE);

                application.updateUser(u);
            }
        }
    }

    /**
     * Sets the bit with OR, so calling it twice leaves the same mask. It is gated the same way as
     * the unregister helpers, and the saved mask is also read back by
     * registerForRemoteNotifications.
     */
    static void registerNewActivity(MightyCallApplication application) {

        if (mRegistrationStringID != null) {

            User u = application.getUser_2();
            if (u.getAwsidentitypool() != null && u.getAwsidentitypool().length() > 0) {

                u.setAwspushmask(u.getAwspushmask() | NEW_ACTIVITY_NOTIFICATION_TYPE);

                application.updateUser(u);
            }
        }
    }

    /**
     * Clears the comment bit: 0x0031 & ~0x0010 = 0x0021.
     */
    static void unregisterNewComment (MightyCallApplication application) {
        if (mRegistrationStringID != null) {

            User u = application.getUser_2();
            if (u.getAwsidentitypool() != null && u.getAwsidentitypool().length() > 0) {

                u.setAwspushmask(u.getAwspushmask() & ~NEW_COMMENT_NOTIFICATION_TYPE);

                application.updateUser(u);
            }
        }
    }

    /**
     * Sets the comment bit: 0x0021 | 0x0010 = 0x0031.
     */
    static void registerNewComment (MightyCallApplication application) {
        if (mRegistrationStringID != null) {

            User u = application.getUser_2();
            if (u.getAwsidentitypool() != null && u.getAwsidentitypool().length() > 0) {

                u.setAwspushmask(u.getAwspushmask() | NEW_COMMENT_NOTIFICATION_TYPE);

                application.updateUser(u);
            }
        }
    }

    /**
     * Clears the update bit: 0x0023 & ~0x0002 = 0x0021.
     */
    static void unregisterUpdateActivity(MightyCallApplication application) {
        if (mRegistrationStringID != null) {

            User u = application.getUser_2();
            if (u.getAwsidentitypool() != null && u.getAwsidentitypool().length() > 0) {

                u.setAwspushmask(u.getAwspushmask() & ~UPDATE_ACTIVITY_NOTIFICATION_TYPE);

                application.updateUser(u);
            }
        }
    }

    /**
     * Sets the update bit using the same token and identity-pool gate.
     */
    static void registerUpdateActivity(MightyCallApplication application) {
        if (mRegistrationStringID != null) {

            User u = application.getUser_2();
            if (u.getAwsidentitypool() != null && u.getAwsidentitypool().length() > 0) {

                u.setAwspushmask(u.getAwspushmask() | UPDATE_ACTIVITY_NOTIFICATION_TYPE);

                application.updateUser(u);
            }
        }
    }


    /**
     * Clears the assign bit: 0x0025 & ~0x0004 = 0x0021.
     */
    static void unregisterAssignActivity(MightyCallApplication application) {
        if (mRegistrationStringID != null) {

            User u = application.getUser_2();
            if (u.getAwsidentitypool() != null && u.getAwsidentitypool().length() > 0) {

                u.setAwspushmask(u.getAwspushmask() & ~ASSIGN_ACTIVITY_NOTIFICATION_TYPE);

                application.updateUser(u);
            }
        }
    }

    /**
     * Sets the assign bit. registerAtAWS strips this bit again when the user has server templates,
     * because it lies outside PROFILE_ALL_MASKS.
     */
    static void registerAssignActivity(MightyCallApplication application) {
        if (mRegistrationStringID != null) {

            User u = application.getUser_2();
            if (u.getAwsidentitypool() != null && u.getAwsidentitypool().length() > 0) {

                u.setAwspushmask(u.getAwspushmask() | ASSIGN_ACTIVITY_NOTIFICATION_TYPE);

                application.updateUser(u);
            }
        }
    }

    /**
     * Clears the reassign bit: 0x0029 & ~0x0008 = 0x0021.
     */
    static void unregisterReassignActivity(MightyCallApplication application) {
        if (mRegistrationStringID != null) {

            User u = application.getUser_2();
            if (u.getAwsidentitypool() != null && u.getAwsidentitypool().length() > 0) {

                u.setAwspushmask(u.getAwspushmask() & ~REASSIGN_ACTIVITY_NOTIFICATION_TYPE);

                application.updateUser(u);
            }
        }
    }

    /**
     * Sets the reassign bit. Like the assign bit, it is outside PROFILE_ALL_MASKS.
     */
    static void registerReassignActivity(MightyCallApplication application) {
        if (mRegistrationStringID != null) {

            User u = application.getUser_2();
            if (u.getAwsidentitypool() != null && u.getAwsidentitypool().length() > 0) {

                u.setAwspushmask(u.getAwspushmask() | REASSIGN_ACTIVITY_NOTIFICATION_TYPE);

                application.updateUser(u);
            }
        }
    }

    public void clearActivityNotifications() {

        application.clearIncomingActivityNotification();
    }


    /**
     * Chooses one of four layouts by how far registration got. With no token, it shows the
     * executed flag. With a token but no endpoint, it shows the stage and error. With an endpoint
     * but no subscription, it adds the endpoint, topic and stage. When subscribed, it shows the
     * endpoint and error.
     */
    final String diagInfoString() {

        if (mRegistrationStringID == null || mRegistrationStringID.length() == 0)
            return "Push Info: ========\ninstanceIDAvailable:" + (instanceID == null ? false:true)
                    +  "\ntoken:" + mRegistrationStringID
                    + "\ntaskWasExecuted:" + taskWasExecuted;
        else if (endpointArn == null || endpointArn.length() == 0)
            return "Push Info: ========\ninstanceIDAvailable:" + (instanceID == null ? false:true)
                    + "\ntoken:" + mRegistrationStringID
                    + "stage:" + subscribtionStage
                    + "\nawsError:" + awsError;
        else if (subscribeArn == null || subscribeArn.length() == 0)
            return "Push Info: ========\ninstanceIDAvailable:" + (instanceID == null ? false:true)
                    + "\ntoken:" + mRegistrationStringID
                    + "\nendpointArn:" + endpointArn
                    + "\ntopicArn:" + topicArn
                    + "\nstage:" + subscribtionStage
                    + "\nawsError:" + awsError;
        else
            return "Push Info: ========\ninstanceIDAvailable:" + (instanceID == null ? false:true)
                    + "\ntoken:" + mRegistrationStringID
                    + "\nendpointArn:" + endpointArn
                    + "\nawsError:" + awsError;
    }

    /**
     * Starts the asynchronous registration and then computes and saves the user's push mask
     * without waiting for it. Network work is done in background tasks, so this method returns
     * before the endpoint exists.
     */
    public void registerAtAWS(String awsAccountPoolId, String platformApplicationArn, String topicArn, String region) {

        android.util.Log.d("MightyCallSubscription", "registerAtAWS -> enabled:true");

        // Resets progress so the diagnostic text reflects only this attempt.
        subscribtionStage = -1;
        instanceID = InstanceID.getInstance(application.getApplicationContext());
        // Taken before the token arrives, so it usually shows the no-token layout.
        diagInfoString = diagInfoString();

        CognitoCredentialsProvider credentialsProvider = null;
        // Only four region names select a matching Cognito region. Any other value uses US_EAST_1
        // for credentials while the SNS host still uses the given name. For example, "ap-south-1"
        // gives US_EAST_1 credentials and host "sns.ap-south-1.amazonaws.com".
        if ("eu-west-1".equalsIgnoreCase(region))
            credentialsProvider = new CognitoCredentialsProvider(awsAccountPoolId, Regions.EU_WEST_1);
        else if ("eu-central-1".equalsIgnoreCase(region))
            credentialsProvider = new CognitoCredentialsProvider(awsAccountPoolId, Regions.EU_CENTRAL_1);
        else if ("us-west-1".equalsIgnoreCase(region))
            credentialsProvider = new CognitoCredentialsProvider(awsAccountPoolId, Regions.US_WEST_1);
        else if ("us-west-2".equalsIgnoreCase(region))
            credentialsProvider = new CognitoCredentialsProvider(awsAccountPoolId, Regions.US_WEST_2);
        else
            credentialsProvider = new CognitoCredentialsProvider(awsAccountPoolId, Regions.US_EAST_1);
        awsSNS = new AmazonSNSClient(credentialsProvider);
        awsSNS.setEndpoint("sns."+region+".amazonaws.com");

        this.platformApplicationArn = platformApplicationArn;
        this.topicArn = topicArn;

        // Returns immediately; the token and subscription arrive later on other threads.
        registerWithAWSSNS();

        // Builds the mask from local preferences, with the PROFILE bit always on. For example,
        // with new-activity and comment enabled: 0x0020 | 0x0001 | 0x0010 = 0x0031.
        int register = PROFILE_NOTIFICATION_TYPE;
        if (application.getNewActivityNotifications())
            register |= NEW_ACTIVITY_NOTIFICATION_TYPE;
        if (application.getNewCommentNotifications()) {
            register |= NEW_COMMENT_NOTIFICATION_TYPE;
        }
        if (application.getUpateActivityNotifications()) {
            register |= UPDATE_ACTIVITY_NOTIFICATION_TYPE;
        }
        if (application.getAssignActivityNotifications()) {
            register |= ASSIGN_ACTIVITY_NOTIFICATION_TYPE;
        }
        if (application.getReassignActivityNotifications()) {
            register |= REASSIGN_ACTIVITY_NOTIFICATION_TYPE;
        }

        User u = application.getUser_2();

        // Without server templates, the locally built mask is saved. With templates, the existing
        // server mask wins: PROFILE is forced on and the result is limited to PROFILE_ALL_MASKS.
        // For example, 0x001D | 0x0020 = 0x003D, and & 0x0023 = 0x0021.
        if(u.getAwspushtemplates() == null  || u.getAwspushtemplates().size()==0) {

            u.setAwspushmask(register);
        } else {

            int mask = u.getAwspushmask();
            register = (mask | PROFILE_NOTIFICATION_TYPE) & (PROFILE_ALL_MASKS);
            u.setAwspushmask(register);
        }

        // Overwrites the user's templates with the set loaded in the constructor on every call.
        u.setAwsPushTemplatesNew(templateMap);


        u.setAwsPushFormatDate("MMMM dd, yyyy");
        u.setAwsPushFormatTime("hh:mm tt");

        // -1 marks activity types that were never set. Only then are the default type value and a
        // phone filter of the user's B numbers applied, so later runs keep the user's choices.
        if(u.getAwsPushActivityTypes() == -1){

            u.setAwsPushActivityTypes(2047);
            u.setAwsPushTelephonesFilter((ArrayList)u.getBNumbers());
        }

        // Persists the mask, templates, formats and filters in one update.
        application.updateUser(u);

    }

    /**
     * Does nothing without a user or a non-empty identity pool. When server templates exist, local
     * preferences are first synced from the server mask, so registerAtAWS builds the same bits.
     * For example, mask 0x0023 gives new=true and update=true, while comment, assign and reassign
     * are always set to false.
     */
    public void registerForRemoteNotifications() {

        User u = MightyCallApplication.getInstance().getUser_2();
        if (u != null && u.getAwsidentitypool() != null && u.getAwsidentitypool().length() > 0) {

            if (u.getAwspushtemplates() != null && u.getAwspushtemplates().size() > 0) {

                SharedPreferences.Editor editor = MightyCallApplication.getInstance().getPrefs().edit();
                Preferences.setNewActivityNotifications(editor, (u.getAwspushmask() & MightyCallNotificationManager.NEW_ACTIVITY_NOTIFICATION_TYPE) == MightyCallNotificationManager.NEW_ACTIVITY_NOTIFICATION_TYPE);
                Preferences.setUpateActivityNotifications(editor, (u.getAwspushmask() & MightyCallNotificationManager.UPDATE_ACTIVITY_NOTIFICATION_TYPE) == MightyCallNotificationManager.UPDATE_ACTIVITY_NOTIFICATION_TYPE);

                Preferences.setNewCommentNotifications(editor, false);
                Preferences.setAssignActivityNotifications(editor, false);
                Preferences.setReassignActivityNotifications(editor, false);
                editor.apply();
            }

            // The platform application ARN is the user's awsapparn prefix with a fixed path
            // appended. validateEndpoints prefixes endpoint suffixes with the same awsapparn.
            registerAtAWS(
                    u.getAwsidentitypool(),
                    u.getAwsapparn() + "app/GCM/MightyCall-FCM-Android",
                    u.getAwsusertopicarn(),
                    u.getAwsregion());
        }
    }

    /**
     * Schedules deletion of the endpoint in the background. A background task then unsubscribes up
     * to three times, retrying only while subscribeArn is still set. After scheduling that task,
     * the method also calls unregisterAtAWSTask once directly on the calling thread without
     * waiting for the task.
     */
    public void unregisterAtAWS() {

        removeEndpoint();

        AsyncTask<Object, Object, Object> task =
                new AsyncTask<Object,Object,Object> () {
                    protected Object doInBackground(Object... params) {
                        unregisterAtAWSTask();
                        if ( subscribeArn != null)
                            unregisterAtAWSTask();
                        if ( subscribeArn != null)
                            unregisterAtAWSTask();
                        return null;
                    }
                };

        task.execute();

        unregisterAtAWSTask();
    }
    /**
     * Deletes the instance token first, then unsubscribes the topic subscription if the client,
     * token and subscription ARN all exist. When unsubscribe succeeds, both the token and the ARN
     * are cleared. When it fails, only the token is cleared, which makes later calls skip the
     * unsubscribe and turns the static mask helpers into no-ops.
     */
    private void unregisterAtAWSTask() {

        android.util.Log.d("MightyCallSubscription", "unregisterAtAWSTask");

        if (instanceID != null) {
            try {
                instanceID.deleteToken(SENDER_ID, "GCM");
                instanceID = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (awsSNS != null && mRegistrationStringID != null && subscribeArn != null) {
            try {
                UnsubscribeRequest usr = new UnsubscribeRequest();
                usr.setSubscriptionArn (subscribeArn);
                awsSNS.unsubscribe(usr);
                mRegistrationStringID = null;
                subscribeArn = null;
            } catch (Exception ex) {
                mRegistrationStringID = null;
            }
        }
    }
    /**
     * Runs in the background and acts only when an endpoint is known. It deletes the old endpoint,
     * ignoring errors, and creates a new one from the current token and application ARN. Only
     * endpointArn and the diagnostic text change; the topic subscription is not touched.
     */
    public void reCreateEndpoint() {

        AsyncTask<Object, Object, Object> task = new AsyncTask<Object, Object, Object>() {
            protected Object doInBackground(Object... params) {

                if (endpointArn != null) {

                    DeleteEndpointRequest der = new DeleteEndpointRequest();
                    der.setEndpointArn(endpointArn);
                    try {
                        awsSNS.deleteEndpoint(der);
                    } catch (Exception ex) {
                    }

                    CreatePlatformEndpointRequest cper = new CreatePlatformEndpointRequest();
                    if (mRegistrationStringID != null && mRegistrationStringID.length() > 0) {
                        cper.setToken(mRegistrationStringID);

                        if (platformApplicationArn != null) {
                            cper.setPlatformApplicationArn(platformApplicationArn);

                            // CustomUserData is "login:manufacturer:model:release", or "Android
                            // release:manufacturer:model:release" when there is no user.
                            // validateEndpoints later requires at least three colons in this
                            // value.
                            User u = application.getUser_2();
                            String userData = "";
                            if (u != null)
                                userData = u.getLogin() + ":" + Build.MANUFACTURER + ":" + Build.MODEL + ":" + Build.VERSION.RELEASE;
                            else
                                userData = "Android " + Build.VERSION.RELEASE + ":" + Build.MANUFACTURER + ":" + Build.MODEL + ":" + Build.VERSION.RELEASE;

                            cper.setCustomUserData(userData);

                            try {
                                CreatePlatformEndpointResult result = awsSNS.createPlatformEndpoint(cper);
                                endpointArn = result.getEndpointArn();
                                diagInfoString = diagInfoString();
                            } catch (InvalidParameterException e) {

                                // createPlatformEndpoint threw before endpointArn was reassigned,
                                // so removeEndpoint deletes the endpoint this method already tried
                                // to delete.
                                removeEndpoint();

                            } catch (Exception e) {
                            }

                        }
                    }
                }
                return null;
            }
        };
        task.execute();
    }
    /**
     * Makes blocking SNS calls, so it runs only inside subscribeAWSForEndpoint's background task.
     * Exceptions propagate to that task's recovery path. A login that contains ':' adds to the
     * colon count that validateEndpoints checks.
     */
    private void createEndpoint() {

        android.util.Log.d("MightyCallSubscription", "createEndpoint");

        CreatePlatformEndpointRequest cper = new CreatePlatformEndpointRequest();
        cper.setToken(mRegistrationStringID);

        cper.setPlatformApplicationArn(platformApplicationArn);

        User u = application.getUser_2();
        String userData = "";
        if (u != null)
            userData = u.getLogin() + ":" + Build.MANUFACTURER + ":" + Build.MODEL + ":" + Build.VERSION.RELEASE;
        else
            userData = "Android " + Build.VERSION.RELEASE + ":" + Build.MANUFACTURER + ":" + Build.MODEL + ":" + Build.VERSION.RELEASE;

        cper.setCustomUserData(userData);


        CreatePlatformEndpointResult result = awsSNS.createPlatformEndpoint(cper);
        endpointArn = result.getEndpointArn();
        diagInfoString = diagInfoString();
    }
    /**
     * The background task reads endpointArn when it runs, not when it was scheduled, and it
     * ignores delete errors.
     */
    private void removeEndpoint (){

        android.util.Log.d("MightyCallSubscription", "remove endpoint");

        AsyncTask<Object, Object, Object> task = new AsyncTask<Object, Object, Object>() {
            protected Object doInBackground(Object... params) {
                if (endpointArn != null) {
                    DeleteEndpointRequest der = new DeleteEndpointRequest();
                    der.setEndpointArn(endpointArn);
                    try {
                        awsSNS.deleteEndpoint(der);
                    } catch (Exception ex) {
                    }
                }
                return null;
            }
        };
        task.execute();
    }
    /**
     * Reset when registration starts and set once the background subscription begins. The no-token
     * diagnostic layout shows it.
     */
    static boolean taskWasExecuted;
    /**
     * Requests the Firebase token. If the request fails, the stored token is left unchanged and no
     * subscription is attempted. On success, the static token is stored and a background task runs
     * subscribeAWSForEndpoint.
     */
    private void registerWithAWSSNS() {

        taskWasExecuted = false;

        android.util.Log.d("MightyCallSubscription", "async Task preparation");

        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(task -> {
                    if (!task.isSuccessful()) {
                        Log.w("FCM", "getInstanceId failed", task.getException());
                        return;
                    }

                    // Get new Instance ID token
                   MightyCallNotificationManager.mRegistrationStringID = task.getResult().getToken();
                    diagInfoString = diagInfoString();

                    Log.d("FCM MightyCallSubscript", "token after:" + MightyCallNotificationManager.mRegistrationStringID);



                    AsyncTask<Object, Object, Object> task_instance = new AsyncTask<Object, Object, Object>() {
                        protected Object doInBackground(Object... params) {
                            try {

                                taskWasExecuted = true;
                                subscribeAWSForEndpoint();

                            } catch (final Throwable e) {

                                // The first failure is recorded. Clearing the stored endpoint
                                // makes the retry take the createEndpoint branch instead of
                                // reusing the same ARN.
                                awsError = e.toString();
                                try {
                                    //Try to recover with creating new endpoint
                                    application.setAWSEndpoint(null);
                                    subscribeAWSForEndpoint();

                                } catch (final Throwable e2) {
                                    if (awsError == null || awsError.length() == 0)
                                        awsError = e2.getMessage();
                                    // A second failure ends the task with that Throwable as its
                                    // result. The diagnostic snapshot is not refreshed on this
                                    // path.
                                    return e2;

                                }
                                diagInfoString = diagInfoString();
                            }
                            return null;
                        }
                    };

                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT)
                        task_instance.execute(AsyncTask.THREAD_POOL_EXECUTOR, null);
                    else
                        task_instance.execute();
                });


    }

    /**
     * Checks each stored VoIP endpoint suffix, prefixed with the app ARN. An endpoint is marked
     * for removal when SNS reports it missing, when Enabled is not "true", or when CustomUserData
     * has fewer than three colons. For example, "Android 13:Maker:Model:13" has three colons and
     * is kept, while "legacy" has none and is removed. Any other error, including a missing
     * attribute, keeps the endpoint. Marked endpoints are removed in one batch.
     */
    private void validateEndpoints() {

            User u = application.getUser_2();
            if (u != null) {
                if (u.getVoipEndpoints() != null && u.getVoipEndpoints().size() > 0) {

                    List<String> endpoints = u.getVoipEndpoints();
                    String login = u.getLogin();
                    String awsarn = u.getAwsapparn();
                    ArrayList<String> to_delete = new ArrayList<String>();

                    for (String ep : endpoints) {
                        try {
                            String qualifiedEndpoint = u.getAwsapparn() + ep;
                            GetEndpointAttributesRequest eReq = new GetEndpointAttributesRequest().withEndpointArn(qualifiedEndpoint);
                            GetEndpointAttributesResult res = awsSNS.getEndpointAttributes(eReq);

                            boolean isValid = res.getAttributes().get("Enabled").equalsIgnoreCase("true");
                            if (isValid) {

                                String userData = res.getAttributes().get("CustomUserData");
                                // Counts colons as the length difference after removing them, so
                                // "a:b:c:d" has a length of 7 minus 4, which gives 3.
                                int count = userData.length() - userData.replace(":", "").length();
                                isValid = count >= 3;
                            }
                            if (!isValid)
                                to_delete.add(ep);

                        } catch (NotFoundException e) {
                            android.util.Log.d("Notification", "missing ep");
                            to_delete.add(ep);
                        } catch (Throwable e) {
                        }
                    }

                    if (to_delete.size() > 0)
                        application.removeVoipEndpoints(to_delete);
                }
            }
    }

    /**
     * Makes blocking SNS calls and must run off the main thread. It returns at once, leaving the
     * stage unchanged, while a SIP session is active. Otherwise it reuses or creates the endpoint,
     * stores it, removes the endpoint's existing application subscriptions to the topic,
     * subscribes again, and finally validates the VoIP endpoints.
     */
    final void subscribeAWSForEndpoint() {

        if (application.getSIPManager().isActiveSession ())
            return;

        subscribtionStage = 0;

        if (application.getAWSEndpoint() == null) {

            subscribtionStage = 1;

            createEndpoint();

        } else {

            // Reuses the stored endpoint. If its attributes cannot be read, createEndpoint
            // replaces endpointArn, updateNeeded stays false, and the new endpoint is kept as
            // created.
            endpointArn = application.getAWSEndpoint();
            boolean updateNeeded = false;

            try {

                GetEndpointAttributesRequest eReq = new GetEndpointAttributesRequest().withEndpointArn(endpointArn);
                GetEndpointAttributesResult res = awsSNS.getEndpointAttributes(eReq);

                // An update is needed when the stored token differs from the current Firebase
                // token or when the endpoint is disabled. For example, after a token refresh, the
                // new token is written and Enabled is set back to "true".
                if (!res.getAttributes().get("Token").equals(mRegistrationStringID) || !res.getAttributes().get("Enabled").equalsIgnoreCase ("true")) {

                    updateNeeded = true;
                }

            } catch (final Throwable e) {

                createEndpoint();
            }

            subscribtionStage = 2;

            if (updateNeeded) {

                subscribtionStage = 3;
                Map<String, String> endpointAttributesMap = new HashMap<String, String>();

                User u = application.getUser_2();
                String userData = "Android " + Build.VERSION.RELEASE
                        + ":" + Build.MANUFACTURER
                        + ":" + Build.MODEL + ":"
                        + Build.VERSION.RELEASE;

                if (u != null)
                    userData = u.getLogin()
                            + ":" + Build.MANUFACTURER
                            + ":" + Build.MODEL
                            + ":" + Build.VERSION.RELEASE;

                endpointAttributesMap.put("CustomUserData", userData);
                endpointAttributesMap.put("Token", mRegistrationStringID);
                endpointAttributesMap.put("Enabled", "true");
                SetEndpointAttributesRequest eReq = new SetEndpointAttributesRequest().withEndpointArn(endpointArn).withAttributes(endpointAttributesMap);
                awsSNS.setEndpointAttributes(eReq);

            }
        }
        // Saved so the next run takes the reuse branch instead of creating another endpoint.
        application.setAWSEndpoint(endpointArn);
        subscribtionStage = 4;
        // Listing errors propagate to the caller's recovery. Failures to unsubscribe individual
        // entries are ignored. Only subscriptions with the "application" protocol whose endpoint
        // matches this ARN, compared case-insensitively, are removed.
        ListSubscriptionsByTopicRequest request = new ListSubscriptionsByTopicRequest(topicArn);


        ListSubscriptionsByTopicResult result = awsSNS.listSubscriptionsByTopic(request);

        diagInfoString = diagInfoString();

        while (result != null) {

            if(result.getSubscriptions() != null) {
                for (Subscription s : result.getSubscriptions()) {
                    boolean cancel = s.getEndpoint().equalsIgnoreCase(endpointArn) &&
                            ("application".equalsIgnoreCase(s.getProtocol()));
                    if (cancel) {
                        try {
                            UnsubscribeRequest usr = new UnsubscribeRequest();
                            usr.setSubscriptionArn(s.getSubscriptionArn());
                            awsSNS.unsubscribe(usr);
                        } catch (AmazonClientException ex) {
                        }
                    }
                }
            }

            // Continues while SNS returns a non-empty next token, so every page of subscriptions
            // is scanned.
            if (result.getNextToken() != null && result.getNextToken().length() > 0) {
                request= new ListSubscriptionsByTopicRequest(topicArn, result.getNextToken());
                result = awsSNS.listSubscriptionsByTopic(request);
            } else
                result = null;
        }

        subscribtionStage = 5;

        SubscribeRequest subReq = new SubscribeRequest();
        subReq.setTopicArn(topicArn);

        subReq.setProtocol("application");

        subReq.setEndpoint(endpointArn);
        SubscribeResult subscribeResult = awsSNS.subscribe(subReq);

        // Stored so that unregisterAtAWSTask can unsubscribe this subscription later.
        subscribeArn = subscribeResult.getSubscriptionArn();
        diagInfoString = diagInfoString();

        validateEndpoints();
    }

    /**
     * Refreshes activity stats unless the notification is a comment, even when the intent is null.
     * The action extra selects a case, and each case returns. A missing bundle, missing action or
     * unknown action falls through to showing the activities fragment.
     */
    private void handleNotification (String notificationId, boolean isNewComment, Intent intent )  {

        if (!isNewComment){
            ProfileManager.Companion.updateActivitiesStats(context);
        }


        MightyCallApplication application = MightyCallApplication.getInstance();
        if (intent == null) return;

        Bundle extras = intent.getExtras();

        if (extras != null) {
            String action = extras.getString("notification_action_key", null);
            // Defaults to 0 when the notification id extra is missing, and that value is passed to
            // the cancel and update calls.
            int id = extras.getInt("notification_id_key", 0);
            String activityTitle = extras.getString("Activity", "");

            if (action != null) {
                switch (action) {
                    case "notification_action_reply":

                        String cn = extras.getString("notification_action_cn", null);
                        String bn = extras.getString("notification_action_bn", null);

                        // RemoteInput results need KITKAT_WATCH or later. Below that, no SMS is
                        // sent, but the reply is still recorded in analytics.
                        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT_WATCH) {

                            Bundle input = RemoteInput.getResultsFromIntent(intent);
                            String message = input != null ? input.getString("notification_action_reply_text") : null;
                            if (message != null && cn != null && bn != null) {
                                // Keeps only '+' and digits. For example, "+1 (555) 010-2000"
                                // becomes "+15550102000". Success cancels the notification; an
                                // error or missing input replaces it with the SMS error text.
                                String from = cn.replaceAll("[^+0-9]", "");
                                String to = bn.replaceAll("[^+0-9]", "");
                                MightyCallHttpApiV2.getInstance().sendSMS(message, from, to, v -> application.pushNotificationsManager.cancelNotificationById(id), error -> application.pushNotificationsManager
                                        .updateNotificationWithError(id, context.getString(R.string.push_sms_error)));
                            } else {
                                application.pushNotificationsManager.updateNotificationWithError(id, context.getString(R.string.push_sms_error));
                            }
                        }

                        MixpanelManager.getInstance().record("Reply", CATEGORY, "Push", "Activity", "Text");
                        return;

                    case "notification_action_sms":

                        cn = extras.getString("notification_action_cn", null);

                        bn = extras.getString("notification_action_bn", null);
                        boolean smsContactsDialog = application.getUser_2().getSmsNumbers() != null && application.getUser_2().getSmsNumbers().size() > 0;
                        // When the business number is absent and the user has SMS numbers, the
                        // first SMS number is used. The flag also tells the router to offer the
                        // contacts dialog.
                        String toSMS = bn==null && smsContactsDialog ? (String) application.getUser_2().getSmsNumbers().get(0): bn;
                        Router.Companion.getInstance().createSMS(cn, toSMS, smsContactsDialog);

                        MixpanelManager.getInstance().record("Text", CATEGORY, "Push", "Activity", activityTitle);

                        application.pushNotificationsManager.cancelNotificationById(id);
                        return;

                    case "notification_action_open":

                        application.pushNotificationsManager.cancelNotificationById(id);
                        // Opens the unfiltered activities list before the specific activity, so
                        // the list is the screen underneath it.
                        Router.Companion.getInstance().openActivities(ActivitiesFilter.ALL);
                        Router.Companion.getInstance().openActivity(notificationId, isNewComment);

                        MixpanelManager.getInstance().record("Open_App", CATEGORY, "Push", "Activity", activityTitle);
                        return;

                    case "notification_action_call":

                        cn = extras.getString("notification_action_cn", null);
                        bn = extras.getString("notification_action_bn", null);

                        // Both numbers select the two-argument call and the customer number alone
                        // selects the one-argument call. With no customer number, no call is made,
                        // but analytics is still recorded and the notification cancelled.
                        if (bn != null && cn != null) {
                            Router.Companion.getInstance().makeCall(cn, bn);
                        } else if (cn != null) {
                            Router.Companion.getInstance().makeCall(cn);
                        }

                        MixpanelManager.getInstance().record("Call_Back", CATEGORY, "Push", "Activity", activityTitle);

                        application.pushNotificationsManager.cancelNotificationById(id);
                        return;

                    case "notification_action_listen":

                        application.pushNotificationsManager.cancelNotificationById(id);
                        Router.Companion.getInstance().openActivities(ActivitiesFilter.ALL);
                        Router.Companion.getInstance().openActivity(notificationId, isNewComment);


                        MixpanelManager.getInstance().record("Listen", CATEGORY, "Push", "Activity", "Voicemail");
                        return;

                }
            }
        }

        Router.Companion.getInstance().setFragment(Router.MCFragments.ACTIVITIES);

    }

    /**
     * Reads every flag up front. Incoming-call handling runs only for notification intents. The
     * navigation flags are checked in priority order (new, all, my, archived), and only the first
     * true one acts. Handler work is posted to the calling thread's looper, so this must run on a
     * thread that has one.
     */
    public void processNotificationAction (Intent intent, Activity activity) {

        MightyCallApplication application = MightyCallApplication.getInstance();

        boolean actionNew = intent.getBooleanExtra(ACTION_NEW, false);
        boolean actionAllActivities = intent.getBooleanExtra(OPEN_ALL_ACTIVITIES, false);
        boolean actionMyActivities = intent.getBooleanExtra(OPEN_MY_ACTIVITIES, false);
        boolean actionArchivedActivities = intent.getBooleanExtra(OPEN_ARCHIVED_ACTIVITIES, false);
        boolean fromNotification = intent.getBooleanExtra(FROM_NOTIFICATION, false);
        boolean callAccept =  intent.getBooleanExtra(MightyCallNotificationManager.ACTION_CALL_ACCEPT, false);
        boolean toDialpad =  intent.getBooleanExtra(MightyCallNotificationManager.ACTION_TO_DIALPAD, false);
        String serverAddress = intent.getStringExtra(MightyCallNotificationManager.SERVER_ADDRESS);

        if (fromNotification){

            if (serverAddress != null && serverAddress.length() > 0){

                // On Android Q and later, SIP registration is started for this activity when there
                // is no SIP manager or the manager has no activity.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    if (application.getSIPManager() != null){

                        if (application.getSIPManager().getActivity() == null){

                            application.registerSIP(activity);
                        }

                    } else {
                        application.registerSIP(activity);
                    }
                }

                // -1 means no incoming-call notification is showing. While one is showing,
                // toDialpad opens the dialpad after 500 ms. On Q and later, that delayed step also
                // registers the server with the accept flag; below Q, the call is marked accepted
                // immediately.
                if ( CallNotificationsManager.INCOMING_CALL_NOTIFICATION_ID != -1) {

                    if (toDialpad) {

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                Router.Companion.getInstance().openDialpad();
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    application.getSIPManager().registerServer(serverAddress, callAccept);
                                }
                            }
                        }, 500);

                        MixpanelManager.getInstance().record("Accept_Call", CATEGORY, "Push");
                    }
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
                        application.getSIPManager().setAcceptCall(true);

                } else if ( intent.getIntExtra("NOTIFICATION_ID", -1) != -1) { //if notification was displayed, clear it

                    application.clearIncomingNotification();
                }

            } else if (CallNotificationsManager.INCOMING_CALL_NOTIFICATION_ID == -1 && CallNotificationsManager.CONNECTED_CALL_NOTIFICATION_ID == -1){
                application.clearIncomingCallNotification();
            } else {

                if (toDialpad) {

                    new Handler().postDelayed(() -> Router.Companion.getInstance().openDialpad(), 500);

                    MixpanelManager.getInstance().record("Open_App", CATEGORY, "Push", "Current_State", "Dialing");
                }
            }
        }

        if (actionNew){

            new Handler().postDelayed(() -> Router.Companion.getInstance().newActivityDialog(), 400);

        } else if (actionAllActivities) {

            // OPEN_ALL_ACTIVITIES opens the OPEN filter, OPEN_MY_ACTIVITIES opens ASSIGNED, and
            // OPEN_ARCHIVED_ACTIVITIES opens CLOSED.
            new Handler().postDelayed(() -> Router.Companion.getInstance().openActivities(ActivitiesFilter.OPEN), 400);

        } else if (actionMyActivities) {

            new Handler().postDelayed(() -> Router.Companion.getInstance().openActivities(ActivitiesFilter.ASSIGNED), 400);

        } else if (actionArchivedActivities) {

            new Handler().postDelayed(() -> Router.Companion.getInstance().openActivities(ActivitiesFilter.CLOSED), 400);
        }


        // handleNotification runs only for notification intents that carry a non-empty activityId.
        // It is posted with the same 400 ms delay as the navigation above, and ACTION_COMMENT
        // selects comment handling.
        if (fromNotification) {
            String notificationId = intent.getStringExtra("activityId");
            boolean isComment =intent.getBooleanExtra(MightyCallNotificationManager.ACTION_COMMENT, false);

            if (notificationId != null && notificationId.length() > 0){

                new Handler().postDelayed(() -> handleNotification(notificationId, isComment, intent), 400);
            }
        }
    }
}
