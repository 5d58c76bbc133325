/*
 * Builds a User from one account JSON object by copying each known key into the matching setter,
 * and skips any key that is absent or whose text is the literal "null". Keys are handled one after
 * another in a fixed order, and each is independent of the others, except the timestamp. The
 * timestamp is not stored on the user. Instead it is compared with the device clock, and the
 * difference is pushed into the application singleton as a side effect of parsing. Array keys
 * become lists, and nested template objects become maps. Numeric keys whose value is zero leave
 * the User's default in place.
 */
package com.almenix.mightycall.parsers.json;

import com.almenix.mightycall.MightyCallApplication;
import com.almenix.mightycall.models.types.PhoneLabel;
import com.almenix.mightycall.types.User;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserParser extends AbstractParser<User>
{
    /**
     * Public key name; the other key constants are private to this parser.
     */
    public static final String LOGIN = "login";

    /**
     * Profile, time zone and phone-number keys. Most are read as strings and passed through
     * unchanged.
     */
    private static final String FIRSTNAME = "firstname";
    private static final String LASTNAME = "lastname";
    private static final String TIMEZONE = "timezone";
    private static final String TIMEZONE_ID = "timezoneid";
    private static final String EXTENSION = "extension";
    private static final String PHONES = "phones";
    private static final String PHONE = "fnumber";
    private static final String BUSINESS_PHONES = "bnumbers";
    private static final String BUSINESS_PHONE = "bnumber";
    private static final String SMS_PHONES = "smsbnumbers";
    private static final String SMS_LIMIT = "smslimit";

    /**
     * Voice server connection keys. Ports are kept as strings, not numbers.
     */
    private static final String SIP_SERVER_HOST = "siphost";
    private static final String SIP_SERVER_PORT = "sipport";
    private static final String STUN_SERVER_HOST = "stunhost";
    private static final String STUN_SERVER_PORT = "stunport";
    private static final String SIP_SERVER_PASSWORD = "sippwd";
    private static final String SIP_AUTH_USER = "sipauthuser";
    private static final String AVATAR_30 = "avatar30";
    private static final String AVATAR_60 = "avatar60";
    private static final String ALLOW_INT_CALLS = "allowintcalls";

    /**
     * The literal text that the server uses for a missing value. Every string branch compares
     * against it before calling a setter.
     */
    private static final String PUSH_ID = "pushid";
    private static final String COUNTRY_CODE = "countrycode";
    private static final String NULL_VALUE = "null";
    private static final String TIMESTAMP = "timestamp";
    private static final String EMAIL = "email";
    private static final String PRESENCE = "presence";
    private static final String VOICE = "voice";
    private static final String ROLE = "role";
    private static final String VOIP_ENDPOINTS = "voipeps";
    private static final String TENANT_ID = "tenantid";
    private static final String NHUBNAME = "nhubname";
    private static final String NHUBCONNECTSTR = "nhubconnectstr";

    /**
     * Push-notification keys. Several of these hold numeric masks or nested template objects
     * rather than plain strings.
     */
    private static final String AWS_APP_ARN = "awsapparn";
    private static final String AWS_ID_POOL = "awsidentitypool";
    private static final String AWS_USER_TOPIC_ARN = "awsusertopicarn";
    private static final String AWS_REGION = "awsregion";
    private static final String SUBSCRIPTION_MASK = "subscriptionmask";
    private static final String AWS_PUSH_MASK = "awspushmask";
    private static final String AWS_PUSH_TEMPLATES = "awspushtemplates";
    private static final String USER_PUSH_ID = "userpushid";
    private static final String ABLY_PRESENCE_CHANNEL_GRANULARITY = "ablyPresenceChannelGranularity";
    private static final String ALLOW_REALTIME_STATUS = "allowRealTimeStatus";
    private static final String AWS_PUSH_ACTIVITY_TYPES = "awspushactivitytypes";
    private static final String AWS_PUSH_TEMPLATES_NEW = "awspushtemplatesnew";
    private static final String AWS_PUSH_FORMAT_DATE = "awspushformatdate";
    private static final String AWS_PUSH_FORMAT_TIME = "awspushformattime";
    private static final String AWS_PUSH_TEL_FILTER = "awspushtelephonesfilter";

    @Override
    public User parse(JSONObject json) throws JSONException
    {
        // A fresh User per call, so any field whose key is missing keeps whatever default User
        // starts with.
        User user = new User();
        if(json.has(LOGIN))
        {
            String strLogin = json.getString(LOGIN);
            if(!strLogin.equals(NULL_VALUE)) user.setLogin(strLogin);
        }
        if(json.has(FIRSTNAME))
        {
            String strFirstName = json.getString(FIRSTNAME);
            if(!strFirstName.equals(NULL_VALUE)) user.setFirstName(strFirstName);
        }
        if(json.has(LASTNAME))
        {
            String strLastName = json.getString(LASTNAME);
            if(!strLastName.equals(NULL_VALUE)) user.setLastName(strLastName);
        }
        // The server sends only the offset, and a prefix turns it into a zone id. For example,
        // "+03:00" is stored as "GMT+03:00".
        if(json.has(TIMEZONE))
        {
            String timeZone = json.getString(TIMEZONE);
            if(!timeZone.equals(NULL_VALUE)) user.setTimeZone("GMT" + timeZone);
        }
        if(json.has(TIMEZONE_ID))
        {
            String timeZoneid = json.getString(TIMEZONE_ID);
            if(!timeZoneid.equals(NULL_VALUE)) user.setTimeZoneid(timeZoneid);
        }
        // The server time is used only to measure clock skew. It is never saved on the user.
        if(json.has(TIMESTAMP))
        {
            String serverDate = json.getString(TIMESTAMP);
            if(!serverDate.equals(NULL_VALUE))
            {
                // The timestamp is expected with seven fraction digits and a trailing Z; digits past
                // the millisecond are dropped before parsing. Any other shape fails to parse.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
                // The format is pinned to UTC because the trailing Z is matched as a literal, not
                // read as a zone.
                try
                {
                    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                    // The regex keeps the first three fraction digits and drops the rest. For
                    // example, a tail of ".1234567Z" becomes ".123Z", which fits the SSS pattern.
                    Date d = sdf.parse(serverDate.replaceFirst("(\\.\\d{3})\\d*Z$", "$1Z"));
                    // difference between local clock and server clock
                    long delta = new Date().getTime() - d.getTime();
                    // A positive delta means the device clock is ahead of the server. For example,
                    // local 10 000 ms against server 4 000 ms gives 6 000. If parsing fails, the
                    // catch below leaves the previous delta untouched.
                    MightyCallApplication.getInstance().setDelta(delta);
                }
                catch (Exception e) {}
            }
        }
        if(json.has(EXTENSION))
        {
            String strExtension = json.getString(EXTENSION);
            if(!strExtension.equals(NULL_VALUE)) user.setExtention(strExtension);
        }
        if(json.has(PHONE))
        {
            String strPhone = json.getString(PHONE);
            if(!strPhone.equals(NULL_VALUE)) user.setFNumber(strPhone);
        }
        if(json.has(SIP_SERVER_PASSWORD))
        {
            String sipPassword = json.getString(SIP_SERVER_PASSWORD);
            if(!sipPassword.equals(NULL_VALUE)) user.setSippwd(sipPassword);
        }
        if(json.has(SIP_SERVER_HOST))
        {
            String sipHost = json.getString(SIP_SERVER_HOST);
            if(!sipHost.equals(NULL_VALUE)) user.setSipHost(sipHost);
        }
        if(json.has(SIP_SERVER_PORT))
        {
            String sipPort = json.getString(SIP_SERVER_PORT);
            if(!sipPort.equals(NULL_VALUE)) user.setSipPort(sipPort);
        }
        if(json.has(SIP_AUTH_USER))
        {
            String sipAuthUser = json.getString(SIP_AUTH_USER);
            if(!sipAuthUser.equals(NULL_VALUE)) user.setSipAuthUser(sipAuthUser);
        }
        if(json.has(STUN_SERVER_HOST))
        {
            String stunHost = json.getString(STUN_SERVER_HOST);
            if(!stunHost.equals(NULL_VALUE)) user.setStunHost(stunHost);
        }
        if(json.has(STUN_SERVER_PORT))
        {
            String stunPort = json.getString(STUN_SERVER_PORT);
            if(!stunPort.equals(NULL_VALUE)) user.setStunPort(stunPort);
        }
        if(json.has(AVATAR_30))
        {
            String avatar30 = json.getString(AVATAR_30);
            if(!avatar30.equals(NULL_VALUE)) user.setAvatarSmall(avatar30);
        }
        if(json.has(AVATAR_60))
        {
            String avatar60 = json.getString(AVATAR_60);
            if(!avatar60.equals(NULL_VALUE)) user.setAvatarLarge(avatar60);
        }
        if(json.has(ALLOW_INT_CALLS))
        {
            String allowintcalls = json.getString(ALLOW_INT_CALLS);
            if(!allowintcalls.equals(NULL_VALUE)) user.setAllowintcalls(allowintcalls);
        }
        if(json.has(AWS_ID_POOL))
        {
            String awsidentitypool = json.getString(AWS_ID_POOL);
            if(!awsidentitypool.equals(NULL_VALUE)) user.setAwsidentitypool(awsidentitypool);
        }
        if(json.has(AWS_APP_ARN))
        {
            String awsapparn = json.getString(AWS_APP_ARN);
            if(!awsapparn.equals(NULL_VALUE)) user.setAwsapparn(awsapparn);
        }
        if(json.has(AWS_USER_TOPIC_ARN))
        {
            String awsusertopicarn = json.getString(AWS_USER_TOPIC_ARN);
            if(!awsusertopicarn.equals(NULL_VALUE)) user.setAwsusertopicarn(awsusertopicarn);
        }
        if(json.has(AWS_REGION))
        {
            String awsregion = json.getString(AWS_REGION);
            if(!awsregion.equals(NULL_VALUE)) user.setAwsregion(awsregion);
        }
        // A mask of zero is treated as unset, so the User keeps its default mask.
        if(json.has(SUBSCRIPTION_MASK))
        {
            int subscriptionMask = json.getInt(SUBSCRIPTION_MASK);
            if (subscriptionMask != 0) user.setSubscriptionmask(subscriptionMask);
        }
        if(json.has(AWS_PUSH_MASK))
        {
            // The value is first read as text, so a "null" value skips the integer read, which
            // would not accept it. Zero is again treated as unset.
            String mask = json.getString(AWS_PUSH_MASK);
            if(!mask.equals(NULL_VALUE))
            {
                int awsPushMask = json.getInt(AWS_PUSH_MASK);
                if (awsPushMask != 0) user.setAwspushmask(awsPushMask);
            }
        }
        if(json.has(AWS_PUSH_TEMPLATES))
        {
            // The value must be a nested JSON object; any other type fails the cast. Each inner
            // value is read as a string, so the map is flat key to text.
            JSONObject awspushtemplates = (JSONObject)json.get(AWS_PUSH_TEMPLATES);
            Iterator<String> iterator = awspushtemplates.keys();
            Map<String, String> templates = new HashMap<>();

            while(iterator.hasNext())
            {
                String key = iterator.next();
                String value = awspushtemplates.getString(key);
                templates.put(key, value);
            }
            user.setAwspushtemplates(templates);
        }
        // A country code of zero is skipped. The SMS limit below is stored even when it is zero.
        if(json.has(COUNTRY_CODE))
        {
            int countryCode = json.getInt(COUNTRY_CODE);
            if (countryCode != 0) user.setCountrycode(countryCode);
        }
        if(json.has(SMS_LIMIT))
        {
            user.setSmslimit(json.getInt(SMS_LIMIT));
        }
        if(json.has(VOIP_ENDPOINTS))
        {
            JSONArray jsonArrayVoipEndpoints = json.getJSONArray(VOIP_ENDPOINTS);
            // An empty array leaves the endpoint list unset rather than setting an empty list.
            // Each element is cast to String, so a non-string entry throws.
            if(jsonArrayVoipEndpoints != null && jsonArrayVoipEndpoints.length() > 0)
            {
                ArrayList<String> voipEndpoints = new ArrayList<>();

                int length = jsonArrayVoipEndpoints.length();
                for(int i=0; i<length; i++)
                {
                    String phoneNumber = (String)jsonArrayVoipEndpoints.get(i);
                    voipEndpoints.add(phoneNumber);
                }
                user.setVoipEndpoints(voipEndpoints);
            }
        }
        // Same rules as the endpoint list: empty means unset, and every element must be a string.
        if(json.has(BUSINESS_PHONES))
        {
            JSONArray jsonArrayBNumbers = json.getJSONArray(BUSINESS_PHONES);
            if(jsonArrayBNumbers != null && jsonArrayBNumbers.length() > 0)
            {
                ArrayList<String> bNumbers = new ArrayList<>();

                int length = jsonArrayBNumbers.length();
                for(int i=0; i<length; i++)
                {
                    String phoneNumber = (String)jsonArrayBNumbers.get(i);
                    bNumbers.add(phoneNumber);
                }
                user.setBNumbers(bNumbers);
            }
        }
        if(json.has(PHONES))
        {
            // This key may be an array or a single value. A single number such as "555" becomes a
            // one-element list ["555"], and "null" leaves the phones unset.
            if(json.get(PHONES) instanceof JSONArray)
            {
                JSONArray jsonArrayPhones = json.getJSONArray(PHONES);
                if(jsonArrayPhones != null && jsonArrayPhones.length() > 0)
                {
                    ArrayList<String> phones = new ArrayList<>();

                    int length = jsonArrayPhones.length();
                    for(int i=0; i<length; i++)
                    {
                        String phoneNumber = (String)jsonArrayPhones.get(i);
                        phones.add(phoneNumber);
                    }
                    user.setPhones(phones);
                }
            }
            else
            {
                String phoneNumber = json.getString(PHONES);
                if(!phoneNumber.equals(NULL_VALUE))
                {
                    ArrayList<String> phones = new ArrayList<>();
                    phones.add(phoneNumber);
                    user.setPhones(phones);
                }
            }
        }
        // SMS numbers follow the same array rules as the business numbers.
        if(json.has(SMS_PHONES))
        {
            JSONArray jsonArraySMSPhones = json.getJSONArray(SMS_PHONES);
            if(jsonArraySMSPhones != null && jsonArraySMSPhones.length() > 0)
            {
                ArrayList<String> smsPhones = new ArrayList<>();

                int length = jsonArraySMSPhones.length();
                for(int i=0; i<length; i++)
                {
                    String phoneNumber = (String)jsonArraySMSPhones.get(i);
                    smsPhones.add(phoneNumber);
                }
                user.setSmsNumbers(smsPhones);
            }
        }
        if(json.has(EMAIL))
        {
            String email = json.getString(EMAIL);
            if(!email.equals(NULL_VALUE)) user.setEmail(email);
        }
        if(json.has(PRESENCE))
        {
            String presence = json.getString(PRESENCE);
            if(!presence.equals(NULL_VALUE)) user.setPresence(presence);
        }
        if(json.has(VOICE))
        {
            String voice = json.getString(VOICE);
            if(!voice.equals(NULL_VALUE)) user.setVoice(voice);
        }
        if(json.has(PUSH_ID))
        {
            String pushId = json.getString(PUSH_ID);
            if(!pushId.equals(NULL_VALUE)) user.setPushid(pushId);
        }
        if(json.has(USER_PUSH_ID))
        {
            String userPushId = json.getString(USER_PUSH_ID);
            if(!userPushId.equals(NULL_VALUE)) user.setUserPushid(userPushId);
        }
        if(json.has(ROLE))
        {
            String role = json.getString(ROLE);
            if(!role.equals(NULL_VALUE)) user.setRole(role);
        }
        if(json.has(TENANT_ID))
        {
            String tenantId = json.getString(TENANT_ID);
            if(!tenantId.equals(NULL_VALUE)) user.setTenantId(tenantId);
        }
        if(json.has(NHUBNAME))
        {
            String nHubName = json.getString(NHUBNAME);
            if(!nHubName.equals(NULL_VALUE)) user.setNHubName(nHubName);
        }
        if(json.has(NHUBCONNECTSTR))
        {
            String nHubConnectStr = json.getString(NHUBCONNECTSTR);
            if(!nHubConnectStr.equals(NULL_VALUE)) user.setNHubConnectStr(nHubConnectStr);
        }
        // The key is spelled inline rather than through a constant. It gets the same "null"
        // handling as the other strings.
        if(json.has("userGuid"))
        {
            String userGuid = json.getString("userGuid");
            if(!userGuid.equals(NULL_VALUE)) user.setUserGuid(userGuid);
        }

        // Each label entry must be a JSON object. Here "null" is matched without regard to case,
        // unlike the top-level fields.
        if(json.has("labels"))
        {
            JSONArray jsonLabels = json.getJSONArray("labels");
            if(jsonLabels != null && jsonLabels.length() > 0)
            {
                ArrayList<PhoneLabel> phoneLabels = new ArrayList<>();

                int length = jsonLabels.length();
                for(int i=0; i<length; i++)
                {
                    JSONObject labelObject = jsonLabels.getJSONObject(i);
                    PhoneLabel label = new PhoneLabel();
                    if(labelObject.has("PhoneNumber") && labelObject.getString("PhoneNumber") != null && !NULL_VALUE.equalsIgnoreCase(labelObject.getString("PhoneNumber")))
                        label.setPhoneNumber(labelObject.getString("PhoneNumber"));
                    if(labelObject.has("Label") && labelObject.getString("Label") != null && !NULL_VALUE.equalsIgnoreCase(labelObject.getString("Label")))
                        label.setLabel(labelObject.getString("Label"));
                    // Region falls back to an empty string when it is missing or "null", so every
                    // label ends up with a non-null region.
                    if(labelObject.has("RegionId") && labelObject.getString("RegionId") != null && !NULL_VALUE.equalsIgnoreCase(labelObject.getString("RegionId")))
                        label.setRegionId(labelObject.getString("RegionId"));
                    else
                        label.setRegionId("");
                    phoneLabels.add(label);
                }
                user.setPhoneLabels(phoneLabels);
            }
        }
        if(json.has(ABLY_PRESENCE_CHANNEL_GRANULARITY))
        {
            int ablyPresenceChannelGranularity = json.getInt(ABLY_PRESENCE_CHANNEL_GRANULARITY);
            if (ablyPresenceChannelGranularity != 0) user.setAblyPresenceChannelGranularity(ablyPresenceChannelGranularity);
        }
        // Read as a boolean with no "null" check, so the value must be one the library accepts as
        // boolean.
        if(json.has(ALLOW_REALTIME_STATUS)) {
            user.setAllowRealtimeStatus(json.getBoolean(ALLOW_REALTIME_STATUS));
        }
        if (json.has(AWS_PUSH_ACTIVITY_TYPES)) {
            String awsPushTypes = json.getString(AWS_PUSH_ACTIVITY_TYPES);
            // A "null" value maps to -1, so callers can tell "sent as null" from "not sent", which
            // keeps the User default.
            if (!awsPushTypes.equals(NULL_VALUE)) {
                user.setAwsPushActivityTypes(json.getInt(AWS_PUSH_ACTIVITY_TYPES));
            } else {
                user.setAwsPushActivityTypes(-1);
            }
        }
        if (json.has(AWS_PUSH_TEMPLATES_NEW))
        {
            // Both the outer value and each inner value are read as text and parsed again, so the
            // templates may arrive as JSON-encoded strings. Every inner value is turned into a
            // string, which yields a map from template key to a flat object of string fields.
            JSONObject awspushtemplates = new JSONObject(json.getString(AWS_PUSH_TEMPLATES_NEW));
            Iterator<String> iterator = awspushtemplates.keys();
            Map<String, JSONObject> templates = new HashMap<>();

            while(iterator.hasNext())
            {
                String key = iterator.next();
                JSONObject value = new JSONObject(awspushtemplates.getString(key));
                Iterator<String> innerIterator = value.keys();
                JSONObject valueObject = new JSONObject();
                while(innerIterator.hasNext())
                {
                    String innerKey = innerIterator.next();
                    String innerValue = value.getString(innerKey);
                    valueObject.put(innerKey, innerValue);
                }
                templates.put(key, valueObject);
            }
            user.setAwsPushTemplatesNew(templates);
        }
        if (json.has(AWS_PUSH_FORMAT_DATE))
        {
            String awsPushDateFormat = json.getString(AWS_PUSH_FORMAT_DATE);
            if (!awsPushDateFormat.equals(NULL_VALUE)) user.setAwsPushFormatDate(awsPushDateFormat);
        }
        if (json.has(AWS_PUSH_FORMAT_TIME))
        {
            String awsPushTimeFormat = json.getString(AWS_PUSH_FORMAT_TIME);
            if (!awsPushTimeFormat.equals(NULL_VALUE)) user.setAwsPushFormatTime(awsPushTimeFormat);
        }
        // Unlike the other arrays, an empty filter array still sets an empty list, and elements
        // are read with getString instead of a cast.
        if (json.has(AWS_PUSH_TEL_FILTER)) {
            JSONArray arr = json.getJSONArray(AWS_PUSH_TEL_FILTER);
            ArrayList<String> filter = new ArrayList<>();
            for (int i=0; i < arr.length(); i++) {
                filter.add(arr.getString(i));
            }
            user.setAwsPushTelephonesFilter(filter);
        }
        return user;
    }
}
