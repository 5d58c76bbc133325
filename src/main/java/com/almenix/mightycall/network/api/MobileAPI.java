/*
 * Builds and sends the app's HTTP calls to its mobile API, plus a host reachability probe, an
 * external IP lookup and an OAuth authorization-code token exchange. One shared instance owns a
 * single Volley RequestQueue. Each public method joins getBaseUrl() with a path constant, adds
 * query parameters or a JSON or raw body, attaches the auth header from AuthProvider, picks a
 * parser that turns the response into a model, and enqueues the request. Results reach the caller
 * only through the Response.Listener and Response.ErrorListener it passes in. Most methods check
 * connectivity first; when offline they either report a NoConnectionError straight away or send
 * nothing at all. Tags on requests let callers, and a few methods themselves, cancel earlier
 * requests of the same kind through RequestQueue.cancelAll.
 */
package com.almenix.mightycall.network.api;

import com.almenix.mightycall.util.AppLogger;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.almenix.mightycall.configuration.ConfigurationManager;
import com.almenix.mightycall.managers.AnalyticsManager;
import com.almenix.mightycall.managers.ProfileManager;
import com.almenix.mightycall.models.models.AcronisToken;
import com.almenix.mightycall.models.types.ActivitiesData;
import com.almenix.mightycall.models.types.ActivitiesFilter;
import com.almenix.mightycall.models.types.ActivitiesStats;
import com.almenix.mightycall.models.types.ActivityM;
import com.almenix.mightycall.models.types.BillingInfo;
import com.almenix.mightycall.models.types.BlackList;
import com.almenix.mightycall.models.types.CallBackListData;
import com.almenix.mightycall.models.types.CallListData;
import com.almenix.mightycall.models.types.DialingSettings;
import com.almenix.mightycall.models.types.Filter;
import com.almenix.mightycall.models.types.IssueWebToken;
import com.almenix.mightycall.models.types.LastPaymentDetails;
import com.almenix.mightycall.models.types.Result;
import com.almenix.mightycall.models.types.SMSListData;
import com.almenix.mightycall.models.types.SubscriptionInfo;
import com.almenix.mightycall.models.types.User;
import com.almenix.mightycall.models.types.Users;
import com.almenix.mightycall.models.types.VMListData;
import com.almenix.mightycall.models.types.VoiceContacts;
import com.almenix.mightycall.models.types.VoipRequestResult;
import com.almenix.mightycall.network.AuthProvider;
import com.almenix.mightycall.network.json.ActivitiesDataParser;
import com.almenix.mightycall.network.json.ActivitiesFilterParser;
import com.almenix.mightycall.network.json.ActivityParser;
import com.almenix.mightycall.network.json.BillingInfoParser;
import com.almenix.mightycall.network.json.BlackListParser;
import com.almenix.mightycall.network.json.CallListParser;
import com.almenix.mightycall.network.json.CallbackListParser;
import com.almenix.mightycall.network.json.DialingSettingsParser;
import com.almenix.mightycall.network.json.EmptyParser;
import com.almenix.mightycall.network.json.ExternalIPParser;
import com.almenix.mightycall.network.json.IssueWebTokenParser;
import com.almenix.mightycall.network.json.LastPaymentDetailsParser;
import com.almenix.mightycall.network.json.ResultParser;
import com.almenix.mightycall.network.json.SMSListParser;
import com.almenix.mightycall.network.json.SubscriptionInfoParser;
import com.almenix.mightycall.network.json.UserParser;
import com.almenix.mightycall.network.json.UsersParser;
import com.almenix.mightycall.network.json.VMListParser;
import com.almenix.mightycall.network.json.VoiceContactsParser;
import com.almenix.mightycall.network.json.VoiceContactsPutParser;
import com.almenix.mightycall.network.json.VoipRequestParser;
import com.almenix.mightycall.network.repositories.ConfigurationRepository;
import com.almenix.mightycall.network.requests.ApiRequest;
import com.almenix.mightycall.network.requests.MightyCallRequest;
import com.almenix.mightycall.preferences.PreferencesStore;
import com.almenix.mightycall.util.ContextProvider;
import com.almenix.mightycall.util.Log;
import com.almenix.mightycall.util.ext.ContextExtKt;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Eager singleton: the constructor is private and the only instance is INSTANCE. All state is the
 * context, the request queue and the static device-id cache, so every caller shares one queue and
 * one device id.
 */
public class MobileAPI {

    /**
     * Log tag used by the Log.d and AppLogger.log calls in the host probe and payment-details
     * code.
     */
    private static final String TAG = "MobileAPI";
    /**
     * Endpoint paths relative to getBaseUrl(). That URL ends in '/' whenever it is non-empty, so
     * these paths have no leading slash. For example, a base ending in "m/" plus "profile/get"
     * gives "m/profile/get".
     */
    private static final String MIGHTYCALL_API_GET_USER = "profile/get";
    private static final String MIGHTYCALL_API_SET_USER = "profile/update";
    private static final String MIGHTYCALL_API_SUBSCRIPTION = "profile/getfilteredsubscription";
    private static final String MIGHTYCALL_API_ADD_TODO_ACTIVITY = "activities/add";
    private static final String MIGHTYCALL_API_RECOVERY = "signup/recover";
    private static final String MIGHTYCALL_API_GET_ACTIVITIES = "activities/list";
    private static final String MIGHTYCALL_API_SEARCH_ACTIVITIES = "activities/search";
    private static final String MIGHTYCALL_API_UPDATE_ACTIVITY = "activities/update";
    private static final String MIGHTYCALL_API_GET_ACTIVITY = "activities/get";
    private static final String MIGHTYCALL_API_REQUEST_CALL = "call/requestcall";
    private static final String MIGHTYCALL_API_DECLINE_CALL = "call/declinecall";
    private static final String MIGHTYCALL_API_GET_USERS = "users/list";
    private static final String MIGHTYCALL_API_CALL_LIST = "calls/history";
    private static final String MIGHTYCALL_API_SMS_LIST = "sms/list";
    private static final String MIGHTYCALL_API_SMS_SEND = "sms/send";
    private static final String MIGHTYCALL_API_SMS_DELETE = "sms/delete";
    private static final String MIGHTYCALL_API_VM_LIST = "voicemails/list";
    private static final String MIGHTYCALL_API_VM_DELETE = "voicemails/delete";
    private static final String MIGHTYCALL_API_SMS_USAGE = "sms/usage";
    private static final String MIGHTYCALL_API_POST_FB_MESSAGE = "activities/postfacebookmessage";
    private static final String MIGHTYCALL_API_POST_FB_COMMENT = "activities/postfacebookcomment";
    private static final String MIGHTYCALL_API_CALLBACK_LIST = "calls/callbackhistory";
    private static final String MIGHTYCALL_API_GET_ISSUE_WEB_TOKEN = "profile/issuewebtoken";
    private static final String MIGHTYCALL_API_GET_ISSUE_WEB_TOKEN_SIGNUP = "signup/issuewebtoken";
    private static final String MIGHTYCALL_API_MAKE_PAYMENT = "billing/makepayment";
    /**
     * The REST-style paths end in '/'. addToBlackList and removeFromBlackList append the phone
     * number directly after it: "api/blacklist/" + "123" gives "api/blacklist/123".
     */
    private static final String MIGHTYCALL_API_REST_VOICE_CONTACTCS = "api/voicecontacts/list/";
    private static final String MIGHTYCALL_API_REST_DIALING_SETTINGS = "api/voicecontacts/settings/";
    private static final String MIGHTYCALL_API_REST_BLACKLIST = "api/blacklist/";
    private static final String MIGHTYCALL_SET_VOIPENDPOINT = "profile/setvoipendpoint";
    private static final String MIGHTYCALL_REMOVE_VOIPENDPOINT = "profile/removevoipendpoint";
    private static final String MIGHTYCALL_VOIP_PUSH_RECEIVED = "profile/voippushreceived";
    private static final String MIGHTYCALL_API_GET_ACTIVITIES_STATS = "activities/stats";
    private static final String MIGHTYCALL_API_ENABLE_VOICE_TO_TEXT = "voicetotext/enable";
    private static final String MIGHTYCALL_API_GET_BILLING_INFO = "billing/summary";
    private static final String MIGHTYCALL_API_GET_LAST_PAYMENT_DETAILS = "billing/LastPaymentDetails";
    /**
     * Keys for query parameters and JSON bodies, as the server reads them. Some share a value:
     * MIGHTYCALL_FILTER_STATE and MIGHTYCALL_STATE are both "state", and MIGHTYCALL_TIME_FROM and
     * MIGHTYCALL_TIME_TO are the period bounds sent by the list methods.
     */
    private static final String MIGHTYCALL_DESCRIPTION = "description";
    private static final String MIGHTYCALL_ASSIGNEE = "assignee";
    private static final String MIGHTYCALL_RNAME = "rname";
    private static final String MIGHTYCALL_REMAIL = "remail";
    private static final String MIGHTYCALL_RNUMBER = "rnumber";
    private static final String MIGHTYCALL_TYPE = "type";
    private static final String MIGHTYCALL_FILTER_STATE = "state";
    private static final String MIGHTYCALL_FILTER_ORDERBY = "orderby";
    private static final String MIGHTYCALL_SEARCH_FILTER = "filter";
    private static final String MIGHTYCALL_PRESENCE = "presence";
    private static final String MIGHTYCALL_FIRSTNAME = "firstname";
    private static final String MIGHTYCALL_LASTNAME = "lastname";
    private static final String MIGHTYCALL_EMAIL = "email";
    /**
     * Keys for the VoIP endpoint calls. setVoipEndpoint and voipPushReceived put them into a JSON
     * body, and removeVoipEndpoint puts them into the query string.
     */
    private static final String MIGHTYCALL_VOIPENDPOINT = "ep";
    private static final String MIGHTYCALL_VOIPENDPOINT_RESTORED = "restored";
    private static final String MIGHTYCALL_VOIPENDPOINT_OPT_ID = "optId";
    private static final String MIGHTYCALL_VOIPENDPOINT_DOMAIN = "domain";
    private static final String MIGHTYCALL_VOIPENDPOINT_SCV = "scv";
    private static final String MIGHTYCALL_DEVICE_UID = "deviceUID";
    /**
     * Keys that setUser writes into the profile update body, each only when the matching User
     * field is set.
     */
    private static final String MIGHTYCALL_AWS_PUSH_TEMPLATES_NEW = "awspushtemplatesnew";
    private static final String MIGHTYCALL_AWS_PUSH_TELEPHONES_FILTER = "awspushtelephonesfilter";
    private static final String MIGHTYCALL_AWS_PUSH_FORMAT_DATE = "awspushformatdate";
    private static final String MIGHTYCALL_AWS_PUSH_FORMAT_TIME = "awspushformattime";
    private static final String MIGHTYCALL_AWS_PUSH_ACTIVITY_TYPES = "awspushnotificationactivitytypes";
    private static final String JOURNAL_PUSH_NOTIFICATIONS_SETTINGS = "mobileappview";
    private static final String MIGHTYCALL_ASSIGNED_TO = "assignedto";
    private static final String MIGHTYCALL_USER_LOGIN = "userlogin";
    private static final String MIGHTYCALL_USER_DATA = "userdata";
    private static final String MIGHTYCALL_MESSAGE = "message";
    private static final String MIGHTYCALL_NOTE = "note";
    private static final String MIGHTYCALL_SEND_FEEDBACK = "profile/feedback";
    private static final String MIGHTYCALL_OFFSET = "offset";
    private static final String MIGHTYCALL_PAGE = "page";
    private static final String MIGHTYCALL_PAGE_SIZE = "limit";
    private static final String MIGHTYCALL_FORMAT = "format";
    private static final String MIGHTYCALL_INCLUDE_DETAILS = "includedetails";
    private static final String MIGHTYCALL_UNIXTIME = "unixtime";
    private static final String MIGHTYCALL_STATE = "state";
    private static final String MIGHTYCALL_ACTIVITY_ID = "activityid";
    private static final String MIGHTYCALL_PARENT_ID = "parentid";
    private static final String MIGHTYCALL_FACEBOOK_PAGE_ID = "facebookpageid";
    private static final String MIGHTYCALL_TEXT = "text";
    private static final String MIGHTYCALL_AMOUNT = "amount";
    /**
     * Public so callers can pass them as filterOrderBy to getActivitiesData or getSMSListData.
     * They are sent as the "orderby" parameter only when non-empty.
     */
    public static final String ORDER_BY_PRIORITY = "age";
    public static final String ORDER_BY_CREATED_DATE = "created";
    private static final String MIGHTYCALL_FROM_PHONE = "fromPhone";
    private static final String MIGHTYCALL_TO_PHONE = "toPhone";
    private static final String MIGHTYCALL_SRCNUMBER = "srcnumber";
    private static final String MIGHTYCALL_DSTNUMBER = "dstnumber";
    private static final String MIGHTYCALL_VMID = "voicemailid";
    private static final String MIGHTYCALL_SMSID = "smsid";
    private static final String MIGHTYCALL_TIME_FROM = "from";
    private static final String MIGHTYCALL_TIME_TO = "to";
    private static final String MIGHTYCALL_DIRECTION_OUTGOING = "outgoing";
    private static final String MIGHTYCALL_DIRECTION_INCOMING = "incoming";
    private static final String MIGHTYCALL_DIRECTION = "direction";
    private static final String MIGHTYCALL_RECOVERY_PHONE = "phone";
    private static final String MIGHTYCALL_DIALING_SETTINGS_RING_MODE = "ringMode";
    private static final String VOICE_TO_TEXT_STATUS = "vttstatus";
    private static final String MIGHTYCALL_VM_STATUS = "status";
    private static final String MIGHTYCALL_VM_STATUS_UNREAD = "unread";
    private static final String MIGHTYCALL_DESCENDING = "descending";
    /**
     * The same string names both the SharedPreferences file and the key inside it that holds the
     * generated device id.
     */
    private static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";

    /**
     * Request timing used with DefaultRetryPolicy(TIMEOUT_MS, MAX_RETRIES, 1). Volley grows the
     * timeout by the multiplier on each retry, so the first attempt waits 45000 ms and the single
     * retry waits 45000 + 45000 × 1 = 90000 ms. A request that never answers therefore fails after
     * about 135 s.
     */
    public static final int TIMEOUT_MS = 45000;
    /**
     * setUser passes these to AppLogger.configure in place of TIMEOUT_MS and MAX_RETRIES: 60000 ms
     * and zero retries.
     */
    public static final int TIMEOUT_MS_FOR_SET_USER = 60000;
    public static final int MAX_RETRIES = 1;
    public static final int MAX_RETRIES_FOR_SET_USER = 0;
    public static final boolean DEBUG = false;

    /**
     * Request labels used with RequestQueue.cancelAll. Some are set with setTag and some are
     * handed to AppLogger.configure. GET_CALL_LIST_DATA_TAG is set by both getCallListData and
     * getCallBackListData, so cancelling it drops both kinds of list request.
     */
    private static final String GET_USER_TAG = "getUserTag";
    private static final String SET_USER_TAG = "setUserTag";
    private static final String GET_SUBSCRIPTION_TAG = "getSubscriptionTag";
    private static final String GET_ACTIVITIES_DATA_TAG = "getActivitiesDataTag";
    private static final String GET_ACTIVITY_TAG = "getActivityTag";
    private static final String SEARCH_ACTIVITIES_DATA_TAG = "searchActivitiesDataTag";
    private static final String UPDATE_ACTIVITY_TAG = "updateActivityTag";
    private static final String ADD_NOTE_TAG = "addNoteTag";
    private static final String SEND_SMS_TAG = "sendSMSTag";
    private static final String RECOVERY_TAG = "signUpTag";
    private static final String DEL_VM_TAG = "delVMTag";
    private static final String DEL_SMS_TAG = "delSMSTag";
    private static final String GET_CALL_LIST_DATA_TAG = "getCallListDataDataTag";
    private static final String GET_SMS_LIST_DATA_TAG = "getSMSListDataDataTag";
    private static final String GET_VM_LIST_DATA_TAG = "getVMListDataTag";
    private static final String GET_USERS_TAG = "getUsersTag";
    private static final String GET_SMS_USAGE_DATA_TAG = "getSMSUsageDataDataTag";
    private static final String GET_ISSUE_WEB_TOKEN_TAG = "getIssueWebTokenTag";
    private static final String CHECK_ACCOUNT_TAG = "checkAccountTag";
    private static final String PUT_VOICE_CONTACTS = "putVoiceContacts";
    private static final String GET_VOICE_CONTACTS = "getVoiceContacts";
    private static final String GET_DIALING_SETTINGS = "getDialingSettings";
    private static final String PUT_DIALING_SETTINGS = "putDialingSettings";
    private static final String GET_BLACKLIST = "getBlacklist";
    private static final String ADD_TO_BLACKLIST = "addToBlackList";
    private static final String REMOVE_FROM_BLACKLIST = "removeFromBlackList";
    private static final String MGR_VOIP_ENDPOINT_TAG = "mgrVoipEndpoint";
    private static final String GET_ACTIVITIES_STATS_TAG = "getActivitiesStatsTag";
    private static final String GET_BILLING_INFO_TAG = "getBillingInfoTag";
    private static final String GET_LAST_PAYMENT_DETAILS_TAG = "getLastPaymentDetailsTag";
    private static final String ENABLE_VOICE_TO_TEXT_TAG = "enableVoiceToText";
    private static final String GET_EXTERNAL_IP_TAG = "getEternalIPTag";

    /**
     * External IP lookup endpoints, one for IPv4 and one for IPv6. getExternalIP picks one by its
     * isIPv4 flag unless a server override is set.
     */
    private static final String EXTERNAL_IP_V4_URL = "https://api.ipify.org?format=json";
    private static final String EXTERNAL_IP_V6_URL = "https://api6.ipify.org?format=json";


    /**
     * Created when the class loads, from ContextProvider's context, so that context must be
     * available before any code first touches MobileAPI.
     */
    private static final MobileAPI INSTANCE = new MobileAPI(ContextProvider.Companion.getContext());

    public static MobileAPI getInstance() {
        return INSTANCE;
    }


    /**
     * Static cache for id(). It stays null until the first call, then holds the stored or newly
     * generated device id for the life of the process.
     */
    private static String uniqueID = null;

    /**
     * The one queue every method here enqueues onto. It is created in the constructor and stopped
     * only by stop().
     */
    private RequestQueue mRequestQueue;

    /**
     * Used by stop() to cancel every pending request at once, because myRequestFilter accepts
     * every request.
     */
    private final RequestQueue.RequestFilter mRequestFilter = new myRequestFilter();

    /**
     * Mutable parameter holder passed to the add*Activity and update methods. Each method reads
     * only the fields it needs through the static accessors. For example, updateActivity reads
     * just state and assignedTo, while addCallbackRequestActivity reads assignee, name, email,
     * phone and message. Unset string fields stay null.
     */
    public static class UpdateActivityParams {
        private String mAssignedTo;
        private String mEmail;
        private String mName;
        private String mPhone;
        private String mMessage;

        /**
         * -1 means "no state". updateActivity and updateActivities map 0, 1, 2 and 3 to open,
         * assigned, new and closed, and add no state parameter for any other value. Leaving the
         * default therefore changes only the assignee, if one is given.
         */
        private int mState = -1;

        public String getAssignedTo() {
            return mAssignedTo;
        }

        public String getName() {
            return mName;
        }

        public String getEmail() {
            return mEmail;
        }

        public String getPhone() {
            return mPhone;
        }

        public String getMessage() {
            return mMessage;
        }

        public int getState() {
            return mState;
        }

        /**
         * Each setter returns this so calls chain, for example new
         * UpdateActivityParams().setState(3).setAssignedTo(login).
         */
        public UpdateActivityParams setAssignedTo(String assignedTo) {
            this.mAssignedTo = assignedTo;
            return this;
        }

        public UpdateActivityParams setName(String name) {
            this.mName = name;
            return this;
        }

        public UpdateActivityParams setEmail(String email) {
            this.mEmail = email;
            return this;
        }

        public UpdateActivityParams setPhone(String phone) {
            this.mPhone = phone;
            return this;
        }

        public UpdateActivityParams setMessage(String message) {
            this.mMessage = message;
            return this;
        }

        public UpdateActivityParams setState(int state) {
            this.mState = state;
            return this;
        }

        /**
         * The static accessors read the fields directly, so a null params object throws
         * NullPointerException in whichever API method calls them first.
         */
        public static String assignedToOf(UpdateActivityParams object) {
            return object.mAssignedTo;
        }

        public static String nameOf(UpdateActivityParams object) {
            return object.mName;
        }

        public static String emailOf(UpdateActivityParams object) {
            return object.mEmail;
        }

        public static String phoneOf(UpdateActivityParams object) {
            return object.mPhone;
        }

        public static String messageOf(UpdateActivityParams object) {
            return object.mMessage;
        }

        public static int stateOf(UpdateActivityParams object) {
            return object.mState;
        }
    }

    /**
     * Held for the life of the singleton. It is used for SharedPreferences, connectivity checks
     * and building the auth header.
     */
    private final Context context;

    /**
     * Builds the queue from the application context, so the long-lived singleton keeps no
     * reference to a shorter-lived context.
     */
    private MobileAPI(Context context) {

        this.context = context;
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
            mRequestQueue.start();
        }
    }

    /**
     * Re-reads the environment preference on every call, so a changed environment applies to the
     * next request without rebuilding the singleton. A trailing '/' is added when missing: "x"
     * becomes "x/". An empty URL is returned unchanged, and the endpoint paths would then be used
     * bare.
     */
    public String getBaseUrl() {

        String environmentName = ConfigurationRepository.Companion.getNameOfEnvironment(PreferencesStore.INSTANCE.getENVIRONMENT_PREFERENCES());
        String mobileApiURL = ConfigurationManager.INSTANCE.getMobileApiURL(environmentName);

        if (mobileApiURL.length() > 0 && mobileApiURL.charAt(mobileApiURL.length() - 1) != '/') {
            mobileApiURL = mobileApiURL + "/";
        }

        return mobileApiURL;

    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Lets other code enqueue its own MightyCallRequest on the shared queue. Unlike the API
     * methods, it does no connectivity check, so an offline request goes straight to Volley and
     * fails there.
     */
    public void addRequest(MightyCallRequest request) {
        RequestQueue queue = this.mRequestQueue;
        if (queue != null) {
            queue.add(request);
        }
    }

    /**
     * On the first call, reads the stored id from SharedPreferences. If none is stored, generates
     * a random UUID and saves it with apply(), which updates the in-memory preferences at once and
     * writes to disk in the background. Later calls return the static cache without touching
     * preferences, so the id stays the same across launches until app data is cleared. It is sent
     * as deviceUID by the web-token and VoIP endpoint calls.
     */
    public String id() {

        if (uniqueID == null) {

            SharedPreferences sharedPrefs = context.getSharedPreferences(
                    PREF_UNIQUE_ID, Context.MODE_PRIVATE);

            uniqueID = sharedPrefs.getString(PREF_UNIQUE_ID, null);

            if (uniqueID == null) {

                uniqueID = UUID.randomUUID().toString();

                SharedPreferences.Editor editor = sharedPrefs.edit();

                editor.putString(PREF_UNIQUE_ID, uniqueID);

                editor.apply();
            }
        }

        return uniqueID;
    }

    /**
     * Sends a profile update as a JSON body. Name, email, presence and push settings are included
     * only when set, and mobileappview and vttstatus are always sent. A null user returns at once
     * without calling either listener. With includePresence false, presence is left out even when
     * the User has one.
     */
    public void setUser(User user, boolean includePresence, Response.Listener<Result> listener, Response.ErrorListener errorListener) {

        JSONObject object = new JSONObject();

        if (user == null) {
            return;
        }

        try {

            if (user.getFirstNameV2() != null) {
                object.put(MIGHTYCALL_FIRSTNAME, user.getFirstNameV2());
            }

            if (user.getLastNameV2() != null) {
                object.put(MIGHTYCALL_LASTNAME, user.getLastNameV2());
            }

            if (user.getEmailV2() != null) {
                object.put(MIGHTYCALL_EMAIL, user.getEmailV2());
            }

            if (user.getPresence() != null && includePresence) {
                object.put(MIGHTYCALL_PRESENCE, user.getPresence());
            }

            // The templates are held as JSON text and parsed into a nested object. If the text is
            // not a valid JSON object, the JSONException jumps to the catch. Every field after
            // this one is then skipped, including the activity types, the filter, the formats,
            // mobileappview and vttstatus. The request is still sent with the fields added so far.
            if (user.getAwsPushTemplatesNew() != null) {
                object.put(MIGHTYCALL_AWS_PUSH_TEMPLATES_NEW, new JSONObject(user.getAwsPushTemplatesNew()));
            }

            // -1 is the "unset" marker; any other value, including 0, is sent.
            if(user.getAwsPushActivityTypes() != -1) {
                object.put(MIGHTYCALL_AWS_PUSH_ACTIVITY_TYPES, user.getAwsPushActivityTypes());
            }

            if(user.getAwsPushTelephonesFilter() != null) {
                // The telephones filter is also JSON text, parsed as an array here. A parse
                // failure skips the remaining fields in the same way as the templates.
                object.put(MIGHTYCALL_AWS_PUSH_TELEPHONES_FILTER, new JSONArray(user.getAwsPushTelephonesFilter()));
            }

            if(user.getAwsPushFormatDate() != null) {
                object.put(MIGHTYCALL_AWS_PUSH_FORMAT_DATE, user.getAwsPushFormatDate());
            }

            if(user.getAwsPushFormatTime() != null) {
                object.put(MIGHTYCALL_AWS_PUSH_FORMAT_TIME, user.getAwsPushFormatTime());
            }
			
            // Sent on every update whatever their values, unlike the optional fields above.
            object.put(JOURNAL_PUSH_NOTIFICATIONS_SETTINGS, user.getMobileAppView());
            object.put(VOICE_TO_TEXT_STATUS, user.getVttStatus());


        } catch (JSONException e) {
            e.printStackTrace();
        }

        String uri = getBaseUrl() + MIGHTYCALL_API_SET_USER;

        MightyCallRequest<Result> request = new MightyCallRequest<>(Request.Method.POST, uri, new ResultParser(), listener, errorListener,
                AuthProvider.INSTANCE.getAuthHeaderForMobileAPI(context), object);

        // setUser alone uses the 60000 ms, zero-retry constants.
        AppLogger.configure(TIMEOUT_MS_FOR_SET_USER, MAX_RETRIES_FOR_SET_USER, 1, request, SET_USER_TAG);
        if (ContextExtKt.isNetworkAvailable(context)) {
            mRequestQueue.add(request);
        } else if (errorListener != null){
            errorListener.onErrorResponse(new NoConnectionError());
        }
    }

    /**
     * Fetches the profile with a body-less POST, parsed by UserParser. In simulator mode it
     * reports AuthFailureError straight away after building the URI and sends nothing. That path
     * calls errorListener without a null check, so it must be non-null there.
     */
    public void getUser(Response.Listener<User> listener, Response.ErrorListener errorListener) {

        Uri.Builder builder = Uri.parse(getBaseUrl() + MIGHTYCALL_API_GET_USER).buildUpon();

        String uri = builder.build().toString();
        if (ConfigurationManager.INSTANCE.isSimulator()) {
            errorListener.onErrorResponse(new AuthFailureError());
            return;
        }


        MightyCallRequest<User> request = new MightyCallRequest<>(Request.Method.POST, uri, new UserParser(), listener, errorListener,
                AuthProvider.INSTANCE.getAuthHeaderForMobileAPI(context));

        AppLogger.configure(TIMEOUT_MS, MAX_RETRIES, 1, request, GET_USER_TAG);
        if(ContextExtKt.isNetworkAvailable(context)){
            mRequestQueue.add(request);

        } else if (errorListener != null){
            errorListener.onErrorResponse(new NoConnectionError());
        }
    }

    /**
     * Runs the probe on AsyncTask's executor because InetAddress.getByName blocks, and Android
     * does not allow network work on the main thread. Nothing is returned; the outcome goes only
     * to logs and the "Resolve_Host" analytics event.
     */
    public void resolveURL(String host) {
        AsyncTask.execute(() -> resolveHost(host));
    }

    /**
     * Records a successful probe as Result=Success together with the DNS outcome. The response
     * body is only logged, not sent to analytics.
     */
    private static void logPingSuccess(Map<String, String> eventParams, String resolveResult, String response) {
        AppLogger.log("PING Success: ", response, TAG);
        eventParams.put("Result_Description_2", resolveResult);
        eventParams.put("Result", "Success");
        AnalyticsManager.getInstance().record("Resolve_Host", eventParams);
    }

    /**
     * Records a failed probe with the Volley error message as Result_Description_1 and the DNS
     * outcome as Result_Description_2. getMessage() can return null, and the HashMap accepts a
     * null value.
     */
    private static void logPingError(Map<String, String> eventParams, String resolveResult, VolleyError error) {
        Log.d(TAG, "PING Error: " + error.getMessage());
        eventParams.put("Result", "Fail");
        eventParams.put("Result_Description_1", error.getMessage());
        eventParams.put("Result_Description_2", resolveResult);
        AnalyticsManager.getInstance().record("Resolve_Host", eventParams);
    }

    /**
     * Two steps are run and reported in one event: a DNS lookup, then an HTTPS GET to the host
     * root. Despite its name, errorMsg holds either "IP resolved: <address>" on success or the
     * exception's message. For example, if DNS fails, errorMsg is the UnknownHostException
     * message, the GET then usually fails too, and the event carries Result=Fail with both
     * messages.
     */
    private void resolveHost(String host) {
        String errorMsg;
        try {
            InetAddress address = InetAddress.getByName(host);
            errorMsg = "IP resolved: "+ address.getHostAddress();
            Log.d(TAG, "Resolve Success: "+ address.getHostAddress());
        } catch (UnknownHostException e) {
            errorMsg = e.getLocalizedMessage();
            Log.d(TAG, "Resolve Error = "+e.getLocalizedMessage());
        } catch (Exception e) {
            errorMsg = e.getLocalizedMessage();
            Log.d(TAG, "Ping Error = "+e.getLocalizedMessage());

        }
        // Lambdas can only capture effectively final locals, and errorMsg is assigned in three
        // branches, hence this copy.
        final String finalErrorMsg = errorMsg;

        Map<String, String> eventParams = new HashMap<>();
        eventParams.put("Category", "Server");
        eventParams.put("Host", host);

        String loggedURL = Uri.parse("https://" + host).buildUpon().build().toString();

        // A plain StringRequest with no auth header, no tag and Volley's default retry policy. Its
        // callbacks run on the main thread, where the analytics event is recorded.
        StringRequest request = new StringRequest(Request.Method.GET, loggedURL,
                response -> logPingSuccess(eventParams, finalErrorMsg, response),
                error -> logPingError(eventParams, finalErrorMsg, error));

        mRequestQueue.add(request);

    }


    /**
     * Posts the feedback as a JSON body with message and userdata keys, parsed by ResultParser.
     * The retry policy is set directly and no tag is set, so cancelAll by tag cannot reach it.
     */
    public void sendFeedbackMessage(String message, String userData, Response.Listener<Result> listener,
                                    Response.ErrorListener errorListener) {

        Uri.Builder builder = Uri.parse(getBaseUrl() + MIGHTYCALL_SEND_FEEDBACK).buildUpon();

        Map<String, String> map = new HashMap<>();

        map.put(MIGHTYCALL_MESSAGE, message);
        map.put(MIGHTYCALL_USER_DATA, userData);

        String uri = builder.build().toString();

        Request<Result> request = new MightyCallRequest<>(Request.Method.POST, uri, new ResultParser(), listener, errorListener, AuthProvider.INSTANCE.getAuthHeaderForMobileAPI(context), new JSONObject(map));

        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, MAX_RETRIES, 1));
        if (ContextExtKt.isNetworkAvailable(context)) {
            mRequestQueue.add(request);
        } else if (errorListener != null){
            errorListener.onErrorResponse(new NoConnectionError());
        }
    }

    /**
     * Fetches the filtered subscription with GET. When offline, nothing is sent and neither
     * listener is called, so a caller waiting on a callback keeps waiting.
     */
    public void getSubscription(Response.Listener<SubscriptionInfo> listener, Response.ErrorListener errorListener) {

        Uri.Builder builder = Uri.parse(getBaseUrl() + MIGHTYCALL_API_SUBSCRIPTION).buildUpon();
        String uri = builder.build().toString();

        MightyCallRequest<SubscriptionInfo> request = new MightyCallRequest<>(Request.Method.GET, uri, new SubscriptionInfoParser(), listener, errorListener,
                AuthProvider.INSTANCE.getAuthHeaderForMobileAPI(context));

        AppLogger.configure(TIMEOUT_MS, MAX_RETRIES, 1, request, GET_SUBSCRIPTION_TAG);
        if (ContextExtKt.isNetworkAvailable(context)) {
            mRequestQueue.add(request);
        }
    }

    /**
     * Accepts every request. It exists only for stop(), where it cancels the whole queue.
     */
    public static class myRequestFilter implements RequestQueue.RequestFilter {

        @Override
        public boolean apply(Request<?> request) {
            return true;
        }
    }

    /**
     * Creates an "actionitem" activity. The assignee goes in the query string and the text goes in
     * the JSON body as description. It shares UPDATE_ACTIVITY_TAG with the other add and update
     * methods. When offline, neither listener is called.
     */
    public void addTODOActivity(UpdateActivityParams params, Response.Listener<Result> listener,
                                Response.ErrorListener errorListener) {

        Uri.Builder builder = Uri.parse(getBaseUrl() + MIGHTYCALL_API_ADD_TODO_ACTIVITY).buildUpon();

        builder.appendQueryParameter(MIGHTYCALL_ASSIGNEE, UpdateActivityParams.assignedToOf(params));

        builder.appendQueryParameter(MIGHTYCALL_TYPE, "actionitem");

        Map<String, String> map = new HashMap<>();

        map.put(MIGHTYCALL_DESCRIPTION, UpdateActivityParams.messageOf(params));

        String uri = builder.build().toString();

        Request<Result> request = new MightyCallRequest<>(Request.Method.POST, uri, new ResultParser(), listener, errorListener, AuthProvider.INSTANCE.getAuthHeaderForMobileAPI(context), new JSONObject(map));

        AppLogger.configure(TIMEOUT_MS, MAX_RETRIES, 1, request, UPDATE_ACTIVITY_TAG);

        if (ContextExtKt.isNetworkAvailable(context)) {
            mRequestQueue.add(request);
        }
    }


    /**
     * Creates an "emailme" activity. Name and assignee are always appended, even when null. Email
     * and phone are appended only when non-empty, so a request with just an email sends no rnumber
     * parameter.
     */
    public void addEmailReplyRequestActivity(UpdateActivityParams params, Response.Listener<Result> listener,
                                             Response.ErrorListener errorListener) {

        Uri.Builder builder = Uri.parse(getBaseUrl() + MIGHTYCALL_API_ADD_TODO_ACTIVITY).buildUpon();
        builder.appendQueryParameter(MIGHTYCALL_TYPE, "emailme");
        builder.appendQueryParameter(MIGHTYCALL_RNAME, UpdateActivityParams.nameOf(params));

        if (UpdateActivityParams.emailOf(params) != null && UpdateActivityParams.emailOf(params).length() > 0)
            builder.appendQueryParameter(MIGHTYCALL_REMAIL, UpdateActivityParams.emailOf(params));

        if (UpdateActivityParams.phoneOf(params) != null && UpdateActivityParams.phoneOf(params).length() > 0)
            builder.appendQueryParameter(MIGHTYCALL_RNUMBER, UpdateActivityParams.phoneOf(params));

        builder.appendQueryParameter(MIGHTYCALL_ASSIGNEE, UpdateActivityParams.assignedToOf(params));

        Map<String, String> map = new HashMap<>();

        map.put(MIGHTYCALL_DESCRIPTION, UpdateActivityParams.messageOf(params));

        String uri = builder.build().toString();

        Request<Result> request = new MightyCallRequest<>(Request.Method.POST, uri, new ResultParser(), listener, errorListener, AuthProvider.INSTANCE.getAuthHeaderForMobileAPI(context), new JSONObject(map));

        AppLogger.configure(TIMEOUT_MS, MAX_RETRIES, 1, request, UPDATE_ACTIVITY_TAG);

        if (ContextExtKt.isNetworkAvailable(context)) {
            mRequestQueue.add(request);
        }
    }


    /**
     * Creates a "callme" activity. The phone number is always appended, while the email is
     * appended only when non-empty, the reverse of the email-reply variant.
     */
    public void addCallbackRequestActivity(UpdateActivityParams params, Response.Listener<Result> listener,
                                           Response.ErrorListener errorListener) {

        Uri.Builder builder = Uri.parse(getBaseUrl() + MIGHTYCALL_API_ADD_TODO_ACTIVITY).buildUpon();

        builder.appendQueryParameter(MIGHTYCALL_ASSIGNEE, UpdateActivityParams.assignedToOf(params));

        builder.appendQueryParameter(MIGHTYCALL_RNAME, UpdateActivityParams.nameOf(params));
        if (UpdateActivityParams.emailOf(params) != null && UpdateActivityParams.emailOf(params).length() > 0)
            builder.appendQueryParameter(MIGHTYCALL_REMAIL, UpdateActivityParams.emailOf(params));
        builder.appendQueryParameter(MIGHTYCALL_RNUMBER, UpdateActivityParams.phoneOf(params));

        builder.appendQueryParameter(MIGHTYCALL_TYPE, "callme");

        Map<String, String> map = new HashMap<>();

        map.put(MIGHTYCALL_DESCRIPTION, UpdateActivityParams.messageOf(params));

        String uri = builder.build().toString();

        Request<Result> request = new MightyCallRequest<>(Request.Method.POST, uri, new ResultParser(), listener, errorListener, AuthProvider.INSTANCE.getAuthHeaderForMobileAPI(context), new JSONObject(map));

        AppLogger.configure(TIMEOUT_MS, MAX_RETRIES, 1, request, UPDATE_ACTIVITY_TAG);

        if (ContextExtKt.isNetworkAvailable(context)) {
            mRequestQueue.add(request);
        }
    }

    /**
     * Asks the server to start password recovery with a GET. email is always sent and phone only
     * when non-empty. No AuthProvider header is used here, unlike the signed-in calls.
     */
    public void recoveryPassword(Response.Listener<Result> listener,
                                 Response.ErrorListener errorListener, String email, String phone) {

        Uri.Builder builder = Uri.parse(getBaseUrl() + MIGHTYCALL_API_RECOVERY).buildUpon();

        builder.appendQueryParameter(MIGHTYCALL_EMAIL, email);

        if (phone != null && phone.length() > 0)
            builder.appendQueryParameter(MIGHTYCALL_RECOVERY_PHONE, phone);

        String uri = builder.build().toString();

        MightyCallRequest<Result> request = new MightyCallRequest<>(Request.Method.GET, uri, new ResultParser(), listener, errorListener, "");

        AppLogger.configure(TIMEOUT_MS, MAX_RETRIES, 1, request, RECOVERY_TAG);
        if (ContextExtKt.isNetworkAvailable(context)) {
            mRequestQueue.add(request);
        }
    }

    /**
     * Lists activities 15 per page with two paging styles. ALL, ASSIGNED and ASSIGNED_USER send
     * page = offset / 15, so offset 45 gives page 3 and offset 50 also gives page 3 because of
     * integer division. CLOSED, OPEN and CLOSED_USER send the raw offset. Any other non-ALL filter
     * adds no paging or state parameter. The parser receives the filter and offset.
     */
    public void getActivitiesData(Response.Listener<ActivitiesData> listener,
                                  Response.ErrorListener errorListener, ActivitiesFilter filter, String userLogin, String filterOrderBy, int offset, boolean shouldCache) {

        Uri.Builder builder = Uri.parse(getBaseUrl() + MIGHTYCALL_API_GET_ACTIVITIES).buildUpon();
        builder.appendQueryParameter(MIGHTYCALL_PAGE_SIZE, Integer.toString(15));
        builder.appendQueryParameter(MIGHTYCALL_FORMAT, MIGHTYCALL_UNIXTIME);

        if (filter != ActivitiesFilter.ALL) {
            if (filter == ActivitiesFilter.ASSIGNED) {
                // Uses the signed-in user's login from ProfileManager and ignores the userLogin
                // argument. getCurrentUser() must therefore be non-null here.
                builder.appendQueryParameter(MIGHTYCALL_ASSIGNED_TO, ProfileManager.INSTANCE.getCurrentUser().getLogin());
                builder.appendQueryParameter(MIGHTYCALL_FILTER_STATE, "assigned");
                builder.appendQueryParameter(MIGHTYCALL_PAGE, Integer.toString(offset / 15));
            } else if (filter == ActivitiesFilter.CLOSED) {
                builder.appendQueryParameter(MIGHTYCALL_OFFSET, Integer.toString(offset));
                builder.appendQueryParameter(MIGHTYCALL_FILTER_STATE, "closed");
            } else if (filter == ActivitiesFilter.OPEN) {
                builder.appendQueryParameter(MIGHTYCALL_OFFSET, Integer.toString(offset));
                builder.appendQueryParameter(MIGHTYCALL_FILTER_STATE, "open");
            } else if (filter == ActivitiesFilter.ASSIGNED_USER) {
                // ASSIGNED_USER and CLOSED_USER use the caller's userLogin, so another user's
                // activities can be listed.
                builder.appendQueryParameter(MIGHTYCALL_ASSIGNED_TO, userLogin);
                builder.appendQueryParameter(MIGHTYCALL_PAGE, Integer.toString(offset / 15));
                builder.appendQueryParameter(MIGHTYCALL_FILTER_STATE, "assigned");
            } else if (filter == ActivitiesFilter.CLOSED_USER) {
                builder.appendQueryParameter(MIGHTYCALL_OFFSET, Integer.toString(offset));
                builder.appendQueryParameter(MIGHTYCALL_ASSIGNED_TO, userLogin);
                builder.appendQueryParameter(MIGHTYCALL_FILTER_STATE, "closed");
            }
        } else {
            builder.appendQueryParameter(MIGHTYCALL_PAGE, Integer.toString(offset / 15));
        }

        if (filterOrderBy != null && filterOrderBy.length() > 0)
            builder.appendQueryParameter(MIGHTYCALL_FILTER_ORDERBY, filterOrderBy);

        String uri = builder.build().toString();

        Request<ActivitiesData> request = new MightyCallRequest<>(Request.Method.GET, uri, new ActivitiesDataParser(filter, offset),
                listener, errorListener, AuthProvider.INSTANCE.getAuthHeaderForMobileAPI(context));

        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, MAX_RETRIES, 1));

        // shouldCache lets Volley serve a cached response for the same URL. Because the URL
        // includes paging and filter values, each page is cached separately.
        request.setShouldCache(shouldCache);

        request.setTag(GET_ACTIVITIES_DATA_TAG);

        // Cancels any earlier list request still in flight before adding this one. After a quick
        // filter or page change, only the latest result reaches a listener. The new request is not
        // in the queue yet, so it is not cancelled.
        cancelAllWithTag(GET_ACTIVITIES_DATA_TAG);

        if (ContextExtKt.isNetworkAvailable(context)) {
            mRequestQueue.add(request);
        } else {
            // When offline, errorListener is called without a null check, so callers must pass
            // one.
            errorListener.onErrorResponse(new NoConnectionError());
        }
    }

    /**
     * Searches activities with the free-text filter. The page is derived from offset: offset 30
     * gives page 2. The response is parsed as if the filter were ALL. Unlike getActivitiesData,
     * earlier searches are not cancelled, and when offline neither listener is called.
     */
    public void searchActivitiesData(Response.Listener<ActivitiesData> listener,
                                     Response.ErrorListener errorListener, String filter, int offset, boolean shouldCache) {

        Uri.Builder builder = Uri.parse(getBaseUrl() + MIGHTYCALL_API_SEARCH_ACTIVITIES).buildUpon();

        builder.appendQueryParameter(MIGHTYCALL_SEARCH_FILTER, filter);

        builder.appendQueryParameter(MIGHTYCALL_PAGE, Integer.toString(offset / 15));
        builder.appendQueryParameter(MIGHTYCALL_PAGE_SIZE, Integer.toString(15));

        builder.appendQueryParameter(MIGHTYCALL_FORMAT, MIGHTYCALL_UNIXTIME);

        String uri = builder.build().toString();

        Request<ActivitiesData> request = new MightyCallRequest<>(Request.Method.GET, uri,
                new ActivitiesDataParser(ActivitiesFilter.ALL, offset),
                listener, errorListener, AuthProvider.INSTANCE.getAuthHeaderForMobileAPI(context));

        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, MAX_RETRIES, 1));

        request.setShouldCache(shouldCache);

        request.setTag(SEARCH_ACTIVITIES_DATA_TAG);

        if (ContextExtKt.isNetworkAvailable(context)) {
            mRequestQueue.add(request);
        }
    }

    /**
     * Fetches one activity with times as unix time, parsed into an ActivityM. shouldCache controls
     * whether Volley may answer from its cache.
     */
    public void getActivity(String activityID, Response.Listener<ActivityM> listener, Response.ErrorListener errorListener,
                            boolean shouldCache) {

        String uri = Uri.parse(getBaseUrl() + MIGHTYCALL_API_GET_ACTIVITY).buildUpon()
                .appendQueryParameter(MIGHTYCALL_ACTIVITY_ID, activityID).appendQueryParameter(MIGHTYCALL_FORMAT, MIGHTYCALL_UNIXTIME).build().toString();

        Request<ActivityM> request = new MightyCallRequest<>(Request.Method.GET, uri,
                new ActivityParser(), listener, errorListener, AuthProvider.INSTANCE.getAuthHeaderForMobileAPI(context));

        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, MAX_RETRIES, 1));

        request.setShouldCache(shouldCache);

        request.setTag(GET_ACTIVITY_TAG);
        if (ContextExtKt.isNetworkAvailable(context)) {
            mRequestQueue.add(request);
        } else  if(errorListener != null) {
            errorListener.onErrorResponse(new NoConnectionError());
        }
    }

    /**
     * Updates several activities in one POST. The ids go into a raw body as repeated pairs, for
     * example ["a","b"] gives "activityid=a&activityid=b&", and an empty list gives an empty body.
     * State and assignee travel in the query string, using the same mapping as updateActivity.
     */
    public void updateActivities(ArrayList<String> ids, UpdateActivityParams params, Response.Listener<Result> listener, Response.ErrorListener errorListener) {
        Uri.Builder builder = Uri.parse(getBaseUrl() + MIGHTYCALL_API_UPDATE_ACTIVITY).buildUpon();

        StringBuilder body = new StringBuilder();

        for (String id : ids) {
            body.append(MIGHTYCALL_ACTIVITY_ID).append("=").append(id).append("&");
        }

        if (UpdateActivityParams.stateOf(params) == 1) {
            builder.appendQueryParameter(MIGHTYCALL_FILTER_STATE, "assigned");
        } else if (UpdateActivityParams.stateOf(params) == 2) {
            builder.appendQueryParameter(MIGHTYCALL_FILTER_STATE, "new");
        } else if (UpdateActivityParams.stateOf(params) == 3) {
            builder.appendQueryParameter(MIGHTYCALL_FILTER_STATE, "closed");
        } else if (UpdateActivityParams.stateOf(params) == 0) {
            builder.appendQueryParameter(MIGHTYCALL_FILTER_STATE, "open");
        }

        if (UpdateActivityParams.assignedToOf(params) != null && UpdateActivityParams.assignedToOf(params).length() > 0) {
            builder.appendQueryParameter(MIGHTYCALL_ASSIGNED_TO, UpdateActivityParams.assignedToOf(params));
        }

        String uri = builder.build().toString();

        MightyCallRequest<Result> request = new MightyCallRequest<>(Request.Method.POST,
                uri, new ResultParser(), listener, errorListener, AuthProvider.INSTANCE.getAuthHeaderForMobileAPI(context), body.toString().getBytes());

        AppLogger.configure(TIMEOUT_MS, MAX_RETRIES, 1, request, UPDATE_ACTIVITY_TAG);
        if (ContextExtKt.isNetworkAvailable(context)) {
            mRequestQueue.add(request);
        } else {
            // When offline, errorListener is called without a null check, so callers must pass
            // one.
            errorListener.onErrorResponse(new NoConnectionError());
        }
    }

    /**
     * Updates a single activity with a GET: the id, the mapped state and a non-empty assignee all
     * go in the query string, and there is no body.
     */
    public void updateActivity(String id, UpdateActivityParams params, Response.Listener<Result> listener,
                               Response.ErrorListener errorListener) {

        Uri.Builder builder = Uri.parse(getBaseUrl() + MIGHTYCALL_API_UPDATE_ACTIVITY).buildUpon();

        builder.appendQueryParameter(MIGHTYCALL_ACTIVITY_ID, id);

        if (UpdateActivityParams.stateOf(params) == 1) {
            builder.appendQueryParameter(MIGHTYCALL_FILTER_STATE, "assigned");
        } else if (UpdateActivityParams.stateOf(params) == 2) {
            builder.appendQueryParameter(MIGHTYCALL_FILTER_STATE, "new");
        } else if (UpdateActivityParams.stateOf(params) == 3) {
            builder.appendQueryParameter(MIGHTYCALL_FILTER_STATE, "closed");
        } else if (UpdateActivityParams.stateOf(params) == 0) {
            builder.appendQueryParameter(MIGHTYCALL_FILTER_STATE, "open");
        }

        if (UpdateActivityParams.assignedToOf(params) != null && UpdateActivityParams.assignedToOf(params).length() > 0) {
            builder.appendQueryParameter(MIGHTYCALL_ASSIGNED_TO, UpdateActivityParams.assignedToOf(params));
        }

        String uri = builder.build().toString();

        Request<Result> request = new MightyCallRequest<>(Request.Method.GET, uri, new ResultParser(), listener, errorListener, AuthProvider.INSTANCE.getAuthHeaderForMobileAPI(context));

        AppLogger.configure(TIMEOUT_MS, MAX_RETRIES, 1, request, UPDATE_ACTIVITY_TAG);
        if(ContextExtKt.isNetworkAvailable(context)){
            mRequestQueue.add(request);
        } else if(errorListener != null) {
            errorListener.onErrorResponse(new NoConnectionError());
        }
    }

    /**
     * Adds a note through the update endpoint, with the note in a JSON body. The response is
     * parsed into an ActivityM, so the listener receives the activity as the server returns it
     * after the change. When offline, neither listener is called.
     */
    public void addActivityNote(String id, String note, Response.Listener<ActivityM> listener, Response.ErrorListener errorListener) {

        Uri.Builder builder = Uri.parse(getBaseUrl() + MIGHTYCALL_API_UPDATE_ACTIVITY).buildUpon();

        builder.appendQueryParameter(MIGHTYCALL_ACTIVITY_ID, id);
        builder.appendQueryParameter(MIGHTYCALL_FORMAT, MIGHTYCALL_UNIXTIME);

        Map<String, String> map = new HashMap<>();

        map.put(MIGHTYCALL_NOTE, note);

        String uri = builder.build().toString();

        Request<ActivityM> request = new MightyCallRequest<>(
                Request.Method.POST, uri, new ActivityParser(), listener, errorListener, AuthProvider.INSTANCE.getAuthHeaderForMobileAPI(context), new JSONObject(map));

        AppLogger.configure(TIMEOUT_MS, MAX_RETRIES, 1, request, ADD_NOTE_TAG);
        if (ContextExtKt.isNetworkAvailable(context)) {
            mRequestQueue.add(request);
        }
    }

    /**
     * Posts a reply into a social-page thread with a GET. The text, parent id and page id all go
     * in the query string, which appendQueryParameter percent-encodes. It shares ADD_NOTE_TAG with
     * notes and comments.
     */
    public void addActivityFBMessage(String id, String parentId, String resourceId, String note, Response.Listener<Result> listener, Response.ErrorListener errorListener) {
        Uri.Builder builder = Uri.parse(getBaseUrl() + MIGHTYCALL_API_POST_FB_MESSAGE).buildUpon();
        builder.appendQueryParameter(MIGHTYCALL_ACTIVITY_ID, id);
        builder.appendQueryParameter(MIGHTYCALL_TEXT, note);
        builder.appendQueryParameter(MIGHTYCALL_PARENT_ID, parentId);
        builder.appendQueryParameter(MIGHTYCALL_FACEBOOK_PAGE_ID, resourceId);
        String uri = builder.build().toString();
        MightyCallRequest<Result> request = new MightyCallRequest<>(
                Request.Method.GET, uri, new ResultParser(), listener, errorListener, AuthProvider.INSTANCE.getAuthHeaderForMobileAPI(context));
        AppLogger.configure(TIMEOUT_MS, MAX_RETRIES, 1, request, ADD_NOTE_TAG);
        if (ContextExtKt.isNetworkAvailable(context)) {
            mRequestQueue.add(request);
        }
    }

    /**
     * Same as addActivityFBMessage except for the endpoint, which posts a comment instead of a
     * message.
     */
    public void addActivityFBComment(String id, String parentId, String resourceId, String note, Response.Listener<Result> listener, Response.ErrorListener errorListener) {
        Uri.Builder builder = Uri.parse(getBaseUrl() + MIGHTYCALL_API_POST_FB_COMMENT).buildUpon();
        builder.appendQueryParameter(MIGHTYCALL_ACTIVITY_ID, id);
        builder.appendQueryParameter(MIGHTYCALL_TEXT, note);
        builder.appendQueryParameter(MIGHTYCALL_PARENT_ID, parentId);
        builder.appendQueryParameter(MIGHTYCALL_FACEBOOK_PAGE_ID, resourceId);
        String uri = builder.build().toString();
        MightyCallRequest<Result> request = new MightyCallRequest<>(
                Request.Method.GET, uri, new ResultParser(), listener, errorListener, AuthProvider.INSTANCE.getAuthHeaderForMobileAPI(context));
        AppLogger.configure(TIMEOUT_MS, MAX_RETRIES, 1, request, ADD_NOTE_TAG);
        if (ContextExtKt.isNetworkAvailable(context)) {
            mRequestQueue.add(request);
        }
    }

    /**
     * Cancels queued or running requests whose tag is GET_USERS_TAG.
     */
    public void cancelAllGetUsers() {
        mRequestQueue.cancelAll(GET_USERS_TAG);
    }

    public void cancelAllGetUser() {
        mRequestQueue.cancelAll(GET_USER_TAG);
    }

    public void cancelAllGetActivity() {
    }

    /**
     * Volley's cancelAll(Object) matches tags by identity (==), not equals(). The constants work
     * because they are literals and therefore the same String instance each time; a tag string
     * built at runtime with equal text would match nothing.
     */
    public void cancelAllWithTag(String tag) {
        mRequestQueue.cancelAll(tag);
    }

    /**
     * Starts a server-side call between two numbers with a GET. Both numbers get a leading '+' if
     * missing: "123" becomes "+123", while "+123" is unchanged. A null number throws
     * NullPointerException at startsWith.
     */
    public void requestCall(String fromNumber, String toNumber, Response.Listener<Result> listener, Response.ErrorListener errorListener) {

        Uri.Builder builder = Uri.parse(getBaseUrl() + MIGHTYCALL_API_REQUEST_CALL).buildUpon();

        if (!toNumber.startsWith("+"))
            toNumber = "+" + toNumber;

        if (!fromNumber.startsWith("+"))
            fromNumber = "+" + fromNumber;

        builder.appendQueryParameter(MIGHTYCALL_TO_PHONE, toNumber);
        builder.appendQueryParameter(MIGHTYCALL_FROM_PHONE, fromNumber);

        String uri = builder.build().toString();

        MightyCallRequest<Result> request = new MightyCallRequest<>(
                Request.Method.GET, uri, new ResultParser(), listener, errorListener, AuthProvider.INSTANCE.getAuthHeaderForMobileAPI(context));

        AppLogger.configure(TIMEOUT_MS, MAX_RETRIES, 1, request, CHECK_ACCOUNT_TAG);
        if (ContextExtKt.isNetworkAvailable(context)) {
            mRequestQueue.add(request);
        }
    }

    /**
     * Declines a call with a body-less POST that carries only the auth header. It shares
     * CHECK_ACCOUNT_TAG with requestCall.
     */
    public void declineCall(Response.Listener<Result> listener, Response.ErrorListener errorListener) {

        String uri = Uri.parse(getBaseUrl() + MIGHTYCALL_API_DECLINE_CALL).buildUpon().build().toString();

        MightyCallRequest<Result> request = new MightyCallRequest<>(Request.Method.POST, uri, new ResultParser(), listener, errorListener, AuthProvider.INSTANCE.getAuthHeaderForMobileAPI(context));

        AppLogger.configure(TIMEOUT_MS, MAX_RETRIES, 1, request, CHECK_ACCOUNT_TAG);
        if (ContextExtKt.isNetworkAvailable(context)) {
            mRequestQueue.add(request);
        }
    }

    /**
     * Lists the account's users with GET, parsed by UsersParser. When offline, neither listener is
     * called.
     */
    public void getUsers(Response.Listener<Users> listener, Response.ErrorListener errorListener) {

        Uri.Builder builder = Uri.parse(getBaseUrl() + MIGHTYCALL_API_GET_USERS).buildUpon();

        String uri = builder.build().toString();

        Request<Users> request = new MightyCallRequest<>(Request.Method.GET, uri, new UsersParser(), listener, errorListener, AuthProvider.INSTANCE.getAuthHeaderForMobileAPI(context));

        AppLogger.configure(TIMEOUT_MS, MAX_RETRIES, 1, request, GET_USERS_TAG);

        if ( ContextExtKt.isNetworkAvailable(context)) {
            mRequestQueue.add(request);
        }
    }


    /**
     * Lists call history 15 per page by raw offset. Each status flag is always sent as "true" or
     * "false". The search text is added only when non-empty. Filter type 3 adds direction=incoming
     * and type 4 adds direction=outgoing; any other type sends no direction. A period value
     * outside the five handled codes sends no from/to bounds.
     */
    public void getCallListData(Response.Listener<CallListData> listener,
                                Response.ErrorListener errorListener, String searchFilter, int offset, Filter filter, boolean shouldCache) {

        Uri.Builder builder = Uri.parse(getBaseUrl() + MIGHTYCALL_API_CALL_LIST)
                .buildUpon();
        builder.appendQueryParameter(MIGHTYCALL_OFFSET, Integer.toString(offset));
        builder.appendQueryParameter(MIGHTYCALL_PAGE_SIZE, Integer.toString(15));
        builder.appendQueryParameter(MIGHTYCALL_FORMAT, MIGHTYCALL_UNIXTIME);
        builder.appendQueryParameter("dropped",
                String.valueOf(filter.isFilterDroppedStatus()));

        builder.appendQueryParameter("missed",
                String.valueOf(filter.isFilterMissedStatus()));
        builder.appendQueryParameter("connected",
                String.valueOf(filter.isFilterConnectedStatus()));
        builder.appendQueryParameter("canceled",
                String.valueOf(filter.isFilterCanceledStatus()));
        builder.appendQueryParameter("voicemail",
                String.valueOf(filter.isFilterVoiceMailStatus()));

        if (searchFilter != null && searchFilter.length() > 0) {
            builder.appendQueryParameter(MIGHTYCALL_SEARCH_FILTER, searchFilter);
        }

        if (filter.getFilterByType() == 3) {
            builder.appendQueryParameter(MIGHTYCALL_DIRECTION, MIGHTYCALL_DIRECTION_INCOMING);
        } else if (filter.getFilterByType() == 4) {
            builder.appendQueryParameter(MIGHTYCALL_DIRECTION, MIGHTYCALL_DIRECTION_OUTGOING);
        }

        // A new formatter is made per call, since SimpleDateFormat is not thread-safe. It uses the
        // device's default time zone, and 'Z' writes the offset in the form +HHMM, for example
        // "+0200".
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

        // period codes: 1 last 7 days, 2 last 30 days, 5 custom range, 3 current week, 4 current month
        if (filter.getFilterByPeriod() == 1) {

            // The end is a second new Date(), taken a moment after the calendar's base time, so
            // the window is slightly more than seven days.
            calendar.setTime(new Date());
            calendar.add(Calendar.DATE, -7);

            String endDateString = dateFormat.format(new Date());
            String startDateString = dateFormat.format(calendar.getTime());

            builder.appendQueryParameter(MIGHTYCALL_TIME_FROM, startDateString);
            builder.appendQueryParameter(MIGHTYCALL_TIME_TO, endDateString);

        } else if (filter.getFilterByPeriod() == 2) {

            calendar.setTime(new Date());
            calendar.add(Calendar.DATE, -30);

            String endDateString = dateFormat.format(new Date());
            String startDateString = dateFormat.format(calendar.getTime());

            builder.appendQueryParameter(MIGHTYCALL_TIME_FROM, startDateString);
            builder.appendQueryParameter(MIGHTYCALL_TIME_TO, endDateString);
        } else if (filter.getFilterByPeriod() == 5) {

            // The custom range uses the Filter's dates as given. Both must be non-null, or format
            // throws NullPointerException.
            Date startDate = filter.getStartDate();
            Date endDate = filter.getEndDate();

            String endDateString = dateFormat.format(endDate);
            String startDateString = dateFormat.format(startDate);

            builder.appendQueryParameter(MIGHTYCALL_TIME_FROM, startDateString);
            builder.appendQueryParameter(MIGHTYCALL_TIME_TO, endDateString);
        } else if (filter.getFilterByPeriod() == 3) {

            // Computes the start of the week: set the hour to 0 and clear the smaller fields to
            // get today at midnight, then set DAY_OF_WEEK to the locale's first day of the week.
            // For example, on a Thursday in a locale whose week starts on Monday, the start is
            // that week's Monday at 00:00:00.000.
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.clear(Calendar.MINUTE);
            calendar.clear(Calendar.SECOND);
            calendar.clear(Calendar.MILLISECOND);
            calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());


            String endDateString = dateFormat.format(new Date());
            String startDateString = dateFormat.format(calendar.getTime());

            builder.appendQueryParameter(MIGHTYCALL_TIME_FROM, startDateString);
            builder.appendQueryParameter(MIGHTYCALL_TIME_TO, endDateString);
        } else if (filter.getFilterByPeriod() == 4) {

            // Computes the start of the month: today at midnight, then moved to day 1. For
            // example, the 17th at 15:30 becomes the 1st at 00:00:00.000 of the same month.
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.clear(Calendar.MINUTE);
            calendar.clear(Calendar.SECOND);
            calendar.clear(Calendar.MILLISECOND);
            calendar.set(Calendar.DAY_OF_MONTH, 1);

            String endDateString = dateFormat.format(new Date());
            String startDateString = dateFormat.format(calendar.getTime());

            builder.appendQueryParameter(MIGHTYCALL_TIME_FROM, startDateString);
            builder.appendQueryParameter(MIGHTYCALL_TIME_TO, endDateString);

        }

        String uri = builder.build().toString();

        // CallListParser receives the offset along with the response.
        Request<CallListData> request = new MightyCallRequest<>(Request.Method.GET, uri,
                new CallListParser(offset), listener, errorListener, AuthProvider.INSTANCE.getAuthHeaderForMobileAPI(context));
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, MAX_RETRIES, 1));
        request.setShouldCache(shouldCache);
        request.setTag(GET_CALL_LIST_DATA_TAG);

        if (ContextExtKt.isNetworkAvailable(context)) {
            mRequestQueue.add(request);
        } else if (errorListener != null) {
            errorListener.onErrorResponse(new NoConnectionError());
        }
    }

    /**
     * Lists callback requests with the same paging and period logic as getCallListData. Only the
     * connected, dropped and missed flags are sent, with no direction, canceled or voicemail
     * parameters.
     */
    public void getCallBackListData(Response.Listener<CallBackListData> listener,
                                    Response.ErrorListener errorListener, String searchFilter, int offset, Filter filter, boolean shouldCache) {

        Uri.Builder builder = Uri.parse(getBaseUrl() + MIGHTYCALL_API_CALLBACK_LIST)
                .buildUpon();

        builder.appendQueryParameter(MIGHTYCALL_OFFSET, Integer.toString(offset));
        builder.appendQueryParameter(MIGHTYCALL_PAGE_SIZE, Integer.toString(15));
        builder.appendQueryParameter(MIGHTYCALL_FORMAT, MIGHTYCALL_UNIXTIME);
        builder.appendQueryParameter("connected",
                String.valueOf(filter.isFilterConnectedStatus()));
        builder.appendQueryParameter("dropped",
                String.valueOf(filter.isFilterDroppedStatus()));
        builder.appendQueryParameter("missed",
                String.valueOf(filter.isFilterMissedStatus()));

        if (searchFilter != null && searchFilter.length() > 0) {
            builder.appendQueryParameter(MIGHTYCALL_SEARCH_FILTER, searchFilter);
        }

        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

        // period codes: 1 last 7 days, 2 last 30 days, 5 custom range, 3 current week, 4 current month
        if (filter.getFilterByPeriod() == 1) {

            calendar.setTime(new Date());
            calendar.add(Calendar.DATE, -7);

            String endDateString = dateFormat.format(new Date());
            String startDateString = dateFormat.format(calendar.getTime());

            builder.appendQueryParameter(MIGHTYCALL_TIME_FROM, startDateString);
            builder.appendQueryParameter(MIGHTYCALL_TIME_TO, endDateString);

        } else if (filter.getFilterByPeriod() == 2) {

            calendar.setTime(new Date());
            calendar.add(Calendar.DATE, -30);

            String endDateString = dateFormat.format(new Date());
            String startDateString = dateFormat.format(calendar.getTime());

            builder.appendQueryParameter(MIGHTYCALL_TIME_FROM, startDateString);
            builder.appendQueryParameter(MIGHTYCALL_TIME_TO, endDateString);
        } else if (filter.getFilterByPeriod() == 5) {

            Date startDate = filter.getStartDate();
            Date endDate = filter.getEndDate();

            String endDateString = dateFormat.format(endDate);
            String startDateString = dateFormat.format(startDate);

            builder.appendQueryParameter(MIGHTYCALL_TIME_FROM, startDateString);
            builder.appendQueryParameter(MIGHTYCALL_TIME_TO, endDateString);
        } else if (filter.getFilterByPeriod() == 3) {

            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.clear(Calendar.MINUTE);
            calendar.clear(Calendar.SECOND);
            calendar.clear(Calendar.MILLISECOND);
            calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());


            String endDateString = dateFormat.format(new Date());
            String startDateString = dateFormat.format(calendar.getTime());

            builder.appendQueryParameter(MIGHTYCALL_TIME_FROM, startDateString);
            builder.appendQueryParameter(MIGHTYCALL_TIME_TO, endDateString);
        } else if (filter.getFilterByPeriod() == 4) {

            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.clear(Calendar.MINUTE);
            calendar.clear(Calendar.SECOND);
            calendar.clear(Calendar.MILLISECOND);
            calendar.set(Calendar.DAY_OF_MONTH, 1);

            String endDateString = dateFormat.format(new Date());
            String startDateString = dateFormat.format(calendar.getTime());

            builder.appendQueryParameter(MIGHTYCALL_TIME_FROM, startDateString);
            builder.appendQueryParameter(MIGHTYCALL_TIME_TO, endDateString);

        }


        String uri = builder.build().toString();

        Request<CallBackListData> request = new MightyCallRequest<>(Request.Method.GET, uri,
                new CallbackListParser(offset), listener, errorListener, AuthProvider.INSTANCE.getAuthHeaderForMobileAPI(context));
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, MAX_RETRIES, 1));
        request.setShouldCache(shouldCache);
        // This is the same tag as getCallListData, so cancelling GET_CALL_LIST_DATA_TAG drops both
        // lists.
        request.setTag(GET_CALL_LIST_DATA_TAG);

        if (ContextExtKt.isNetworkAvailable(context)) {
            mRequestQueue.add(request);
        } else if (errorListener != null) {
            errorListener.onErrorResponse(new NoConnectionError());
        }
    }

    /**
     * Lists SMS messages 15 per page by raw offset. Order, search text and user login are each
     * added only when non-empty. Direction follows the same type codes 3 and 4 as call history,
     * and the period bounds follow the same codes.
     */
    public void getSMSListData(Response.Listener<SMSListData> listener,
                               Response.ErrorListener errorListener, String userLogin, String filterOrderBy, String searchFilter, boolean descending, int offset, Filter filter, boolean shouldCache) {

        Uri.Builder builder = Uri.parse(getBaseUrl() + MIGHTYCALL_API_SMS_LIST)
                .buildUpon();

        builder.appendQueryParameter(MIGHTYCALL_OFFSET, Integer.toString(offset));
        builder.appendQueryParameter(MIGHTYCALL_PAGE_SIZE, Integer.toString(15));
        builder.appendQueryParameter(MIGHTYCALL_FORMAT, MIGHTYCALL_UNIXTIME);

        if (filterOrderBy != null && filterOrderBy.length() > 0) {
            builder.appendQueryParameter(MIGHTYCALL_FILTER_ORDERBY, filterOrderBy);
        }
        if (searchFilter != null && searchFilter.length() > 0) {
            builder.appendQueryParameter(MIGHTYCALL_SEARCH_FILTER, searchFilter);
        }
        if (userLogin != null && userLogin.length() > 0) {
            builder.appendQueryParameter(MIGHTYCALL_USER_LOGIN, userLogin);
        }

        // "descending" is always sent, as the literal "true" or "false".
        String value = "";

        if (descending) {
            value = "true";
        } else {
            value = "false";
        }

        builder.appendQueryParameter(MIGHTYCALL_DESCENDING, value);

        if (filter.getFilterByType() == 3) {
            builder.appendQueryParameter(MIGHTYCALL_DIRECTION, MIGHTYCALL_DIRECTION_INCOMING);
        } else if (filter.getFilterByType() == 4) {
            builder.appendQueryParameter(MIGHTYCALL_DIRECTION, MIGHTYCALL_DIRECTION_OUTGOING);
        }

        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

        // period codes: 1 last 7 days, 2 last 30 days, 5 custom range, 3 current week, 4 current month
        if (filter.getFilterByPeriod() == 1) {

            calendar.setTime(new Date());
            calendar.add(Calendar.DATE, -7);

            String endDateString = dateFormat.format(new Date());
            String startDateString = dateFormat.format(calendar.getTime());

            builder.appendQueryParameter(MIGHTYCALL_TIME_FROM, startDateString);
            builder.appendQueryParameter(MIGHTYCALL_TIME_TO, endDateString);

        } else if (filter.getFilterByPeriod() == 2) {

            calendar.setTime(new Date());
            calendar.add(Calendar.DATE, -30);

            String endDateString = dateFormat.format(new Date());
            String startDateString = dateFormat.format(calendar.getTime());

            builder.appendQueryParameter(MIGHTYCALL_TIME_FROM, startDateString);
            builder.appendQueryParameter(MIGHTYCALL_TIME_TO, endDateString);
        } else if (filter.getFilterByPeriod() == 5) {

            Date startDate = filter.getStartDate();
            Date endDate = filter.getEndDate();

            String endDateString = dateFormat.format(endDate);
            String startDateString = dateFormat.format(startDate);

            builder.appendQueryParameter(MIGHTYCALL_TIME_FROM, startDateString);
            builder.appendQueryParameter(MIGHTYCALL_TIME_TO, endDateString);
        } else if (filter.getFilterByPeriod() == 3) {

            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.clear(Calendar.MINUTE);
            calendar.clear(Calendar.SECOND);
            calendar.clear(Calendar.MILLISECOND);
            calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());


            String endDateString = dateFormat.format(new Date());
            String startDateString = dateFormat.format(calendar.getTime());

            builder.appendQueryParameter(MIGHTYCALL_TIME_FROM, startDateString);
            builder.appendQueryParameter(MIGHTYCALL_TIME_TO, endDateString);
        } else if (filter.getFilterByPeriod() == 4) {

            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.clear(Calendar.MINUTE);
            calendar.clear(Calendar.SECOND);
            calendar.clear(Calendar.MILLISECOND);
            calendar.set(Calendar.DAY_OF_MONTH, 1);

            String endDateString = dateFormat.format(new Date());
            String startDateString = dateFormat.format(calendar.getTime());

            builder.appendQueryParameter(MIGHTYCALL_TIME_FROM, startDateString);
            builder.appendQueryParameter(MIGHTYCALL_TIME_TO, endDateString);

        }

        String uri = builder.build().toString();

        Request<SMSListData> request = new MightyCallRequest<>(Request.Method.GET, uri,
                new SMSListParser(offset), listener, errorListener, AuthProvider.INSTANCE.getAuthHeaderForMobileAPI(context));
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, MAX_RETRIES, 1));
        request.setShouldCache(shouldCache);
        request.setTag(GET_SMS_LIST_DATA_TAG);

        if (ContextExtKt.isNetworkAvailable(context)) {
            mRequestQueue.add(request);
        } else if (errorListener != null) {
            errorListener.onErrorResponse(new NoConnectionError());
        }
    }

    /**
     * Lists voicemails 15 per page by raw offset. Filter type 1 adds status=unread; any other type
     * lists all statuses. Search text and period bounds follow the same rules as the other lists.
     */
    public void getVMListData(Response.Listener<VMListData> listener,
                              Response.ErrorListener errorListener, String searchFilter, int offset, Filter filter, boolean shouldCache) {

        Uri.Builder builder = Uri.parse(getBaseUrl() + MIGHTYCALL_API_VM_LIST)
                .buildUpon();

        builder.appendQueryParameter(MIGHTYCALL_OFFSET, Integer.toString(offset));
        builder.appendQueryParameter(MIGHTYCALL_PAGE_SIZE, Integer.toString(15));
        builder.appendQueryParameter(MIGHTYCALL_FORMAT, MIGHTYCALL_UNIXTIME);
        if (searchFilter != null && searchFilter.length() > 0) {
            builder.appendQueryParameter(MIGHTYCALL_SEARCH_FILTER, searchFilter);
        }

        if (filter.getFilterByType() == 1) {
            builder.appendQueryParameter(MIGHTYCALL_VM_STATUS, MIGHTYCALL_VM_STATUS_UNREAD);
        }

        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

        // period codes: 1 last 7 days, 2 last 30 days, 5 custom range, 3 current week, 4 current month
        if (filter.getFilterByPeriod() == 1) {

            calendar.setTime(new Date());
            calendar.add(Calendar.DATE, -7);

            String endDateString = dateFormat.format(new Date());
            String startDateString = dateFormat.format(calendar.getTime());

            builder.appendQueryParameter(MIGHTYCALL_TIME_FROM, startDateString);
            builder.appendQueryParameter(MIGHTYCALL_TIME_TO, endDateString);

        } else if (filter.getFilterByPeriod() == 2) {

            calendar.setTime(new Date());
            calendar.add(Calendar.DATE, -30);

            String endDateString = dateFormat.format(new Date());
            String startDateString = dateFormat.format(calendar.getTime());

            builder.appendQueryParameter(MIGHTYCALL_TIME_FROM, startDateString);
            builder.appendQueryParameter(MIGHTYCALL_TIME_TO, endDateString);
        } else if (filter.getFilterByPeriod() == 5) {

            Date startDate = filter.getStartDate();
            Date endDate = filter.getEndDate();

            String endDateString = dateFormat.format(endDate);
            String startDateString = dateFormat.format(startDate);

            builder.appendQueryParameter(MIGHTYCALL_TIME_FROM, startDateString);
            builder.appendQueryParameter(MIGHTYCALL_TIME_TO, endDateString);
        } else if (filter.getFilterByPeriod() == 3) {

            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.clear(Calendar.MINUTE);
            calendar.clear(Calendar.SECOND);
            calendar.clear(Calendar.MILLISECOND);
            calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());


            String endDateString = dateFormat.format(new Date());
            String startDateString = dateFormat.format(calendar.getTime());

            builder.appendQueryParameter(MIGHTYCALL_TIME_FROM, startDateString);
            builder.appendQueryParameter(MIGHTYCALL_TIME_TO, endDateString);
        } else if (filter.getFilterByPeriod() == 4) {

            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.clear(Calendar.MINUTE);
            calendar.clear(Calendar.SECOND);
            calendar.clear(Calendar.MILLISECOND);
            calendar.set(Calendar.DAY_OF_MONTH, 1);

            String endDateString = dateFormat.format(new Date());
            String startDateString = dateFormat.format(calendar.getTime());

            builder.appendQueryParameter(MIGHTYCALL_TIME_FROM, startDateString);
            builder.appendQueryParameter(MIGHTYCALL_TIME_TO, endDateString);

        }

        String uri = builder.build().toString();

        Request<VMListData> request = new MightyCallRequest<>(Request.Method.GET, uri,
                new VMListParser(offset), listener, errorListener, AuthProvider.INSTANCE.getAuthHeaderForMobileAPI(context));
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, MAX_RETRIES, 1));
        request.setShouldCache(shouldCache);
        request.setTag(GET_VM_LIST_DATA_TAG);

        if (ContextExtKt.isNetworkAvailable(context)) {
            mRequestQueue.add(request);
        } else if (errorListener != null) {
            errorListener.onErrorResponse(new NoConnectionError());
        }
    }

    /**
     * Fetches voice contacts from the REST path with GET. shouldCache is a boxed Boolean, so
     * passing null throws NullPointerException when Volley's setShouldCache unboxes it.
     */
    public void getVoiceContactsList(Response.Listener<VoiceContacts> listener,
                                     Response.ErrorListener errorListener, Boolean shouldCache) {

        String uri = Uri.parse(getBaseUrl() + MIGHTYCALL_API_REST_VOICE_CONTACTCS).buildUpon().build().toString();

        Request<VoiceContacts> request = new MightyCallRequest<>(Request.Method.GET, uri,
                new VoiceContactsParser(), listener, errorListener, AuthProvider.INSTANCE.getAuthHeaderForMobileAPI(context));
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, MAX_RETRIES, 1));
        request.setShouldCache(shouldCache);
        request.setTag(GET_VOICE_CONTACTS);
        if (ContextExtKt.isNetworkAvailable(context)) {
            mRequestQueue.add(request);
        } else if(errorListener != null) {
            errorListener.onErrorResponse(new NoConnectionError());
        }
    }


    /**
     * Replaces voice contacts with a PUT of the caller-built JSON object. VoiceContactsPutParser
     * turns the response into a String for listenerVoid.
     */
    public void putVoiceContactsList(JSONObject jsonObject, Response.Listener<String> listenerVoid, Response.ErrorListener errorListener,
                                     Boolean shouldCache) {
        String uri = Uri.parse(getBaseUrl() + MIGHTYCALL_API_REST_VOICE_CONTACTCS).buildUpon().build().toString();
        Request<String> request = new MightyCallRequest<>(Request.Method.PUT, uri,
                new VoiceContactsPutParser(), listenerVoid, errorListener, AuthProvider.INSTANCE.getAuthHeaderForMobileAPI(context), jsonObject);
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, MAX_RETRIES, 1));
        request.setShouldCache(shouldCache);
        request.setTag(PUT_VOICE_CONTACTS);
        if (ContextExtKt.isNetworkAvailable(context)) {
            mRequestQueue.add(request);
        } else if(errorListener != null){
            errorListener.onErrorResponse(new NoConnectionError());
        }
    }

    /**
     * Reads dialing settings from the REST path with GET, parsed by DialingSettingsParser.
     */
    public void getDialingSettings(Response.Listener<DialingSettings> listener, Response.ErrorListener errorListener, Boolean shouldCache) {
        String uri = Uri.parse(getBaseUrl() + MIGHTYCALL_API_REST_DIALING_SETTINGS).buildUpon().build().toString();
        Request<DialingSettings> request = new MightyCallRequest<>(Request.Method.GET, uri,
                new DialingSettingsParser(), listener, errorListener, AuthProvider.INSTANCE.getAuthHeaderForMobileAPI(context));
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, MAX_RETRIES, 1));
        request.setShouldCache(shouldCache);
        request.setTag(GET_DIALING_SETTINGS);
        if (ContextExtKt.isNetworkAvailable(context)) {
            mRequestQueue.add(request);
        } else if(errorListener != null) {
            errorListener.onErrorResponse(new NoConnectionError());
        }
    }

    /**
     * Looks up the identity-provider URL for a login name. It uses Volley's own JsonObjectRequest,
     * so no auth header is sent and the listener gets the raw JSONObject. The null third argument
     * means the GET has no body.
     */
    public void getIDPUrl(String email, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {

        Uri.Builder builder = Uri.parse(getBaseUrl() + "signup/getidpurl").buildUpon();
        builder.appendQueryParameter("login", email);
        String uri = builder.build().toString();

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, uri, null, listener, errorListener);
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, MAX_RETRIES, 1));
        request.setTag("getIDPUrl");
        if (ContextExtKt.isNetworkAvailable(context)) {
            mRequestQueue.add(request);
        } else if(errorListener != null) {
            errorListener.onErrorResponse(new NoConnectionError());
        }
    }

    /**
     * Exchanges an authorization code for an access token with the standard OAuth 2.0
     * authorization-code grant, including the PKCE code_verifier. The fixed path is appended to
     * hostUrl as-is, so a hostUrl ending in '/' produces a double slash. The parameter map and the
     * target model class go to ApiRequest. No AuthProvider header is added.
     */
    public void getAcronisAccessToken(String hostUrl, String code, String client_id, String client_secret, String code_verifier, Response.Listener<AcronisToken> listener, Response.ErrorListener errorListener) {
        Uri.Builder builder = Uri.parse(hostUrl + "/api/2/idp/token").buildUpon();

        String uri = builder.build().toString();
        HashMap<String, String> params = new HashMap<>();
        params.put("client_id", client_id);
        params.put("client_secret", client_secret);
        params.put("grant_type", "authorization_code");
        params.put("code", code);
        params.put("code_verifier", code_verifier);
        params.put("redirect_uri", "omnivoiceapp://oauth");

        Request<AcronisToken> request = new ApiRequest<>(Request.Method.POST, uri, AcronisToken.class, listener, errorListener, params);
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, MAX_RETRIES, 1));
        request.setTag("getAcronisAccessToken");
        if (ContextExtKt.isNetworkAvailable(context)) {
            getRequestQueue().add(request);
        } else if(errorListener != null) {
            errorListener.onErrorResponse(new NoConnectionError());
        }
    }

    /**
     * Fetches the blocked-number list with GET, parsed by BlackListParser.
     */
    public void getBlackList(Response.Listener<BlackList> listener, Response.ErrorListener errorListener, Boolean shouldCache) {
        String uri = Uri.parse(getBaseUrl() + MIGHTYCALL_API_REST_BLACKLIST).buildUpon().build().toString();
        Request<BlackList> request = new MightyCallRequest<>(Request.Method.GET, uri, new BlackListParser(),
                listener, errorListener, AuthProvider.INSTANCE.getAuthHeaderForMobileAPI(context));
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, MAX_RETRIES, 1));
        request.setShouldCache(shouldCache);
        request.setTag(GET_BLACKLIST);
        if (ContextExtKt.isNetworkAvailable(context)) {
            mRequestQueue.add(request);
        } else if(errorListener != null) {
            errorListener.onErrorResponse(new NoConnectionError());
        }
    }

    /**
     * Blocks a number with a PUT to the REST path with the number appended. Every '+' is removed
     * first, so "+123" becomes "123". A null phone throws NullPointerException at replace.
     */
    public void addToBlackList(String phone, Response.Listener<Result> listener, Response.ErrorListener errorListener, Boolean shouldCache) {
        phone = phone.replace("+", "");
        String uri = Uri.parse(getBaseUrl() + MIGHTYCALL_API_REST_BLACKLIST + phone).buildUpon().build().toString();
        Request<Result> request = new MightyCallRequest<>(Request.Method.PUT, uri, new ResultParser(),
                listener, errorListener, AuthProvider.INSTANCE.getAuthHeaderForMobileAPI(context));
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, MAX_RETRIES, 1));
        request.setShouldCache(shouldCache);
        request.setTag(ADD_TO_BLACKLIST);
        if (ContextExtKt.isNetworkAvailable(context)) {
            mRequestQueue.add(request);
        } else if(errorListener != null) {
            errorListener.onErrorResponse(new NoConnectionError());
        }
    }

    /**
     * Unblocks a number with a DELETE to the same per-number path that addToBlackList uses, after
     * the same '+' removal.
     */
    public void removeFromBlackList(String phone, Response.Listener<Result> listener, Response.ErrorListener errorListener, Boolean shouldCache) {
        phone = phone.replace("+", "");
        String uri = Uri.parse(getBaseUrl() + MIGHTYCALL_API_REST_BLACKLIST + phone).buildUpon().build().toString();
        Request<Result> request = new MightyCallRequest<>(Request.Method.DELETE, uri, new ResultParser(),
                listener, errorListener, AuthProvider.INSTANCE.getAuthHeaderForMobileAPI(context));
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, MAX_RETRIES, 1));
        request.setShouldCache(shouldCache);
        request.setTag(REMOVE_FROM_BLACKLIST);
        if (ContextExtKt.isNetworkAvailable(context)) {
            mRequestQueue.add(request);
        } else if(errorListener != null) {
            errorListener.onErrorResponse(new NoConnectionError());
        }
    }

    /**
     * Sets the ring mode with a PUT of the JSON body {"ringMode": ringMode}. EmptyParser gives the
     * listener a Boolean instead of a parsed body.
     */
    public void putDialingSettings(String ringMode, Response.Listener<Boolean> listener, Response.ErrorListener errorListener, Boolean shouldCache) {
        String uri = Uri.parse(getBaseUrl() + MIGHTYCALL_API_REST_DIALING_SETTINGS).buildUpon().build().toString();
        JSONObject object = new JSONObject();
        try {
            object.put(MIGHTYCALL_DIALING_SETTINGS_RING_MODE, ringMode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Request<Boolean> request = new MightyCallRequest<>(Request.Method.PUT, uri,
                new EmptyParser(), listener, errorListener, AuthProvider.INSTANCE.getAuthHeaderForMobileAPI(context), object);
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, MAX_RETRIES, 1));
        request.setShouldCache(shouldCache);
        request.setTag(PUT_DIALING_SETTINGS);
        if (ContextExtKt.isNetworkAvailable(context)) {
            mRequestQueue.add(request);
        } else if(errorListener != null) {
            errorListener.onErrorResponse(new NoConnectionError());
        }
    }


    /**
     * Requests a web token for the signed-in user with a POST, sending this device's id from id()
     * as deviceUID.
     */
    public void getIssueWebToken(Response.Listener<IssueWebToken> listener, Response.ErrorListener errorListener) {
        Uri.Builder builder = Uri.parse(getBaseUrl() + MIGHTYCALL_API_GET_ISSUE_WEB_TOKEN).buildUpon();
        builder.appendQueryParameter(MIGHTYCALL_DEVICE_UID, id());
        String uri = builder.build().toString();
        MightyCallRequest<IssueWebToken> request = new MightyCallRequest<>(Request.Method.POST, uri,
                new IssueWebTokenParser(), listener, errorListener, AuthProvider.INSTANCE.getAuthHeaderForMobileAPI(context));
        AppLogger.configure(TIMEOUT_MS, MAX_RETRIES, 1, request, GET_ISSUE_WEB_TOKEN_TAG);

        if (ContextExtKt.isNetworkAvailable(context)) {
            getRequestQueue().add(request);
        } else if (errorListener != null) {
            errorListener.onErrorResponse(new NoConnectionError());
        }
    }

    /**
     * Signup variant of getIssueWebToken. It uses the signup path and the caller's authToken in
     * place of AuthProvider's header.
     */
    public void getIssueWebTokenWithAuthToken(String authToken, Response.Listener<IssueWebToken> listener, Response.ErrorListener errorListener) {
        Uri.Builder builder = Uri.parse(getBaseUrl() + MIGHTYCALL_API_GET_ISSUE_WEB_TOKEN_SIGNUP).buildUpon();
        builder.appendQueryParameter(MIGHTYCALL_DEVICE_UID, id());
        String uri = builder.build().toString();
        MightyCallRequest<IssueWebToken> request = new MightyCallRequest<>(Request.Method.POST, uri,
                new IssueWebTokenParser(), listener, errorListener, authToken);
        AppLogger.configure(TIMEOUT_MS, MAX_RETRIES, 1, request, GET_ISSUE_WEB_TOKEN_TAG);

        if (ContextExtKt.isNetworkAvailable(context)) {
            getRequestQueue().add(request);
        } else if (errorListener != null) {
            errorListener.onErrorResponse(new NoConnectionError());
        }
    }

    /**
     * Sends the amount as text from Double.toString: 12.5 gives "12.5" and 10 gives "10.0". Values
     * of 10^7 or more use exponent form, so 1.0E7 is sent as "1.0E7". No tag is set.
     */
    public void makePayment(double amount, Response.Listener<Result> listener, Response.ErrorListener errorListener) {

        Uri.Builder builder = Uri.parse(getBaseUrl() + MIGHTYCALL_API_MAKE_PAYMENT).buildUpon();
        builder.appendQueryParameter(MIGHTYCALL_AMOUNT, Double.toString(amount));

        String uri = builder.build().toString();
        Request<Result> request = new MightyCallRequest<>(Request.Method.POST, uri, new ResultParser(), listener, errorListener, AuthProvider.INSTANCE.getAuthHeaderForMobileAPI(context));
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, MAX_RETRIES, 1));
        if (ContextExtKt.isNetworkAvailable(context)) {
            mRequestQueue.add(request);
        } else if (errorListener != null){
            errorListener.onErrorResponse(new NoConnectionError());
        }
    }

    /**
     * Cancels every pending request, then stops the queue's dispatchers. Nothing in this class
     * starts the queue again, so requests added afterwards wait unprocessed.
     */
    public void stop() {
        mRequestQueue.cancelAll(mRequestFilter);
        mRequestQueue.stop();
    }

    /**
     * Shorthand for a fresh, non-restored registration with no server host or optId.
     */
    public void setVoipEndpoint(String mVoIPEndpoint, Response.Listener<VoipRequestResult> listener, Response.ErrorListener errorListener) {
        setVoipEndpoint(mVoIPEndpoint, false, null, null, listener,errorListener);
    }


    /**
     * Registers the device's VoIP endpoint as a JSON body of string values: ep, deviceUID, scv "1"
     * and restored. optId and domain are added only when restored is true and the value is
     * non-null. For example, restored=true, optId=null and serverHost "h" send ep, deviceUID, scv,
     * restored "true" and domain "h". restored is a boxed Boolean, so null throws
     * NullPointerException in the if.
     */
    public void setVoipEndpoint(String mVoIPEndpoint, Boolean restored, String serverHost, String optId, Response.Listener<VoipRequestResult> listener, Response.ErrorListener errorListener) {
        Uri.Builder builder = Uri.parse(getBaseUrl() + MIGHTYCALL_SET_VOIPENDPOINT).buildUpon();
        Map<String, String> params = new HashMap<>();
        params.put(MIGHTYCALL_VOIPENDPOINT, mVoIPEndpoint);
        params.put(MIGHTYCALL_DEVICE_UID, id());
        params.put(MIGHTYCALL_VOIPENDPOINT_SCV, "1");
        if (restored) {
            params.put(MIGHTYCALL_VOIPENDPOINT_RESTORED, "true");
            if (optId != null) {
                params.put(MIGHTYCALL_VOIPENDPOINT_OPT_ID, optId);
            }
            if (serverHost != null) {
                params.put(MIGHTYCALL_VOIPENDPOINT_DOMAIN, serverHost);
            }
        } else {
            params.put(MIGHTYCALL_VOIPENDPOINT_RESTORED, "false");
        }

        String uri = builder.build().toString();
        MightyCallRequest<VoipRequestResult> request = new MightyCallRequest<>(Request.Method.POST, uri, new VoipRequestParser(), listener, errorListener, AuthProvider.INSTANCE.getAuthHeaderForMobileAPI(context), new JSONObject(params));
        AppLogger.configure(TIMEOUT_MS, MAX_RETRIES, 1, request, MGR_VOIP_ENDPOINT_TAG);

        if (ContextExtKt.isNetworkAvailable(context)) {
            mRequestQueue.add(request);
        } else if(errorListener != null) {
            errorListener.onErrorResponse(new NoConnectionError());
        }
    }

    /**
     * Unregisters the VoIP endpoint with a POST whose endpoint and deviceUID travel in the query
     * string rather than a body.
     */
    public void removeVoipEndpoint(String mVoIPEndpoint, Response.Listener<Result> listener, Response.ErrorListener errorListener) {
        Uri.Builder builder = Uri.parse(getBaseUrl() + MIGHTYCALL_REMOVE_VOIPENDPOINT).buildUpon();
        builder.appendQueryParameter(MIGHTYCALL_VOIPENDPOINT, mVoIPEndpoint);
        builder.appendQueryParameter(MIGHTYCALL_DEVICE_UID, id());
        String uri = builder.build().toString();
        MightyCallRequest<Result> request = new MightyCallRequest<>(Request.Method.POST, uri, new ResultParser(), listener, errorListener, AuthProvider.INSTANCE.getAuthHeaderForMobileAPI(context));
        AppLogger.configure(TIMEOUT_MS, MAX_RETRIES, 1, request, MGR_VOIP_ENDPOINT_TAG);

        if (ContextExtKt.isNetworkAvailable(context)) {
            mRequestQueue.add(request);
        } else if(errorListener != null) {
            errorListener.onErrorResponse(new NoConnectionError());
        }
    }

    /**
     * Deletes one SMS by id with a POST that has the id in the query string.
     */
    public void deleteSMS(String id, Response.Listener<Result> listener, Response.ErrorListener errorListener) {
        Uri.Builder builder = Uri.parse(getBaseUrl() + MIGHTYCALL_API_SMS_DELETE).buildUpon();
        builder.appendQueryParameter(MIGHTYCALL_SMSID, id);
        String uri = builder.build().toString();
        MightyCallRequest<Result> request = new MightyCallRequest<>(Request.Method.POST, uri, new ResultParser(), listener, errorListener, AuthProvider.INSTANCE.getAuthHeaderForMobileAPI(context));
        AppLogger.configure(TIMEOUT_MS, MAX_RETRIES, 1, request, DEL_SMS_TAG);
        if (ContextExtKt.isNetworkAvailable(context)) {
            mRequestQueue.add(request);
        } else if(errorListener != null) {
            errorListener.onErrorResponse(new NoConnectionError());
        }
    }


    /**
     * Deletes several SMS messages in one POST by repeating the smsid parameter: ["1","2"] gives
     * ?smsid=1&smsid=2. An empty list sends no smsid at all.
     */
    public void deleteSMSs(List<String> ids, Response.Listener<Result> listener, Response.ErrorListener errorListener) {
        Uri.Builder builder = Uri.parse(getBaseUrl() + MIGHTYCALL_API_SMS_DELETE).buildUpon();
        for (String id : ids) {
            builder.appendQueryParameter(MIGHTYCALL_SMSID, id);
        }
        String uri = builder.build().toString();
        MightyCallRequest<Result> request = new MightyCallRequest<>(Request.Method.POST, uri, new ResultParser(), listener, errorListener, AuthProvider.INSTANCE.getAuthHeaderForMobileAPI(context));
        AppLogger.configure(TIMEOUT_MS, MAX_RETRIES, 1, request, DEL_SMS_TAG);
        if (ContextExtKt.isNetworkAvailable(context)) {
            mRequestQueue.add(request);
        } else if(errorListener != null) {
            errorListener.onErrorResponse(new NoConnectionError());
        }
    }

    /**
     * Deletes one voicemail by id with a POST that has the id in the query string.
     */
    public void deleteVM(String id, Response.Listener<Result> listener, Response.ErrorListener errorListener) {
        Uri.Builder builder = Uri.parse(getBaseUrl() + MIGHTYCALL_API_VM_DELETE).buildUpon();
        builder.appendQueryParameter(MIGHTYCALL_VMID, id);
        String uri = builder.build().toString();
        MightyCallRequest<Result> request = new MightyCallRequest<>(Request.Method.POST, uri, new ResultParser(), listener, errorListener, AuthProvider.INSTANCE.getAuthHeaderForMobileAPI(context));
        AppLogger.configure(TIMEOUT_MS, MAX_RETRIES, 1, request, DEL_VM_TAG);
        if (ContextExtKt.isNetworkAvailable(context)) {
            mRequestQueue.add(request);
        } else if(errorListener != null) {
            errorListener.onErrorResponse(new NoConnectionError());
        }
    }

    /**
     * Deletes several voicemails by repeating the voicemailid parameter, in the same way as
     * deleteSMSs.
     */
    public void deleteVMs(List<String> ids, Response.Listener<Result> listener, Response.ErrorListener errorListener) {
        Uri.Builder builder = Uri.parse(getBaseUrl() + MIGHTYCALL_API_VM_DELETE).buildUpon();
        for (String id : ids) {
            builder.appendQueryParameter(MIGHTYCALL_VMID, id);
        }
        String uri = builder.build().toString();
        MightyCallRequest<Result> request = new MightyCallRequest<>(Request.Method.POST, uri, new ResultParser(), listener, errorListener, AuthProvider.INSTANCE.getAuthHeaderForMobileAPI(context));
        AppLogger.configure(TIMEOUT_MS, MAX_RETRIES, 1, request, DEL_VM_TAG);
        if (ContextExtKt.isNetworkAvailable(context)) {
            mRequestQueue.add(request);
        } else if(errorListener != null) {
            errorListener.onErrorResponse(new NoConnectionError());
        }
    }

    /**
     * Reports that a VoIP push arrived, as a JSON body with ep, deviceUID, domain and the
     * serverUrl argument under the optId key. The response is parsed by VoipRequestParser.
     */
    public void voipPushReceived(String voIPEndpoint, String domain, String serverUrl, Response.Listener<VoipRequestResult> listener, Response.ErrorListener errorListener) {
        Uri.Builder builder = Uri.parse(getBaseUrl() + MIGHTYCALL_VOIP_PUSH_RECEIVED).buildUpon();
        Map<String, String> params = new HashMap<>();
        params.put(MIGHTYCALL_VOIPENDPOINT, voIPEndpoint);
        params.put(MIGHTYCALL_DEVICE_UID, id());
        params.put(MIGHTYCALL_VOIPENDPOINT_OPT_ID, serverUrl);
        params.put(MIGHTYCALL_VOIPENDPOINT_DOMAIN, domain);

        String uri = builder.build().toString();
        MightyCallRequest<VoipRequestResult> request = new MightyCallRequest<>(Request.Method.POST, uri, new VoipRequestParser(), listener, errorListener, AuthProvider.INSTANCE.getAuthHeaderForMobileAPI(context), new JSONObject(params));
        AppLogger.configure(TIMEOUT_MS, MAX_RETRIES, 1, request, MGR_VOIP_ENDPOINT_TAG);

        if (ContextExtKt.isNetworkAvailable(context)) {
            mRequestQueue.add(request);
        } else if(errorListener != null) {
            errorListener.onErrorResponse(new NoConnectionError());
        }
    }

    /**
     * Shorthand that always asks for detailed stats.
     */
    public void getActivitiesStats(Response.Listener<ActivitiesStats> listener,
                                   Response.ErrorListener errorListener , boolean shouldCache) {
        getActivitiesStats(listener, errorListener, shouldCache, true);

    }

    /**
     * Fetches activity counters for the signed-in user with GET, with includedetails sent as
     * "true" or "false". ProfileManager's current user must be non-null, because its login is read
     * for the query and for ActivitiesFilterParser. When offline, errorListener is called without
     * a null check.
     */
    public void getActivitiesStats(Response.Listener<ActivitiesStats> listener,
                                   Response.ErrorListener errorListener, boolean shouldCache, boolean includeDetails) {

        String userLogin = ProfileManager.INSTANCE.getCurrentUser().getLogin();
        String uri = Uri.parse(getBaseUrl() + MIGHTYCALL_API_GET_ACTIVITIES_STATS).buildUpon()
                .appendQueryParameter(MIGHTYCALL_ASSIGNED_TO, ProfileManager.INSTANCE.getCurrentUser().getLogin())
                .appendQueryParameter(MIGHTYCALL_INCLUDE_DETAILS, String.valueOf(includeDetails)).build().toString();

        Request<ActivitiesStats> request = new MightyCallRequest<>(Request.Method.GET, uri,
                new ActivitiesFilterParser(ProfileManager.INSTANCE.getCurrentUser().getLogin()), listener, errorListener, AuthProvider.INSTANCE.getAuthHeaderForMobileAPI(context));

        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, MAX_RETRIES, 1));

        request.setShouldCache(shouldCache);

        request.setTag(GET_ACTIVITIES_STATS_TAG);
        if (ContextExtKt.isNetworkAvailable(context)) {
            mRequestQueue.add(request);
        } else {
            errorListener.onErrorResponse(new NoConnectionError());
        }
    }

    /**
     * Turns on voice-to-text with a body-less POST that carries only the auth header.
     */
    public void enableVoiceToText(Response.Listener<Result> listener,
                                      Response.ErrorListener errorListener) {

        String uri = Uri.parse(getBaseUrl() + MIGHTYCALL_API_ENABLE_VOICE_TO_TEXT).buildUpon().build().toString();

        MightyCallRequest<Result> request = new MightyCallRequest<>(Request.Method.POST, uri,
                new ResultParser(), listener, errorListener, AuthProvider.INSTANCE.getAuthHeaderForMobileAPI(context));

        AppLogger.configure(TIMEOUT_MS, MAX_RETRIES, 1, request, ENABLE_VOICE_TO_TEXT_TAG);
        if (ContextExtKt.isNetworkAvailable(context)) {
            mRequestQueue.add(request);
        } else if(errorListener != null) {
            errorListener.onErrorResponse(new NoConnectionError());
        }
    }

    /**
     * Fetches this device's public IP with no auth header, parsed by ExternalIPParser into a
     * String. When the property is set, its value is used as a prefix exactly as given, so "s/"
     * gives "s/ip?format=json".
     */
    public void getExternalIP(boolean isIPv4, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        String uri = isIPv4? EXTERNAL_IP_V4_URL : EXTERNAL_IP_V6_URL;
        // The system property mightycall.server, when set, names the server that answers for both.
        String server = System.getProperty("mightycall.server");
        if (server != null) uri = server + "ip?format=json";
        MightyCallRequest<String> request = new MightyCallRequest<>(Request.Method.GET, uri,
                new ExternalIPParser(), listener, errorListener);
        AppLogger.configure(TIMEOUT_MS, MAX_RETRIES, 1, request, GET_EXTERNAL_IP_TAG);
        if (ContextExtKt.isNetworkAvailable(context)) {
            mRequestQueue.add(request);
        } else if(errorListener != null) {
            errorListener.onErrorResponse(new NoConnectionError());
        }
    }

    /**
     * Fetches the billing summary with GET, parsed by BillingInfoParser.
     */
    public void getBillingInfo(Response.Listener<BillingInfo> listener,
                               Response.ErrorListener errorListener) {

        String uri = Uri.parse(getBaseUrl() + MIGHTYCALL_API_GET_BILLING_INFO).buildUpon().build().toString();

        MightyCallRequest<BillingInfo> request = new MightyCallRequest<>(Request.Method.GET, uri,
                new BillingInfoParser(), listener, errorListener, AuthProvider.INSTANCE.getAuthHeaderForMobileAPI(context));

        AppLogger.configure(TIMEOUT_MS, MAX_RETRIES, 1, request, GET_BILLING_INFO_TAG);
        if (ContextExtKt.isNetworkAvailable(context)) {
            mRequestQueue.add(request);
        } else if(errorListener != null) {
            errorListener.onErrorResponse(new NoConnectionError());
        }
    }

    /**
     * Fetches the last payment's details with GET and logs the full request URI at debug level.
     */
    public void getLastPaymentDetails(Response.Listener<LastPaymentDetails> listener,
                               Response.ErrorListener errorListener) {

        String uri = Uri.parse(getBaseUrl() + MIGHTYCALL_API_GET_LAST_PAYMENT_DETAILS).buildUpon().build().toString();
        Log.d(TAG, "getLastPaymentDetails: uri = " + uri);
        MightyCallRequest<LastPaymentDetails> request = new MightyCallRequest<>(Request.Method.GET, uri,
                new LastPaymentDetailsParser(), listener, errorListener, AuthProvider.INSTANCE.getAuthHeaderForMobileAPI(context));

        AppLogger.configure(TIMEOUT_MS, MAX_RETRIES, 1, request, GET_LAST_PAYMENT_DETAILS_TAG);

        // Runs after this request is built but before it is added, so only older requests with
        // this tag are cancelled and the listener gets the newest answer.
        cancelAllWithTag(GET_LAST_PAYMENT_DETAILS_TAG);
        if (ContextExtKt.isNetworkAvailable(context)) {
            mRequestQueue.add(request);
        } else if(errorListener != null) {
            errorListener.onErrorResponse(new NoConnectionError());
        }
    }

}
