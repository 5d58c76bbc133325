/*
 * Turns a JSON response into a SubscriptionInfo by reading the object under its "data" key and
 * copying each recognised field through the matching setter. Every field is optional: a key is
 * copied only when present and, for most keys, only when its string form is not "null", so absent
 * fields keep whatever default SubscriptionInfo gives them. Integer and boolean fields go through
 * org.json's typed getters, and the last-paid date is cut down to its digits and read as a long. A
 * few keys are looked up without being stored. Any conversion failure propagates out of parse, so
 * callers get either a filled object or an exception.
 */
package com.almenix.mightycall.network.json;

import com.almenix.mightycall.models.types.SubscriptionInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The type argument ties parse's return type to SubscriptionInfo, and the class holds no state
 * besides constants, so one instance can serve repeated calls.
 */
public class SubscriptionInfoParser extends AbstractParser<SubscriptionInfo> {

    /**
     * Marks a missing value: each guarded field compares the result of getString against it and
     * skips the setter on a match, so a value whose string form is "null" counts as absent.
     */
    private static final String NULL_VALUE = "null";

    /**
     * Key names spelled exactly as they appear in the "data" object; they are public so other code
     * can use the same spellings, and changing one changes which JSON field is read.
     */
    public static final String  MAX_NUMBER_LINES                = "MaxNumberLines";
    public static final String  MAX_INT_NUMBER_LINES            = "MaxIntNumberLines";
    public static final String  MAX_NUMBER_VMS                  = "MaxNumberVoiceMails";
    public static final String  MAX_NUMBER_USERS                = "MaxNumberUsers";
    public static final String  ALLOW_ACD                       = "AllowAcd";
    public static final String  ALLOW_EMAIL_INBOX               = "AllowEmailInbox";
    public static final String  ALLOW_FACEBOOK                  = "AllowFacebook";
    public static final String  ALLOW_TOLL_FREE                 = "AllowTollFree";
    public static final String  ALLOW_TWITTER                   = "AllowTwitter";
    public static final String  ALLOW_INTERNATIONAL_CALLS       = "AllowInternationalCalls";
    public static final String  ENABLE_AUTO_VM_DELETION         = "EnableAutomaticVoiceMailDeletion";
    public static final String  PLAN                            = "Plan";
    public static final String  SERVICE_MINUTES_LIMIT           = "ServiceMinutesLimit";
    public static final String  SMS_LIMIT                       = "SmsLimit";
    public static final String  BILLING_TYPE                    = "BillingType";
    public static final String  LAST_PAID_PLAN_DATE             = "LastPaidPlanDate";
    public static final String  CLICK_CONNECT_LIMIT             = "ClickConnectLimit";
    public static final String  CONTACT_US_LIMIT                = "ContactUsLimit";
    public static final String  ADDONS                          = "Addons";
    public static final String  ENABLED                         = "Enabled";
    public static final String  HIDDEN_CALL_RECORDING           = "HiddenCallRecording";
    public static final String  PUBLIC_CALL_RECORDING           = "PublicCallRecording";
    public static final String  LYNC_INTEGRATION                = "LyncIntegration";
    public static final String  IS_ON_HOLD_PLAN                 = "IsOnHoldPlan";
    public static final String  ENABLE_END_DATE                 = "EndDateTime";
    public static final String  ENABLE_START_DATE               = "StartDate";
    public static final String  ENABLE_TRIAL_END_DATE           = "TrialEndDate";

    /**
     * Reads only obj's "data" member and ignores other top-level keys. Fields are read one after
     * another, and the first exception stops the parse, so later fields are never read and the
     * partly filled object is lost to the caller.
     */
    @Override
    public SubscriptionInfo parse(JSONObject obj) throws JSONException {
        // Created before the "data" check so that a response without "data" still returns a
        // non-null object holding only defaults.
        SubscriptionInfo subscriptionInfo = new SubscriptionInfo();
        if (obj.has("data")) {
            // getJSONObject requires an object here; any other value for "data" ends the parse
            // with a JSONException.
            JSONObject dataObject = obj.getJSONObject("data");

            // MaxNumberLines
            if (dataObject.has(MAX_NUMBER_LINES) && !dataObject.getString(MAX_NUMBER_LINES).equals(NULL_VALUE)) {
                // Reached only after the has and "null" checks; getInt can still throw
                // JSONException if the value cannot be read as a number, such as a non-numeric
                // string.
                int value = dataObject.getInt(MAX_NUMBER_LINES);
                subscriptionInfo.setMaxNumberLines(value);
            }

            // MaxIntNumberLines
            if (dataObject.has(MAX_INT_NUMBER_LINES) && !dataObject.getString(MAX_INT_NUMBER_LINES).equals(NULL_VALUE)) {
                int value = dataObject.getInt(MAX_INT_NUMBER_LINES);
                subscriptionInfo.setMaxIntNumberLines(value);
            }

            // MaxNumberVoiceMails
            if (dataObject.has(MAX_NUMBER_VMS) && !dataObject.getString(MAX_NUMBER_VMS).equals(NULL_VALUE)) {
                int value = dataObject.getInt(MAX_NUMBER_VMS);
                subscriptionInfo.setMaxNumberVoiceMails(value);
            }

            // MaxNumberUsers
            if (dataObject.has(MAX_NUMBER_USERS) && !dataObject.getString(MAX_NUMBER_USERS).equals(NULL_VALUE)) {
                int value = dataObject.getInt(MAX_NUMBER_USERS);
                subscriptionInfo.setMaxNumberUsers(value);
            }

            // Plan
            if (dataObject.has(PLAN)) {
                // The value is read once, then the same string is both tested against "null" and
                // stored, unlike the numeric fields, which call getString only for the test.
                String value = dataObject.getString(PLAN);
                if (!value.equals(NULL_VALUE))
                    subscriptionInfo.setPlan(value);
            }

            // ServiceMinutesLimit
            if (dataObject.has(SERVICE_MINUTES_LIMIT) && !dataObject.getString(SERVICE_MINUTES_LIMIT).equals(NULL_VALUE)) {
                int value = dataObject.getInt(SERVICE_MINUTES_LIMIT);
                subscriptionInfo.setServiceMinutesLimit(value);
            }

            // SmsLimit
            if (dataObject.has(SMS_LIMIT) && !dataObject.getString(SMS_LIMIT).equals(NULL_VALUE)) {
                int value = dataObject.getInt(SMS_LIMIT);
                subscriptionInfo.setSmsLimit(value);
            }

            // BillingType
            if (dataObject.has(BILLING_TYPE) && !dataObject.getString(BILLING_TYPE).equals(NULL_VALUE)) {
                // Stored as the raw integer from the JSON; no mapping to named values happens
                // here.
                int value = dataObject.getInt(BILLING_TYPE);
                subscriptionInfo.setBillingType(value);
            }

            // LastPaidPlanDate
            if (dataObject.has(LAST_PAID_PLAN_DATE) && !dataObject.getString(LAST_PAID_PLAN_DATE).equals(NULL_VALUE)) {
                String value = dataObject.getString(LAST_PAID_PLAN_DATE);
                // Every non-digit character is removed, for example "/Date(1420070400000)/"
                // becomes "1420070400000". If no digits remain, Long.valueOf("") throws
                // NumberFormatException, which is unchecked and escapes parse even though it
                // declares only JSONException.
                value = value.replaceAll("[^0-9]", "");
                subscriptionInfo.setLastPaidPlanDate(Long.valueOf(value));
            }

            // ClickConnectLimit
            if (dataObject.has(CLICK_CONNECT_LIMIT) && !dataObject.getString(CLICK_CONNECT_LIMIT).equals(NULL_VALUE)) {
                int value = dataObject.getInt(CLICK_CONNECT_LIMIT);
                subscriptionInfo.setClickConnectLimit(value);
            }

            // ContactUsLimit
            if (dataObject.has(CONTACT_US_LIMIT) && !dataObject.getString(CONTACT_US_LIMIT).equals(NULL_VALUE)) {
                int value = dataObject.getInt(CONTACT_US_LIMIT);
                subscriptionInfo.setContactUsLimit(value);
            }

            // Addons: read but not stored
            if (dataObject.has(ADDONS)) {
                // getJSONArray still requires an array, so an Addons value of any other type ends
                // the parse with a JSONException even though the array is discarded.
                JSONArray jsonArray = dataObject.getJSONArray(ADDONS);
            }

            // Enabled
            if (dataObject.has(ENABLED) && !dataObject.getString(ENABLED).equals(NULL_VALUE)) {
                // getBoolean accepts a JSON boolean or the strings "true" and "false" regardless
                // of case; anything else throws JSONException. The same pattern repeats for each
                // boolean key below.
                boolean value = dataObject.getBoolean(ENABLED);
                subscriptionInfo.setEnabled(value);
            }

            // AllowTollFree
            if (dataObject.has(ALLOW_TOLL_FREE) && !dataObject.getString(ALLOW_TOLL_FREE).equals(NULL_VALUE)) {
                boolean value = dataObject.getBoolean(ALLOW_TOLL_FREE);
                subscriptionInfo.setAllowTollFree(value);
            }

            // HiddenCallRecording
            if (dataObject.has(HIDDEN_CALL_RECORDING) && !dataObject.getString(HIDDEN_CALL_RECORDING).equals(NULL_VALUE)) {
                boolean value = dataObject.getBoolean(HIDDEN_CALL_RECORDING);
                subscriptionInfo.setHiddenCallRecording(value);
            }

            // PublicCallRecording
            if (dataObject.has(PUBLIC_CALL_RECORDING) && !dataObject.getString(PUBLIC_CALL_RECORDING).equals(NULL_VALUE)) {
                boolean value = dataObject.getBoolean(PUBLIC_CALL_RECORDING);
                subscriptionInfo.setPublicCallRecording(value);
            }

            // LyncIntegration
            if (dataObject.has(LYNC_INTEGRATION) && !dataObject.getString(LYNC_INTEGRATION).equals(NULL_VALUE)) {
                boolean value = dataObject.getBoolean(LYNC_INTEGRATION);
                subscriptionInfo.setLyncIntegration(value);
            }

            // AllowEmailInbox
            if (dataObject.has(ALLOW_EMAIL_INBOX) && !dataObject.getString(ALLOW_EMAIL_INBOX).equals(NULL_VALUE)) {
                boolean value = dataObject.getBoolean(ALLOW_EMAIL_INBOX);
                subscriptionInfo.setAllowEmailInbox(value);
            }

            // AllowFacebook
            if (dataObject.has(ALLOW_FACEBOOK) && !dataObject.getString(ALLOW_FACEBOOK).equals(NULL_VALUE)) {
                boolean value = dataObject.getBoolean(ALLOW_FACEBOOK);
                subscriptionInfo.setAllowFacebook(value);
            }

            // AllowTwitter
            if (dataObject.has(ALLOW_TWITTER) && !dataObject.getString(ALLOW_TWITTER).equals(NULL_VALUE)) {
                boolean value = dataObject.getBoolean(ALLOW_TWITTER);
                subscriptionInfo.setAllowTwitter(value);
            }

            // AllowInternationalCalls
            if (dataObject.has(ALLOW_INTERNATIONAL_CALLS) && !dataObject.getString(ALLOW_INTERNATIONAL_CALLS).equals(NULL_VALUE)) {
                boolean value = dataObject.getBoolean(ALLOW_INTERNATIONAL_CALLS);
                subscriptionInfo.setAllowInternationalCalls(value);
            }

            // AllowAcd
            if (dataObject.has(ALLOW_ACD) && !dataObject.getString(ALLOW_ACD).equals(NULL_VALUE)) {
                boolean value = dataObject.getBoolean(ALLOW_ACD);
                subscriptionInfo.setAllowAcd(value);
            }

            // IsOnHoldPlan
            if (dataObject.has(IS_ON_HOLD_PLAN) && !dataObject.getString(IS_ON_HOLD_PLAN).equals(NULL_VALUE)) {
                boolean value = dataObject.getBoolean(IS_ON_HOLD_PLAN);
                subscriptionInfo.setOnHoldPlan(value);
            }

            // EnableAutomaticVoiceMailDeletion
            if (dataObject.has(ENABLE_AUTO_VM_DELETION) && !dataObject.getString(ENABLE_AUTO_VM_DELETION).equals(NULL_VALUE)) {
                boolean value = dataObject.getBoolean(ENABLE_AUTO_VM_DELETION);
                subscriptionInfo.setEnableAutomaticVoiceMailDeletion(value);
            }

            // EndDateTime: read but not stored
            if (dataObject.has(ENABLE_END_DATE)) {
                // These three lookups store nothing; their only effect on the result is any
                // exception getString raises for the value.
                dataObject.getString(ENABLE_END_DATE);
            }

            // StartDate: read but not stored
            if (dataObject.has(ENABLE_START_DATE)) {
                dataObject.getString(ENABLE_START_DATE);
            }

            // TrialEndDate: read but not stored
            if (dataObject.has(ENABLE_TRIAL_END_DATE)) {
                dataObject.getString(ENABLE_TRIAL_END_DATE);
            }
        }
        // Returned whether or not "data" was present, so a caller cannot tell a response without
        // "data" from one whose fields were all absent or null.
        return subscriptionInfo;
    }
}
