/*
 * Process-wide singleton around the Mixpanel client that tracks events with a shared set of
 * properties. init must run first, since every other method uses the client it creates.
 * setUserProfile identifies the stored id and captures the value sent under "name", which
 * remakeProps and each record overload add to events as User_Email. The record overloads build the
 * JSON properties with Category, Screen and up to two extra pairs before tracking.
 */
package com.almenix.mightycall.managers;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MixpanelManager {
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final MixpanelManager INSTANCE = new MixpanelManager();

    private MixpanelAPI mixpanel;
    private String mixpanelToken;
    private String id;
    private String userEmail;
    private Context context;

    private MixpanelManager() {
    }

    public static MixpanelManager getInstance() {
        return INSTANCE;
    }

    /**
     * The context is kept for the toasts shown by setTracking.
     */
    public void init(Context context, String token, String id) {
        this.context = context;
        this.mixpanelToken = token;
        this.id = id;
        mixpanel = MixpanelAPI.getInstance(context, mixpanelToken, false);
    }

    public MixpanelAPI getMixpanel() {
        return mixpanel;
    }

    public String getMixpanelToken() {
        return mixpanelToken;
    }

    /**
     * Only the stored string changes; the client created by init keeps the token it was built
     * with.
     */
    public void setMixpanelToken(String mixpanelToken) {
        this.mixpanelToken = mixpanelToken;
    }

    public String getId() {
        return id;
    }

    /**
     * Takes effect on the next setUserProfile call, which is where the id is sent.
     */
    public void setId(String id) {
        this.id = id;
    }

    public void setUserProfile(String parameterName, String parameterValue) {
        // Both the event stream and the people profile are identified with the same id before the
        // property is set.
        mixpanel.identify(id);
        mixpanel.getPeople().identify(id);
        mixpanel.getPeople().set(parameterName, parameterValue);
        // Until a "name" property is set, userEmail stays null.
        if (parameterName.equals("name")) userEmail = parameterValue;
    }

    /**
     * JSONObject.put with a null value removes the key, so while userEmail is null events carry no
     * User_Email.
     */
    private JSONObject remakeProps(Map<String, String> props) {
        JSONObject jsonObject = new JSONObject(props);
        try {
            jsonObject.put("User_Email", userEmail);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public void record(String eventName, Map<String, String> props) {
        mixpanel.track(eventName, remakeProps(props));
    }

    /**
     * A non-null props map is changed in place: the caller's map gains Screen and Category,
     * overwriting keys with those names; a null map falls back to the three-argument overload.
     */
    public void record(String eventName, String category, String screen, Map<String, String> props) {
        if (props != null) {
            props.put("Screen", screen);
            props.put("Category", category);
        } else {
            record(eventName, category, screen);
            return;
        }
        mixpanel.track(eventName, remakeProps(props));
    }

    public void record(String eventName, String category, String screen) {
        JSONObject props = new JSONObject();
        try {
            props.put("Category", category);
            props.put("Screen", screen);
            props.put("User_Email", userEmail);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mixpanel.track(eventName, props);
    }

    public void record(String eventName, String category, String screen, String key0, String value0) {
        JSONObject props = new JSONObject();
        // If key0 is null, put throws JSONException; it is only printed, and the event is still
        // tracked with the properties added before it.
        try {
            props.put("Category", category);
            props.put("Screen", screen);
            props.put(key0, value0);
            props.put("User_Email", userEmail);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mixpanel.track(eventName, props);
    }

    public void record(String eventName, String category, String screen, String key0, String value0, String key1, String value1) {
        JSONObject props = new JSONObject();
        try {
            props.put("Category", category);
            props.put("Screen", screen);
            props.put(key0, value0);
            props.put(key1, value1);
            props.put("User_Email", userEmail);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mixpanel.track(eventName, props);
    }

    public void sendAllAnalytics() {
        // Sends queued events to the server now instead of waiting for the client's own batching.
        mixpanel.flush();
    }

    /**
     * true opts in and false opts out, each also showing a toast and a debug log line.
     */
    public void setTracking(boolean inOut) {
        if (inOut) {
            mixpanel.optInTracking();
            Toast.makeText(context, "in tracking", Toast.LENGTH_SHORT).show();
            Log.d("Mixpanel_Tracking", "in tracking");
        } else {
            mixpanel.optOutTracking();
            Toast.makeText(context, "out tracking", Toast.LENGTH_SHORT).show();
            Log.d("Mixpanel_Tracking", "out tracking");
        }
    }
}
