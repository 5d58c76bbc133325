/*
 * Offers a developer screen whose buttons feed canned push payloads into the app's MessageHandler
 * and run assorted contact, logging and network actions by hand. Each push button maps to one
 * hard-coded JSON string, chosen by view id where one listener serves several buttons; 5000 ms
 * later the string is flattened into Bundle extras by jsonStringToBundle and jsonToBundle, set on
 * a fresh Intent and passed straight to messageHandler.onReceive with this activity as context.
 * onCreate has to run first, because it creates messageHandler and attaches every listener to the
 * views of activity_developer. Other buttons open NewDialPad or ATestActivity, log build fields,
 * create, sync or delete contacts, append logs, resolve a host name and reset a feedback
 * preference.
 */
package com.almenix.mightycall.DEVTools;

import android.Manifest;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.material.snackbar.Snackbar;
import com.almenix.mightycall.MessageHandler;
import com.almenix.mightycall.MightyCallApplication;
import com.almenix.mightycall.MightyCallHttpApiV2;
import com.almenix.mightycall.R;
import com.almenix.mightycall.managers.ContactsManager;
import com.almenix.mightycall.managers.ContactsSyncManager;
import com.almenix.mightycall.preferences.Preferences;
import com.almenix.mightycall.util.MightyCallUtils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the canned payloads as instance fields and one anonymous listener per group of buttons, so
 * the listeners and their delayed runnables read both the payload strings and messageHandler from
 * this instance when they fire.
 */
public class DeveloperActivity extends AppCompatActivity {
    /**
     * Created in onCreate; every delayed push runnable calls onReceive on it directly, so no
     * system broadcast is sent and the handler runs on the thread that owns the Handler, here the
     * main thread.
     */
    private MessageHandler messageHandler;
    /**
     * Log tag for every simulated push; each send writes the full JSON it delivered, so the exact
     * payload can be matched against what the handler did with it.
     */
    private final String TAG = "PushStub";

    /**
     * Bound to incoming_call_button in onCreate; its clicks go through
     * clickOnCallNotificationsButtons.
     */
    Button incomingCallBtn;

    /**
     * Bound to restore_call_button; shares clickOnCallNotificationsButtons with the incoming and
     * cancel buttons.
     */
    Button restoreCallBtn;

    /**
     * Bound to cancel_call_button; shares clickOnCallNotificationsButtons.
     */
    Button cancelCallBtn;

    /**
     * Bound in onCreate to the view with id action_notification_button, not an id built from its
     * own name, and served by clickOnOldNotificationsButton.
     */
    Button oldNewActivityBtn;

    private void showDialog() {
    }

    /**
     * These eleven buttons are all bound in onCreate to clickOnNewNotificationsButtons, which
     * picks the JSON payload from the clicked view's id.
     */
    Button missedCallBtn;
    Button missedCallCallbackBtn;
    Button voicemailBtn;
    Button textMessageBtn;
    Button callRequestBtn;
    Button callbackRequestBtn;
    Button emailMeBtn;
    Button twitterBtn;
    Button facebookBtn;
    Button toDoBtn;
    Button newMailBtn;

    Button sipRegisterBtn;
    /**
     * Bound to button_go_to_the_new_dialpad, which opens NewDialPad at once rather than through a
     * delayed push.
     */
    Button newDialPadBtn;

    // JSONs for clickOnCallNotificationsButtons
    String incomingCallMessage = "{ \"google.delivered_priority\" : \"high\", \"google.sent_time\" : \"1558623854991\", \"google.ttl\" : \"30\", \"google.original_priority\" : \"high\", \"url\" : \"\", " +
            "\"data\" : {" +
            "\"push_type\":64," +
            "\"widget\":null," +
            "\"caller_guid\":null," +
            "\"teladdr\":\"mob.push.example\"," +
            "\"domain\":\"mob.push.example\"," +
            "\"opcode\":\"2019-05-23T15:04:11.6093190Z\"," +
            "\"timeout\":\"30\"," +
            "\"timestamp\":\"2019-05-23T15:04:11.6093190Z\"}, " +
            "\"from\" : \"SENDER_ID_PLACEHOLDER\", \"badge\" : \"1\", \"sound\" : \"default\", \"google.message_id\" : \"0:1558623854996168%d13361b6f9fd7ecd\", " +
            "\"message\" : \"Incoming call from +15550100001 to +15550100002\", \"activityId\" : \"\"}";
    /**
     * Restore payload in the same outer shape as the incoming-call one, but its nested keys are
     * spelled pushType and opId instead of push_type and opcode; keys pass into the Bundle
     * verbatim, so any spelling change here changes what the receiver gets.
     */
    String restoreCallMessage = "{\"google.delivered_priority\" : \"normal\", \"google.sent_time\" : \"1558625457589\", \"google.ttl\" : \"1209600\", \"google.original_priority\" : \"normal\", " +
            "\"data\" : {" +
            "\"domain\":\"mob.push.example\"," +
            "\"opId\":\"2019-05-23T15:29:43.1480360Z\"," +
            "\"pushType\":256}, " +
            "\"from\" : \"SENDER_ID_PLACEHOLDER\", \"badge\" : \"0\", \"google.message_id\" : \"0:1558625457595439%d13361b6f9fd7ecd\"}";
    /**
     * Here data is an empty string rather than a nested object, so after flattening the extra
     * named data holds an empty string.
     */
    String cancelCallMessage = "{\"google.delivered_priority\" : \"high\", \"google.sent_time\" : \"1558625392933\", \"google.ttl\" : \"2419200\", \"google.original_priority\" : \"high\", \"url\" : \"\", " +
            "\"data\" : \"\", \"from\" : \"SENDER_ID_PLACEHOLDER\", \"badge\" : \"1\", \"sound\" : \"default\", \"google.message_id\" : \"0:1558625392939590%d13361b6f9fd7ecd\", " +
            "\"message\" : \"IncomingCallCancel\", \"activityId\" : \"\"}";


    // JSON for clickOnOldNotificationsButton
    String oldNewActivityMessage = "{\"google.delivered_priority\" : \"normal\", \"google.sent_time\" : \"1558625414360\", \"google.ttl\" : \"2419200\", \"google.original_priority\" : \"normal\", \"url\" : \"\", " +
            "\"from\" : \"SENDER_ID_PLACEHOLDER\", \"badge\" : \"149\", \"sound\" : \"default\", \"google.message_id\" : \"0:1558625414369257%d13361b6f9fd7ecd\", " +
            "\"message\" : \"У вас есть новое задание\", \"activityId\" : \"58fc24ab-3e0a-463e-9880-00271baae2eb\"}";

    // JSONs for clickOnNewNotificationsButtons
    String missedCallPhoneMessage = "{\"category\" : \"CALL_SEND\", \"alert\": { \"title\": \"Missed call from +15550100003\", \"body\": \"25.11.2019 в 23:40.\", \"expandedBody\": \"Пропущенный звонок\"}, \"badge\": 1, \"sound\": \"default\", \"activityId\": \"09a1eb8f-48c6-41d6-b24a-12c3c3c8e11f\", \"activityType\": 8, \"data\": { \"activityId\": \"09a1eb8f-48c6-41d6-b24a-12c3c3c8e11f\", \"newCount\": \"1\", \"rNumber\": \"+15550100004\", \"widgetName\": \"Callback widget\", \"callTime\": \"2019-11-25T23:40:35.0000000\", \"date\": \"25.11.2019\", \"time\": \"23:40\"}}";
    /**
     * Same shape as the missed-call payload; activityType, the title and rNumber are what tell the
     * two apart.
     */
    String missedCallCallbackMessage = "{\"category\" : \"CALL_SEND\", \"alert\": { \"title\": \"Missed callback from +15550100003\", \"body\": \"25.11.2019 в 23:40.\", \"expandedBody\": \"Пропущенный callback\"}, \"badge\": 1, \"sound\": \"default\", \"activityId\": \"09a1eb8f-48c6-41d6-b24a-12c3c3c8e11f\", \"activityType\": 16, \"data\": { \"activityId\": \"09a1eb8f-48c6-41d6-b24a-12c3c3c8e11f\", \"newCount\": \"1\", \"rNumber\": \"+15550100003\", \"widgetName\": \"Callback widget\", \"callTime\": \"2019-11-25T23:40:35.0000000\", \"date\": \"25.11.2019\", \"time\": \"23:40\"}}";
    /**
     * Voicemail payload; its category is CALL_LISTEN, where the missed-call payloads use
     * CALL_SEND.
     */
    String voicemailMessage = "{\"category\" : \"CALL_LISTEN\", \"alert\": { \"title\": \"New Voicemail from +15550100003\", \"body\": \"25.11.2019 в 23:40.\", \"expandedBody\": \"У вас есть новое голосовое сообщение\"}, \"badge\": 1, \"sound\": \"default\", \"activityId\": \"09a1eb8f-48c6-41d6-b24a-12c3c3c8e11f\", \"activityType\": 32, \"data\": { \"activityId\": \"09a1eb8f-48c6-41d6-b24a-12c3c3c8e11f\", \"newCount\": \"1\", \"rNumber\": \"+15550100003\", \"widgetName\": \"Callback widget\", \"callTime\": \"2019-11-25T23:40:35.0000000\", \"date\": \"25.11.2019\", \"time\": \"23:40\"}}";
    /**
     * Unlike the others, the top-level activityId differs from the one inside data, and data
     * carries an extra bNumber field.
     */
    String textMessage = "{\"category\" : \"CALL_SEND\", \"alert\": { \"title\": \"New Sms from +15550100003\", \"body\": \"25.11.2019 в 23:40.\", \"expandedBody\": \"Новое текстовое сообщение\"}, \"badge\": 1, \"sound\": \"default\", \"activityId\": \"e7d3ff1d-f3ce-449f-9984-32ae56c3ef89\", \"activityType\": 1024, \"data\": { \"activityId\": \"09a1eb8f-48c6-41d6-b24a-12c3c3c8e11f\", \"newCount\": \"1\", \"rNumber\": \"+15550100003\",\"bNumber\": \"+71111111111\", \"widgetName\": \"Callback widget\", \"callTime\": \"2019-11-25T23:40:35.0000000\", \"date\": \"25.11.2019\", \"time\": \"23:40\"}}";
    /**
     * The call-request and callback-request payloads differ mainly in activityType (4 here, 2 in
     * the next one).
     */
    String callRequestMessage = "{\"category\" : \"CALL_SEND\", \"alert\": { \"title\": \"callback to +15550100003\", \"body\": \"25.11.2019 в 23:40.\", \"expandedBody\": \"Позвоните посетителю вашего сайта в выбранное им время\"}, \"badge\": 1, \"sound\": \"default\", \"activityId\": \"09a1eb8f-48c6-41d6-b24a-12c3c3c8e11f\", \"activityType\": 4, \"data\": { \"activityId\": \"09a1eb8f-48c6-41d6-b24a-12c3c3c8e11f\", \"newCount\": \"1\", \"rNumber\": \"+15550100003\", \"widgetName\": \"Callback widget\", \"callTime\": \"2019-11-25T23:40:35.0000000\", \"date\": \"25.11.2019\", \"time\": \"23:40\"}}";
    String callbackRequestMessage = "{\"category\" : \"CALL_SEND\", \"alert\": { \"title\": \"callback  to +15550100003\", \"body\": \"25.11.2019 в 23:40.\", \"expandedBody\": \"Позвоните посетителю вашего сайта в выбранное им время\"}, \"badge\": 1, \"sound\": \"default\", \"activityId\": \"09a1eb8f-48c6-41d6-b24a-12c3c3c8e11f\", \"activityType\": 2, \"data\": { \"activityId\": \"09a1eb8f-48c6-41d6-b24a-12c3c3c8e11f\", \"newCount\": \"1\", \"rNumber\": \"+15550100003\", \"widgetName\": \"Callback widget\", \"callTime\": \"2019-11-25T23:40:35.0000000\", \"date\": \"25.11.2019\", \"time\": \"23:40\"}}";
    /**
     * Uses category SEND_MAIL; the nested data block is the same as in the call payloads.
     */
    String emailMeMessage = "{\"category\" : \"SEND_MAIL\", \"alert\": { \"title\": \"Mail to user@mail.example\", \"body\": \"25.11.2019 в 23:40.\", \"expandedBody\": \"Напиши письмо\"}, \"badge\": 1, \"sound\": \"default\", \"activityId\": \"09a1eb8f-48c6-41d6-b24a-12c3c3c8e11f\", \"activityType\": 1, \"data\": { \"activityId\": \"09a1eb8f-48c6-41d6-b24a-12c3c3c8e11f\", \"newCount\": \"1\", \"rNumber\": \"+15550100003\", \"widgetName\": \"Callback widget\", \"callTime\": \"2019-11-25T23:40:35.0000000\", \"date\": \"25.11.2019\", \"time\": \"23:40\"}}";
    /**
     * Category OPEN_FACEBOOK with activityType 512; rendered through the same new-notification
     * path as every other payload in this group.
     */
    String facebookMessage = "{\"category\" : \"OPEN_FACEBOOK\", \"alert\": { \"title\": \"Facebook message\", \"body\": \"25.11.2019 в 23:40.\", \"expandedBody\": \"Новое сообщение от Цукерберга\"}, \"badge\": 1, \"sound\": \"default\", \"activityId\": \"09a1eb8f-48c6-41d6-b24a-12c3c3c8e11f\", \"activityType\": 512, \"data\": { \"activityId\": \"09a1eb8f-48c6-41d6-b24a-12c3c3c8e11f\", \"newCount\": \"1\", \"rNumber\": \"+15550100003\", \"widgetName\": \"Callback widget\", \"callTime\": \"2019-11-25T23:40:35.0000000\", \"date\": \"25.11.2019\", \"time\": \"23:40\"}}";
    String twitterMessage = "{\"category\" : \"OPEN_TWITTER\", \"alert\": { \"title\": \"Twit from John\", \"body\": \"25.11.2019 в 23:40.\", \"expandedBody\": \"Новый твит\"}, \"badge\": 1, \"sound\": \"default\", \"activityId\": \"09a1eb8f-48c6-41d6-b24a-12c3c3c8e11f\", \"activityType\": 256, \"data\": { \"activityId\": \"09a1eb8f-48c6-41d6-b24a-12c3c3c8e11f\", \"newCount\": \"1\", \"rNumber\": \"+15550100003\", \"widgetName\": \"Callback widget\", \"callTime\": \"2019-11-25T23:40:35.0000000\", \"date\": \"25.11.2019\", \"time\": \"23:40\"}}";
    /**
     * This payload and the email follow-up one both have an empty category string, so a handler
     * keyed on category gets an empty value for them.
     */
    String actionItemMessage = "{\"category\" : \"\", \"alert\": { \"title\": \"To Do from John\", \"body\": \"25.11.2019 в 23:40.\", \"expandedBody\": \"Новое задание\"}, \"badge\": 1, \"sound\": \"default\", \"activityId\": \"e7d3ff1d-f3ce-449f-9984-32ae56c3ef89\", \"activityType\": 64, \"data\": { \"activityId\": \"09a1eb8f-48c6-41d6-b24a-12c3c3c8e11f\", \"newCount\": \"1\", \"rNumber\": \"+15550100003\", \"widgetName\": \"Callback widget\", \"callTime\": \"2019-11-25T23:40:35.0000000\", \"date\": \"25.11.2019\", \"time\": \"23:40\"}}";
    String emailFollowUpMessage = "{\"category\" : \"\", \"alert\": { \"title\": \"Mail from John\", \"body\": \"25.11.2019 в 23:40.\", \"expandedBody\": \"Новое письмо\"}, \"badge\": 1, \"sound\": \"default\", \"activityId\": \"09a1eb8f-48c6-41d6-b24a-12c3c3c8e11f\", \"activityType\": 128, \"data\": { \"activityId\": \"09a1eb8f-48c6-41d6-b24a-12c3c3c8e11f\", \"newCount\": \"1\", \"rNumber\": \"+15550100003\", \"widgetName\": \"Callback widget\", \"callTime\": \"2019-11-25T23:40:35.0000000\", \"date\": \"25.11.2019\", \"time\": \"23:40\"}}";

    //JSON for sip register
    String sipRegisterMessage = "{\"message\" : \"SipRegister\"}";


    /**
     * Writes the device's Build fields to the debug log under the tag DEVELOPER, after running a
     * set of emulator checks on them.
     */
    private void deviceInfoLog (){
        String buildDetails = "";
        // Any single match marks the build as an emulator; because && binds tighter than ||, the
        // BRAND and DEVICE checks count only together, both starting with "generic".
        if (Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.BOARD == "QC_Reference_Phone"
                || Build.MANUFACTURER.contains("Genymotion")
                || Build.HOST.startsWith("Build")
                || Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")
                || "google_sdk".equals(Build.PRODUCT))
        {
            // The label is kept only in this local; nothing below logs or returns it.
            buildDetails = "simulator";
        }

        // Logs nine Build fields in a fixed order, one debug line each, so the output can be read
        // against the checks above.
        Log.d("DEVELOPER", Build.FINGERPRINT);
        Log.d("DEVELOPER", Build.MODEL);
        Log.d("DEVELOPER", Build.BOARD);
        Log.d("DEVELOPER", Build.MANUFACTURER);
        Log.d("DEVELOPER", Build.HARDWARE);
        Log.d("DEVELOPER", Build.HOST);
        Log.d("DEVELOPER", Build.BRAND);
        Log.d("DEVELOPER", Build.DEVICE);
        Log.d("DEVELOPER", Build.PRODUCT);

    }

    /**
     * Parses the string and flattens its top level into a Bundle; for sipRegisterMessage the
     * result holds one string extra, message = SipRegister. A malformed string throws
     * JSONException, which is swallowed here, so the caller gets null instead of an exception.
     */
    public static Bundle jsonStringToBundle(final String jsonString) {
        Bundle bundle = null;
        try {
            // toJsonObject throws on bad input before jsonToBundle runs, so on failure bundle
            // keeps its initial null.
            bundle = jsonToBundle(toJsonObject(jsonString));
        } catch (JSONException ignored) {
        }
        return bundle;
    }

    /**
     * Thin wrapper over the JSONObject constructor; parse errors reach the caller as
     * JSONException.
     */
    public static JSONObject toJsonObject(String jsonString) throws JSONException {
        return new JSONObject(jsonString);
    }

    /**
     * Copies only the top-level keys; each value is read with getString, so non-string values
     * become text. In the new-style payloads "badge": 1 ends up as the string "1", and the nested
     * data object is stored as its JSON text under the single key data, not as separate extras.
     */
    public static Bundle jsonToBundle(JSONObject json) throws JSONException {
        Bundle bundle = new Bundle();
        // keys() gives a raw Iterator, hence the String cast; any key order is fine because Bundle
        // lookups go by name.
        Iterator iter = json.keys();
        while (iter.hasNext()) {
            String key = (String) iter.next();
            String value = json.getString(key);
            bundle.putString(key, value);
        }
        return bundle;
    }

    /**
     * Shared by the incoming, restore and cancel buttons; it switches on the clicked view's id,
     * and an id with no case does nothing.
     */
    View.OnClickListener clickOnCallNotificationsButtons = new View.OnClickListener() {
        @Override
        public void onClick(View view){
            // Each case schedules one delivery, so several clicks queue several pushes, each sent
            // 5000 ms after its own click.
            switch (view.getId()) {
                case R.id.incoming_call_button: {
                    // Handler() with no argument binds to the looper of the calling thread;
                    // onClick runs on the main thread, so the runnable runs there after 5000 ms.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            Intent intentOld = new Intent();
                            Bundle bundle = new Bundle();
                            bundle = DeveloperActivity.jsonStringToBundle(incomingCallMessage);
                            // When parsing failed jsonStringToBundle returned null; the intent is
                            // then sent with no extras at all rather than aborting.
                            if (bundle != null) {
                                intentOld.putExtras(bundle);
                            }
                            // Calls the receiver's onReceive method in-process with this activity
                            // as the context, the same path every simulated push in this class
                            // takes.
                            messageHandler.onReceive(DeveloperActivity.this, intentOld);
                            Log.d(TAG, "send incoming call push: " + incomingCallMessage);
                        }
                    }, 5000);
                    break;
                }
                case R.id.restore_call_button: {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            Intent intentOld = new Intent();
                            Bundle bundle = new Bundle();
                            bundle = DeveloperActivity.jsonStringToBundle(restoreCallMessage);
                            if (bundle != null) {
                                intentOld.putExtras(bundle);
                            }
                            messageHandler.onReceive(DeveloperActivity.this, intentOld);
                            Log.d(TAG, "send restore call push: " + restoreCallMessage);
                        }
                    }, 5000);
                    break;
                }
                case R.id.cancel_call_button: {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            Intent intentOld = new Intent();
                            Bundle bundle = new Bundle();
                            bundle = DeveloperActivity.jsonStringToBundle(cancelCallMessage);
                            if (bundle != null) {
                                intentOld.putExtras(bundle);
                            }
                            messageHandler.onReceive(DeveloperActivity.this, intentOld);
                            Log.d(TAG, "send cancel call push: " + cancelCallMessage);
                        }
                    }, 5000);
                    break;
                }
            }
        }
    };

    /**
     * Serves only the single button bound in onCreate, so it needs no switch on the view id and
     * always sends oldNewActivityMessage.
     */
    View.OnClickListener clickOnOldNotificationsButton = new View.OnClickListener() {
        @Override
        public void onClick(View view){

            // Same 5000 ms delay and same parse, attach and deliver steps as the call buttons.
            new Handler().postDelayed(new Runnable() {
                public void run(){
                    Intent intentOld = new Intent();
                    Bundle bundle = new Bundle();
                    bundle = DeveloperActivity.jsonStringToBundle(oldNewActivityMessage);
                    if (bundle != null) {
                        intentOld.putExtras(bundle);
                    }
                    messageHandler.onReceive(DeveloperActivity.this, intentOld);
                    Log.d(TAG, "send old new activity push: " + oldNewActivityMessage);
                }
            }, 5000);

        }
    };

    /**
     * Serves all eleven new-style notification buttons; the view id picks which payload is sent,
     * and every case repeats the delayed parse, attach and deliver sequence.
     */
    View.OnClickListener clickOnNewNotificationsButtons = new View.OnClickListener() {
        @Override
        public void onClick(View view){
            switch (view.getId()) {
                // Sends the missed-call payload (activityType 8) after the delay.
                case R.id.missed_call_phone_button: {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            Intent intentOld = new Intent();
                            Bundle bundle = new Bundle();
                            bundle = DeveloperActivity.jsonStringToBundle(missedCallPhoneMessage);
                            if (bundle != null) {
                                intentOld.putExtras(bundle);
                            }
                            messageHandler.onReceive(DeveloperActivity.this, intentOld);
                            Log.d(TAG, "send missed call push: " + missedCallPhoneMessage);
                        }
                    }, 5000);
                    break;
                }
                // Same as the missed-call case except for the payload, which has activityType 16.
                case R.id.missed_callback_button: {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            Intent intentOld = new Intent();
                            Bundle bundle = new Bundle();
                            bundle = DeveloperActivity.jsonStringToBundle(missedCallCallbackMessage);
                            if (bundle != null) {
                                intentOld.putExtras(bundle);
                            }
                            messageHandler.onReceive(DeveloperActivity.this, intentOld);
                            Log.d(TAG, "send missed callback push: " + missedCallCallbackMessage);
                        }
                    }, 5000);
                    break;
                }
                case R.id.voicemail_button: {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            Intent intentOld = new Intent();
                            Bundle bundle = new Bundle();
                            bundle = DeveloperActivity.jsonStringToBundle(voicemailMessage);
                            if (bundle != null) {
                                intentOld.putExtras(bundle);
                            }
                            messageHandler.onReceive(DeveloperActivity.this, intentOld);
                            Log.d(TAG, "send voicemail push: " + voicemailMessage);
                        }
                    }, 5000);
                    break;
                }
                // The text payload is the only one with a bNumber in data and differing outer and
                // inner activityId values, so it exercises those fields.
                case R.id.text_message_button: {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            Intent intentOld = new Intent();
                            Bundle bundle = new Bundle();
                            bundle = DeveloperActivity.jsonStringToBundle(textMessage);
                            if (bundle != null) {
                                intentOld.putExtras(bundle);
                            }
                            messageHandler.onReceive(DeveloperActivity.this, intentOld);
                            Log.d(TAG, "send text message push: " + textMessage);
                        }
                    }, 5000);
                    break;
                }
                case R.id.call_request_button: {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            Intent intentOld = new Intent();
                            Bundle bundle = new Bundle();
                            bundle = DeveloperActivity.jsonStringToBundle(callRequestMessage);
                            if (bundle != null) {
                                intentOld.putExtras(bundle);
                            }
                            messageHandler.onReceive(DeveloperActivity.this, intentOld);
                            Log.d(TAG, "send call request push: " + callRequestMessage);
                        }
                    }, 5000);
                    break;
                }
                case R.id.callback_request_button: {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            Intent intentOld = new Intent();
                            Bundle bundle = new Bundle();
                            bundle = DeveloperActivity.jsonStringToBundle(callbackRequestMessage);
                            if (bundle != null) {
                                intentOld.putExtras(bundle);
                            }
                            messageHandler.onReceive(DeveloperActivity.this, intentOld);
                            Log.d(TAG, "send callback request push: " + callbackRequestMessage);
                        }
                    }, 5000);
                    break;
                }
                case R.id.email_me_button: {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            Intent intentOld = new Intent();
                            Bundle bundle = new Bundle();
                            bundle = DeveloperActivity.jsonStringToBundle(emailMeMessage);
                            if (bundle != null) {
                                intentOld.putExtras(bundle);
                            }
                            messageHandler.onReceive(DeveloperActivity.this, intentOld);
                            Log.d(TAG, "send email me push: " + emailMeMessage);
                        }
                    }, 5000);
                    break;
                }
                // The facebook and twitter cases sit in the opposite order to their payload
                // fields; only the id-to-payload pairing matters.
                case R.id.facebook_button: {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            Intent intentOld = new Intent();
                            Bundle bundle = new Bundle();
                            bundle = DeveloperActivity.jsonStringToBundle(facebookMessage);
                            if (bundle != null) {
                                intentOld.putExtras(bundle);
                            }
                            messageHandler.onReceive(DeveloperActivity.this, intentOld);
                            Log.d(TAG, "send facebook push: " + facebookMessage);
                        }
                    }, 5000);
                    break;
                }
                case R.id.twitter_button: {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            Intent intentOld = new Intent();
                            Bundle bundle = new Bundle();
                            bundle = DeveloperActivity.jsonStringToBundle(twitterMessage);
                            if (bundle != null) {
                                intentOld.putExtras(bundle);
                            }
                            messageHandler.onReceive(DeveloperActivity.this, intentOld);
                            Log.d(TAG, "send twitter push: " + twitterMessage);
                        }
                    }, 5000);
                    break;
                }
                case R.id.action_button: {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            Intent intentOld = new Intent();
                            Bundle bundle = new Bundle();
                            bundle = DeveloperActivity.jsonStringToBundle(actionItemMessage);
                            if (bundle != null) {
                                intentOld.putExtras(bundle);
                            }
                            messageHandler.onReceive(DeveloperActivity.this, intentOld);
                            Log.d(TAG, "send todo push: " + actionItemMessage);
                        }
                    }, 5000);
                    break;
                }
                // The email_followup_button id (field newMailBtn) sends emailFollowUpMessage.
                case R.id.email_followup_button: {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            Intent intentOld = new Intent();
                            Bundle bundle = new Bundle();
                            bundle = DeveloperActivity.jsonStringToBundle(emailFollowUpMessage);
                            if (bundle != null) {
                                intentOld.putExtras(bundle);
                            }
                            messageHandler.onReceive(DeveloperActivity.this, intentOld);
                            Log.d(TAG, "send email followup push: " + emailFollowUpMessage);
                        }
                    }, 5000);
                    break;
                }

            }
        }
    };

    /**
     * Builds the one-key SipRegister payload and delivers it after 5000 ms the same way as the
     * other pushes; it is attached only to the views onCreate gives it to.
     */
    View.OnClickListener clickOnSipRegisterButton = new View.OnClickListener() {
        @Override

        public void onClick(View view) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    Intent intentOld = new Intent();
                    Bundle bundle = new Bundle();
                    // This payload has only one key, so the Bundle holds the single extra message.
                    bundle = DeveloperActivity.jsonStringToBundle(sipRegisterMessage);
                    if (bundle != null) {
                        intentOld.putExtras(bundle);
                    }
                    messageHandler.onReceive(DeveloperActivity.this,intentOld);
                    Log.d(TAG, "sip_register: " + sipRegisterMessage);
                }
            },5000);
        }
    };

    /**
     * Starts NewDialPad at once with an explicit intent; unlike the push buttons there is no delay
     * and no payload.
     */
    View.OnClickListener goToNewDialPad = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intentOld = new Intent(DeveloperActivity.this, NewDialPad.class);
            startActivity(intentOld);
        }
    };

    public void changeSyncState() {

    };
    /**
     * Inflates activity_developer, creates messageHandler, then looks up each button and attaches
     * its listener; every findViewById here expects the id to exist in that layout, since a
     * missing view would make the setOnClickListener call throw.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_developer);
        // Created before any listener is attached, so no click can schedule a runnable that reads
        // this field while it is still null.
        messageHandler = new MessageHandler();
        incomingCallBtn = findViewById(R.id.incoming_call_button);
        restoreCallBtn = findViewById(R.id.restore_call_button);
        cancelCallBtn = findViewById(R.id.cancel_call_button);
        oldNewActivityBtn = findViewById(R.id.action_notification_button);
        missedCallBtn = findViewById(R.id.missed_call_phone_button);
        missedCallCallbackBtn = findViewById(R.id.missed_callback_button);
        voicemailBtn = findViewById(R.id.voicemail_button);
        textMessageBtn = findViewById(R.id.text_message_button);
        callRequestBtn = findViewById(R.id.call_request_button);
        callbackRequestBtn = findViewById(R.id.callback_request_button);
        emailMeBtn = findViewById(R.id.email_me_button);
        twitterBtn = findViewById(R.id.twitter_button);
        facebookBtn = findViewById(R.id.facebook_button);
        toDoBtn = findViewById(R.id.action_button);
        newMailBtn = findViewById(R.id.email_followup_button);
        newDialPadBtn = findViewById(R.id.button_go_to_the_new_dialpad);

        // The three call buttons share one listener object; it tells them apart by getId, so their
        // ids must match the case labels in clickOnCallNotificationsButtons.
        incomingCallBtn.setOnClickListener(clickOnCallNotificationsButtons);
        restoreCallBtn.setOnClickListener(clickOnCallNotificationsButtons);
        cancelCallBtn.setOnClickListener(clickOnCallNotificationsButtons);

        oldNewActivityBtn.setOnClickListener(clickOnOldNotificationsButton);

        // Each of these ids must match a case in clickOnNewNotificationsButtons, or the click is
        // ignored silently.
        missedCallBtn.setOnClickListener(clickOnNewNotificationsButtons);
        missedCallCallbackBtn.setOnClickListener(clickOnNewNotificationsButtons);
        voicemailBtn.setOnClickListener(clickOnNewNotificationsButtons);
        textMessageBtn.setOnClickListener(clickOnNewNotificationsButtons);
        callRequestBtn.setOnClickListener(clickOnNewNotificationsButtons);
        callbackRequestBtn.setOnClickListener(clickOnNewNotificationsButtons);
        emailMeBtn.setOnClickListener(clickOnNewNotificationsButtons);
        twitterBtn.setOnClickListener(clickOnNewNotificationsButtons);
        facebookBtn.setOnClickListener(clickOnNewNotificationsButtons);
        toDoBtn.setOnClickListener(clickOnNewNotificationsButtons);
        newMailBtn.setOnClickListener(clickOnNewNotificationsButtons);

        newDialPadBtn.setOnClickListener(goToNewDialPad);

        // The view with id new_dialpad opens ATestActivity, while button_go_to_the_new_dialpad
        // above opens NewDialPad.
        findViewById(R.id.new_dialpad).setOnClickListener(view -> {
            Intent intentOld = new Intent(DeveloperActivity.this, ATestActivity.class);
            startActivity(intentOld);
        });

        findViewById(R.id.button_device_info).setOnClickListener(view -> {
            deviceInfoLog();
        });

        // On each click builds fresh managers, shows the contacts-limit dialog before trying to
        // create the account, then shows either that dialog again or a toast depending on the
        // result and the unlimited check.
        findViewById(R.id.create_account_btn).setOnClickListener(view -> {
            ContactsSyncManager contactsSyncManager = new ContactsSyncManager(DeveloperActivity.this);
            ContactsManager contactsManager = new ContactsManager(DeveloperActivity.this);
            // This dialog appears on every click, before and regardless of whether account
            // creation succeeds; its only button dismisses it and the last argument is false.
            MightyCallUtils.showDialog(
                    DeveloperActivity.this,
                    getString(R.string.contacts_limit_dialogue_title),
                    getString(R.string.contacts_limit_dialogue_message),
                    getString(R.string.contacts_limit_dialogue_positive_button),
                    null,
                    (dialog, which) -> dialog.dismiss(),
                    false);
            // Runs on the main thread within the click; the dialog shown above does not block it.
            boolean createAccount = contactsSyncManager.createAccount();

            // When createAccount returns false nothing more is shown beyond the first dialog.
            if (createAccount) {
                // With an unlimited contacts manager the same limit dialog is shown a second time;
                // otherwise the account-created toast appears.
                if (contactsManager.isUnlimited()) {
                    MightyCallUtils.showDialog(
                            DeveloperActivity.this,
                            getString(R.string.contacts_limit_dialogue_title),
                            getString(R.string.contacts_limit_dialogue_message),
                            getString(R.string.contacts_limit_dialogue_positive_button),
                            null,
                            (dialog, which) -> dialog.dismiss(),
                            false);
                } else {
                    // Uses the application context so the toast does not hold this activity.
                    Toast.makeText(getApplicationContext(), getString(R.string.account_created_message), Toast.LENGTH_SHORT).show();
                }
            }
        });


        // Runs the contact sync on a new background thread per click, reading the contact list
        // from the application's shared contactsManager and passing 9999 as the second argument.
        findViewById(R.id.sync_btn).setOnClickListener(view -> {
            ContactsSyncManager contactsSyncManager = new ContactsSyncManager(DeveloperActivity.this);
            Thread thread = new Thread(() -> {
                try {
                    // The cast expects the app's Application class to be MightyCallApplication;
                    // otherwise it throws ClassCastException inside the thread.
                    MightyCallApplication application = (MightyCallApplication) getApplication();
                    contactsSyncManager.syncContacts(application.contactsManager.getContacts(), 9999);
                } catch (SQLiteException e) {
                    e.printStackTrace();
                }
            });
            // No handle to the thread is kept, so repeated clicks can start overlapping syncs.
            thread.start();
        });

        // Calls changeSyncState, then shows a short Snackbar whose UNDO action only shows a toast.
        View syncBtn = findViewById(R.id.sync_status_btn);
        syncBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Qualified with DeveloperActivity.this because the anonymous listener's own this
                // is the listener object.
                DeveloperActivity.this.changeSyncState();
                Snackbar snackbar = Snackbar.make(v, "Snackbar With Action", Snackbar.LENGTH_SHORT);
                snackbar.setAction("UNDO", new View.OnClickListener() {
                    @Override
                    public void onClick(View v_) {
                        Toast.makeText(getApplicationContext(),"Undo action", Toast.LENGTH_SHORT).show();
                    }
                });
                snackbar.show();
            }
        });

        // Deletes all contacts through the application singleton's contactsManager on the main
        // thread, with no confirmation step.
        View deleteAccount = findViewById(R.id.button_delete_mc_contacts);
        deleteAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MightyCallApplication.getInstance().contactsManager.deleteAllContacts();
            }
        });

        // Asks for external storage read and write permissions, then appends the collected logs in
        // the same click.
        findViewById(R.id.button_log).setOnClickListener(view -> {
            String[] PERMISSIONS = {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
            };
            // requestPermissions returns at once and reports the user's choice later through
            // onRequestPermissionsResult, so the append below runs whatever that choice turns out
            // to be; 1 is the request code that result will carry.
            ActivityCompat.requestPermissions(DeveloperActivity.this, PERMISSIONS, 1);
            Logger logger = new Logger();
            // A fresh Logger is made each click; getLogs supplies the text and appendLog writes it
            // using the application context.
            logger.appendLog(getApplicationContext(), logger.getLogs());
        });

        // Calls resolveURL on the MightyCallHttpApiV2 singleton with the fixed host
        // api.test.example, from the main thread.
        findViewById(R.id.button_request).setOnClickListener(view -> {
            MightyCallHttpApiV2.getInstance().resolveURL("api.test.example");
        });

        // Writes false for the feedback-dialog-submitted preference through an editor of the
        // default shared preferences.
        findViewById(R.id.button_rate_bottom_sheet).setOnClickListener(view -> {
            Preferences.setFeedbackDialogSubmit(PreferenceManager.getDefaultSharedPreferences(this).edit(), false);
        });
    }
}
