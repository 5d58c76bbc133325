/*
 * A singleton that sends app events and user profile data to a Mixpanel client. Call init first
 * with a non-empty token from PolicyManager, because every other public method returns early while
 * no client is set. The record overloads fill in defaults and funnel into the four-argument
 * version. That version drops events matched by ConfigurationManager deny rules, then adds fixed
 * properties and the caller's params before tracking. setUserProfile identifies the user by the id
 * given to init and caches the email that later events report.
 */
package com.almenix.mightycall.managers;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.almenix.mightycall.configuration.ConfigurationManager;
import com.almenix.mightycall.configuration.PolicyManager;
import com.almenix.mightycall.notifications.NotificationInternalHelper;
import com.almenix.mightycall.util.ext.ContextExtKt;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import com.mixpanel.android.mpmetrics.MixpanelAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsManager {
    private static final AnalyticsManager INSTANCE = new AnalyticsManager();
    private static final String KEY_ALL = "all";

    private Context context;
    private String id;
    private String userEmail;
    private volatile MixpanelAPI mixpanel = null;


    /**
     * Category and screen become empty strings, so a deny rule can match this event only through
     * the "all" entry or an empty screen name.
     */
    public void record(String event_name, Map<String, String> params) {
        record(event_name, "", "", params);
    }

    public void record(String event_name, String category, String screen) {
        Map<String, String> params = new HashMap<String, String>();
        record(event_name, category, screen, params);
    }

    public void record(String event_name, String category, String screen, String param_name, String param_value) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(param_name, param_value);
        record(event_name, category, screen, params);
    }

    /**
     * Caller params are written after the fixed properties, so a param named "Screen" or
     * "Category" overrides them. For example, params {"Screen": "Dialer"} replace the screen
     * argument. On a JSONException the event is still tracked with whatever properties were added
     * before the failure.
     */
    public void record(String event_name, String category, String screen, Map<String, String> params) {
        if (mixpanel == null)
            return;

        if (!isEventAllowed(event_name, screen))
            return;

        JSONObject event_params = new JSONObject();
        try {
            event_params.put("Category", category);
            event_params.put("Screen", screen);
            event_params.put("User_Email", userEmail);
            event_params.put("Internet", ContextExtKt.isNetworkAvailable(context));
            event_params.put("Reseller", ConfigurationManager.INSTANCE.getNameOfReseller());

            Iterator<?> keys = params.keySet().iterator();

            while (keys.hasNext()) {
                String key = (String) keys.next();
                event_params.put(key, params.get(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mixpanel.track(event_name, event_params);
    }

    /**
     * Sends the given properties unchanged, with no deny-rule check and no fixed properties added.
     */
    public void record(String event_name, JSONObject event_params) {
        if (mixpanel == null)
            return;

        mixpanel.track(event_name, event_params);
    }


    private AnalyticsManager() {
    }

    public static AnalyticsManager getInstance() {
        return INSTANCE;
    }


    /**
     * The lookup lower-cases both names, so only lower-case keys and screens in the rules can
     * match. For example, with rules {"call_started": {"dialer"}}, event "Call_Started" on screen
     * "Dialer" is denied and on "Contacts" is allowed. A rule with a null or empty screen set
     * allows the event.
     */
    private boolean isEventAllowed(String event_name, String screen) {
        Map<String, Set<String>> blacklist = ConfigurationManager.INSTANCE.getMixpanelDenyRules();

        if (blacklist.size() == 0)
            return true;

        boolean allowed = true;

        if (blacklist.containsKey(event_name.toLowerCase())) {
            Set<String> screens = blacklist.get(event_name.toLowerCase());

            if (screens == null || screens.size() == 0)
                return true;

            if (screens.contains(KEY_ALL) || screens.contains(screen.toLowerCase())) {
                allowed = false;
            }
        }

        return allowed;
    }

    /**
     * With an empty token the current client is kept, which is null if none was ever set. A later
     * call with a token replaces it.
     */
    public void init(Context ctx, String id) {
        this.context = ctx;
        this.id = id;

        String mixpanelToken = PolicyManager.INSTANCE.getMixpanelToken();
        if (!TextUtils.isEmpty(mixpanelToken)) {
            // One shared client per token and application context. Without INTERNET permission
            // no client is created, and mixpanel becomes null below, which disables all analytics.
            MixpanelAPI instance = MixpanelAPI.getInstance(ctx, mixpanelToken, false);
            mixpanel = instance;
        }
    }

    /*
     * Sends all analytics data to the Mixpanel API servers in combine.
     */
    public void sendAllAnalytics() {

        if (mixpanel == null)
            return;

        mixpanel.flush();
    }


    /**
     * Besides switching the opt-in state, this shows an info crouton and writes a debug log, so
     * the user sees the change.
     */
    public void setTracking(boolean tracking) {

        if (mixpanel == null)
            return;

        if (tracking) {
            mixpanel.optInTracking();

            NotificationInternalHelper.INSTANCE.showCroutonInfo(context, "in tracking", 0);
            com.almenix.mightycall.util.Log.d("Mixpanel_Tracking", "in tracking");
        } else {
            mixpanel.optOutTracking();

            NotificationInternalHelper.INSTANCE.showCroutonInfo(context, "out tracking", 0);
            com.almenix.mightycall.util.Log.d("Mixpanel_Tracking", "out tracking");
        }
    }


    /**
     * Name is used as the profile property key and email as its value.
     */
    public void setUserProfile(String name, String email) {

        if (mixpanel == null)
            return;

        final MixpanelAPI mp = mixpanel;
        final String distinctId = id;

        // Identify the user for events and the people profile, then set the profile property;
        // both do nothing while tracking is opted out.
        mp.identify(distinctId);
        mp.getPeople().set(name, email);

        // Only the "name" key updates the cached email that record later sends as User_Email.
        if (name.equals("name"))
            userEmail = email;
    }

    /**
     * Stores the id given to init under the "UUID" profile property.
     */
    public void setUserProfileID() {
        setUserProfile("UUID", id);
    }

}
