/*
 * Turns one user JSON object from the server into a fresh User by copying each known key through
 * its setter, skipping keys that are absent. Most string fields treat the text "null" as absent,
 * so the setter is not called. A few fields are first given a fixed value and then overwritten
 * only when usable data arrives: last login, access and no-answer action, plus label region ids.
 * Besides filling the User, parse has one outside effect: a timestamp key updates the
 * application-wide offset between the device clock and the server clock. A value of the wrong type
 * for most keys aborts the whole parse with JSONException or a cast failure; only timestamp errors
 * are caught.
 */
package com.almenix.mightycall.network.json;

import com.almenix.mightycall.MightyCallApplication;
import com.almenix.mightycall.models.types.NoAnswerAction;
import com.almenix.mightycall.models.types.PhoneLabel;
import com.almenix.mightycall.models.types.ProfileAccess;
import com.almenix.mightycall.models.types.User;
import com.almenix.mightycall.util.TimeHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no state between calls because each parse builds a new User, which lets UsersParser share
 * one instance across all users.
 */
public class UserParser extends AbstractParser<User> {

    public static final String LOGIN = "login";
    private static final String FIRSTNAME = "firstname";
    /**
     * getString yields this text both for a JSON null and for a literal "null" string, so one
     * comparison filters both; the comparison is case-sensitive everywhere except the label fields
     * below.
     */
    private static final String NULL_VALUE = "null";
    private static final String LASTNAME = "lastname";
    private static final String TIMEZONE = "timezone";
    private static final String TIMEZONE_ID = "timezoneid";
    private static final String EXTENSION = "extension";
    private static final String PHONE = "fnumber";
    private static final String SIP_SERVER_PASSWORD = "sippwd";
    private static final String STUN_SERVER_HOST = "stunhost";
    private static final String STUN_SERVER_PORT = "stunport";
    private static final String PHONES = "phones";
    public static final String SMS_PHONES = "smsbnumbers";
    public static final String MMS_PHONES = "mmsbnumbers";
    private static final String EMAIL = "email";
    private static final String PRESENCE = "presence";
    private static final String VOICE = "voice";
    private static final String PUSH_ID = "pushid";
    private static final String ROLE = "role";
    private static final String LASTLOGIN = "lastlogin";
    private static final String TENANT_ID = "tenantid";
    private static final String SIP_AUTH_USER = "sipauthuser";
    private static final String SIP_SERVER_HOST = "siphost";
    private static final String SIP_SERVER_PORT = "sipport";
    private static final String ALLOW_INT_CALLS = "allowintcalls";
    private static final String AWS_ID_POOL = "awsidentitypool";
    private static final String AWS_APP_ARN = "awsapparn";
    private static final String AWS_USER_TOPIC_ARN = "awsusertopicarn";
    private static final String AWS_REGION = "awsregion";
    private static final String SUBSCRIPTION_MASK = "subscriptionmask";
    private static final String AWS_PUSH_MASK = "awspushmask";
    private static final String COUNTRY_CODE = "countrycode";
    private static final String SMS_LIMIT = "smslimit";
    private static final String AWS_PUSH_TEMPLATES = "awspushtemplates";
    private static final String AWS_PUSH_TEMPLATES_NEW = "awspushtemplatesnew";
    private static final String AWS_PUSH_FORMAT_DATE = "awspushformatdate";
    private static final String AWS_PUSH_FORMAT_TIME = "awspushformattime";
    private static final String AWS_PUSH_TEL_FILTER = "awspushtelephonesfilter";
    private static final String AWS_PUSH_ACTIVITY_TYPES = "awspushactivitytypes";
    private static final String BUSINESS_PHONES = "bnumbers";
    private static final String NHUBNAME = "nhubname";
    private static final String NHUBCONNECTSTR = "nhubconnectstr";
    private static final String NO_ANSWER_ACTION = "noAnswerAction";
    private static final String BUSINESS_PHONE = "bnumber";
    private static final String VOICE_TO_TEXT_STATUS = "vttstatus";
    private static final String SCOPES = "Scopes";
    private static final String MAY_VIEW_ACCOUNT_SCREEN = "MayViewAccountScreen";
    private static final String ACCESS = "access";
    private static final String AVATAR_30 = "avatar30";
    private static final String AVATAR_60 = "avatar60";
    private static final String ALLOW_REALTIME_STATUS = "allowRealTimeStatus";
    private static final String ABLY_PRESENCE_CHANNEL_GRANULARITY =
        "ablyPresenceChannelGranularity";
    private static final String USER_PUSH_ID = "userpushid";
    private static final String TIMESTAMP = "timestamp";
    private static final String VOIP_ENDPOINTS = "voipeps";

    /**
     * Keys are handled one after another in a fixed order. A failure on a later key throws out of
     * the method after earlier steps have run, so the clock delta from timestamp may already be
     * stored even though no User is returned.
     */
    @Override
    public User parse(JSONObject json) throws JSONException {
        User user = new User();

        // The same pattern repeats for every plain string field: read only when the key exists,
        // and call the setter only when the value is not the "null" text.
        if (json.has(LOGIN)) {
            String login = json.getString(LOGIN);
            if (!login.equals(NULL_VALUE)) {
                user.setLogin(login);
            }
        }
        if (json.has(FIRSTNAME)) {
            String firstName = json.getString(FIRSTNAME);
            if (!firstName.equals(NULL_VALUE)) {
                user.setFirstName(firstName);
            }
        }

        if (json.has(LASTNAME)) {
            String lastName = json.getString(LASTNAME);
            if (!lastName.equals(NULL_VALUE)) {
                user.setLastName(lastName);
            }
        }

        if (json.has(TIMEZONE)) {
            String timeZone = json.getString(TIMEZONE);
            if (!timeZone.equals(NULL_VALUE)) {
                // Builds a GMT-prefixed zone string, e.g. "+03:00" becomes "GMT+03:00"; the offset
                // text is not checked here.
                user.setTimeZone("GMT".concat(timeZone));
            }
        }

        if (json.has(TIMEZONE_ID)) {
            String timezoneid = json.getString(TIMEZONE_ID);
            if (!timezoneid.equals(NULL_VALUE)) {
                user.setTimeZoneid(timezoneid);
            }
        }
        // The timestamp is not stored on the User; it is used only to measure how far the device
        // clock is from the server clock.
        if (json.has(TIMESTAMP)) {
            String timestamp = json.getString(TIMESTAMP);
            if (!timestamp.equals(NULL_VALUE)) {
                // The trailing Z is quoted, so it is matched as a literal character and the zone
                // comes from the setTimeZone call below, not from the string.
                DateFormat SDF = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                    Locale.getDefault());
                try {
                    SDF.setTimeZone(TimeHelper.INSTANCE.getDEFAULT_TIME_ZONE());
                    // The regex keeps the first three fractional digits and drops the rest, e.g.
                    // ".1234567Z" becomes ".123Z"; without it SimpleDateFormat reads all the
                    // digits as a millisecond count, 1234567 ms, shifting the time by about 20
                    // minutes.
                    Date serverDate = SDF.parse(timestamp.replaceFirst("(\\.\\d{3})\\d+", "$1"));
                    Date date = new Date();
                    // Positive when the device is ahead: a device time 5000 ms later than the
                    // server time gives a delta of 5000.
                    long delta = date.getTime() - serverDate.getTime();
                    MightyCallApplication.getInstance().setDelta(delta);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (json.has(EXTENSION)) {
            String extension = json.getString(EXTENSION);
            if (!extension.equals(NULL_VALUE)) {
                user.setExtention(extension);
            }
        }

        if (json.has(PHONE)) {
            String phone = json.getString(PHONE);
            if (!phone.equals(NULL_VALUE)) {
                user.setFNumber(phone);
            }
        }
        if (json.has(SIP_SERVER_PASSWORD)) {
            String sippwd = json.getString(SIP_SERVER_PASSWORD);
            if (!sippwd.equals(NULL_VALUE)) {
                user.setSippwd(sippwd);
            }
        }
        if (json.has(SIP_SERVER_HOST)) {
            String siphost = json.getString(SIP_SERVER_HOST);
            if (!siphost.equals(NULL_VALUE)) {
                user.setSipHost(siphost);
            }
        }
        if (json.has(SIP_SERVER_PORT)) {
            String sipport = json.getString(SIP_SERVER_PORT);
            if (!sipport.equals(NULL_VALUE)) {
                user.setSipPort(sipport);
            }
        }
        if (json.has(SIP_AUTH_USER)) {
            String sipAuthUser = json.getString(SIP_AUTH_USER);
            if (!sipAuthUser.equals(NULL_VALUE)) {
                user.setSipAuthUser(sipAuthUser);
            }
        }
        if (json.has(STUN_SERVER_HOST)) {
            String stunHost = json.getString(STUN_SERVER_HOST);
            if (!stunHost.equals(NULL_VALUE)) {
                user.setStunHost(stunHost);
            }
        }
        if (json.has(STUN_SERVER_PORT)) {
            String stunPort = json.getString(STUN_SERVER_PORT);
            if (!stunPort.equals(NULL_VALUE)) {
                user.setStunPort(stunPort);
            }
        }
        if (json.has(AVATAR_30)) {
            String avatar_30 = json.getString(AVATAR_30);
            if (!avatar_30.equals(NULL_VALUE)) {
                user.setAvatarSmall(avatar_30);
            }
        }
        if (json.has(AVATAR_60)) {
            String avatar_60 = json.getString(AVATAR_60);
            if (!avatar_60.equals(NULL_VALUE)) {
                user.setAvatarLarge(avatar_60);
            }
        }

        if (json.has(ALLOW_INT_CALLS)) {
            String allowIntCalls = json.getString(ALLOW_INT_CALLS);
            if (!allowIntCalls.equals(NULL_VALUE)) {
                user.setAllowintcalls(allowIntCalls);
            }
        }
        if (json.has(AWS_ID_POOL)) {
            String awsidentitypool = json.getString(AWS_ID_POOL);
            if (!awsidentitypool.equals(NULL_VALUE)) {
                user.setAwsidentitypool(awsidentitypool);
            }
        }
        if (json.has(AWS_APP_ARN)) {
            String awsapparn = json.getString(AWS_APP_ARN);
            if (!awsapparn.equals(NULL_VALUE)) {
                user.setAwsapparn(awsapparn);
            }
        }
        if (json.has(AWS_USER_TOPIC_ARN)) {
            String awsusertopicarn = json.getString(AWS_USER_TOPIC_ARN);
            if (!awsusertopicarn.equals(NULL_VALUE)) {
                user.setAwsusertopicarn(awsusertopicarn);
            }
        }
        if (json.has(AWS_REGION)) {
            String awsregion = json.getString(AWS_REGION);
            if (!awsregion.equals(NULL_VALUE)) {
                user.setAwsregion(awsregion);
            }
        }
        // Zero counts as not set, so only a non-zero mask reaches the User; a JSON null under this
        // key makes getInt throw.
        if (json.has(SUBSCRIPTION_MASK)) {
            int subscriptionMask = json.getInt(SUBSCRIPTION_MASK);
            if (subscriptionMask != 0) {
                user.setSubscriptionmask(subscriptionMask);
            }
        }
        if (json.has(AWS_PUSH_MASK)) {
            // The value is read as text first so a JSON null can be skipped before getInt, which
            // would throw on it; zero is skipped as well.
            String apm = json.getString(AWS_PUSH_MASK);
            if (apm != null && !apm.equals(NULL_VALUE)) {
                int awsPushMask = json.getInt(AWS_PUSH_MASK);
                if (awsPushMask != 0) {
                    user.setAwspushmask(awsPushMask);
                }
            }
        }
        // The value must be a JSON object or the cast throws; every key of it is copied into a map
        // of key to string value.
        if (json.has(AWS_PUSH_TEMPLATES)) {
            JSONObject dataObj = (JSONObject) (json.get(AWS_PUSH_TEMPLATES));
            Iterator<?> mKeys = dataObj.keys();
            HashMap<String, String> notificationTemplates = new HashMap<>();
            while (mKeys.hasNext()) {
                String key = (String) mKeys.next();
                notificationTemplates.put(key, dataObj.getString(key));
            }
            user.setAwspushtemplates(notificationTemplates);
        }
        if (json.has(COUNTRY_CODE)) {
            int countryCode = json.getInt(COUNTRY_CODE);
            // Zero counts as absent, as with the masks.
            if (countryCode != 0) {
                user.setCountrycode(countryCode);
            }
        }
        if (json.has(SMS_LIMIT)) {
            // Unlike country code, every value is stored, including zero.
            user.setSmslimit(json.getInt(SMS_LIMIT));
        }
        // An empty array leaves the setter uncalled, and each element is cast to String, so a
        // non-string element throws; the business, SMS and MMS number arrays below follow the same
        // rules.
        if (json.has(VOIP_ENDPOINTS)) {
            JSONArray voipEndpoints = json.getJSONArray(VOIP_ENDPOINTS);
            if (voipEndpoints != null && voipEndpoints.length() > 0) {
                ArrayList<String> voipEndpointsList = new ArrayList<>();
                for (int i = 0; i < voipEndpoints.length(); i++) {
                    voipEndpointsList.add((String) voipEndpoints.get(i));
                }
                user.setVoipEndpoints(voipEndpointsList);
            }
        }
        if (json.has(BUSINESS_PHONES)) {
            JSONArray bnumbers = json.getJSONArray(BUSINESS_PHONES);
            if (bnumbers != null && bnumbers.length() > 0) {
                ArrayList<String> bnumbersList = new ArrayList<>();
                for (int i = 0; i < bnumbers.length(); i++) {
                    bnumbersList.add((String) bnumbers.get(i));
                }
                user.setBNumbers(bnumbersList);
            }
        }
        if (json.has(PHONES)) {
            // Phones may arrive either as an array or as a single value. A single value other than
            // "null" is wrapped in a one-element list, so the User always receives a list.
            if (json.get(PHONES) instanceof JSONArray) {
                JSONArray phones = json.getJSONArray(PHONES);
                if (phones != null && phones.length() > 0) {
                    ArrayList<String> phoneList = new ArrayList<>();
                    for (int i = 0; i < phones.length(); i++) {
                        phoneList.add((String) phones.get(i));
                    }
                    user.setPhones(phoneList);
                }
            } else {
                String fNumber = json.getString(PHONES);
                if (!fNumber.equals(NULL_VALUE)) {
                    ArrayList<String> phones = new ArrayList<>();
                    phones.add(fNumber);
                    user.setPhones(phones);
                }
            }
        }

        if (json.has(SMS_PHONES)) {
            JSONArray smsPhones = json.getJSONArray(SMS_PHONES);
            if (smsPhones != null && smsPhones.length() > 0) {
                ArrayList<String> smsPhoneList = new ArrayList<>();
                for (int i = 0; i < smsPhones.length(); i++) {
                    smsPhoneList.add((String) smsPhones.get(i));
                }
                user.setSmsNumbers(smsPhoneList);
            }
        }

        if (json.has(MMS_PHONES)) {
            JSONArray bnumbers = json.getJSONArray(MMS_PHONES);
            if (bnumbers != null && bnumbers.length() > 0) {
                ArrayList<String> bnumbersList = new ArrayList<>();
                for (int i = 0; i < bnumbers.length(); i++) {
                    bnumbersList.add((String) bnumbers.get(i));
                }
                user.setMmsNumbers(bnumbersList);
            }
        }
        if (json.has(EMAIL)) {
            String email = json.getString(EMAIL);
            if (!email.equals(NULL_VALUE)) {
                user.setEmail(email);
            }
        }
        if (json.has(PRESENCE)) {
            String presence = json.getString(PRESENCE);
            if (!presence.equals(NULL_VALUE)) {
                user.setPresence(presence);
            }
        }
        if (json.has(VOICE)) {
            String voice = json.getString(VOICE);
            if (!voice.equals(NULL_VALUE)) {
                user.setVoice(voice);
            }
        }
        if (json.has(PUSH_ID)) {
            String pushId = json.getString(PUSH_ID);
            if (!pushId.equals(NULL_VALUE)) {
                user.setPushid(pushId);
            }
        }
        if (json.has(USER_PUSH_ID)) {
            String userPushId = json.getString(USER_PUSH_ID);
            if (!userPushId.equals(NULL_VALUE)) {
                user.setUserPushid(userPushId);
            }
        }
        if (json.has(ROLE)) {
            String role = json.getString(ROLE);
            if (!role.equals(NULL_VALUE)) {
                user.setRole(role);
            }
        }
        // Setting null first guarantees a null last login when the key is missing or holds "null".
        user.setLastLogin(null);
        if (json.has(LASTLOGIN)) {
            String lastLogin = json.getString(LASTLOGIN);
            if (!lastLogin.equals(NULL_VALUE)) {
                user.setLastLogin(lastLogin);
            }
        }
        if (json.has(TENANT_ID)) {
            String tenantId = json.getString(TENANT_ID);
            if (!tenantId.equals(NULL_VALUE)) {
                user.setTenantId(tenantId);
            }
        }
        if (json.has(NHUBNAME)) {
            String nhubname = json.getString(NHUBNAME);
            if (!nhubname.equals(NULL_VALUE)) {
                user.setNHubName(nhubname);
            }
        }
        if (json.has(NHUBCONNECTSTR)) {
            String nhubconnectstr = json.getString(NHUBCONNECTSTR);
            if (!nhubconnectstr.equals(NULL_VALUE)) {
                user.setNHubConnectStr(nhubconnectstr);
            }
        }
        if (json.has("userGuid")) {
            String userGuid = json.getString("userGuid");
            if (!userGuid.equals(NULL_VALUE)) {
                user.setUserGuid(userGuid);
            }
        }
        // Each element must be an object, since getJSONObject throws otherwise, and becomes one
        // PhoneLabel in array order; an empty array leaves the labels unset.
        if (json.has("labels")) {
            JSONArray labelsJSon = json.getJSONArray("labels");
            if (labelsJSon != null && labelsJSon.length() > 0) {
                ArrayList<PhoneLabel> labelList = new ArrayList<>();
                for (int i = 0; i < labelsJSon.length(); i++) {
                    JSONObject labelJSon = labelsJSon.getJSONObject(i);
                    PhoneLabel label = new PhoneLabel();
                    if (labelJSon.has("PhoneNumber")) {
                        // Here "null" is matched case-insensitively, so "NULL" is also skipped; a
                        // missing or null number or label leaves that label field unset.
                        if (labelJSon.getString("PhoneNumber") != null &&
                            !"null".equalsIgnoreCase(labelJSon.getString("PhoneNumber"))) {
                            label.setPhoneNumber(labelJSon.getString("PhoneNumber"));
                        }
                    }
                    if (labelJSon.has("Label")) {
                        if (labelJSon.getString("Label") != null &&
                            !"null".equalsIgnoreCase(labelJSon.getString("Label"))) {
                            label.setLabel(labelJSon.getString("Label"));
                        }
                    }

                    // Region id always gets a value: a missing key or a null value both become the
                    // empty string.
                    if (labelJSon.has("RegionId")) {
                        if (labelJSon.getString("RegionId") != null &&
                            !"null".equalsIgnoreCase(labelJSon.getString("RegionId"))) {
                            label.setRegionId(labelJSon.getString("RegionId"));
                        } else {
                            label.setRegionId("");
                        }
                    } else {
                        label.setRegionId("");
                    }
                    labelList.add(label);
                }
                user.setPhoneLabels(labelList);
            }
        }
        if (json.has(ABLY_PRESENCE_CHANNEL_GRANULARITY)) {
            int ablyPresenceChannelGranularity = json.getInt(ABLY_PRESENCE_CHANNEL_GRANULARITY);
            // Zero is treated as not set, as with the other numeric settings.
            if (ablyPresenceChannelGranularity != 0) {
                user.setAblyPresenceChannelGranularity(ablyPresenceChannelGranularity);
            }
        }
        if (json.has(ALLOW_REALTIME_STATUS)) {
            user.setAllowRealtimeStatus(json.getBoolean(ALLOW_REALTIME_STATUS));
        }
        if (json.has(AWS_PUSH_ACTIVITY_TYPES)) {
            // An explicit "null" is stored as -1, while a missing key leaves the setter uncalled;
            // any other non-numeric text makes getInt throw.
            if (!json.getString(AWS_PUSH_ACTIVITY_TYPES).equals(NULL_VALUE)) {
                user.setAwsPushActivityTypes(json.getInt(AWS_PUSH_ACTIVITY_TYPES));
            } else {
                user.setAwsPushActivityTypes(-1);
            }
        }

        if (json.has(AWS_PUSH_TEMPLATES_NEW)) {
            // The value is read as text and parsed again, so it may hold the templates as a
            // JSON-encoded string. Each inner template is parsed the same way and rebuilt with
            // string values, e.g. {"sms":"{\"title\":\"New\"}"} yields the map entry sms ->
            // {"title":"New"}.
            JSONObject dataObj = new JSONObject(json.getString(AWS_PUSH_TEMPLATES_NEW));
            Iterator<?> mKeys = dataObj.keys();
            HashMap<String, JSONObject> notificationTemplates = new HashMap<>();
            while (mKeys.hasNext()) {
                String key = (String) mKeys.next();
                JSONObject obj = new JSONObject(dataObj.getString(key));
                Iterator<?> objKeys = obj.keys();
                JSONObject jsonObject = new JSONObject();
                while (objKeys.hasNext()) {
                    String keyObj = (String) objKeys.next();
                    jsonObject.put(keyObj, obj.getString(keyObj));
                }
                notificationTemplates.put(key, jsonObject);
            }
            user.setAwsPushTemplatesNew(notificationTemplates);
        }

        if (json.has(AWS_PUSH_FORMAT_DATE)) {
            String dateFormat = json.getString(AWS_PUSH_FORMAT_DATE);
            if (!dateFormat.equals(NULL_VALUE)) {
                user.setAwsPushFormatDate(dateFormat);
            }
        }

        if (json.has(AWS_PUSH_FORMAT_TIME)) {
            String timeFormat = json.getString(AWS_PUSH_FORMAT_TIME);
            if (!timeFormat.equals(NULL_VALUE)) {
                user.setAwsPushFormatTime(timeFormat);
            }
        }
        if (json.has(AWS_PUSH_TEL_FILTER)) {
            // Unlike the other arrays, an empty filter is still stored as an empty list, and its
            // elements go through getString rather than a cast.
            JSONArray telFilter = json.getJSONArray(AWS_PUSH_TEL_FILTER);
            ArrayList<String> tels = new ArrayList<>();
            for (int i = 0; i < telFilter.length(); i++) {
                tels.add(telFilter.getString(i));
            }
            user.setAwsPushTelephonesFilter(tels);
        }
        if (json.has(VOICE_TO_TEXT_STATUS)) {
            int status = json.getInt(VOICE_TO_TEXT_STATUS);
            // -1 is not stored, so only other status values reach the User.
            if (status != -1) {
                user.setVttStatus(status);
            }
        }

        // HANGUP is the default. Only a value whose text is exactly "2" selects VOICEMAIL; any
        // other value, or no key, keeps HANGUP.
        user.setNoAnswerAction(NoAnswerAction.HANGUP);
        if (json.has(NO_ANSWER_ACTION) && json.getString(NO_ANSWER_ACTION)
            .equals("2")) {
            user.setNoAnswerAction(NoAnswerAction.VOICEMAIL);
        }

        // optJSONObject returns null both when access is missing and when it is not an object, so
        // either case leaves access null.
        user.setAccess(null);
        JSONObject access = json.optJSONObject(ACCESS);
        if (access != null) {
            // A missing Scopes becomes the empty string through optString, and a missing
            // MayViewAccountScreen becomes false.
            String scopes = access.optString(SCOPES);
            boolean may = access.optBoolean(MAY_VIEW_ACCOUNT_SCREEN, false);
            ProfileAccess profileAccess = new ProfileAccess(scopes, may);
            user.setAccess(profileAccess);
        }
        return user;
    }

}
