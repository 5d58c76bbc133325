/*
 * Keeps the push notification settings: a bitmask of activity types, a main on/off switch and a
 * list of business numbers whose events are pushed. The mask lives in two places, the User profile
 * and SharedPreferences through Preferences. While push is on the profile copy is read; while it
 * is off the profile holds 0 and the preferences remember the last selection, so turning push back
 * on restores it. Each change edits the profile and schedules one upload through the application's
 * updateUser after a 3-second pause, and forceUpdateProfile sends a pending change at once. It
 * also builds the JSON text templates for each kind of push.
 */
package com.almenix.mightycall.gui.settings.pushnotifications;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;

import com.almenix.mightycall.MightyCallApplication;
import com.almenix.mightycall.R;
import com.almenix.mightycall.preferences.Preferences;
import com.almenix.mightycall.types.ActivityTypes;
import com.almenix.mightycall.models.types.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PushNotificationsSettingsManager {
    private Context context;
    private MightyCallApplication application = MightyCallApplication.getInstance();
    private static final String TAG = "PushSettingsManager";
    private static final String PUSH_NOTIFICATIONS_WAKE_UP_INCOMING_CALL_TEMPLATE_KEY = "WakeupOnIncomingCall";
    private static final String PUSH_NOTIFICATIONS_RESTORE_ENDPOINT_TEMPLATE_KEY = "RestoreEndpoint";
    private static final String PUSH_NOTIFICATIONS_CALL_ME_WIDGET_TEMPLATE_KEY = "CallMeWidget";
    private static final String PUSH_NOTIFICATIONS_CALL_ME_FORM_TEMPLATE_KEY = "CallMeForm";
    private static final String PUSH_NOTIFICATIONS_EMAIL_ME_TEMPLATE_KEY = "EmailMe";
    private static final String PUSH_NOTIFICATIONS_MISSED_CALL_PHONE_TEMPLATE_KEY = "MissedCallPhone";
    private static final String PUSH_NOTIFICATIONS_MISSED_CALL_CALLBACK_TEMPLATE_KEY = "MissedCallCallback";
    private static final String PUSH_NOTIFICATIONS_VOICEMAIL_TEMPLATE_KEY = "VoiceMail";
    private static final String PUSH_NOTIFICATIONS_ACTION_ITEM_TEMPLATE_KEY = "ActionItem";
    private static final String PUSH_NOTIFICATIONS_EMAIL_FOLLOW_UP_TEMPLATE_KEY = "EmailFollowUp";
    private static final String PUSH_NOTIFICATIONS_TWITTER_TEMPLATE_KEY = "Twitter";
    private static final String PUSH_NOTIFICATIONS_FACEBOOK_TEMPLATE_KEY = "Facebook";
    private static final String PUSH_NOTIFICATIONS_SMS_THREAD_TEMPLATE_KEY = "SmsThread";
    /**
     * Filled by getPushTemplate or setPushTemplate; each getPushTemplate call replaces it with a
     * freshly built map.
     */
    private Map<String,JSONObject> template;
    private SharedPreferences mPrefs;
    /**
     * Raised by changes that edit the profile and cleared only when the delayed upload runs;
     * forceUpdateProfile sends only while it is set.
     */
    private boolean isProfileUpdating = false;
    /**
     * Created without a Looper argument, so it posts to the looper of the thread that constructs
     * this manager.
     */
    private Handler handler;
    /**
     * Reads the profile field when it runs, so the upload carries every change made during the
     * delay rather than the state at scheduling time.
     */
    private Runnable updateProfileRunnable = new Runnable() {
        @Override
        public void run() {
            application.updateUser(profile);
            isProfileUpdating = false;
        }
    };



    /**
     * The mask and the number filter are edited on this object and uploaded from it.
     */
    private User profile;

    public PushNotificationsSettingsManager(Context context) {
        this.context = context;
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        handler = new Handler();
        // Aligns the preferences and the main switch with the mask the server holds for the
        // current user.
        setProfile(application.getUser());
    }

    public void setProfile(User user) {
        // A null user leaves the previous profile in place and changes nothing.
        if(user != null) {
            this.profile = user;
            int stateOnServer = profile.getAwsPushActivityTypes();
            int stateInPrefs    = Preferences.getPushNotificationsActivityTypes(mPrefs);
            // Local state changes only when the server mask differs from the remembered one.
            if(stateOnServer != stateInPrefs) {
                // The server cleared every type while push is on, so 0 is stored and the switch
                // turned off. If push is already off and the server holds 0, nothing changes: with
                // preferences at 5, enabling push later restores 5.
                if(getPushNotificationsStatus() && stateOnServer == 0) {
                    setPushActivityTypesMask(stateOnServer);
                    setPushNotificationsStatus(false);
                } else if(stateOnServer != 0) {
                    setPushActivityTypesMask(stateOnServer);
                    setPushNotificationsStatus(true);
                }
            }
        }
    }

    public boolean getPushNotificationsStatus() {
        // A false result here overrides the stored switch, which also makes getActivityTypesMask
        // read the preferences copy.
        boolean allowed = NotificationManagerCompat.from(context).areNotificationsEnabled();
        if(allowed) {
            return Preferences.getPushNotificationsMainSwitcherValue(mPrefs);
        } else
            return false;
    }

    public void setPushNotificationsStatus(boolean status) {
        // The flag is raised before the system check, so it stays set even when the call changes
        // nothing.
        isProfileUpdating = true;
        boolean allowed = NotificationManagerCompat.from(context).areNotificationsEnabled();
        // When the system blocks notifications, the switch and the mask are left untouched.
        if(allowed) {
            if(status) {
                int activityTypes = Preferences.getPushNotificationsActivityTypes(mPrefs);
                // A remembered mask of 0, as left after every type was cleared, turns on all 11
                // types: 2047 is bits 1 through 1024 set.
                if (activityTypes == 0)
                    setPushActivityTypesMask(2047);
                else
                    setPushActivityTypesMask(activityTypes);
            } else {
                // The selection is saved before the profile is zeroed. The main switch is written
                // only afterwards, so at this point getActivityTypesMask still reads the profile
                // mask that is being switched off.
                Preferences.setPushNotificationsActivityTypes(mPrefs.edit(),getActivityTypesMask());
                profile.setAwsPushActivityTypes(0);
            }
            Preferences.setPushNotificationsMainSwitcherValue(mPrefs.edit(), status);
            // The mask change above has already scheduled an upload; this restarts the same delay,
            // so both collapse into one.
            updateProfile();
        }
    }

    /**
     * Names of the selected activity types, or "None" when nothing is selected.
     */

    public ArrayList<String> getNameListOfAWSPushActivitiesType() {

        ArrayList<String> list = new ArrayList<>();
        // Each listed type is a numeric string holding one bit value; it counts as selected only
        // when its whole value is set in the mask.
        ArrayList<String> listOfAWS = ActivityTypes.getListOfAWSPushActivitiesType();
        for(int i = 0; i < listOfAWS.size(); i++) {
            int type = Integer.parseInt(listOfAWS.get(i));
            if(type == (getActivityTypesMask() & type)) {
                String name = getStringNameOfActivityType(type);
                list.add(name);
            }
        }
        // An empty selection yields the single entry None, which the adapter sends as
        // Current_Notifications.
        if(list.size() == 0)
            list.add("None");
        return list;
    }



    /**
     * get numbers of selected items for ie _the user is selecting 4 items this return 4
     */
    private int getNumberOfSelectedItems() {
        int count = 0;
        ArrayList<String> listOfAWS = ActivityTypes.getListOfAWSPushActivitiesType();
        for(int i = 0; i < listOfAWS.size(); i++) {
            int type = Integer.parseInt(listOfAWS.get(i));
            // Same test as getNameListOfAWSPushActivitiesType, so only bits that appear in the
            // ActivityTypes list are counted; e.g. mask 37 counts 3 when 1, 4 and 32 are listed.
            if(type == (getActivityTypesMask() & type)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Sets or clears the given activity type bit and turns notifications on or off
     * depending on whether any type remains selected.
     * @param activityType
     * @param status
     */

    public void setActivityTypeStatus(int activityType, boolean status) {
        // Starts from the effective mask, which while push is off is the one remembered in the
        // preferences.
        int newActivityTypeMask = getActivityTypesMask();
        // Example: mask 5 with type 4 cleared gives 1; clearing 1 after that gives 0.
        if(status)
            newActivityTypeMask |= activityType;
        else
            newActivityTypeMask &= ~activityType;
        setPushActivityTypesMask(newActivityTypeMask);
        // Any remaining bit forces push on. An empty mask turns it off, and because the
        // preferences were just set to 0, a later switch-on selects all types.
        if(newActivityTypeMask != 0) {
            setPushNotificationsStatus(true);
        } else {
            setPushNotificationsStatus(false);
        }
    }

    /**
     * Stores the activity types mask in the preferences and the profile.
     * @param activityTypesMask
     */
    public void setPushActivityTypesMask(int activityTypesMask) {
        // Both copies get the same value; the main switch set afterwards by the callers decides
        // which copy getActivityTypesMask reads.
        isProfileUpdating = true;
        Preferences.setPushNotificationsActivityTypes(mPrefs.edit(), activityTypesMask);
        profile.setAwsPushActivityTypes(activityTypesMask);
        updateProfile();
    }

    public boolean getActivityTypeStatus(int activityType) {
        // True only when every bit of activityType is set, so a combined value such as 3 needs
        // both 1 and 2.
        return (activityType == (getActivityTypesMask() & activityType));
    }

    public int getActivityTypesMask() {
        // With the switch on, the profile holds the live mask. With it off, including when system
        // notifications are blocked, the profile holds 0, so the remembered preferences mask is
        // returned instead.
        if(getPushNotificationsStatus())
            return profile.getAwsPushActivityTypes();
        else
            return Preferences.getPushNotificationsActivityTypes(mPrefs);
    }

    /**
     * Business numbers currently selected for push notifications.
     */
    ArrayList<String> getAWSPushTelephonesFilter() {
        // The adapter reads this for its analytics snapshot, and setBNumberStatus edits the result
        // before passing it back.
        return profile.getAwsPushTelephonesFilter();
    }

    private void setAWSPushTelephonesFilter(ArrayList<String> awsPushTelephonesFilter) {
        isProfileUpdating = true;
        profile.setAwsPushTelephonesFilter(awsPushTelephonesFilter);
        updateProfile();
    }



    /**
     * Whether the given business number is selected for push notifications.
     * @param bnumber
     */
    public boolean getBNumberStatus(String bnumber) {
        ArrayList<String> allowedNumbers = getAWSPushTelephonesFilter();
        // Exact string match, so bnumber must be in the stored form; the adapter passes the raw
        // number, not the formatted text.
        for(String number : allowedNumbers) {
            if(number.equals(bnumber))
                return true;
        }
        return false;
    }

    /**
     * Adds or removes the business number from the push notifications filter.
     * @param status
     * @param bnumber
     */

    public void setBNumberStatus(boolean status, String bnumber) {
        ArrayList<String> allowedNumbers = getAWSPushTelephonesFilter();
        if(!status) {
            // Removes the first matching entry only; a number that is not in the list leaves it
            // unchanged.
            allowedNumbers.remove(bnumber);
            setAWSPushTelephonesFilter(allowedNumbers);
        } else {
            // Appends without looking for an existing entry, so adding a number twice stores it
            // twice.
            allowedNumbers.add(bnumber);
            setAWSPushTelephonesFilter(allowedNumbers);
        }
        // Only a removal can empty the list. The toast warns that no business number is left
        // selected, and the change is still stored.
        if(allowedNumbers.size() == 0) {
            Toast.makeText(context, R.string.push_notifications_no_selected_business_numbers_toast, Toast.LENGTH_SHORT).show();
        }

    }

    private String getNameOfActivityType(int activityType) {
        // Maps exactly one bit value to its screen title; any other value, such as a combined mask
        // like 3, gives an empty string.
        switch(activityType) {
            case 1:
                return context.getString(R.string.push_notifications_activities_email_requests_title);
            case 2:
                return context.getString(R.string.push_notifications_activities_callback_requests_title);
            case 4:
                return context.getString(R.string.push_notifications_activities_call_requests_title);
            case 8:
                return context.getString(R.string.push_notifications_activities_missed_calls_title);
            case 16:
                return context.getString(R.string.push_notifications_activities_missed_callbacks_title);
            case 32:
                return context.getString(R.string.push_notifications_activities_voicemails_title);
            case 64:
                return context.getString(R.string.push_notifications_activities_todo_title);
            case 128:
                return context.getString(R.string.push_notifications_activities_forwarded_emails_title);
            case 256:
                return context.getString(R.string.push_notifications_activities_twitter_title);
            case 512:
                return context.getString(R.string.push_notifications_activities_facebook_title);
            case 1024:
                return context.getString(R.string.push_notifications_activities_text_messages_title);
        }
        return "";
    }


    /**
     * Analytics name of a single activity type bit.
     * @param activityType
     */
    public  String getStringNameOfActivityType(int activityType) {
        switch(activityType) {
            case 1:
                return "Email_Requests";
            case 2:
                return "Callback_Requests";
            case 4:
                return "Call_Requests";
            case 8:
                return "Missed_Calls";
            case 16:
                return "Missed_Callbacks";
            case 32:
                return "Voicemails";
            case 64:
                return "ToDo";
            case 128:
                return "Forwarded_Emails";
            case 256:
                return "Twitter";
            case 512:
                return "Facebook";
            case 1024:
                return "Texts";
        }
        // Combined masks and unknown values give an empty string, which then enters the analytics
        // name list as is.
        return "";
    }

    public String getActivitiesSubTitle() {
        String title = "";

        // Checked in order: no types, all 11 bits (2047), several, then one.
        if(getActivityTypesMask() == 0)
            title = context.getString(R.string.push_notifications_activities_no_selected_types);
        else if(getActivityTypesMask() == 2047) {
            title = context.getString(R.string.push_notifications_activities_all_selected_types);
        } else {
            // E.g. mask 37 with three listed bits gives n=3 and the less-than-5 text; seven
            // selected bits give the other text.
            if(getNumberOfSelectedItems() > 1) {
                int n = getNumberOfSelectedItems();
                if(n < 5)
                    title = context.getString(R.string.push_notifications_activities_less_than_5_types_selected, n);
                else
                    title = context.getString(R.string.push_notifications_activities_more_than_4_types_selected, n);
            } else {
                // Here at most one listed bit is set. getNameOfActivityType resolves it only when
                // the whole mask is that bit, e.g. 32 gives the voicemails title; otherwise the
                // name is empty.
                String name = getNameOfActivityType(getActivityTypesMask());
                title = context.getString(R.string.push_notifications_activities_one_selected_type, name);
            }
        }

        return title;
    }

    /**
     * Schedules a delayed profile update, replacing any pending one.
     */
    private void updateProfile() {
        // Cancels any pending upload and restarts the 3-second wait, so a burst of changes sends
        // one updateUser with the final profile.
        handler.removeCallbacks(updateProfileRunnable);
        handler.postDelayed(updateProfileRunnable, 3000);
        Log.d(TAG, getAWSPushTelephonesFilter() + " " + profile.getAwsPushActivityTypes());
    }

    public void forceUpdateProfile() {
        // Sends at once only if a change is pending. The scheduled runnable is not removed, so
        // updateUser runs again when its delay ends, and only that run clears the flag.
        if(isProfileUpdating) {
            application.updateUser(profile);
            Log.d(TAG, "force update");
        }
    }

    /**
     * Builds the JSON push template (title, body, expendedBody) for the given key.
     * @param key
     */
    private JSONObject createTemplate(String key) {
        // Each key fills up to four fields. An unknown key leaves all four empty, which after the
        // shift below gives an empty title and body and an expendedBody of just a newline.
        String title = "";
        String messageBody = "";
        String details = "";
        String expendedBody = "";

        switch(key) {
            case PUSH_NOTIFICATIONS_WAKE_UP_INCOMING_CALL_TEMPLATE_KEY:
                messageBody = context.getString(R.string.incoming_call_notification_msg);
                details = context.getString(R.string.incoming_call_notification_msg);
                expendedBody = context.getString(R.string.incoming_call_notification_msg);
                title = "";
                break;
            case PUSH_NOTIFICATIONS_RESTORE_ENDPOINT_TEMPLATE_KEY:
                // Only details is filled. After the shift below, the JSON title and body are empty
                // and expendedBody is a newline, the restore text and another newline.
                details = context.getString(R.string.push_notifications_template_restore_endpoint);
                messageBody = "";
                title = "";
                break;
            case PUSH_NOTIFICATIONS_EMAIL_ME_TEMPLATE_KEY:
                title = context.getString(R.string.push_notifications_template_title_email_me);
                messageBody = context.getString(R.string.push_notifications_template_email_me_title);
                details = context.getString(R.string.push_notifications_template_text);
                expendedBody = context.getString(R.string.push_notifications_template_text);
                break;
            case PUSH_NOTIFICATIONS_CALL_ME_WIDGET_TEMPLATE_KEY:
                title = context.getString(R.string.push_notifications_template_title_callback_request);
                messageBody = context.getString(R.string.push_notifications_template_call_to_number);
                details = context.getString(R.string.push_notifications_template_date_and_time);
                expendedBody = context.getString(R.string.push_notifications_template_callback_request_widget_name);
                break;
            case PUSH_NOTIFICATIONS_CALL_ME_FORM_TEMPLATE_KEY:
                title = context.getString(R.string.push_notifications_template_title_call_request);
                messageBody = context.getString(R.string.push_notifications_template_call_to_number);
                details = context.getString(R.string.push_notifications_template_text);
                expendedBody = context.getString(R.string.push_notifications_template_text);
                break;
            case PUSH_NOTIFICATIONS_MISSED_CALL_PHONE_TEMPLATE_KEY:
                title = context.getString(R.string.push_notifications_template_title_missed_call);
                messageBody = context.getString(R.string.push_notifications_template_from_number);
                details = context.getString(R.string.push_notifications_template_to_bnumber);
                expendedBody = context.getString(R.string.push_notifications_template_to_bnumber);
                break;
            case PUSH_NOTIFICATIONS_MISSED_CALL_CALLBACK_TEMPLATE_KEY:
                title = context.getString(R.string.push_notifications_template_title_missed_callback);
                messageBody = context.getString(R.string.push_notifications_template_missed_callback_to_number);
                details = context.getString(R.string.push_notifications_template_missed_callback_widget_name);
                expendedBody = context.getString(R.string.push_notifications_template_missed_callback_widget_name);
                break;
            case PUSH_NOTIFICATIONS_VOICEMAIL_TEMPLATE_KEY:
                title = context.getString(R.string.push_notifications_template_title_voice_mail);
                messageBody = context.getString(R.string.push_notifications_template_from_number);
                details = context.getString(R.string.push_notifications_template_to_bnumber);
                expendedBody = context.getString(R.string.push_notifications_template_voicemail_voice_to_text);
                break;
            case PUSH_NOTIFICATIONS_ACTION_ITEM_TEMPLATE_KEY:
                title = context.getString(R.string.push_notifications_template_title_todo);
                messageBody = context.getString(R.string.push_notifications_template_from_name);
                details = context.getString(R.string.push_notifications_template_text);
                expendedBody = context.getString(R.string.push_notifications_template_text);
                break;
            case PUSH_NOTIFICATIONS_EMAIL_FOLLOW_UP_TEMPLATE_KEY:
                title = context.getString(R.string.push_notifications_template_title_forward_email);
                messageBody = context.getString(R.string.push_notifications_template_from_name);
                details = context.getString(R.string.push_notifications_template_text);
                expendedBody = context.getString(R.string.push_notifications_template_text);
                break;
            case PUSH_NOTIFICATIONS_TWITTER_TEMPLATE_KEY:
                title = context.getString(R.string.push_notifications_template_title_twitter);
                messageBody = context.getString(R.string.push_notifications_template_from_name);
                details = context.getString(R.string.push_notifications_template_text);
                expendedBody = context.getString(R.string.push_notifications_template_text);
                break;
            case PUSH_NOTIFICATIONS_FACEBOOK_TEMPLATE_KEY:
                title = context.getString(R.string.push_notifications_template_title_facebook);
                messageBody = context.getString(R.string.push_notifications_template_from_name);
                details = context.getString(R.string.push_notifications_template_text);
                expendedBody = context.getString(R.string.push_notifications_template_text);
                break;
            case PUSH_NOTIFICATIONS_SMS_THREAD_TEMPLATE_KEY:
                title = context.getString(R.string.push_notifications_template_title_text_message);
                messageBody = context.getString(R.string.push_notifications_template_from_number);
                details = context.getString(R.string.push_notifications_template_to_bnumber);
                expendedBody = context.getString(R.string.push_notifications_template_text);
                break;
        }
        JSONObject jsonObject = new JSONObject();
        // Every push except the incoming-call wake-up shifts its fields one place: title becomes
        // the JSON title, messageBody the body, and the long text joins messageBody, details and
        // expendedBody with newlines.
        if(!key.equalsIgnoreCase(PUSH_NOTIFICATIONS_WAKE_UP_INCOMING_CALL_TEMPLATE_KEY)) {
            // the last line is skipped when it repeats the second one
            if(expendedBody.equalsIgnoreCase(details))
                expendedBody = messageBody + "\n" + details;
            else
                expendedBody = messageBody + "\n" + details + "\n" + expendedBody;
            // details must take messageBody before messageBody is overwritten, so these two
            // assignments must stay in this order.
            details = messageBody;
            messageBody = title;
        }
        try {
            // For the wake-up push, title, body and expendedBody all carry the same incoming-call
            // message, and the empty title field is not used.
            jsonObject.put("title", messageBody);
            jsonObject.put("body", details);
            jsonObject.put("expendedBody", expendedBody);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public Map<String,JSONObject> getPushTemplate() {
        // Builds a new map on every call, one entry for each of the 13 keys, so a map given to
        // setPushTemplate is replaced on the next call.
        template = new HashMap<>();
        template.put(PUSH_NOTIFICATIONS_WAKE_UP_INCOMING_CALL_TEMPLATE_KEY, createTemplate(PUSH_NOTIFICATIONS_WAKE_UP_INCOMING_CALL_TEMPLATE_KEY));
        template.put(PUSH_NOTIFICATIONS_RESTORE_ENDPOINT_TEMPLATE_KEY, createTemplate(PUSH_NOTIFICATIONS_RESTORE_ENDPOINT_TEMPLATE_KEY));
        template.put(PUSH_NOTIFICATIONS_EMAIL_ME_TEMPLATE_KEY, createTemplate(PUSH_NOTIFICATIONS_EMAIL_ME_TEMPLATE_KEY));
        template.put(PUSH_NOTIFICATIONS_CALL_ME_WIDGET_TEMPLATE_KEY, createTemplate(PUSH_NOTIFICATIONS_CALL_ME_WIDGET_TEMPLATE_KEY));
        template.put(PUSH_NOTIFICATIONS_CALL_ME_FORM_TEMPLATE_KEY, createTemplate(PUSH_NOTIFICATIONS_CALL_ME_FORM_TEMPLATE_KEY));
        template.put(PUSH_NOTIFICATIONS_MISSED_CALL_PHONE_TEMPLATE_KEY, createTemplate(PUSH_NOTIFICATIONS_MISSED_CALL_PHONE_TEMPLATE_KEY));
        template.put(PUSH_NOTIFICATIONS_MISSED_CALL_CALLBACK_TEMPLATE_KEY, createTemplate(PUSH_NOTIFICATIONS_MISSED_CALL_CALLBACK_TEMPLATE_KEY));
        template.put(PUSH_NOTIFICATIONS_VOICEMAIL_TEMPLATE_KEY, createTemplate(PUSH_NOTIFICATIONS_VOICEMAIL_TEMPLATE_KEY));
        template.put(PUSH_NOTIFICATIONS_ACTION_ITEM_TEMPLATE_KEY, createTemplate(PUSH_NOTIFICATIONS_ACTION_ITEM_TEMPLATE_KEY));
        template.put(PUSH_NOTIFICATIONS_EMAIL_FOLLOW_UP_TEMPLATE_KEY, createTemplate(PUSH_NOTIFICATIONS_EMAIL_FOLLOW_UP_TEMPLATE_KEY));
        template.put(PUSH_NOTIFICATIONS_TWITTER_TEMPLATE_KEY, createTemplate(PUSH_NOTIFICATIONS_TWITTER_TEMPLATE_KEY));
        template.put(PUSH_NOTIFICATIONS_FACEBOOK_TEMPLATE_KEY, createTemplate(PUSH_NOTIFICATIONS_FACEBOOK_TEMPLATE_KEY));
        template.put(PUSH_NOTIFICATIONS_SMS_THREAD_TEMPLATE_KEY, createTemplate(PUSH_NOTIFICATIONS_SMS_THREAD_TEMPLATE_KEY));
        return  template;
    }

    public void setPushTemplate(Map<String,JSONObject> template) {
        // Stored as given; getPushTemplate does not read it and overwrites it.
        this.template = template;
    }
}
