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

import l7.r_2;

import o8.f_2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton. Every record, tracking and profile call silently does nothing until init
 * has produced a client for a non-empty token.
 */
public class AnalyticsManager {
    private static final AnalyticsManager INSTANCE = new AnalyticsManager();
    private static final String KEY_ALL = "all";

    private Context context;
    private String id;
    private String userEmail;
    /**
     * volatile so that a client set by init on one thread is seen by record calls on other
     * threads. It stays null while the token is empty or the INTERNET permission is missing.
     */
    private volatile f_2 mixpanel = null;


    /**
     * Category and screen are empty here, so only an "all" rule or an empty screen name in the
     * rules can block this event.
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

    public void record(String event_name, String category, String screen, Map<String, String> params) {
        if (mixpanel == null)
            return;

        if (!isEventAllowed(event_name, screen))
            return;

        // Fixed fields go in first and caller params after them, so a caller key such as "Screen"
        // replaces the fixed value. A JSONException stops the copying, but the event is still sent
        // with whatever was already put.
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

        mixpanel.i(event_name, event_params);
    }

    /**
     * Sends the caller's object as it is, without deny-rule checks or the common fields the other
     * overloads add.
     */
    public void record(String event_name, JSONObject event_params) {
        if (mixpanel == null)
            return;

        mixpanel.i(event_name, event_params);
    }


    private AnalyticsManager() {
    }

    public static AnalyticsManager getInstance() {
        return INSTANCE;
    }


    /**
     * Lookups lowercase both names, so rule keys and screens must be stored in lowercase to match.
     * The screen "all" blocks the event everywhere, and an event listed with a null or empty
     * screen set stays allowed. For example, {"call": {"dialer"}} blocks ("Call", "Dialer") but
     * not ("Call", "History"). screen must be non-null whenever the event has a rule.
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
     * The context and id are stored even when the token is empty. In that case mixpanel keeps
     * whatever value it already had.
     */
    public void init(Context ctx, String id) {
        this.context = ctx;
        this.id = id;

        String mixpanelToken = PolicyManager.INSTANCE.getMixpanelToken();
        if (!TextUtils.isEmpty(mixpanelToken)) {
            // Look up or create the shared Mixpanel instance for this token and application context
            f_2 instance = null;
            if (mixpanelToken != null && ctx != null) {
                // Clients are cached per token and then per application context, under the lock on
                // this map. Repeated init calls with the same token and app reuse one client.
                HashMap instances = f_2.k;
                synchronized (instances) {
                    Context appContext = ctx.getApplicationContext();
                    if (f_2.m == null) {
                        f_2.m = f_2.l.a(ctx, "com.mixpanel.android.mpmetrics.ReferralInfo", null);
                    }

                    Map contextInstances = (Map) instances.get(mixpanelToken);
                    if (contextInstances == null) {
                        contextInstances = new HashMap<>();
                        instances.put(mixpanelToken, contextInstances);
                    }

                    instance = (f_2) contextInstances.get(appContext);
                    if (instance == null) {
                        PackageManager packageManager = appContext.getPackageManager();
                        String packageName = appContext.getPackageName();
                        if (packageManager != null && packageName != null) {
                            // Without INTERNET permission no client is created, and mixpanel
                            // becomes null below, which disables all analytics.
                            if (packageManager.checkPermission("android.permission.INTERNET", packageName) != PackageManager.PERMISSION_GRANTED) {
                                r_2.p("MixpanelAPI.ConfigurationChecker",
                                        "Package does not have permission android.permission.INTERNET - Mixpanel will not work at all!");
                                if (r_2.m(Log.INFO)) {
                                    Log.i("MixpanelAPI.ConfigurationChecker",
                                            "You can fix this by adding the following to your AndroidManifest.xml file:\n<uses-permission android:name=\"android.permission.INTERNET\" />");
                                }
                            } else {
                                instance = new f_2(appContext, f_2.m, mixpanelToken);
                                f_2.g(ctx, instance);
                                contextInstances.put(appContext, instance);
                            }
                        } else {
                            r_2.p("MixpanelAPI.ConfigurationChecker",
                                    "Can't check configuration when using a Context with null packageManager or packageName");
                        }
                    }
                    // Runs for every lookup, whether the client is new or cached.
                    f_2.b(ctx);
                }
            }
            // Can replace an earlier client with null if no client was found or created.
            mixpanel = instance;
        }
    }

    /*
     * Sends all analytics data to the Mixpanel API servers in combine.
     */
    public void sendAllAnalytics() {

        if (mixpanel == null)
            return;

        mixpanel.c();
    }


    public void setTracking(boolean tracking) {

        if (mixpanel == null)
            return;

        // Both branches show a visible notice and write a log line on every call.
        if (tracking) {
            final f_2 mp2 = mixpanel;

            final String distinctId = mp2.e;
            final o8.i persistentIdentity = mp2.g;
            synchronized (persistentIdentity) {
                persistentIdentity.o = Boolean.FALSE;
                persistentIdentity.i(distinctId);
            }

            mp2.i("$opt_in", null);

            NotificationInternalHelper.INSTANCE.showCroutonInfo(context, "in tracking", 0);
            com.almenix.mightycall.util.Log.d("Mixpanel_Tracking", "in tracking");
        } else {
            mixpanel.f();

            NotificationInternalHelper.INSTANCE.showCroutonInfo(context, "out tracking", 0);
            com.almenix.mightycall.util.Log.d("Mixpanel_Tracking", "out tracking");
        }
    }


    /**
     * name is the property key and email its value. Only the key "name" also updates userEmail,
     * which later events carry. name must be non-null.
     */
    public void setUserProfile(String name, String email) {

        if (mixpanel == null)
            return;

        final f_2 mp = mixpanel;
        final String distinctId = id;

        // Identify the user for events and the people profile
        identify:
        {
            if (!mp.e()) {
                if (distinctId == null) {
                    r_2.d("MixpanelAPI.API", "Can't identify with null distinct_id.");
                } else {
                    final o8.i identity = mp.g;
                    synchronized (identity) {
                        String previousId;
                        synchronized (identity) {
                            if (!identity.i)
                                identity.b();
                            previousId = identity.j;
                        }

                        // The identity only changes when id differs from the stored id. A
                        // "$device:" prefix leaves just this identify block, and the profile
                        // property below is still set.
                        if (!distinctId.equals(previousId)) {
                            if (distinctId.startsWith("$device:")) {
                                r_2.d("MixpanelAPI.API", "Can't identify with '$device:' distinct_id.");
                                break identify;
                            }

                            synchronized (identity) {
                                if (!identity.i)
                                    identity.b();
                                identity.j = distinctId;
                                identity.h();
                            }

                            synchronized (identity) {
                                if (!identity.i)
                                    identity.b();
                                // Only the first previous id is kept; later identity changes do
                                // not replace it.
                                if (identity.m == null) {
                                    identity.m = previousId;
                                    identity.n = true;
                                    identity.h();
                                }
                            }

                            synchronized (identity) {
                                if (!identity.i)
                                    identity.b();
                                identity.k = true;
                                identity.h();
                            }

                            try {
                                JSONObject identifyParams = new JSONObject();
                                identifyParams.put("$anon_distinct_id", previousId);
                                mp.i("$identify", identifyParams);
                            } catch (JSONException e) {
                                r_2.d("MixpanelAPI.API", "Could not track $identify event");
                            }
                        }

                        f_2.b_2.a(mp.f, distinctId);
                    }
                }
            }
        }

        // Set the profile property unless tracking is opted out
        f_2.b_2 people = mp.f;
        if (!mp.e()) {
            try {
                people.c(new JSONObject().put(name, email));
            } catch (JSONException e) {
                r_2.e("MixpanelAPI.API", "set", e);
            }
        }

        if (name.equals("name"))
            userEmail = email;
    }

    public void setUserProfileID() {
        setUserProfile("UUID", id);
    }

}
