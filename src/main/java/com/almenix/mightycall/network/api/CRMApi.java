/*
 * Holds one Volley request queue and the token lifecycle for CRM calls. auth() turns stored user
 * credentials into an issue web token, exchanges that for a CRM access token, and refreshes the
 * token once half its lifetime has passed. Tokens live in default shared preferences and are
 * mirrored into AuthProvider, whose auth header the data calls attach. Each data method first
 * checks that user credentials exist, builds a URL from the environment's API base, wraps it in an
 * ApiRequest with a 45 s timeout and one retry, and hands results straight to the caller's
 * listeners; most queue only when the network is available. Two volatile flags keep token requests
 * from overlapping, and a failed exchange or refresh discards all tokens and restarts from the
 * issue web token.
 */
package com.almenix.mightycall.network.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.almenix.mightycall.configuration.ConfigurationManager;
import com.almenix.mightycall.managers.AnalyticsManager;
import com.almenix.mightycall.models.models.BusinessNumbersResponse;
import com.almenix.mightycall.models.models.CRMResponse;
import com.almenix.mightycall.models.models.CRMToken;
import com.almenix.mightycall.models.models.Contact;
import com.almenix.mightycall.models.models.ContactData;
import com.almenix.mightycall.models.models.ContactsData;
import com.almenix.mightycall.models.models.Limits;
import com.almenix.mightycall.models.models.MessagesUsage;
import com.almenix.mightycall.models.models.SendSmsResponse;
import com.almenix.mightycall.models.models.journal.JournalItem;
import com.almenix.mightycall.models.models.journal.JournalItems;
import com.almenix.mightycall.models.models.journal.Team;
import com.almenix.mightycall.models.types.IssueWebToken;
import com.almenix.mightycall.network.AuthProvider;
import com.almenix.mightycall.network.repositories.ConfigurationRepository;
import com.almenix.mightycall.network.requests.ApiRequest;
import com.almenix.mightycall.preferences.Preferences;
import com.almenix.mightycall.preferences.PreferencesStore;
import com.almenix.mightycall.preferences.storage.AppFile;
import com.almenix.mightycall.routing.Router;
import com.almenix.mightycall.util.ContextProvider;
import com.almenix.mightycall.util.Log;
import com.almenix.mightycall.util.ext.ContextExtKt;
import com.almenix.mightycall.util.ext.StringExtKt;

import androidx.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Because it is a Response.ErrorListener, the instance itself can be passed to a request; its
 * onErrorResponse retries authentication after a delay.
 */
public class CRMApi implements Response.ErrorListener {

    private static final String TAG = "CRMAPI";

    /**
     * Built eagerly when the class loads, with the context from ContextProvider. The constructor
     * already calls auth(), so first use of the class may start token network traffic.
     */
    private static final CRMApi INSTANCE = new CRMApi(ContextProvider.Companion.getContext());

    /**
     * Context for shared preferences, broadcasts, network checks and the AuthProvider calls.
     */
    private final Context context;
    /**
     * Created only when a context was supplied. Every request from this class goes through this
     * one queue, so the tag-based cancelAll calls below see every pending request of the class.
     */
    private RequestQueue mRequestQueue;

    /**
     * Initial timeout for each request, passed to every DefaultRetryPolicy.
     */
    private static final int TIMEOUT_MS = 45000;
    /**
     * One retry after the first attempt, so a request makes at most two. With Volley's default
     * backoff multiplier of 1, the retry waits 90 s instead of 45 s.
     */
    private static final int MAX_RETRIES = 1;

    /**
     * These two flags keep a second token exchange or refresh from starting while one is
     * outstanding. Each is cleared in its own success or error callback, or when the request is
     * not queued because the device is offline.
     */
    private volatile boolean refreshTokenInProgress = false;
    private volatile boolean getTokenInProgress = false;

    /**
     * auth() runs straight away, so creating the singleton starts the token chain when credentials
     * or tokens are already stored.
     */
    private CRMApi(Context context) {
        this.context = context;
        if (context != null) mRequestQueue = Volley.newRequestQueue(context);
        auth();
    }

    public static CRMApi getInstance() {
        return INSTANCE;
    }

    /**
     * Resolves the API base for the environment stored in preferences on every call, so an
     * environment switch takes effect on the next request. Callers append relative paths such as
     * contacts or journal/requests, so the base must end with a slash.
     */
    public String getUrl() {
        String endPoint = ConfigurationManager.INSTANCE.getApiURL(ConfigurationRepository.Companion.getNameOfEnvironment(PreferencesStore.INSTANCE.getENVIRONMENT_PREFERENCES()));
        Log.d(TAG, "getUrl() " + endPoint);

        // One specific base is swapped for the same base plus an api/ segment. For that
        // environment, every relative path below then resolves under api/.
        if (endPoint.equalsIgnoreCase("https://api.voiceapp.example/v4/")) {
            Log.d(TAG, "getUrl() NORM-2541 workaround");
            endPoint = "https://api.voiceapp.example/v4/api/";
        }
        return endPoint;
    }

    /**
     * Base for the token endpoint, kept apart from getUrl(). getToken and refreshToken append
     * token to it, and no rewrite is applied here.
     */
    private String getAuthUrl() {
        return ConfigurationManager.INSTANCE
                .getApiAuthURL(ConfigurationRepository.Companion
                        .getNameOfEnvironment(PreferencesStore.INSTANCE
                                .getENVIRONMENT_PREFERENCES()));
    }


    /**
     * True while a CRM token with an access token is stored.
     */
    public boolean isAuth() {
        CRMToken token = getCRMToken();
        return token != null && token.getAccess_token() != null;
    }

    /**
     * Read from default shared preferences on every call, so it reflects the latest storeCRMToken.
     * It may be null when nothing is stored, which is why callers check.
     */
    public CRMToken getCRMToken() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return Preferences.getCRMAccessToken(prefs);
    }

    /**
     * Persists the token, or passes null through to clear it, and keeps AuthProvider's token in
     * step so that getAuthHeader() matches what is stored.
     */
    public void storeCRMToken(CRMToken token) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        Preferences.storeCRMAccessToken(editor, token);
        if (token != null) {
            AuthProvider.INSTANCE.setToken(context, token.getAccess_token());
            // A broadcast goes out only when a new token is stored, so receivers can react to a
            // fresh token. Clearing the token sends nothing.
            Intent intent = new Intent("com.almenix.mightycall.intent.action.CRM_TOKEN_UPDATED");
            context.sendBroadcast(intent);
        } else {
            AuthProvider.INSTANCE.setToken(context, null);
        }
    }

    /**
     * Advances the token chain by one stage per call. With no access token and no issue web token,
     * it asks MobileAPI for an issue web token. With an issue web token, it exchanges it for a CRM
     * token. With a token already stored, it hands off to updateToken(false). Each successful
     * stage calls auth() again from its callback, so the chain moves forward one step at a time.
     */
    public void auth() {

        CRMToken token = getCRMToken();
        if (token == null || token.getAccess_token() == null) {
            Log.d(TAG, "Auth: Token not exist");
            String iwt = AuthProvider.INSTANCE.getIssueWebToken(context);
            // An empty issue web token counts as missing, just like null.
            if (iwt == null || iwt.length() <= 0) {
                Log.d(TAG, "Auth: IssueWebToken not exist");
                // Without stored user credentials nothing is requested and auth() ends quietly.
                // The chain stays idle until something calls auth() again.
                if (AuthProvider.INSTANCE.isUserCredentialsExist(context)) {
                    updateIssueWebToken();
                }
            } else {
                Log.d(TAG, "Auth: Try to Get token");

                // The flag is set just below and cleared by onAuthSuccess, onAuthError or the
                // offline branch of getToken. Any auth() call in between returns here instead of
                // issuing a second exchange.
                if (getTokenInProgress) {
                    Log.d(TAG, "Auth: Try to Get token - In progress");
                    return;
                }

                getTokenInProgress = true;

                getToken(iwt,
                        this::onAuthSuccess,
                        this::onAuthError);
            }

        } else { // token exist
            Log.d(TAG, "Auth: Try to UpdateToken");
            // The refresh is conditional on token age; with a fresh token this does nothing.
            updateToken(false);
        }

    }

    /**
     * Forces a refresh request whatever the token's age. It still returns early while a refresh is
     * running, and it falls back to auth() when no token is stored.
     */
    public void updateCredentials() {
        updateToken(true);
    }

    /**
     * Recovery path for every failed exchange or refresh. Both the issue web token and the CRM
     * token are dropped, so the next auth() starts from the first stage, and a new issue web token
     * is requested at once.
     */
    public void onCRMTokenError() {
        Log.d(TAG, "onCRMTokenError");
        AuthProvider.INSTANCE.setIssueWebToken(context, null);
        storeCRMToken(null);
        updateIssueWebToken();
    }

    /**
     * Stores the new token and re-runs auth(). Since a token now exists, auth() goes to
     * updateToken(false), which finds a freshly issued token not yet due.
     */
    public void onCRMTokenResponse(CRMToken response) {
        storeCRMToken(response);
        auth();
    }

    /**
     * Exchanges an issue web token for a CRM token with a POST to the auth URL's token endpoint
     * using grant_type web_token. The iwt is handed to ApiRequest together with the name
     * x-api-webtoken rather than as a form parameter.
     */
    public void getToken(String iwt, Response.Listener<CRMToken> listener, Response.ErrorListener errorListener) {
        Uri.Builder uriBuilder = Uri.parse(getAuthUrl() + "token").buildUpon();
        String url = uriBuilder.build().toString();
        HashMap<String, String> params = new HashMap<>();
        params.put("grant_type", "web_token");

        Request<CRMToken> request = new ApiRequest<>(Request.Method.POST, url, CRMToken.class, listener, errorListener, iwt, "x-api-webtoken", params);
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Shares this tag with refreshToken, so cancelling by this tag would drop both kinds of
        // token request.
        request.setTag("getCRMTokenTag");
        if (ContextExtKt.isNetworkAvailable(context)) {
            mRequestQueue.add(request);
        } else {
            // When offline, nothing is queued and no listener fires, so the in-progress flag has
            // to be cleared here. Otherwise every later auth() would return early at its
            // in-progress check.
            getTokenInProgress = false;
        }
    }

    /**
     * Sends the stored refresh token as a form parameter with grant_type refresh_token. An empty
     * string goes where other calls pass the auth header.
     */
    public void refreshToken(String refreshToken, Response.Listener<CRMToken> listener, Response.ErrorListener errorListener) {
        Uri.Builder uriBuilder = Uri.parse(getAuthUrl() + "token").buildUpon();
        String url = uriBuilder.build().toString();
        HashMap<String, String> params = new HashMap<>();
        params.put("grant_type", "refresh_token");
        params.put("refresh_token", refreshToken);

        Request<CRMToken> request = new ApiRequest<>(Request.Method.POST, url, CRMToken.class, listener, errorListener, "", params);
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setTag("getCRMTokenTag");
        if (ContextExtKt.isNetworkAvailable(context)) {
            mRequestQueue.add(request);
        } else {
            // Same reason as in getToken: no callback will come to clear refreshTokenInProgress,
            // so it is cleared here.
            refreshTokenInProgress = false;
        }
    }

    /**
     * Passes a null phone, so createChannel writes only the email field.
     */
    public void createEmailChannel(String contactId, String emailAddress, Response.Listener<CRMResponse> listener, Response.ErrorListener errorListener) {
        createChannel(contactId, null, emailAddress, listener, errorListener);
    }

    /**
     * Passes a null email, so createChannel writes only the phone field.
     */
    public void createPhoneChannel(String contactId, String phoneNumber, Response.Listener<CRMResponse> listener, Response.ErrorListener errorListener) {
        createChannel(contactId, phoneNumber, null, listener, errorListener);
    }

    /**
     * POSTs a one-field body to contacts/{contactId}/channels. Phone wins if both values are
     * given, and with both null the body is an empty object. When offline the request is not
     * queued and neither listener is called.
     */
    private void createChannel(String contactId, String phoneNumber, String emailAddress, Response.Listener<CRMResponse> listener, Response.ErrorListener errorListener) {
        String path = "contacts/" + contactId + "/channels";
        // Credentials are checked before any URL or body is built. On failure the error listener
        // has already been called by verifyCredentials.
        if (!verifyCredentials(errorListener))
            return;
        Uri.Builder uriBuilder = Uri.parse(getUrl() + path).buildUpon();
        String url = uriBuilder.build().toString();

        JSONObject jsonBody = new JSONObject();

        try {
            if (phoneNumber != null) {
                jsonBody.put("phone", phoneNumber);
            } else if (emailAddress != null) {
                jsonBody.put("email", emailAddress);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Request<CRMResponse> request = new ApiRequest<>(Request.Method.POST, url, CRMResponse.class, listener, errorListener, AuthProvider.INSTANCE.getAuthHeader(context), jsonBody.toString());
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setTag("create channel");
        if (ContextExtKt.isNetworkAvailable(context)) {
            mRequestQueue.add(request);
        }
    }

    /**
     * Deletes several contacts with one DELETE, building the contactIds query by hand. Each id is
     * followed by a comma, so ids 7 and 9 give contacts/?contactIds=7,9, . contactIds must be
     * non-null, because it is iterated before the credential check.
     */
    public void deleteAllContacts(ArrayList<String> contactIds, Response.Listener<ContactsData> listener, Response.ErrorListener errorListener) {
        StringBuilder path = new StringBuilder("contacts/?contactIds=");

        for (String id : contactIds) {
            path.append(id).append(",");
        }

        if (!verifyCredentials(errorListener))
            return;
        // The query is part of the string given to Uri.parse, so it stays exactly as built rather
        // than going through appendQueryParameter.
        Uri.Builder uriBuilder = Uri.parse(getUrl() + path).buildUpon();
        String url = uriBuilder.build().toString();
        Request<ContactsData> request = new ApiRequest<>(Request.Method.DELETE, url, ContactsData.class, listener, errorListener, AuthProvider.INSTANCE.getAuthHeader(context));
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Uses the same tag as deleteContact. Nothing here cancels by it, so overlapping deletes
        // all run.
        request.setTag("deleteContact");
        if (ContextExtKt.isNetworkAvailable(context)) {
            mRequestQueue.add(request);
        }
    }

    /**
     * DELETE on contacts/{contactId}. When offline the call is dropped without any listener being
     * called.
     */
    public void deleteContact(String contactId, Response.Listener<ContactsData> listener, Response.ErrorListener errorListener) {
        String path = "contacts/" + contactId;
        if (!verifyCredentials(errorListener))
            return;
        Uri.Builder uriBuilder = Uri.parse(getUrl() + path).buildUpon();
        String url = uriBuilder.build().toString();
        Request<ContactsData> request = new ApiRequest<>(Request.Method.DELETE, url, ContactsData.class, listener, errorListener, AuthProvider.INSTANCE.getAuthHeader(context));
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setTag("deleteContact");
        if (ContextExtKt.isNetworkAvailable(context)) {
            mRequestQueue.add(request);
        }
    }

    /**
     * POSTs the contact's own JSON to contacts. If serialising throws, the body stays empty and
     * the request is still sent. There is no network check here, so connection failures come back
     * through Volley to the error listener.
     */
    public void createContact(Contact contact, Response.Listener<ContactData> listener, Response.ErrorListener errorListener) {
        if (!verifyCredentials(errorListener))
            return;
        Uri.Builder uriBuilder = Uri.parse(getUrl() + "contacts").buildUpon();
        String url = uriBuilder.build().toString();

        String postBodyJSON = "";
        try {
            postBodyJSON = contact.getJSONString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Request<ContactData> request = new ApiRequest<ContactData>(Request.Method.POST, url, ContactData.class, listener, errorListener, AuthProvider.INSTANCE.getAuthHeader(context), postBodyJSON);
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setTag("createContact");
        mRequestQueue.add(request);
    }

    /**
     * PUT to contacts/{contactId} with the same JSON that createContact sends. contact must be
     * non-null, because its id is read before the credential check.
     */
    public void updateContact(Contact contact, Response.Listener<CRMResponse> listener, Response.ErrorListener errorListener) {
        String path = "contacts/" + contact.getContactId();
        Request<CRMResponse> request;

        if (!verifyCredentials(errorListener))
            return;

        String postBodyJSON = "";
        try {
            postBodyJSON = contact.getJSONString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Uri.Builder uriBuilder = Uri.parse(getUrl() + path).buildUpon();
        String url = uriBuilder.build().toString();

        request = new ApiRequest<>(Request.Method.PUT, url, CRMResponse.class, listener, errorListener, AuthProvider.INSTANCE.getAuthHeader(context), postBodyJSON);
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setTag("updateContact");
        mRequestQueue.add(request);
    }

    /**
     * Fetches one journal request by id and asks for external contacts to be included.
     */
    public void getJournalItem(String id, Response.Listener<JournalItem> listener, Response.ErrorListener errorListener) {
        String path = "journal/requests/" + id;
        if (!verifyCredentials(errorListener))
            return;
        Uri.Builder uriBuilder = Uri.parse(getUrl() + path).buildUpon();
        uriBuilder.appendQueryParameter("showExternalContacts", "true");
        String url = uriBuilder.build().toString();


        Request<JournalItem> request = new ApiRequest<>(Request.Method.GET, url, JournalItem.class, listener, errorListener, AuthProvider.INSTANCE.getAuthHeader(context));
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setTag("getJournalItem");
        if (ContextExtKt.isNetworkAvailable(context)) {
            // Cancelling every pending getJournalItem first means only the latest lookup delivers
            // a result, since Volley does not call the listeners of cancelled requests.
            mRequestQueue.cancelAll("getJournalItem");
            mRequestQueue.add(request);
        }
    }

    /**
     * Builds the journal query. Each non-null, non-empty list becomes one comma-joined query
     * parameter, while a zero page or pageSize and null strings are left out of the URL. Several
     * parameter names differ from the argument names: timeStamp becomes from, updatedSince becomes
     * to, connectedEmployee becomes userId, and byEmployee becomes groupId.
     */
    public void getJournalItems(final ArrayList<String> phoneNumbers, final String searchText, final ArrayList<String> types, final ArrayList<String> inboundAddresses, final ArrayList<String> outboundAddresses, int page, int pageSize, String timeStamp, final String updatedSince, final ArrayList<String> isRead, final ArrayList<String> wfState, final ArrayList<String> connectedEmployee, final ArrayList<String> byEmployee, final ArrayList<String> vmBoxIds, final ArrayList<String> businessNumbers, Response.Listener<JournalItems> listener, Response.ErrorListener errorListener) {


        if (!verifyCredentials(errorListener))
            return;
        Uri.Builder uriBuilder = Uri.parse(getUrl() + "journal/requests").buildUpon();
        if (page != 0) {
            uriBuilder.appendQueryParameter("page", String.valueOf(page));
        }
        if (pageSize != 0) {
            uriBuilder.appendQueryParameter("pageSize", String.valueOf(pageSize));
        }
        if (timeStamp != null) {
            uriBuilder.appendQueryParameter("from", timeStamp);
        }
        if (updatedSince != null) {
            uriBuilder.appendQueryParameter("to", updatedSince);
        }
        // One builder variable is reused for every list. Each block starts it afresh, so values
        // never carry over from one parameter into the next.
        StringBuilder inboundMessage;
        if (inboundAddresses != null && inboundAddresses.size() > 0) {
            inboundMessage = new StringBuilder();
            for (String number : inboundAddresses) {
                // The first value starts a new builder and every later one gets a leading comma,
                // so A, B, C yields A,B,C.
                if (inboundMessage.length() > 0) {
                    inboundMessage.append(",").append(number);
                } else {
                    inboundMessage = new StringBuilder(number);
                }
            }
            uriBuilder.appendQueryParameter("inbound", inboundMessage.toString());
        }

        if (outboundAddresses != null && outboundAddresses.size() > 0) {
            inboundMessage = new StringBuilder();
            for (String number : outboundAddresses) {
                if (inboundMessage.length() > 0) {
                    inboundMessage.append(",").append(number);
                } else {
                    inboundMessage = new StringBuilder(number);
                }
            }
            uriBuilder.appendQueryParameter("outbound", inboundMessage.toString());
        }

        if (types != null && types.size() > 0) {
            inboundMessage = new StringBuilder();
            for (String number : types) {
                if (inboundMessage.length() > 0) {
                    inboundMessage.append(",").append(number);
                } else {
                    inboundMessage = new StringBuilder(number);
                }
            }
            uriBuilder.appendQueryParameter("type", inboundMessage.toString());
        }

        if (isRead != null && isRead.size() > 0) {
            inboundMessage = new StringBuilder();
            for (String number : isRead) {
                if (inboundMessage.length() > 0) {
                    inboundMessage.append(",").append(number);
                } else {
                    inboundMessage = new StringBuilder(number);
                }
            }
            uriBuilder.appendQueryParameter("isRead", inboundMessage.toString());
        }

        if (wfState != null && wfState.size() > 0) {
            inboundMessage = new StringBuilder();
            for (String number : wfState) {
                if (inboundMessage.length() > 0) {
                    inboundMessage.append(",").append(number);
                } else {
                    inboundMessage = new StringBuilder(number);
                }
            }
            uriBuilder.appendQueryParameter("wfState", inboundMessage.toString());
        }

        if (connectedEmployee != null && connectedEmployee.size() > 0) {
            inboundMessage = new StringBuilder();
            for (String number : connectedEmployee) {
                if (inboundMessage.length() > 0) {
                    inboundMessage.append(",").append(number);
                } else {
                    inboundMessage = new StringBuilder(number);
                }
            }
            uriBuilder.appendQueryParameter("userId", inboundMessage.toString());
        }

        if (byEmployee != null && byEmployee.size() > 0) {
            inboundMessage = new StringBuilder();
            for (String number : byEmployee) {
                if (inboundMessage.length() > 0) {
                    inboundMessage.append(",").append(number);
                } else {
                    inboundMessage = new StringBuilder(number);
                }
            }
            uriBuilder.appendQueryParameter("groupId", inboundMessage.toString());
        }

        if (vmBoxIds != null && vmBoxIds.size() > 0) {
            inboundMessage = new StringBuilder();
            for (String number : vmBoxIds) {
                if (inboundMessage.length() > 0) {
                    inboundMessage.append(",").append(number);
                } else {
                    inboundMessage = new StringBuilder(number);
                }
            }
            uriBuilder.appendQueryParameter("vmBoxId", inboundMessage.toString());
        }

        if (businessNumbers != null && businessNumbers.size() > 0) {
            inboundMessage = new StringBuilder();
            for (String number : businessNumbers) {
                // A business number containing a plus loses its first character and then goes
                // through stripPhoneNumber; for +15550100 the first step gives 15550100. Numbers
                // without a plus are sent unchanged.
                if (number.contains("+")) {
                    number = number.substring(1);
                    number = StringExtKt.stripPhoneNumber(number);
                }

                if (inboundMessage.length() > 0) {
                    inboundMessage.append(",").append(number);
                } else {
                    inboundMessage = new StringBuilder(number);
                }
            }

            uriBuilder.appendQueryParameter("businessNumber", inboundMessage.toString());
        }

        if (phoneNumbers != null && phoneNumbers.size() > 0) {
            inboundMessage = new StringBuilder();
            for (String number : phoneNumbers) {
                // Contact numbers get the opposite treatment: a plus is added when missing, so
                // 15550100 is sent as +15550100, and a number that already has a plus is kept as
                // is.
                if (!number.contains("+"))
                    number = "+".concat(number);
                if (inboundMessage.length() > 0) {
                    inboundMessage.append(",").append(number);
                } else {
                    inboundMessage = new StringBuilder(number);
                }
            }

            uriBuilder.appendQueryParameter("phone", inboundMessage.toString());
        }

        if (searchText != null) {
            uriBuilder.appendQueryParameter("searchText", searchText);
        }

        // Always added, as in getJournalItem.
        uriBuilder.appendQueryParameter("showExternalContacts", "true");

        String url = uriBuilder.build().toString();
        Log.d(TAG, "getJournalItems: " + url);

        Request<JournalItems> request = new ApiRequest<>(Request.Method.GET, url, JournalItems.class, listener, errorListener, AuthProvider.INSTANCE.getAuthHeader(context));
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setTag("getJournalItems");
        if (ContextExtKt.isNetworkAvailable(context)) {
            mRequestQueue.add(request);
        }
    }

    /**
     * GET contacts/limits. When offline the call is dropped without any listener being called.
     */
    public void getLimits(Response.Listener<Limits> listener, Response.ErrorListener errorListener) {
        if (!verifyCredentials(errorListener))
            return;
        Uri.Builder uriBuilder = Uri.parse(getUrl() + "contacts/limits").buildUpon();
        String url = uriBuilder.build().toString();
        Request<Limits> request = new ApiRequest<>(Request.Method.GET, url, Limits.class, listener, errorListener, AuthProvider.INSTANCE.getAuthHeader(context));
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setTag("getLimits");
        if (ContextExtKt.isNetworkAvailable(context)) {
            mRequestQueue.add(request);
        }
    }

    /**
     * Sets or clears the IsRead flag on several journal requests at once: POST adds the flag and
     * DELETE removes it, both on the same URL. set is unboxed, so it must not be null. With null
     * or empty ids, the requestIds parameter is left out.
     */
    public void setReadStatusForVMAndSMS(ArrayList<String> messagesIds, Boolean set, Response.Listener<JournalItem> listener, Response.ErrorListener errorListener) {
        if (!verifyCredentials(errorListener))
            return;
        Request<JournalItem> request;
        Uri.Builder uriBuilder = Uri.parse(getUrl() + "journal/requests/flags").buildUpon();
        uriBuilder.appendQueryParameter("flags", "IsRead");
        StringBuilder number;
        if (messagesIds != null && messagesIds.size() > 0) {
            number = new StringBuilder();
            for (String numb : messagesIds) {
                if (number.length() > 0) {
                    number.append(",").append(numb);
                } else {
                    number = new StringBuilder(numb);
                }
            }

            uriBuilder.appendQueryParameter("requestIds", number.toString());
        }

        String url = uriBuilder.build().toString();
        // The HTTP method alone decides between adding and removing the flag, because the URL is
        // identical in both cases.
        if (set)
            request = new ApiRequest<>(Request.Method.POST, url, JournalItem.class, listener, errorListener, AuthProvider.INSTANCE.getAuthHeader(context));
        else
            request = new ApiRequest<>(Request.Method.DELETE, url, JournalItem.class, listener, errorListener, AuthProvider.INSTANCE.getAuthHeader(context));

        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setTag("setReadStatusForVMAndSMS");
        if (ContextExtKt.isNetworkAvailable(context)) {
            // Cancelling by tag and URL first means a newer call for the same ids replaces a
            // still-pending one. When offline, the error listener is told instead of the call
            // being silently dropped.
            mRequestQueue.cancelAll(r -> "setReadStatusForVMAndSMS".equals(r.getTag()) && url.equals(r.getUrl()));
            mRequestQueue.add(request);
        } else {
            errorListener.onErrorResponse(new NoConnectionError());
        }
    }

    /**
     * PUTs the new workflow state as a plain-text body for the listed journal requests. The
     * content type is given to ApiRequest as a format string with a charset placeholder.
     */
    public void setWorkFlowState(ArrayList<String> messagesIds, String newWFState, Response.Listener<JournalItem> listener, Response.ErrorListener errorListener) {
        if (!verifyCredentials(errorListener))
            return;
        Request<JournalItem> request;
        Uri.Builder uriBuilder = Uri.parse(getUrl() + "journal/requests/wfstate").buildUpon();
        StringBuilder number;
        if (messagesIds != null && messagesIds.size() > 0) {
            number = new StringBuilder();
            for (String numb : messagesIds) {
                if (number.length() > 0) {
                    number.append(",").append(numb);
                } else {
                    number = new StringBuilder(numb);
                }
            }

            uriBuilder.appendQueryParameter("requestIds", number.toString());
        }

        String url = uriBuilder.build().toString();
        request = new ApiRequest<>(Request.Method.PUT, url, JournalItem.class, listener, errorListener, AuthProvider.INSTANCE.getAuthHeader(context), newWFState, "text/plain; charset=%s");
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setTag("setWorkFlowState");
        if (ContextExtKt.isNetworkAvailable(context)) {
            // Unlike setReadStatusForVMAndSMS, this cancels every pending state change whatever
            // its URL, so a change for other ids also replaces a pending one.
            mRequestQueue.cancelAll("setWorkFlowState");
            mRequestQueue.add(request);
        } else {
            errorListener.onErrorResponse(new NoConnectionError());
        }
    }

    /**
     * Deletes voicemails by request id, with removeText=false on the query. When offline, the
     * error listener receives a NoConnectionError at once.
     */
    public void deleteVoiceMail(ArrayList<String> messagesIds, Response.Listener<CRMResponse> listener, Response.ErrorListener errorListener) {
        if (!verifyCredentials(errorListener))
            return;
        Uri.Builder uriBuilder = Uri.parse(getUrl() + "journal/requests/voicemail").buildUpon();
        StringBuilder number;

        if (messagesIds != null && messagesIds.size() > 0) {
            number = new StringBuilder();
            for (String numb : messagesIds) {
                if (number.length() > 0) {
                    number.append(",").append(numb);
                } else {
                    number = new StringBuilder(numb);
                }
            }

            uriBuilder.appendQueryParameter("requestIds", number.toString());
        }
        uriBuilder.appendQueryParameter("removeText", "false");
        String url = uriBuilder.build().toString();
        Request<CRMResponse> request = new ApiRequest<>(Request.Method.DELETE, url, CRMResponse.class, listener, errorListener, AuthProvider.INSTANCE.getAuthHeader(context));
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setTag("deleteVoiceMail");
        if (ContextExtKt.isNetworkAvailable(context)) {
            // Filtering on both tag and URL means only a pending delete for exactly the same ids
            // is replaced.
            mRequestQueue.cancelAll(r -> "deleteVoiceMail".equals(r.getTag()) && url.equals(r.getUrl()));
            mRequestQueue.add(request);
        } else {
            errorListener.onErrorResponse(new NoConnectionError());
        }
    }

    /**
     * Requests a page of Message items for one contact number and one business number. A pageSize
     * of 0 keeps page size out of the URL, and from is fixed at the start of the epoch.
     */
    public void getJournalMessageItems(String phoneNumber, String businessNumber, int page,
                                       Response.Listener<JournalItems> listener, Response.ErrorListener errorListener) {

        final ArrayList<String> phoneNumbers = new ArrayList<>();
        phoneNumbers.add(phoneNumber);

        final ArrayList<String> businessNumbers = new ArrayList<>();
        businessNumbers.add(businessNumber);

        final ArrayList<String> requestTypes = new ArrayList<>();
        requestTypes.add("Message");

        getJournalItems(phoneNumbers, null, requestTypes, null,
                null, page, 0, "1970-01-01T00:00:00.0000000Z", null, null,
                null, null, null, null, businessNumbers, listener, errorListener);
    }

    /**
     * Same as above, but without a business number or page; page and pageSize of 0 keep both out
     * of the URL.
     */
    public void getJournalMessageItems(String phoneNumber,
                                       Response.Listener<JournalItems> listener, Response.ErrorListener errorListener) {

        final ArrayList<String> numbers = new ArrayList<>();
        numbers.add(phoneNumber);

        final ArrayList<String> types = new ArrayList<>();
        types.add("Message");

        getJournalItems(numbers, null, types, null,
                null, 0, 0, "1970-01-01T00:00:00.0000000Z", null, null,
                null, null, null, null, null, listener, errorListener);
    }

    /**
     * Overload without a contact-number filter. It passes null phoneNumbers, so no phone parameter
     * is sent.
     */
    public void getJournalItems(String searchText, final ArrayList<String> types,
                                final ArrayList<String> inboundAddresses,
                                final ArrayList<String> outboundAddresses, int page, int pageSize,
                                String timeStamp, final String updatedSince,
                                final ArrayList<String> isRead, final ArrayList<String> wfState,
                                final ArrayList<String> connectedEmployee, final ArrayList<String> byEmployee,
                                final ArrayList<String> vmBoxIds,
                                final ArrayList<String> businessNumbers,
                                Response.Listener<JournalItems> listener, Response.ErrorListener errorListener) {

        getJournalItems(null, searchText, types, inboundAddresses, outboundAddresses, page, pageSize, timeStamp, updatedSince,
                isRead, wfState, connectedEmployee, byEmployee, vmBoxIds, businessNumbers, listener, errorListener);
    }

    /**
     * DELETE on journal/requests/{id}/comment. Cancelling by tag alone means a delete for another
     * id also replaces a pending one.
     */
    public void deleteComment(String id, Response.Listener<CRMResponse> listener, Response.ErrorListener errorListener) {

        String path = "journal/requests/" + id + "/comment";
        if (!verifyCredentials(errorListener))
            return;
        Uri.Builder uriBuilder = Uri.parse(getUrl() + path).buildUpon();
        String url = uriBuilder.build().toString();

        final Request<CRMResponse> request = new ApiRequest<>(Request.Method.DELETE, url, CRMResponse.class, listener, errorListener, AuthProvider.INSTANCE.getAuthHeader(context));
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setTag("deleteComment");
        if (ContextExtKt.isNetworkAvailable(context)) {
            mRequestQueue.cancelAll("deleteComment");
            mRequestQueue.add(request);
        } else {
            errorListener.onErrorResponse(new NoConnectionError());
        }
    }

    /**
     * POSTs the comment text as a plain-text body to the same path that deleteComment uses. A
     * newer call replaces any pending one, whatever its id.
     */
    public void setComment(String id, String comment, Response.Listener<CRMResponse> listener, Response.ErrorListener errorListener) {

        String path = "journal/requests/" + id + "/comment";
        if (!verifyCredentials(errorListener))
            return;
        Uri.Builder uriBuilder = Uri.parse(getUrl() + path).buildUpon();
        String url = uriBuilder.build().toString();

        final Request<CRMResponse> request = new ApiRequest<>(Request.Method.POST, url, CRMResponse.class, listener, errorListener, AuthProvider.INSTANCE.getAuthHeader(context), comment, "text/plain; charset=%s");
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setTag("setComment");
        if (ContextExtKt.isNetworkAvailable(context)) {
            mRequestQueue.cancelAll("setComment");
            mRequestQueue.add(request);
        } else {
            errorListener.onErrorResponse(new NoConnectionError());
        }
    }

    /**
     * GET messages/usage. Only the newest pending request is kept, and when offline the error
     * listener hears about it at once.
     */
    public void getMessagesUsage(Response.Listener<MessagesUsage> listener, Response.ErrorListener errorListener) {

        if (!verifyCredentials(errorListener))
            return;
        Uri.Builder uriBuilder = Uri.parse(getUrl() + "messages/usage").buildUpon();
        String url = uriBuilder.build().toString();

        final Request<MessagesUsage> request = new ApiRequest<>(Request.Method.GET, url, MessagesUsage.class, listener, errorListener, AuthProvider.INSTANCE.getAuthHeader(context));
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setTag("messagesUsage");
        Log.d(TAG, request.toString());
        if (ContextExtKt.isNetworkAvailable(context)) {
            mRequestQueue.cancelAll("messagesUsage");
            mRequestQueue.add(request);
        } else {
            errorListener.onErrorResponse(new NoConnectionError());
        }
    }

    /**
     * Builds the send body: from, to (one JSON array entry per number), message and, when present,
     * attachments as name plus data. numbers must be non-null. Nothing is cancelled first, so
     * repeated sends all go out.
     */
    public void sendMessages(String messages, ArrayList<String> numbers,
                             String businessNumber, List<AppFile> attachments,
                             Response.Listener<SendSmsResponse> listener,
                             Response.ErrorListener errorListener) {
        if (!verifyCredentials(errorListener))
            return;

        Uri.Builder uriBuilder = Uri.parse(getUrl() + "messages/send").buildUpon();
        String url = uriBuilder.build().toString();

        final JSONObject postData = new JSONObject();
        try {
            postData.put("from", businessNumber);
            JSONArray jsonArray = new JSONArray();
            for (String number : numbers) {
                jsonArray.put(number);
            }

            postData.put("to", jsonArray);
            postData.put("message", messages);

            if (attachments != null && attachments.size() > 0) {
                JSONArray attachmentsArray = new JSONArray();

                for (AppFile file : attachments) {
                    JSONObject json = new JSONObject();
                    // The file name goes through fixJpgExtension before it is sent.
                    String fileName = StringExtKt.fixJpgExtension(file.getName());
                    try {
                        json.put("name", fileName);
                        // The bytes are Base64 encoded with NO_WRAP, so the data string holds no
                        // line breaks. An attachment whose entry fails to build is skipped, and
                        // the others are still sent.
                        json.put("data", Base64.encodeToString(file.getData(), Base64.NO_WRAP));
                        attachmentsArray.put(json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                postData.put("attachments", attachmentsArray);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Request<SendSmsResponse> request = new ApiRequest<>(Request.Method.POST, url, SendSmsResponse.class, listener, errorListener,
                AuthProvider.INSTANCE.getAuthHeader(context), postData.toString());
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setTag("sendMessages");
        Log.d(TAG, request.toString());
        if (ContextExtKt.isNetworkAvailable(context)) {
            mRequestQueue.add(request);
        } else {
            errorListener.onErrorResponse(new NoConnectionError());
        }
    }

    /**
     * GET phonenumbers. A new call replaces any pending one, and when offline the error listener
     * is told at once.
     */
    public void getBusinessNumbers(Response.Listener<BusinessNumbersResponse> listener, Response.ErrorListener errorListener) {

        if (!verifyCredentials(errorListener))
            return;
        Uri.Builder uriBuilder = Uri.parse(getUrl() + "phonenumbers").buildUpon();
        String url = uriBuilder.build().toString();

        final Request<BusinessNumbersResponse> request = new ApiRequest<>(Request.Method.GET, url, BusinessNumbersResponse.class, listener, errorListener, AuthProvider.INSTANCE.getAuthHeader(context));
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setTag("getBusinessNumbers");
        if (ContextExtKt.isNetworkAvailable(context)) {
            mRequestQueue.cancelAll("getBusinessNumbers");
            mRequestQueue.add(request);
        } else {
            errorListener.onErrorResponse(new NoConnectionError());
        }
    }

    /**
     * GET team, keeping only the latest pending request.
     */
    public void getTeam(Response.Listener<Team> listener, Response.ErrorListener errorListener) {

        if (!verifyCredentials(errorListener))
            return;
        Uri.Builder uriBuilder = Uri.parse(getUrl() + "team").buildUpon();

        String url = uriBuilder.build().toString();

        final Request<Team> request = new ApiRequest<>(Request.Method.GET, url,
                Team.class, listener, errorListener, AuthProvider.INSTANCE.getAuthHeader(context));
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setTag("getTeam");
        if (ContextExtKt.isNetworkAvailable(context)) {
            mRequestQueue.cancelAll("getTeam");
            mRequestQueue.add(request);
        } else {
            errorListener.onErrorResponse(new NoConnectionError());
        }
    }

    /**
     * Clears the stored CRM token and AuthProvider's copy. The issue web token is left in place,
     * so a later auth() can exchange it again without asking MobileAPI.
     */
    public void deleteCredentials() {
        storeCRMToken(null);
    }

    /**
     * Failures reported to this listener do nothing right away. auth() is posted to the main
     * thread to run 5 s later.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        // Every call makes its own Handler, so several failures in a row each schedule an auth().
        // The in-progress flags stop those calls from starting duplicate exchanges or refreshes.
        new Handler(Looper.getMainLooper()).postDelayed(this::auth, 5000);
    }

    /**
     * Fetches contacts page by page, optionally only those updated since a timestamp. A page of 0
     * is left out of the URL.
     */
    public void getContacts(int page, final String updatedSince, Response.Listener<ContactsData> listener, Response.ErrorListener errorListener) {
        if (!verifyCredentials(errorListener)) {
            return;
        }

        Uri.Builder uriBuilder = Uri.parse(getUrl() + "contacts").buildUpon();
        if (page != 0) {
            uriBuilder.appendQueryParameter("page", String.valueOf(page));
        }
        // The fixed default timestamp compared here is treated the same as null, so no
        // updatedSince filter is sent in that case.
        if (updatedSince != null && !"2000-01-01T12:00:00.00Z".equals(updatedSince)) {
            uriBuilder.appendQueryParameter("updatedSince", updatedSince);
        }

        String url = uriBuilder.build().toString();

        final Request<ContactsData> request = new ApiRequest<>(Request.Method.GET, url,
                ContactsData.class, listener, errorListener,
                AuthProvider.INSTANCE.getAuthHeader(context));
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setTag("getContacts");
        if (ContextExtKt.isNetworkAvailable(context)) {
            mRequestQueue.add(request);
        } else {
            errorListener.onErrorResponse(new NoConnectionError());
        }
    }

    /**
     * Asks MobileAPI for a new issue web token. On success the token is stored and auth() runs
     * again, which then exchanges it for a CRM token.
     */
    private void updateIssueWebToken() {
        Log.d(TAG, "onCRMTokenError: Try to get IssueWebToken");
        MobileAPI.getInstance().getIssueWebToken((IssueWebToken response) ->
                onIssueWebTokenResponse(response), CRMApi::onIssueWebTokenError);
    }

    /**
     * The web token is saved before auth() runs, because auth() reads it back from AuthProvider to
     * choose the exchange branch.
     */
    private void onIssueWebTokenResponse(IssueWebToken response) {
        Log.d(TAG, "onCRMTokenError: store new IssueWebToken");
        AuthProvider.INSTANCE.setIssueWebToken(context, response.getWebToken());
        auth();
    }

    /**
     * Only 401 and 403 end the session: the user is logged out through Router and a Logout event
     * is recorded with the reason Get IssueWebToken. Any other status, including -1 when no
     * response arrived, is only logged, and the chain stays stopped until auth() is called again.
     */
    private static void onIssueWebTokenError(final VolleyError error) {

        int statusCode = -1;
        String event = "Logout";
        String reason = "Get IssueWebToken";

        // A null error is logged and ignored.
        if (error == null) {
            Log.d(TAG, "onCRMTokenError: new IssueWebToken error: null");
            return;
        }

        if (error.networkResponse != null) {
            statusCode = error.networkResponse.statusCode;
        }

        if (statusCode == 401 || statusCode == 403) {
            Log.d(TAG, "onCRMTokenError: new IssueWebToken error -> Logout");
            Router.INSTANCE.logout(null);
            HashMap<String, String> eventHandler = new HashMap<>();
            eventHandler.put("Reason", reason);
            AnalyticsManager.getInstance().record(event, eventHandler);
        } else {
            Log.d(TAG, "onCRMTokenError: new IssueWebToken error: " + statusCode);
        }
    }

    /**
     * Checks for stored user credentials, not for a CRM token. On failure the error listener, if
     * one is given, is called synchronously with a VolleyError before false is returned.
     */
    private boolean verifyCredentials(final Response.ErrorListener errorListener) {

        if (AuthProvider.INSTANCE.isUserCredentialsExist(context)) {
            return true;
        } else {
            if (errorListener != null) {
                errorListener.onErrorResponse(new VolleyError("token not exist"));
            }
            return false;
        }
    }

    /**
     * Refreshes once half the token's lifetime has passed, comparing seconds since the epoch. With
     * created_in 1000 and expires_in 3600, refreshTime is 1800, so a refresh starts at any time
     * from 2800 on. force skips the age test.
     */
    public void updateToken(boolean force) {

        Log.d(TAG, "updateToken()");
        final long currentTime = System.currentTimeMillis() / 1000;
        CRMToken token = getCRMToken();

        // With no token, auth() takes the issue web token branch rather than coming back here, so
        // the two methods do not loop into each other.
        if (token == null) {
            auth();
            return;
        }
        long createdTime = token.getCreated_in();
        // Long division rounds down, so an expires_in of 3599 gives 1799.
        long refreshTime = token.getExpires_in() / 2L;

        if (createdTime + refreshTime <= currentTime || force) {

            if (refreshTokenInProgress) {
                Log.d(TAG, "updateToken - In progress");
                return;
            }

            refreshTokenInProgress = true;

            refreshToken(token.getRefresh_token(),
                    this::onUpdateTokenSuccess,
                    this::onUpdateTokenError);
        }
    }

    /**
     * Any refresh failure, whatever its status, goes through onCRMTokenError and so discards both
     * tokens.
     */
    private void onUpdateTokenError(VolleyError error) {
        if (error != null) {
            int statusCode = error.networkResponse != null ? error.networkResponse.statusCode : -1;
            Log.d(TAG, "updateToken: error: " + error.getLocalizedMessage() + ", code: " + statusCode);
        } else {
            Log.d(TAG, "updateToken: error");
        }
        onCRMTokenError();

        refreshTokenInProgress = false;
    }

    private void onUpdateTokenSuccess(CRMToken response) {
        Log.d(TAG, "updateToken: success");
        // The flag is cleared after onCRMTokenResponse, whose auth() calls updateToken(false).
        // While the flag is still set, that nested call returns early instead of starting another
        // refresh.
        onCRMTokenResponse(response);

        refreshTokenInProgress = false;
    }

    private void onAuthError(VolleyError error) {
        if (error != null) {
            int statusCode = error.networkResponse != null ? error.networkResponse.statusCode : -1;
            Log.d(TAG, "Auth: Get token: Error: " + error.getLocalizedMessage() + ", code: " + statusCode);
        } else {
            Log.d(TAG, "Auth: Get token: Error");
        }
        // A failed exchange also drops the issue web token, so the next attempt begins by fetching
        // a new one from MobileAPI.
        onCRMTokenError();

        getTokenInProgress = false;
    }

    private void onAuthSuccess(CRMToken response) {
        Log.d(TAG, "Auth: Get token: Success");
        // Stores the exchanged token and lets auth() move on to the age check before the exchange
        // flag is cleared.
        onCRMTokenResponse(response);

        getTokenInProgress = false;
    }
}
