/*
 * Builds a SubscriptionInfo from the "data" object of a reply, reading plan limits as ints, the
 * plan name as a string, the last paid date as a long and feature switches as booleans. Every
 * stored field follows the same pattern: the key must exist and its getString form must not be
 * "null" before the typed read runs. A missing "data" key yields a SubscriptionInfo left as its
 * constructor made it. One typed read that fails aborts the whole parse with an exception.
 */
package com.almenix.mightycall.parsers.json;

import com.almenix.mightycall.types.SubscriptionInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declares only constants, so one instance can parse any number of replies.
 */
public class SubscriptionInfoParser extends AbstractParser<SubscriptionInfo> {

	/** Null value. */
	private static final String NULL_VALUE = "null";

	/** Maximum number of lines. */
	public static final String MAX_NUMBER_LINES = "MaxNumberLines";

	/**
	 * JSON key names, matched exactly and case-sensitively by has() and the getters below.
	 */
	public static final String MAX_INT_NUMBER_LINES = "MaxIntNumberLines";

	public static final String MAX_NUMBER_VMS = "MaxNumberVoiceMails";

	public static final String MAX_NUMBER_USERS = "MaxNumberUsers";

	public static final String PLAN = "Plan";

	public static final String SERVICE_MINUTES_LIMIT = "ServiceMinutesLimit";

	public static final String SMS_LIMIT = "SmsLimit";

	public static final String BILLING_TYPE = "BillingType";

	public static final String LAST_PAID_PLAN_DATE = "LastPaidPlanDate";

	public static final String CLICK_CONNECT_LIMIT = "ClickConnectLimit";

	public static final String CONTACT_US_LIMIT = "ContactUsLimit";

	public static final String ADDONS = "Addons";

	public static final String ENABLED = "Enabled";

	public static final String ALLOW_TOLL_FREE = "AllowTollFree";

	public static final String HIDDEN_CALL_RECORDING = "HiddenCallRecording";

	public static final String PUBLIC_CALL_RECORDING = "PublicCallRecording";

	public static final String LYNC_INTEGRATION = "LyncIntegration";

	public static final String ALLOW_EMAIL_INBOX = "AllowEmailInbox";

	public static final String ALLOW_FACEBOOK = "AllowFacebook";

	public static final String ALLOW_TWITTER = "AllowTwitter";

	public static final String ALLOW_INTERNATIONAL_CALLS = "AllowInternationalCalls";

	public static final String ALLOW_ACD = "AllowAcd";

	public static final String IS_ON_HOLD_PLAN = "IsOnHoldPlan";

	public static final String ENABLE_AUTO_VM_DELETION = "EnableAutomaticVoiceMailDeletion";

	public static final String ENABLE_END_DATE = "EndDateTime";

	public static final String ENABLE_START_DATE = "StartDate";

	public static final String ENABLE_TRIAL_END_DATE = "TrialEndDate";

	@Override
	public SubscriptionInfo parse(JSONObject jsonObject) throws JSONException {
		SubscriptionInfo subscriptionInfo = new SubscriptionInfo();

		// Only the nested "data" object is read; keys at the top level of the reply are ignored.
		if (jsonObject.has("data")) {
			// Throws JSONException if "data" is present but null or not an object.
			JSONObject jsonData = jsonObject.getJSONObject("data");

			// Integer limits: getInt accepts a number or a numeric string, so 250 and "250" both
			// give 250, and 12.7 is cut to 12.
			if (jsonData.has(MAX_NUMBER_LINES)) {
				// getString turns a JSON null into the text "null", so comparing it to NULL_VALUE
				// keeps nulls away from getInt, which would throw on them.
				if (!jsonData.getString(MAX_NUMBER_LINES).equals(NULL_VALUE)) {
					subscriptionInfo.setMaxNumberLines(jsonData.getInt(MAX_NUMBER_LINES));
				}
			}
			if (jsonData.has(MAX_INT_NUMBER_LINES)) {
				if (!jsonData.getString(MAX_INT_NUMBER_LINES).equals(NULL_VALUE)) {
					subscriptionInfo.setMaxIntNumberLines(jsonData.getInt(MAX_INT_NUMBER_LINES));
				}
			}

			if (jsonData.has(MAX_NUMBER_VMS)) {
				if (!jsonData.getString(MAX_NUMBER_VMS).equals(NULL_VALUE)) {
					subscriptionInfo.setMaxNumberVoiceMails(jsonData.getInt(MAX_NUMBER_VMS));
				}
			}

			if (jsonData.has(MAX_NUMBER_USERS)) {
				if (!jsonData.getString(MAX_NUMBER_USERS).equals(NULL_VALUE)) {
					subscriptionInfo.setMaxNumberUsers(jsonData.getInt(MAX_NUMBER_USERS));
				}
			}

			if (jsonData.has(PLAN)) {
				// The value is read once and reused, since the plan is stored as the string
				// itself.
				String value = jsonData.getString(PLAN);
				if (!value.equals(NULL_VALUE)) {
					subscriptionInfo.setPlan(value);
				}
			}

			if (jsonData.has(SERVICE_MINUTES_LIMIT)) {
				if (!jsonData.getString(SERVICE_MINUTES_LIMIT).equals(NULL_VALUE)) {
					subscriptionInfo.setServiceMinutesLimit(jsonData.getInt(SERVICE_MINUTES_LIMIT));
				}
			}
			// This uses the same int path as above, so a limit sent as JSON null is skipped, not
			// stored as 0.
			if (jsonData.has(SMS_LIMIT)) {
				if (!jsonData.getString(SMS_LIMIT).equals(NULL_VALUE)) {
					subscriptionInfo.setSmsLimit(jsonData.getInt(SMS_LIMIT));
				}
			}
			if (jsonData.has(BILLING_TYPE)) {
				if (!jsonData.getString(BILLING_TYPE).equals(NULL_VALUE)) {
					// Billing type is stored as an int, so a billing type sent as non-numeric text
					// throws here.
					subscriptionInfo.setBillingType(jsonData.getInt(BILLING_TYPE));
				}
			}
			if (jsonData.has(LAST_PAID_PLAN_DATE)) {
				if (!jsonData.getString(LAST_PAID_PLAN_DATE).equals(NULL_VALUE)) {
					// Non-digits are stripped, so a value such as "/Date(1400000000000)/" becomes
					// "1400000000000" and is stored as that long.
					String dateStr = jsonData.getString(LAST_PAID_PLAN_DATE);
					dateStr = dateStr.replaceAll("[^0-9]", "");
					// If no digits remain, Long.valueOf throws NumberFormatException, an unchecked
					// exception that is not a JSONException.
					subscriptionInfo.setLastPaidPlanDate(Long.valueOf(dateStr));
				}
			}

			if (jsonData.has(CLICK_CONNECT_LIMIT)) {
				if (!jsonData.getString(CLICK_CONNECT_LIMIT).equals(NULL_VALUE)) {
					subscriptionInfo.setClickConnectLimit(jsonData.getInt(CLICK_CONNECT_LIMIT));
				}
			}

			if (jsonData.has(CONTACT_US_LIMIT)) {
				if (!jsonData.getString(CONTACT_US_LIMIT).equals(NULL_VALUE)) {
					subscriptionInfo.setContactUsLimit(jsonData.getInt(CONTACT_US_LIMIT));
				}
			}

			if (jsonData.has(ADDONS)) {
				jsonData.getJSONArray(ADDONS);
			}
			if (jsonData.has(ENABLED)) {
				if (!jsonData.getString(ENABLED).equals(NULL_VALUE)) {
					// Boolean switches from here on: getBoolean accepts true/false, or those words
					// as strings in any case, and throws JSONException for other values such as 1.
					subscriptionInfo.setEnabled(jsonData.getBoolean(ENABLED));
				}
			}

			if (jsonData.has(ALLOW_TOLL_FREE)) {
				// A JSON null here leaves the switch at its constructor value instead of reading
				// it as false.
				if (!jsonData.getString(ALLOW_TOLL_FREE).equals(NULL_VALUE)) {
					subscriptionInfo.setAllowTollFree(jsonData.getBoolean(ALLOW_TOLL_FREE));
				}
			}
			if (jsonData.has(HIDDEN_CALL_RECORDING)) {
				if (!jsonData.getString(HIDDEN_CALL_RECORDING).equals(NULL_VALUE)) {
					subscriptionInfo.setHiddenCallRecording(jsonData.getBoolean(HIDDEN_CALL_RECORDING));
				}
			}
			if (jsonData.has(PUBLIC_CALL_RECORDING)) {
				if (!jsonData.getString(PUBLIC_CALL_RECORDING).equals(NULL_VALUE)) {
					subscriptionInfo.setPublicCallRecording(jsonData.getBoolean(PUBLIC_CALL_RECORDING));
				}
			}
			if (jsonData.has(LYNC_INTEGRATION)) {
				if (!jsonData.getString(LYNC_INTEGRATION).equals(NULL_VALUE)) {
					subscriptionInfo.setLyncIntegration(jsonData.getBoolean(LYNC_INTEGRATION));
				}
			}
			if (jsonData.has(ALLOW_EMAIL_INBOX)) {
				if (!jsonData.getString(ALLOW_EMAIL_INBOX).equals(NULL_VALUE)) {
					subscriptionInfo.setAllowEmailInbox(jsonData.getBoolean(ALLOW_EMAIL_INBOX));
				}
			}
			if (jsonData.has(ALLOW_FACEBOOK)) {
				if (!jsonData.getString(ALLOW_FACEBOOK).equals(NULL_VALUE)) {
					subscriptionInfo.setAllowFacebook(jsonData.getBoolean(ALLOW_FACEBOOK));
				}
			}
			if (jsonData.has(ALLOW_TWITTER)) {
				if (!jsonData.getString(ALLOW_TWITTER).equals(NULL_VALUE)) {
					subscriptionInfo.setAllowTwitter(jsonData.getBoolean(ALLOW_TWITTER));
				}
			}
			if (jsonData.has(ALLOW_INTERNATIONAL_CALLS)) {
				if (!jsonData.getString(ALLOW_INTERNATIONAL_CALLS).equals(NULL_VALUE)) {
					subscriptionInfo.setAllowInternationalCalls(jsonData.getBoolean(ALLOW_INTERNATIONAL_CALLS));
				}
			}
			if (jsonData.has(ALLOW_ACD)) {
				if (!jsonData.getString(ALLOW_ACD).equals(NULL_VALUE)) {
					subscriptionInfo.setAllowAcd(jsonData.getBoolean(ALLOW_ACD));
				}
			}
			if (jsonData.has(IS_ON_HOLD_PLAN)) {
				if (!jsonData.getString(IS_ON_HOLD_PLAN).equals(NULL_VALUE)) {
					subscriptionInfo.setOnHoldPlan(jsonData.getBoolean(IS_ON_HOLD_PLAN));
				}
			}
			if(jsonData.has(ENABLE_AUTO_VM_DELETION)){
				if(!jsonData.getString(ENABLE_AUTO_VM_DELETION).equals(NULL_VALUE)){
					subscriptionInfo.setEnableAutomaticVoiceMailDeletion(jsonData.getBoolean(ENABLE_AUTO_VM_DELETION));
				}
			}
			if(jsonData.has(ENABLE_END_DATE)){
				jsonData.getString(ENABLE_END_DATE);
			}
			if(jsonData.has(ENABLE_START_DATE)){
				jsonData.getString(ENABLE_START_DATE);
			}
			if(jsonData.has(ENABLE_TRIAL_END_DATE)){
				jsonData.getString(ENABLE_TRIAL_END_DATE);
			}
		}

		return subscriptionInfo;
	}
}
