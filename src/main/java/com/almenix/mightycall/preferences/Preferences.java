/*
 * Keeps app settings and session data in one SharedPreferences store, through static read and
 * write helpers that are each tied to one fixed string key declared below. Readers take a
 * SharedPreferences and return a default for that key when nothing is stored. Writers take an
 * Editor: some call apply() or commit() themselves, while others only stage the change, so the
 * caller must commit that same Editor afterwards. The user, the user list and the CRM token are
 * stored as JSON text and parsed back when read. setupDefaults fills in missing flags, and
 * logoutUser resets the keys tied to a session.
 */
package com.almenix.mightycall.preferences;

import android.content.SharedPreferences;
import android.content.res.Resources;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.almenix.mightycall.models.models.CRMToken;
import com.almenix.mightycall.models.types.User;
import com.almenix.mightycall.models.types.Users;
import com.almenix.mightycall.network.json.UserParser;
import com.almenix.mightycall.network.json.UsersParser;

import java.util.Collections;
import java.util.Date;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class Preferences {

	private static final String TAG = "Preferences";

	/**
	 * Public keys can be read or written directly by other classes, bypassing the helpers and
	 * their defaults, so a change here must match every direct use.
	 */
	public static final String PREFERENCE_CRM_ACCESS_TOKEN = "crm_access_token";

	public static final String PREFERENCE_USER = "user";
	private static final String PREFERENCE_USERS = "users";
	public static final String PREFERENCE_LOGIN = "login";
	public static final String PREFERENCE_PASSWORD = "password";

	private static final String PREFERENCE_SHOW_ASSIGN_ACTIVITY_NOTIFICATIONS = "showAssignNotifications";
	private static final String PREFERENCE_SHOW_REASSIGN_ACTIVITY_NOTIFICATIONS = "showReassignNotifications";
	private static final String PREFERENCE_SHOW_COMMENT_ACTIVITY_NOTIFICATIONS = "showCommentAddedNotifications";
	private static final String PREFERENCE_SHOW_NEW_ACTIVITY_NOTIFICATIONS = "showNewActivityNotifications";
	private static final String PREFERENCE_SHOW_UPDATE_ACTIVITY_NOTIFICATIONS = "showUpdateActivityNotifications";


	private static final String PREFERENCE_USER_DIAL_OPTION = "userDialOption";
	private static final String PREFERENCE_USER_PHONE_NUMBER = "userPhoneNumber";
	private static final String PREFERENCE_FILTER_TIME_PERIOD = "filterTimePeriod";
	private static final String PREFERENCE_FILTER_DATE_START = "filterTimeDateStart";
	private static final String PREFERENCE_FILTER_DATE_END = "filterTimeDateEnd";
	private static final String PREFERENCE_SHOW_CALL_RECEIVING_HINT = "showCallReceivingHint";
	private static final String PREFERENCE_LAST_CALL_STATISTICS = "lastCallStatistics";
	private static final String PREFERENCE_POPUP = "popup";
	private static final String PREFERENCE_LIVE_BACKGROUND = "livebackground";
	private static final String PREFERENCE_FIRST_START = "fisrtstart";
	private static final String PREFERENCE_TOUR_PASSED = "tourPassed";
	private static final String PREFERENCE_AWS_ENDPOINT = "awsEndpoint";
	private static final String PREFERENCE_VOICE_CONTACTS_REQUEST = "voiceContactsRequest";
	private static final String PREFERENCE_IN_APP_UPDATE_DIALOG_REJECTED = "last_in_app_update_dialog_rejected";
	private static final String PREFERENCE_LAST_IN_APP_UPDATE_DIALOG_SHOW = "last_in_app_update_dialog_show";
	private static final String PREFERENCE_SYNC_BANNER = "banner_sync";
	private static final String PREFERENCE_VOICE_TO_TEXT_FLAME = "voice_to_text";
	private static final String PREFERENCE_MMS_FLAME = "mms_flame";
	private static final String PREFERENCE_JOURNAL_FILTERS = "journal_filters";
	private static final String PREFERENCE_JOURNAL_CHIPS_KIT = "journal_chips_kit";
	private static final String PREFERENCE_JOURNAL_ALERT_POPUP = "journal_alert_popup";
	public static final String PREFERENCE_SMS_FROM_BUSINESS_NUMBER = "sms_from_business_number";

	private static final String NUMBER_OF_MESSAGES = "Number_of_messages";
	private static final String PREFERENCE_LAST_PAGE_INDEX = "lastPageIndex";
	private static final String PREFERENCE_APP_START_TIME = "app_start_time";
	private static final String PREFERENCE_DEPRECATED_VERSIONS = "deprecated_versions";
	private static final String PREFERENCE_SSRC_SEND = "ssrc_send";
	private static final String PREFERENCE_SSRC_RECEIVE = "ssrc_receive";
	private static final String PREFERENCE_INCORRECT_FORMAT_DIALOG = "incorrect_format_dialog";
	private static final String PREFERENCE_SYNC_INFO_BLOCK = "sync_info_block";
	private static final String PREFERENCE_DIALOG_IMPRESSIONS_NUMBER = "dialog_impressions_number";
	private static final String PREFERENCE_FEEDBACK_DIALOG_SUBMIT = "feedback_dialog_submit";
	private static final String PREFERENCE_FEEDBACK_DIALOG_SHOULD_SHOW = "feedback_dialog_should_show";
	private static final String PREFERENCE_LAST_FEEDBACK_DIALOG_SHOW = "last_feedback_dialog_show";
	private static final String PREFERENCE_NEED_TO_SHOW_CALL_RECEIVING_TOUR = "need_to_show_call_receiving_tour";
	private static final String PREFERENCE_PUSH_NOTIFICATIONS_ACTIVITY_TYPES = "push_activity_types";
	private static final String PREFERENCE_PUSH_NOTIFICATIONS_MAIN_SWITCHER_VALUE = "push_notifications_main_switcher_value";
	private static final String PREFERENCE_EXTERNAL_IP_V4 = "external_ip_v4";
	private static final String PREFERENCE_EXTERNAL_IP_V6 = "external_ip_v6";
	private static final String PREFERENCE_STATUS_OF_SENDING_EVENTS_TO_THE_MIXPANEL = "status_of_sending_events_to_the_mixpanel";
	private static final String PREFERENCE_JOURNAL_ONBOARDING = "journal_onboarding";

	public static final String  PREFERENCE_ACRONIS_ACCESS_TOKEN = "acronis_access_token";

	/**
	 * Writes a value only for keys that are absent, so flags the user already changed survive
	 * repeated calls. New and update activity notifications default to on; comment, assign and
	 * reassign default to off. Every put goes through one Editor. The final commit() writes
	 * synchronously, so the defaults are stored before this method returns.
	 */
	public static void setupDefaults(SharedPreferences sharedPreferences, Resources resources) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		if (!sharedPreferences.contains(PREFERENCE_SHOW_NEW_ACTIVITY_NOTIFICATIONS)) {
			editor.putBoolean(PREFERENCE_SHOW_NEW_ACTIVITY_NOTIFICATIONS, true);
		}
		if (!sharedPreferences.contains(PREFERENCE_SHOW_UPDATE_ACTIVITY_NOTIFICATIONS)) {
			editor.putBoolean(PREFERENCE_SHOW_UPDATE_ACTIVITY_NOTIFICATIONS, true);
		}
		if (!sharedPreferences.contains(PREFERENCE_SHOW_COMMENT_ACTIVITY_NOTIFICATIONS)) {
			editor.putBoolean(PREFERENCE_SHOW_COMMENT_ACTIVITY_NOTIFICATIONS, false);
		}
		if (!sharedPreferences.contains(PREFERENCE_SHOW_ASSIGN_ACTIVITY_NOTIFICATIONS)) {
			editor.putBoolean(PREFERENCE_SHOW_ASSIGN_ACTIVITY_NOTIFICATIONS, false);
		}
		if (!sharedPreferences.contains(PREFERENCE_SHOW_REASSIGN_ACTIVITY_NOTIFICATIONS)) {
			editor.putBoolean(PREFERENCE_SHOW_REASSIGN_ACTIVITY_NOTIFICATIONS, false);
		}
		if (!sharedPreferences.contains(PREFERENCE_LIVE_BACKGROUND)) {
			editor.putBoolean(PREFERENCE_LIVE_BACKGROUND, true);
		}
		if (!sharedPreferences.contains(PREFERENCE_FIRST_START)) {
			editor.putBoolean(PREFERENCE_FIRST_START, true);
		}
		editor.commit();
	}

	/**
	 * Ignores a null user and a user with no login, which leaves any user already stored in place.
	 * The user is saved as its toString() text, and getUser parses that text back as a JSON
	 * object. The change is only staged, so the caller must commit or apply the editor.
	 */
	public static void storeUser(SharedPreferences.Editor editor, User user) {
		if (user != null && user.getLogin() != null) {
			editor.putString(PREFERENCE_USER, user.toString());
		}
	}

	/**
	 * Returns null when nothing is stored, because the empty default fails the length check. It
	 * also returns null when the stored text is not valid JSON; that exception is printed and not
	 * rethrown.
	 */
	public static User getUser(SharedPreferences sharedPreferences) {
		String userString = sharedPreferences.getString(PREFERENCE_USER, "");
		if (userString.length() > 0) {
			UserParser parser = new UserParser();
			try {
				return parser.parse(new JSONObject(userString));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}


	/**
	 * Defaults to false, and logoutUser writes false, so a fresh install and a new session both
	 * read as not cancelled.
	 */
	public static boolean isMMSFlameAnimationCancel(SharedPreferences sharedPreferences) {
		return sharedPreferences.getBoolean(PREFERENCE_MMS_FLAME, false);
	}

	public static void setMMSFlameAnimationCancel(SharedPreferences.Editor editor, boolean isVisible) {
		editor.putBoolean(PREFERENCE_MMS_FLAME, isVisible);
		editor.apply();
	}

	public static void setNeedToShowCallReceivingTour(SharedPreferences.Editor editor, boolean val) {
		editor.putBoolean(PREFERENCE_NEED_TO_SHOW_CALL_RECEIVING_TOUR, val);
		editor.apply();
	}

	/**
	 * Defaults to false, so the tour counts as not needed until some caller stores true.
	 */
	public static boolean getNeedToShowCallReceivingTour(SharedPreferences sharedPreferences) {
		return sharedPreferences.getBoolean(PREFERENCE_NEED_TO_SHOW_CALL_RECEIVING_TOUR, false);
	}

	/**
	 * A null list is ignored and the stored value is kept. The change is only staged, so the
	 * caller must commit the editor.
	 */
	public static void storeUsers(SharedPreferences.Editor editor, Users users) {
		if (users != null) {
			editor.putString(PREFERENCE_USERS, users.toString());
		}
	}

	/**
	 * Unlike getUser, this has no empty-string check. With nothing stored, new JSONObject("")
	 * throws JSONException, which is printed, and the method returns null. Callers must therefore
	 * handle null both when nothing is stored and when the stored text is malformed.
	 */
	public static Users getUsers(SharedPreferences sharedPreferences) {
		String usersString = sharedPreferences.getString(PREFERENCE_USERS, "");
		UsersParser parser = new UsersParser();
		Users users = null;
		try {
			users = parser.parse(new JSONObject(usersString));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return users;
	}

	/**
	 * Only stages the change; the caller must commit or apply the editor.
	 */
	public static void storeShowCallReceivingHint(SharedPreferences.Editor editor, boolean value) {
		editor.putBoolean(PREFERENCE_SHOW_CALL_RECEIVING_HINT, value);
	}

	/**
	 * Defaults to true, so the hint shows until false has been stored.
	 */
	public static boolean getShowCallReceivingHint(SharedPreferences sharedPreferences) {
		return sharedPreferences.getBoolean(PREFERENCE_SHOW_CALL_RECEIVING_HINT, true);
	}

	/**
	 * Returns 1, not 0, when nothing has been stored.
	 */
	public static int getNumMessages(SharedPreferences sharedPreferences) {
		return sharedPreferences.getInt(NUMBER_OF_MESSAGES, 1);
	}

	/**
	 * Only stages the change; the caller must commit or apply the editor.
	 */
	public static void storeNumMessages(SharedPreferences.Editor editor, int numMessage) {
		editor.putInt(NUMBER_OF_MESSAGES, numMessage);
	}

	/**
	 * The filters are stored as an opaque string. Android treats putString with null like remove,
	 * and after that the getter below returns null again.
	 */
	public static void storeJournalFilters(SharedPreferences.Editor editor, String filters) {
		editor.putString(PREFERENCE_JOURNAL_FILTERS, filters);
		editor.apply();
	}

	/**
	 * Null means no filters are saved, either because none were ever stored or because logoutUser
	 * cleared them.
	 */
	public static String getJournalFilters(SharedPreferences sharedPreferences) {
		return sharedPreferences.getString(PREFERENCE_JOURNAL_FILTERS, null);
	}

	public static  void storeJournalChipsKit(SharedPreferences.Editor editor, String chipsKit) {
		editor.putString(PREFERENCE_JOURNAL_CHIPS_KIT, chipsKit);
		editor.apply();
	}

	public  static String getJournalChipsKit(SharedPreferences sharedPreferences) {
		return sharedPreferences.getString(PREFERENCE_JOURNAL_CHIPS_KIT, null);
	}

	public static void storeSMSFromBusinessNumber(SharedPreferences.Editor editor, String smsFromBusinessNumber) {
		editor.putString(PREFERENCE_SMS_FROM_BUSINESS_NUMBER, smsFromBusinessNumber);
		editor.apply();
	}

	/**
	 * Returns "" when unset, which is the same value logoutUser writes, so callers cannot tell
	 * "never set" from "cleared".
	 */
	public  static String getSMSFromBusinessNumber(SharedPreferences sharedPreferences) {
		return sharedPreferences.getString(PREFERENCE_SMS_FROM_BUSINESS_NUMBER, "");
	}

	/**
	 * Can only set the flag to true; nothing here turns it back to false. The change is only
	 * staged, so the caller must commit or apply the editor.
	 */
	public static void setTourPassed(SharedPreferences.Editor editor) {
		editor.putBoolean(PREFERENCE_TOUR_PASSED, true);
	}

	public static void setSyncBannerHidden(SharedPreferences.Editor editor, boolean id) {
		editor.putBoolean(PREFERENCE_SYNC_BANNER, id);
		editor.apply();
	}

	public static boolean isSyncBannerHidden(SharedPreferences sharedPreferences) {
        return true;
	}

	public static void setVoiceToTextFlameHidden(SharedPreferences.Editor editor, boolean id) {
		editor.putBoolean(PREFERENCE_VOICE_TO_TEXT_FLAME, id);
		editor.apply();
	}

	public static boolean isVoiceToTextFlameHidden(SharedPreferences sp) {
		return sp.getBoolean(PREFERENCE_VOICE_TO_TEXT_FLAME, false);
	}

	/**
	 * The Boolean is unboxed for putBoolean, so passing null throws NullPointerException. The same
	 * holds for setJournalAlertPopup and setVoiceContactsRequestStatus.
	 */
	public static void setJournalOnboarding(SharedPreferences.Editor editor, Boolean shouldShow) {
		editor.putBoolean(PREFERENCE_JOURNAL_ONBOARDING, shouldShow);
		editor.apply();
	}

	/**
	 * getBoolean returns a primitive, so the boxed result is never null; it is false when nothing
	 * is stored.
	 */
	public static Boolean getJournalOnboarding(SharedPreferences sp) {
		return sp.getBoolean(PREFERENCE_JOURNAL_ONBOARDING, false);
	}

	public static void setJournalAlertPopup(SharedPreferences.Editor editor, Boolean shouldShow) {
		editor.putBoolean(PREFERENCE_JOURNAL_ALERT_POPUP, shouldShow);
		editor.apply();
	}

	public static Boolean getJournalAlertPopup(SharedPreferences sp) {
		return sp.getBoolean(PREFERENCE_JOURNAL_ALERT_POPUP, false);
	}

	/**
	 * The time is stored as a raw long. The getter's default of 0, which is also the value
	 * logoutUser writes, marks "never shown".
	 */
	public static void setLastInAppUpdateShow(SharedPreferences.Editor editor, long time) {
		editor.putLong(PREFERENCE_LAST_IN_APP_UPDATE_DIALOG_SHOW, time);
		editor.apply();
	}

	public static long getLastInAppUpdateShow(SharedPreferences sp) {
		return sp.getLong(PREFERENCE_LAST_IN_APP_UPDATE_DIALOG_SHOW, 0);
	}

	public static void setInAppUpdateRejectedState(SharedPreferences.Editor editor, boolean isRejected) {
		editor.putBoolean(PREFERENCE_IN_APP_UPDATE_DIALOG_REJECTED, isRejected);
		editor.apply();
	}

	public static boolean getInAppUpdateRejectedState(SharedPreferences sp) {
		return sp.getBoolean(PREFERENCE_IN_APP_UPDATE_DIALOG_REJECTED, false);
	}

	/**
	 * A null option removes the key rather than storing null, so the getter then falls back to its
	 * default. The change is only staged, so the caller must commit the editor.
	 */
	public static void storeUserDialingOption(SharedPreferences.Editor editor, String userDialingOptionString) {
		if (userDialingOptionString == null) {
			editor.remove(PREFERENCE_USER_DIAL_OPTION);
		} else {
			editor.putString(PREFERENCE_USER_DIAL_OPTION, userDialingOptionString);
		}
	}

	/**
	 * Returns the string "2" when no option is stored or after storeUserDialingOption(null)
	 * removed it.
	 */
	public static String getUserDialingOption(SharedPreferences sharedPreferences) {
		return sharedPreferences.getString(PREFERENCE_USER_DIAL_OPTION, "2");
	}

	/**
	 * Only stages the change; the caller must commit or apply the editor.
	 */
	public static void storeUserPhoneNumber(SharedPreferences.Editor editor, String phone) {
		editor.putString(PREFERENCE_USER_PHONE_NUMBER, phone);
	}

	public static String getUserPhoneNumber(SharedPreferences sharedPreferences) {
		return sharedPreferences.getString(PREFERENCE_USER_PHONE_NUMBER, "");
	}

	/**
	 * Clears the keys tied to a session and removes the stored user. Login, password, tokens,
	 * notification flags and the tour flag are not touched here. The editor and the
	 * SharedPreferences should belong to the same store, since the AppPrefs resets below are built
	 * on the second argument; the code does not check this.
	 */
	public static void logoutUser(SharedPreferences.Editor editor, SharedPreferences sharedPreferences) {
		editor.putString(PREFERENCE_SMS_FROM_BUSINESS_NUMBER, "");
		// Android treats putString with null as remove, so the journal getters return null
		// afterwards.
		editor.putString(PREFERENCE_JOURNAL_CHIPS_KIT, null);
		editor.putString(PREFERENCE_JOURNAL_FILTERS, null);
		editor.putBoolean(PREFERENCE_VOICE_TO_TEXT_FLAME, false);
		editor.putBoolean(PREFERENCE_MMS_FLAME, false);
		editor.putLong(PREFERENCE_LAST_IN_APP_UPDATE_DIALOG_SHOW, 0);
		editor.putBoolean(PREFERENCE_IN_APP_UPDATE_DIALOG_REJECTED, false);
		editor.putInt(PREFERENCE_LAST_PAGE_INDEX, 0);
		editor.remove(PREFERENCE_USER);
		// commit() writes synchronously, so the cleared keys are stored before the AppPrefs resets
		// below run.
		editor.commit();

		AppPrefs prefs = new AppPrefs(sharedPreferences);
		prefs.setScopes("");
		prefs.setDevMode(false);
		prefs.setTcrLastRun(0);
		prefs.setTcrLastVersion(0);
	}

	public static void setPushNotificationsActivityTypes(SharedPreferences.Editor editor, int activityTypes) {
		editor.putInt(PREFERENCE_PUSH_NOTIFICATIONS_ACTIVITY_TYPES, activityTypes);
		editor.apply();
	}

	public static int getPushNotificationsActivityTypes(SharedPreferences sp) {
		// Returns 1064 when nothing has been stored.
		return sp.getInt(PREFERENCE_PUSH_NOTIFICATIONS_ACTIVITY_TYPES, 1064);
	}

	public static void setPushNotificationsMainSwitcherValue(SharedPreferences.Editor editor, boolean value) {
		editor.putBoolean(PREFERENCE_PUSH_NOTIFICATIONS_MAIN_SWITCHER_VALUE, value);
		editor.apply();
	}

	public static boolean getPushNotificationsMainSwitcherValue(SharedPreferences sp) {
		// Push notifications count as switched on until false is stored.
		return sp.getBoolean(PREFERENCE_PUSH_NOTIFICATIONS_MAIN_SWITCHER_VALUE, true);
	}

	public static void setPopup(SharedPreferences.Editor editor, String popup) {
		editor.putString(PREFERENCE_POPUP, popup);
		editor.apply();
	}

	public static String getPopup(SharedPreferences sp) {
		return sp.getString(PREFERENCE_POPUP, null);
	}

	public static int getFilterTimePeriod(SharedPreferences sharedPreferences)
	{
		// Returns 2 when no period has been stored.
		return sharedPreferences.getInt(PREFERENCE_FILTER_TIME_PERIOD, 2);
	}

	public static void setFilterTimePeriod(SharedPreferences.Editor editor, int filterTimePeriod)
	{
		editor.putInt(PREFERENCE_FILTER_TIME_PERIOD, filterTimePeriod);
		editor.apply();
	}

	public static long getFilterDateStart(SharedPreferences sharedPreferences)
	{
		// The start date is stored in epoch milliseconds; 0 is returned when it was never set or
		// after removeFilterDatesStart.
		return sharedPreferences.getLong(PREFERENCE_FILTER_DATE_START, 0);
	}

	/**
	 * startDate must not be null, because getTime() is called on it.
	 */
	public static void setFilterDatesStart(SharedPreferences.Editor editor, Date startDate)
	{
		editor.putLong(PREFERENCE_FILTER_DATE_START, startDate.getTime());
		editor.apply();
	}

	public static void removeFilterDatesStart(SharedPreferences.Editor editor)
	{
		// Removing the key makes getFilterDateStart return 0 again.
		editor.remove(PREFERENCE_FILTER_DATE_START);
		editor.apply();
	}

	public static long getFilterDateEnd(SharedPreferences sharedPreferences)
	{
		// The end date is stored in epoch milliseconds; 0 is returned when it was never set or
		// after removeFilterDatesEnd.
		return sharedPreferences.getLong(PREFERENCE_FILTER_DATE_END, 0);
	}

	/**
	 * endDate must not be null, because getTime() is called on it.
	 */
	public static void setFilterDatesEnd(SharedPreferences.Editor editor, Date endDate)
	{
		editor.putLong(PREFERENCE_FILTER_DATE_END, endDate.getTime());
		editor.apply();
	}

	public static void removeFilterDatesEnd(SharedPreferences.Editor editor)
	{
		editor.remove(PREFERENCE_FILTER_DATE_END);
		editor.apply();
	}

	/**
	 * A null or empty endpoint removes the key, so getAWSEndpoint then returns null, never "". The
	 * change is only staged, so the caller must commit the editor.
	 */
	public static void storeAWSEndpoint(SharedPreferences.Editor editor, String awsEndpoint) {
		if (awsEndpoint == null || awsEndpoint.length() == 0) {
			editor.remove(PREFERENCE_AWS_ENDPOINT);
		} else {
			editor.putString(PREFERENCE_AWS_ENDPOINT, awsEndpoint);
		}
	}


	public static String getAWSEndpoint(SharedPreferences sp) {
		return sp.getString(PREFERENCE_AWS_ENDPOINT, null);
	}

	public static void setLastCallStats(SharedPreferences.Editor editor, String uri) {
		editor.putString(PREFERENCE_LAST_CALL_STATISTICS, uri);
		editor.apply();

	}

	public static String getLastCallStats(SharedPreferences sp) {
		// Returns the literal "none" when nothing is stored, not null or "".
		return sp.getString(PREFERENCE_LAST_CALL_STATISTICS, "none");
	}

	/**
	 * An empty or absent value yields null. Any other text is handed to Gson, so it must be JSON
	 * that maps onto CRMToken. Malformed text makes fromJson throw an unchecked
	 * JsonSyntaxException, which is not caught here.
	 */
	public static CRMToken getCRMAccessToken(SharedPreferences sharedPreferences) {
		String token = sharedPreferences.getString(PREFERENCE_CRM_ACCESS_TOKEN, "");
		Gson gson = new GsonBuilder().create();
		if (token != null && token.length() > 0) {
			return gson.fromJson(token, CRMToken.class);
		} else {
			return null;
		}
	}

	/**
	 * A null token is stored as "", which getCRMAccessToken reads as no token. A non-null token is
	 * stored as its toString() text, so reading it back works only if that text is JSON that Gson
	 * can map onto CRMToken. commit() writes synchronously.
	 */
	public static void storeCRMAccessToken(SharedPreferences.Editor editor, CRMToken token) {
		if (token == null) {
			editor.putString(PREFERENCE_CRM_ACCESS_TOKEN, "");
		} else {
			editor.putString(PREFERENCE_CRM_ACCESS_TOKEN, token.toString());
		}
		editor.commit();
	}

	public static void storeAcronisAccessToken(SharedPreferences.Editor editor, String accessToken) {
		editor.putString(PREFERENCE_ACRONIS_ACCESS_TOKEN, accessToken);
		editor.apply();
	}

	public static String getAcronisAccessToken(SharedPreferences sharedPreferences) {
		// Returns "" when no token is stored.
		return sharedPreferences.getString(PREFERENCE_ACRONIS_ACCESS_TOKEN, "");
	}

	/**
	 * Defaults to false, so the popup counts as not yet shown.
	 */
	public static boolean getDidShowIncorrectFormatPopup(SharedPreferences sp) {return  sp.getBoolean(PREFERENCE_INCORRECT_FORMAT_DIALOG, false); }
	
	public static void setDidShowIncorrectFormatPopup(SharedPreferences.Editor editor, boolean didShow) {
		editor.putBoolean(PREFERENCE_INCORRECT_FORMAT_DIALOG, didShow);
		editor.apply();
	}

	public static boolean getDidShowSyncInfoBlock(SharedPreferences sp) {return  sp.getBoolean(PREFERENCE_SYNC_INFO_BLOCK, false); }

	public static void setDidShowSyncInfoBlock(SharedPreferences.Editor editor, boolean didShow) {
		editor.putBoolean(PREFERENCE_SYNC_INFO_BLOCK, didShow);
		editor.apply();
	}

	/**
	 * Returns 0 when the feedback dialog has never been recorded as shown.
	 */
	public static long getLastFeedbackShow(SharedPreferences sp) {return  sp.getLong(PREFERENCE_LAST_FEEDBACK_DIALOG_SHOW, 0); }

	public static void setLastFeedbackShow(SharedPreferences.Editor editor, long didShow) {
		editor.putLong(PREFERENCE_LAST_FEEDBACK_DIALOG_SHOW, didShow);
		editor.apply();
	}

	public static boolean getFeedbackDialogSubmit(SharedPreferences sp) {return  sp.getBoolean(PREFERENCE_FEEDBACK_DIALOG_SUBMIT, false); }

	public static void setFeedbackDialogSubmit(SharedPreferences.Editor editor, boolean value) {
		editor.putBoolean(PREFERENCE_FEEDBACK_DIALOG_SUBMIT, value);
		editor.apply();
	}

	/**
	 * Defaults to false, so the dialog stays hidden until true is stored.
	 */
	public static boolean getShouldShowFeedbackDialog(SharedPreferences sp) {return  sp.getBoolean(PREFERENCE_FEEDBACK_DIALOG_SHOULD_SHOW, false); }

	public static void setShouldShowFeedbackDialog(SharedPreferences.Editor editor, boolean value) {
		editor.putBoolean(PREFERENCE_FEEDBACK_DIALOG_SHOULD_SHOW, value);
		editor.apply();
	}

	public static void setDialogImpressionsNumber(SharedPreferences.Editor editor, int value) {
		editor.putInt(PREFERENCE_DIALOG_IMPRESSIONS_NUMBER, value);
		editor.apply();
	}

	/**
	 * Returns 0 when no impressions have been recorded.
	 */
	public static int getDialogImpressionsNumber(SharedPreferences sp) {return  sp.getInt(PREFERENCE_DIALOG_IMPRESSIONS_NUMBER, 0); }

	public static long getAppStartTime(SharedPreferences sharedPreferences) {
		// Returns 0 when no start time has been stored.
		return sharedPreferences.getLong(PREFERENCE_APP_START_TIME, 0);
	}

	public static void setAppStartTime(SharedPreferences.Editor editor, long time) {
		editor.putLong(PREFERENCE_APP_START_TIME, time);
		editor.apply();
	}

	public static Set<String> getDeprecatedStoredVersions(SharedPreferences sharedPreferences) {
		// Returns an empty, immutable set when nothing is stored. Android also says the set
		// returned by getStringSet must not be modified, so callers should copy it before changing
		// it and write the copy back with setDeprecatedStoredVersions.
		return sharedPreferences.getStringSet(PREFERENCE_DEPRECATED_VERSIONS, Collections.<String>emptySet());
	}

	public static void setDeprecatedStoredVersions(SharedPreferences.Editor editor, Set<String> set) {
		// Passing null removes the key, and the getter then returns an empty set.
		editor.putStringSet(PREFERENCE_DEPRECATED_VERSIONS, set);
		editor.apply();
	}

	public static String getSSRCSend(SharedPreferences sharedPreferences) {
		// Returns "" when no value is stored; getSSRCReceive behaves the same way.
		return sharedPreferences.getString(PREFERENCE_SSRC_SEND, "");
	}

	public static void setSSRCSend(SharedPreferences.Editor editor, String ssrc) {
		editor.putString(PREFERENCE_SSRC_SEND, ssrc);
		editor.apply();
	}

	public static String getSSRCReceive(SharedPreferences sharedPreferences) {
		return sharedPreferences.getString(PREFERENCE_SSRC_RECEIVE, "");
	}

	public static void setSSRCReceive(SharedPreferences.Editor editor, String ssrc) {
		editor.putString(PREFERENCE_SSRC_RECEIVE, ssrc);
		editor.apply();
	}

	public static boolean isTourPassed(SharedPreferences sharedPreferences) {
		// Defaults to false, so the tour counts as not passed until setTourPassed has been
		// committed.
		return sharedPreferences.getBoolean(PREFERENCE_TOUR_PASSED, false);
	}

	public static void setVoiceContactsRequestStatus(SharedPreferences.Editor editor, Boolean status) {
		editor.putBoolean(PREFERENCE_VOICE_CONTACTS_REQUEST, status);
		editor.apply();
	}

	public static Boolean getVoiceContactsRequestStatus(SharedPreferences sharedPreferences) {
		// getBoolean returns a primitive, so the boxed result is never null.
		return sharedPreferences.getBoolean(PREFERENCE_VOICE_CONTACTS_REQUEST, false);
	}

	public static void setStatusOfSendingEventsToTheMixpanel(SharedPreferences.Editor editor, boolean value) {
		editor.putBoolean(PREFERENCE_STATUS_OF_SENDING_EVENTS_TO_THE_MIXPANEL, value);
		editor.apply();
	}

	public static boolean getStatusOfSendingEventsToTheMixpanel(SharedPreferences sharedPreferences) {
		// Defaults to false until a value is stored.
		return sharedPreferences.getBoolean(
				PREFERENCE_STATUS_OF_SENDING_EVENTS_TO_THE_MIXPANEL, false);
	}

	public static void setExternalIPv4(SharedPreferences.Editor editor, String ip) {
		editor.putString(PREFERENCE_EXTERNAL_IP_V4, ip);
		editor.apply();
	}

	public static String getExternalIPv4(SharedPreferences sharedPreferences) {
		// Returns "" when no address is stored; getExternalIPv6 behaves the same way.
		return sharedPreferences.getString(PREFERENCE_EXTERNAL_IP_V4, "");
	}

	public static void setExternalIPv6(SharedPreferences.Editor editor, String ip) {
		editor.putString(PREFERENCE_EXTERNAL_IP_V6, ip);
		editor.apply();
	}

	public static String getExternalIPv6(SharedPreferences sharedPreferences) {
		return sharedPreferences.getString(PREFERENCE_EXTERNAL_IP_V6, "");
	}

	public static String getLogin(SharedPreferences sharedPreferences) {
		// Returns "" when no login is stored under the public PREFERENCE_LOGIN key.
		return sharedPreferences.getString(PREFERENCE_LOGIN, "");
	}

	public static String getPassword(SharedPreferences sharedPreferences) {
		return sharedPreferences.getString(PREFERENCE_PASSWORD, "");
	}

	/**
	 * Unlike the helpers that take an Editor, this opens its own editor on the given store and
	 * applies it asynchronously, so no commit is needed from the caller.
	 */
	public static void setPassword(SharedPreferences sharedPreferences, String password) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(PREFERENCE_PASSWORD, password);
		editor.apply();
	}
}
