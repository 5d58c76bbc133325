/*
 * Keeps the push notification settings for the current user. It builds localized notification
 * templates keyed by type, and it reads and writes an activity-type bitmask (8 missed calls, 32
 * voicemails, 1024 texts) and a list of business numbers stored on the User profile. The mask
 * comes from the profile while notifications are on and from SharedPreferences while they are off,
 * so switching off parks the mask in preferences and switching on restores it. Every setter sets
 * isProfileUpdating and calls updateProfile, which delays and merges the server update on the
 * main-thread handler. setProfile, run by the constructor, brings an incoming profile into line
 * with the stored preferences.
 */
package com.almenix.mightycall.ui.settings.pushnotifications;


import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.almenix.mightycall.MightyCallApplication;
import com.almenix.mightycall.R;
import com.almenix.mightycall.configuration.PolicyManager;
import com.almenix.mightycall.models.types.ActivityTypes;
import com.almenix.mightycall.models.types.User;
import com.almenix.mightycall.preferences.Preferences;
import com.almenix.mightycall.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.core.app.NotificationManagerCompat;

import androidx.preference.PreferenceManager;

public class PushNotificationsSettingsManager {

    private static final String TAG = "PushSettingsManager";

    /**
     * These keys are both the keys of the map from getPushTemplate and the cases chosen in
     * createTemplate.
     */
    private static final String PUSH_NOTIFICATIONS_WAKE_UP_INCOMING_CALL_TEMPLATE_KEY = "WakeupOnIncomingCall";
    private static final String PUSH_NOTIFICATIONS_RESTORE_ENDPOINT_TEMPLATE_KEY = "RestoreEndpoint";
    private static final String PUSH_NOTIFICATIONS_MISSED_CALL_PHONE_TEMPLATE_KEY = "MissedCallPhone";
    private static final String PUSH_NOTIFICATIONS_VOICEMAIL_TEMPLATE_KEY = "VoiceMail";
    private static final String PUSH_NOTIFICATIONS_SMS_THREAD_TEMPLATE_KEY = "SmsThread";
    private static final String PUSH_NOTIFICATIONS_FAILED_PAYMENT_TEMPLATE_KEY = "PaymentFailed";

    private Map<String, JSONObject> template;

    private final Context context;
    private final SharedPreferences mPrefs;
    private final Handler handler;

    private User profile;
    /**
     * Set by every setter and cleared only when updateProfileRunnable runs; forceUpdateProfile
     * sends the profile only while it is true.
     */
    private boolean isProfileUpdating = false;

    /**
     * setProfile is called last because it may write preferences and post to the handler, which
     * must already exist.
     */
    public PushNotificationsSettingsManager() {
        this.context = MightyCallApplication.getInstance().getApplicationContext();
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        handler = new Handler(Looper.getMainLooper());
        setProfile(MightyCallApplication.getInstance().getCurrentUser());
    }

    /**
     * Posted by updateProfile with a 3000 ms delay; it sends the whole profile, so one run carries
     * every change made before it.
     */
    private final Runnable updateProfileRunnable = () -> {
        MightyCallApplication.getInstance().updateUser(profile);
        isProfileUpdating = false;
    };

    /**
     * Sets header, title, body and expandedBody per key, builds expandedBody, then for most keys
     * shifts the fields one slot before writing JSON title, body and expendedBody. For
     * MissedCallPhone, expandedBody equals body, so it becomes the from-number and date strings, a
     * newline, then the to-number string; body then takes that from-number and date header, and
     * the JSON title takes the missed-call title. For SmsThread, expandedBody differs from body,
     * so it holds header, to-number and text on three lines.
     */
    private JSONObject createTemplate(String templateKey) {

        String header = context.getString(R.string.push_notifications_template_from_number) + context.getString(R.string.push_notifications_template_date_and_time);
        String title;
        String body;
        String expandedBody = "";

        switch (templateKey) {

            case PUSH_NOTIFICATIONS_SMS_THREAD_TEMPLATE_KEY:
                title = context.getString(R.string.push_notifications_template_title_text_message);
                body = context.getString(R.string.push_notifications_template_to_bnumber);
                expandedBody = context.getString(R.string.push_notifications_template_text);
                break;

            case PUSH_NOTIFICATIONS_MISSED_CALL_PHONE_TEMPLATE_KEY:
                title = context.getString(R.string.push_notifications_template_title_missed_call);
                body = context.getString(R.string.push_notifications_template_to_bnumber);
                expandedBody = context.getString(R.string.push_notifications_template_to_bnumber);
                break;

            case PUSH_NOTIFICATIONS_RESTORE_ENDPOINT_TEMPLATE_KEY:
                body = context.getString(R.string.push_notifications_template_restore_endpoint, PolicyManager.INSTANCE.getAppName());
                // Because header and title are empty, the shift below leaves the JSON title and
                // body empty, and the restore text sits only in expandedBody, between two
                // newlines.
                header = "";
                title = "";
                break;

            case PUSH_NOTIFICATIONS_WAKE_UP_INCOMING_CALL_TEMPLATE_KEY:
                header = context.getString(R.string.incoming_call_notification_msg);
                body = context.getString(R.string.incoming_call_notification_msg);
                // title stays empty here; the wake-up key skips the shift below, so the JSON title
                // is the incoming-call message held in header.
                title = expandedBody;
                expandedBody = context.getString(R.string.incoming_call_notification_msg);
                break;

            case PUSH_NOTIFICATIONS_VOICEMAIL_TEMPLATE_KEY:
                title = context.getString(R.string.push_notifications_template_title_voice_mail);
                body = context.getString(R.string.push_notifications_template_to_bnumber);
                expandedBody = context.getString(R.string.push_notifications_template_voicemail_voice_to_text);
                break;

            case PUSH_NOTIFICATIONS_FAILED_PAYMENT_TEMPLATE_KEY:
                title = context.getString(R.string.payment_failed_notification_title);
                header = context.getString(R.string.payment_failed_notification_title);
                body = context.getString(R.string.payment_failed_notification_text);
                expandedBody = context.getString(R.string.payment_failed_notification_text);
                break;

            default:
                header = "";
                body = "";
                title = "";
                break;
        }
        JSONObject pushJSONObject = new JSONObject();
        if (!templateKey.equalsIgnoreCase(PUSH_NOTIFICATIONS_WAKE_UP_INCOMING_CALL_TEMPLATE_KEY)) {
            if (expandedBody.equalsIgnoreCase(body))
                expandedBody = header + "\n" + body;
            else
                expandedBody = header + "\n" + body + "\n" + expandedBody;
            // PaymentFailed keeps its own header and body; every other key moves header into body
            // and title into header.
            if (!templateKey.equalsIgnoreCase(PUSH_NOTIFICATIONS_FAILED_PAYMENT_TEMPLATE_KEY)) {
                body = header;
                header = title;
            }
        }
        // A JSONException is only printed, so the returned object may lack fields.
        try {
            pushJSONObject.put("title", header);
            pushJSONObject.put("body", body);
            pushJSONObject.put("expendedBody", expandedBody);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return pushJSONObject;
    }

    /**
     * Builds all six templates afresh on each call and stores the map in the field before
     * returning it.
     */
    public Map<String, JSONObject> getPushTemplate() {

        template = new HashMap<>();
        template.put(PUSH_NOTIFICATIONS_WAKE_UP_INCOMING_CALL_TEMPLATE_KEY, createTemplate(PUSH_NOTIFICATIONS_WAKE_UP_INCOMING_CALL_TEMPLATE_KEY));
        template.put(PUSH_NOTIFICATIONS_RESTORE_ENDPOINT_TEMPLATE_KEY, createTemplate(PUSH_NOTIFICATIONS_RESTORE_ENDPOINT_TEMPLATE_KEY));
        template.put(PUSH_NOTIFICATIONS_MISSED_CALL_PHONE_TEMPLATE_KEY, createTemplate(PUSH_NOTIFICATIONS_MISSED_CALL_PHONE_TEMPLATE_KEY));
        template.put(PUSH_NOTIFICATIONS_VOICEMAIL_TEMPLATE_KEY, createTemplate(PUSH_NOTIFICATIONS_VOICEMAIL_TEMPLATE_KEY));
        template.put(PUSH_NOTIFICATIONS_SMS_THREAD_TEMPLATE_KEY, createTemplate(PUSH_NOTIFICATIONS_SMS_THREAD_TEMPLATE_KEY));
        template.put(PUSH_NOTIFICATIONS_FAILED_PAYMENT_TEMPLATE_KEY, createTemplate(PUSH_NOTIFICATIONS_FAILED_PAYMENT_TEMPLATE_KEY));
        return template;
    }

    /**
     * Counts the list entries whose bits are all set in the current mask; each entry is parsed
     * with Integer.parseInt, and getActivityTypesMask is read again on every pass.
     */
    private int getNumberOfSelectedItems() {
        int numberOfSelectedItems = 0;
        ArrayList<String> AWSPushActivitiesType = ActivityTypes.getListOfAWSPushActivitiesType();
        for (int i = 0; i < AWSPushActivitiesType.size(); i++) {
            int value = Integer.parseInt(AWSPushActivitiesType.get(i));
            if (value == (getActivityTypesMask() & value)) {
                numberOfSelectedItems++;
            }
        }
        return numberOfSelectedItems;
    }

    /**
     * Only the single values 8, 32 and 1024 get a name; a combined mask or any other value gives
     * an empty string.
     */
    private String getNameOfActivityType(int activityType) {
        switch (activityType) {
            case 8:
                return context.getString(R.string.push_notifications_activities_missed_calls_title);

            case 32:
                return context.getString(R.string.push_notifications_activities_voicemails_title);

            case 1024:
                return context.getString(R.string.push_notifications_activities_text_messages_title);
        }
        return "";
    }

    /**
     * Masks 0 and 1064 are handled directly; otherwise the count of selected list entries picks
     * the text. With mask 40 (8|32) and both values in the list, the count is 2, so the
     * less-than-5 text gets 2. A count of 0 or 1 uses the one-type text with the name of the whole
     * mask, which is empty unless the mask is exactly 8, 32 or 1024.
     */
    public String getActivitiesSubTitle() {

        String activitiesSubTitle;

        if (getActivityTypesMask() == 0) {

            activitiesSubTitle = context.getString(R.string.push_notifications_activities_no_selected_types);

        } else if (getActivityTypesMask() == 1064) {

            // 1064 = missed calls (8) | voicemails (32) | texts (1024)
            activitiesSubTitle = context.getString(R.string.push_notifications_activities_all_selected_types);

        } else {
            int numberOfSelectedItems = getNumberOfSelectedItems();
            if (numberOfSelectedItems > 1) {

                if (numberOfSelectedItems < 5) {

                    activitiesSubTitle = context.getString(R.string.push_notifications_activities_less_than_5_types_selected, numberOfSelectedItems);

                } else {

                    activitiesSubTitle = context.getString(R.string.push_notifications_activities_more_than_4_types_selected, numberOfSelectedItems);
                }
            } else {

                activitiesSubTitle = context.getString(R.string.push_notifications_activities_one_selected_type, getNameOfActivityType(getActivityTypesMask()));
            }
        }
        return activitiesSubTitle;
    }

    /**
     * While notifications are on, the profile is the source and a null profile reads as 0; while
     * they are off, the mask saved in preferences is returned, which is where
     * setPushNotificationsStatus(false) parks it.
     */
    public int getActivityTypesMask() {

        if (getPushNotificationsStatus()) {

            if (profile != null) {
                return profile.getAwsPushActivityTypes();
            }
            return 0;

        } else {

            return Preferences.getPushNotificationsActivityTypes(mPrefs);
        }
    }

    /**
     * Reads profile without a null check, so setProfile must have received a non-null user first.
     */
    public ArrayList<String> getAWSPushTelephonesFilter() {

        return profile.getAwsPushTelephonesFilter();
    }

    /**
     * Fixed English names, unlike the localized titles from getNameOfActivityType; other values
     * give an empty string.
     */
    public String getStringNameOfActivityType(int type) {
        switch (type) {
            case 8:
                return "Missed_Calls";
            case 32:
                return "Voicemails";
            case 1024:
                return "Texts";
        }
        return "";
    }

    public ArrayList<String> getNameListOfAWSPushActivitiesType() {
        ArrayList<String> nameListOfAWSPushActivitiesType = new ArrayList<>();
        ArrayList<String> activitiesType = ActivityTypes.getListOfAWSPushActivitiesType();

        for (int i = 0; i < activitiesType.size(); i++) {
            int value = Integer.parseInt(activitiesType.get(i));
            if (value == (getActivityTypesMask() & value)) {
                nameListOfAWSPushActivitiesType.add(getStringNameOfActivityType(value));
            }
        }
        // An empty selection is reported as the single entry None rather than as an empty list.
        if (nameListOfAWSPushActivitiesType.size() == 0) {
            nameListOfAWSPushActivitiesType.add("None");
        }
        return nameListOfAWSPushActivitiesType;
    }

    /**
     * True only when every bit of type is set in the current mask, so a type of 0 is always true.
     */
    public boolean getActivityTypeStatus(int type) {
        return type == (getActivityTypesMask() & type);
    }

    /**
     * Exact, case-sensitive match by equals against each entry of the profile's filter.
     */
    public boolean getBNumberStatus(String bNumber) {
        for (String bNum : getAWSPushTelephonesFilter()) {
            if (bNum.equals(bNumber)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Both the system-level notification permission for the app and the stored main switch must be
     * on.
     */
    public boolean getPushNotificationsStatus() {

        return NotificationManagerCompat.from(context).areNotificationsEnabled() && Preferences.getPushNotificationsMainSwitcherValue(mPrefs);
    }

    public void setPushNotificationsStatus(boolean state) {

        // Set before the permission check, so the flag is raised even when nothing else changes.
        isProfileUpdating = true;

        if (NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            if (state) {

                int activityTypes = Preferences.getPushNotificationsActivityTypes(mPrefs);

                // A stored mask of 0 becomes 1064, all three types.
                if (activityTypes == 0) {
                    setPushActivityTypesMask(1064);
                } else {
                    setPushActivityTypesMask(activityTypes);
                }
            } else if (profile != null) {
                // This runs before the main switch is written false, so getActivityTypesMask still
                // reads the profile, and the current mask is what gets parked in preferences.
                Preferences.setPushNotificationsActivityTypes(mPrefs.edit(), getActivityTypesMask());
                profile.setAwsPushActivityTypes(0);
            }
            // The main switch is stored and the update scheduled only when a profile exists.
            if (profile != null) {
                Preferences.setPushNotificationsMainSwitcherValue(mPrefs.edit(), state);
                updateProfile();
            }
        }
    }

    /**
     * The preference is always written; the profile is written only when present, and only then is
     * an update scheduled.
     */
    public void setPushActivityTypesMask(int mask) {
        isProfileUpdating = true;

        Preferences.setPushNotificationsActivityTypes(mPrefs.edit(), mask);

        if (profile != null) {
            profile.setAwsPushActivityTypes(mask);
            updateProfile();
        }
    }

    /**
     * Flips one bit, then sets the main switch from whether any bit remains. From 1064, clearing
     * 32 gives 1032 and keeps notifications on. Clearing the last bit gives 0, and switching off
     * then parks 0 read from the profile, so a later switch-on falls back to 1064. While off,
     * setting a bit starts from the parked preference mask and turns notifications on when the
     * system allows them.
     */
    public void setActivityTypeStatus(int type, boolean status) {
        int activity_types = getActivityTypesMask();
        if (status) {
            activity_types |= type;
        } else {
            activity_types &= ~type;
        }
        setPushActivityTypesMask(activity_types);
        setPushNotificationsStatus(activity_types!=0);
    }

    private void setAWSPushTelephonesFilter(ArrayList<String> telephonesFilter) {
        isProfileUpdating = true;

        if (profile != null) {
            profile.setAwsPushTelephonesFilter(telephonesFilter);
            updateProfile();
        }
    }

    /**
     * Removing drops the first equal entry; adding does not check for an existing entry, so a
     * number can appear twice. The toast shows whenever the list ends up empty.
     */
    public void setBNumberStatus(boolean state, String bNumber) {
        ArrayList<String> bNumberList = getAWSPushTelephonesFilter();

        if (!state) {
            bNumberList.remove(bNumber);
            setAWSPushTelephonesFilter(bNumberList);
        } else {
            bNumberList.add(bNumber);
            setAWSPushTelephonesFilter(bNumberList);
        }

        if (bNumberList.size() == 0) {
            Toast.makeText(context, R.string.push_notifications_no_selected_business_numbers_toast, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Removing the pending runnable before posting it again merges a burst of changes into one
     * updateUser call, 3000 ms after the last change.
     */
    private void updateProfile() {
        handler.removeCallbacks(updateProfileRunnable);
        handler.postDelayed(updateProfileRunnable, 3000L);

        if (profile == null)
            Log.d(TAG, String.valueOf(getAWSPushTelephonesFilter()));
        else
            Log.d(TAG, getAWSPushTelephonesFilter() + " " + profile.getAwsPushActivityTypes());
    }

    /**
     * Sends at once while a change is pending, without removing the posted runnable, which still
     * sends again when it fires and then clears the flag.
     */
    public void forceUpdateProfile() {
        if (isProfileUpdating) {
            MightyCallApplication.getInstance().updateUser(profile);
            Log.d(TAG, "force update");
        }
    }

    /**
     * A null user is ignored and the previous profile is kept. When the profile mask differs from
     * the stored one, a 0 mask while notifications are on is stored and notifications are switched
     * off, a non-zero mask is stored and notifications are switched on, and a 0 mask while off
     * changes nothing. For example, stored 8 and profile 1064 leave both at 1064 with the switch
     * on. These setters also schedule a profile update.
     */
    public void setProfile(User user) {
        if (user != null) {
            this.profile = user;
            int activityTypesMask = user.getAwsPushActivityTypes();

            if (activityTypesMask != Preferences.getPushNotificationsActivityTypes(mPrefs)) {
                if (getPushNotificationsStatus() && activityTypesMask == 0) {
                    setPushActivityTypesMask(activityTypesMask);
                    setPushNotificationsStatus(false);

                } else if (activityTypesMask != 0) {
                    setPushActivityTypesMask(activityTypesMask);
                    setPushNotificationsStatus(true);
                }
            }
        }
    }
}
