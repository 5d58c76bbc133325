/*
 * Holds one account's profile, telephony, push and subscription settings as a mutable bean that
 * other code fills through setters and reads through getters. Some getters replace a null field
 * with an empty string, while the V2 getters and most others return the raw value, which may be
 * null. toString turns nearly every field into a JSON string, and it also replaces some null lists
 * with empty ones as a side effect. A Parcel carries only six fields, written and read in one
 * fixed order. Feature availability is read from bits in subscriptionmask.
 */
package com.almenix.mightycall.types;

import android.os.Parcel;
import android.os.Parcelable;

import com.almenix.mightycall.models.types.PhoneLabel;
import com.almenix.mightycall.util.MightyCallUtils;
import com.almenix.mightycall.util.ParcelUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class User implements MightyCallType,Parcelable {

    /**
     * Each flag is a single distinct bit, so flags combine with OR into subscriptionmask; for
     * example 0x0040 | 0x0100 = 0x0140 marks both the SMS and contact-us features as present.
     */
    public static final int SUBSCRIPRION_FLAG_NONE          = 0x0000;
    public static final int SUBSCRIPRION_FLAG_PHONES        = 0x0001;
    public static final int SUBSCRIPRION_FLAG_MINUTES       = 0x0002;
    public static final int SUBSCRIPRION_FLAG_USERS         = 0x0004;
    public static final int SUBSCRIPRION_FLAG_INT_PHONES    = 0x0008;
    public static final int SUBSCRIPRION_FLAG_INT_CALLS     = 0x0010;
    public static final int SUBSCRIPRION_FLAG_TOLL_FREE     = 0x0020;
    /**
     * The private flags are read only by the isXxxLocked checks in this class; the public ones are
     * left for callers to test against getSubscriptionmask.
     */
    private static final int SUBSCRIPRION_FLAG_SMS           = 0x0040;
    public static final int SUBSCRIPRION_FLAG_CLICK_CONNECT = 0x0080;
    private static final int SUBSCRIPRION_FLAG_CONTACTUS     = 0x0100;
    private static final int SUBSCRIPRION_FLAG_EMAIL_INBOX   = 0x0200;
    private static final int SUBSCRIPRION_FLAG_TWITTER       = 0x0400;
    private static final int SUBSCRIPRION_FLAG_FB            = 0x0800;
    public static final int SUBSCRIPRION_FLAG_ACD           = 0x1000;
    public static final int SUBSCRIPRION_FLAG_CALL_RECORDING = 0x2000;
    public static final int SUBSCRIPRION_FLAG_LYNC = 0x4000;

    /**
     * Object fields start as null; getLogin, getFirstName and similar getters turn null into an
     * empty string, but the field itself stays null.
     */
    private String mLogin;
    private String mFirstName;
    private String mLastName;
    private String mNHubName;
    private String mNHubConnectStr;
    private String mRole;
    private String mTenantId;
    private String mPushid;
    private String mUserPushid;
    private String mVoice;
    private String mPresence;
    private String mEmail;
    private String mFNumber;
    private String mBNumber;
    private String mExtension;
    private String sippwd;
    private String sipAuthUser;
    private String mSipHost;
    private String mSipPort;
    private String mStunHost;
    private String mStunPort;
    private String mAvatarSmall;
    private String mAvatarLarge;
    private String mAllowintcalls;
    private String awsidentitypool;
    private String awsapparn;
    private String awsusertopicarn;
    private String awsregion;
    private String userGuid;

    private String awsPushFormatDate;
    private String awsPushFormatTime;
    /**
     * List and map fields keep whatever reference their setter received, so a caller that later
     * changes its list also changes this User.
     */
    private ArrayList<String> awsPushTelephonesFilter;
    private String timeZone;
    private String timeZoneid;
    private List<String> mBNumbers;
    private ArrayList<String> phones;
    private List<String> voipEndpoints;
    private Map<String, String> awspushtemplates;
    private Map<String, JSONObject> awsPushTemplatesNew;
    private List<String> smsNumbers;
    private int mCountrycode;
    private int awspushmask;

    /**
     * Starts at -1 rather than 0, so a User whose value was never set reports -1 from its getter
     * and in toString, and a copy made with the copy constructor also keeps -1 because this field
     * is not copied.
     */
    private int awsPushActivityTypes = -1;
    private int smslimit;
    /**
     * Bitwise OR of the SUBSCRIPRION_FLAG_* bits; the default 0 makes every isXxxLocked method
     * return true.
     */
    private int subscriptionmask;

    private List<PhoneLabel> phoneLabels;

    private int ablyPresenceChannelGranularity;
    private boolean allowRealtimeStatus;

    /**
     * Not written by toString, not copied by the copy constructor and not carried through a
     * Parcel.
     */
    private String phoneNumber;

    private static final String charSet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
    private static final String EMPTY_STRING = "";
    /**
     * Fallback returned by getUserTimeZone when neither time zone field yields a value.
     */
    public static final TimeZone DEFAULT_TIME_ZONE = TimeZone.getTimeZone("UTC");

    /**
     * Leaves every field at its Java default, except awsPushActivityTypes, which is -1.
     */
    public User(){

    }

    // Only the identity, name and time zone fields travel through a Parcel
    private User(Parcel in) {
        // The read order here must match the write order in writeToParcel exactly, because a
        // Parcel has no field names; swapping two lines would put the login into the GUID and so
        // on.
        userGuid = ParcelUtils.readStringFromParcel(in);
        mLogin = ParcelUtils.readStringFromParcel(in);
        mFirstName = ParcelUtils.readStringFromParcel(in);
        mLastName = ParcelUtils.readStringFromParcel(in);
        timeZone = ParcelUtils.readStringFromParcel(in);
        timeZoneid = ParcelUtils.readStringFromParcel(in);
    }

    /**
     * Builds an independent copy of the user, field by field. Strings are copied only when
     * non-null, so null stays null. Fields not handled here, such as the push ids, phones, phone
     * labels, awsPushTemplatesNew, the push format and filter fields, the realtime status fields
     * and phoneNumber, keep their constructor defaults in the copy.
     */
    public User(User user){

        if (user.mLogin!=null) this.mLogin = new String(user.mLogin);

        if (user.mFirstName!=null) this.mFirstName = new String(user.mFirstName);

        if (user.mLastName!=null) this.mLastName = new String(user.mLastName);

        if (user.mExtension!=null) this.mExtension = new String(user.mExtension);

        if (user.mFNumber!=null) this.mFNumber = new String(user.mFNumber);

        if (user.mBNumber!=null) this.mBNumber = new String(user.mBNumber);

        if (user.mEmail!=null) this.mEmail = new String(user.mEmail);

        if (user.mPresence!=null) this.mPresence = new String(user.mPresence);

        if (user.mVoice!=null) this.mVoice = new String(user.mVoice);

        if (user.mRole!=null) this.mRole = new String(user.mRole);

        if (user.mTenantId!=null) this.mTenantId = new String(user.mTenantId);

        if (user.mNHubName!=null) this.mNHubName = new String(user.mNHubName);

        if (user.mNHubConnectStr!=null) this.mNHubConnectStr = new String((user.mNHubConnectStr));

        // Lists go into new ArrayList containers, so adding to or removing from the copy's list
        // leaves the original's list unchanged, although both still share the same element
        // strings.
        if (user.mBNumbers!=null) {
            this.mBNumbers = new ArrayList<String>(user.mBNumbers);
        }

        if (user.voipEndpoints!=null) {
            this.voipEndpoints = new ArrayList<>(user.voipEndpoints);
        }

        if (user.smsNumbers!=null) {
            this.smsNumbers = new ArrayList<>(user.smsNumbers);
        }

        if(user.sippwd!=null) this.sippwd = new String(user.sippwd);

        if(user.sipAuthUser!=null) this.sipAuthUser = new String(user.sipAuthUser);

        if(user.mSipHost!=null) this.mSipHost = new String(user.mSipHost);

        if(user.mSipPort!=null) this.mSipPort = new String(user.mSipPort);

        if (user.mStunHost!=null) this.mStunHost = new String(user.mStunHost);

        if (user.mStunPort!=null) this.mStunPort = new String(user.mStunPort);

        if(user.mAvatarSmall!=null) this.mAvatarSmall = new String(user.mAvatarSmall);

        if(user.mAvatarLarge!=null) this.mAvatarLarge = new String(user.mAvatarLarge);

        if (user.mSipPort!=null) this.mSipPort = new String(user.mSipPort);

        // Primitive fields are plain value copies. awspushmask is read from the field rather than
        // from its getter, so an unset 0 stays 0 in the copy.
        this.mCountrycode = user.mCountrycode;

        if (user.mAllowintcalls!=null) this.mAllowintcalls = new String(user.mAllowintcalls);

        if (user.awsidentitypool!=null) this.awsidentitypool = new String(user.awsidentitypool);

        if (user.awsapparn!=null) this.awsapparn = new String(user.awsapparn);

        if (user.awsusertopicarn!=null) this.awsusertopicarn = new String(user.awsusertopicarn);

        if (user.awsregion!=null) this.awsregion = new String(user.awsregion);

        if (user.userGuid!=null) this.userGuid = new String(user.userGuid);

        // The map is copied into a new HashMap, so its keys and values are shared, but changes to
        // the copy's map do not reach the original.
        if (user.awspushtemplates!=null) this.awspushtemplates = new HashMap<>(user.awspushtemplates);

        this.awspushmask = user.awspushmask;

        this.smslimit = user.smslimit;

        this.subscriptionmask = user.subscriptionmask;

        // Time zone strings are assigned without new String, which is enough because Java strings
        // cannot change.
        this.timeZone = user.timeZone;

        this.timeZoneid = user.timeZoneid;
    }

    public String getAvatarSmall() {
        return mAvatarSmall;
    }

    public void setAvatarSmall(String avatarSmall) {
        this.mAvatarSmall = avatarSmall;
    }

    public String getAvatarLarge() {
        return mAvatarLarge;
    }

    public void setAvatarLarge(String avatarLarge) {
        this.mAvatarLarge = avatarLarge;
    }

    public int getCountrycode() {
        return mCountrycode;
    }

    public void setCountrycode(int countrycode) {
        this.mCountrycode = countrycode;
    }

    public String getSipPort() {
        return mSipPort;
    }

    public void setSipPort(String sipPort) {
        this.mSipPort = sipPort;
    }

    public String getSipHost() {
        return mSipHost;
    }

    public void setSipHost(String sipHost) {
        this.mSipHost = sipHost;
    }

    public String getStunPort() {
        return mStunPort;
    }

    public void setStunPort(String stunPort) {
        this.mStunPort = stunPort;
    }

    public String getStunHost() {
        return mStunHost;
    }

    public void setStunHost(String stunHost) {
        this.mStunHost = stunHost;
    }

    public List<String> getSmsNumbers() {
        return smsNumbers;
    }

    public void setSmsNumbers(List<String> smsNumbers) {
        this.smsNumbers = smsNumbers;
    }

    /**
     * Never returns null: a missing login becomes an empty string, while getLoginV2 returns the
     * raw field.
     */
    public String getLogin() {
        return mLogin==null?EMPTY_STRING:mLogin;
    }

    public void setLogin(String mLogin) {
        this.mLogin = mLogin;
    }

    public String getFirstName() {
        return mFirstName==null?EMPTY_STRING:mFirstName;
    }

    public void setFirstName(String mFirstName) {
        this.mFirstName = mFirstName;
    }

    public String getLastName() {
        return mLastName==null?EMPTY_STRING:mLastName;
    }

    public void setLastName(String mLastName) {
        this.mLastName = mLastName;
    }

    public String getExtention() {
        return mExtension==null?EMPTY_STRING:mExtension;
    }

    public void setExtention(String mExtension) {
        this.mExtension = mExtension;
    }

    /**
     * Unlike getLogin, this returns the field as it is, so it may be null; the same holds for
     * getPresence and getRole.
     */
    public String getFNumber() {
        return mFNumber;
    }

    public void setFNumber(String mFNumber) {
        this.mFNumber = mFNumber;
    }

    public String getEmail() {
        return mEmail==null?EMPTY_STRING:mEmail;
    }

    public void setEmail(String mEmail) {
        this.mEmail = mEmail;
    }

    public String getPresence() {
        return mPresence;
    }

    public void setPresence(String mPresence) {
        this.mPresence = mPresence;
    }

    public String getVoice() {
        return mVoice==null?EMPTY_STRING:mVoice;
    }

    public void setVoice(String mVoice) {
        this.mVoice = mVoice;
    }

    public String getRole() {
        return mRole;
    }

    public void setRole(String mRole) {
        this.mRole = mRole;
    }

    public String getPushid() {
        return mPushid==null?EMPTY_STRING:mPushid;
    }

    public void setPushid(String pushid) {
        this.mPushid = pushid;
    }

    public String getUserPushid() {
        return mUserPushid==null?EMPTY_STRING:mUserPushid;
    }

    public void setUserPushid(String userPushid) {
        this.mUserPushid = userPushid;
    }

    public String getTenantId() {
        return mTenantId==null?EMPTY_STRING:mTenantId;
    }

    public void setTenantId(String tenantId) {
        this.mTenantId = tenantId;
    }

    public String getNHubName() {
        return mNHubName==null?EMPTY_STRING:mNHubName;
    }

    public void setNHubName(String nHubName) {
        this.mNHubName = nHubName;
    }

    public String getNHubConnectStr() {
        return mNHubConnectStr==null?EMPTY_STRING:mNHubConnectStr;
    }

    public void setNHubConnectStr(String nHubConnectStr) {
        this.mNHubConnectStr = nHubConnectStr;
    }

    /**
     * Joins the names with one space only when both are set. For example, "Ann" and "Lee" give
     * "Ann Lee", "Ann" with a null last name gives "Ann", and two nulls give an empty string.
     */
    public String getFullName() {
        return (mFirstName==null||mLastName==null)?(mFirstName!=null?mFirstName:(mLastName!=null?mLastName:EMPTY_STRING)):(mFirstName+" "+mLastName);
    }

    /**
     * Puts the names on two lines. When only one name is set it is still followed by a newline, so
     * "Ann" with a null last name gives "Ann\n", and two nulls give an empty string.
     */
    public String getFullNameInTwoLines() {
        return (mFirstName==null||mLastName==null)?(mFirstName!=null?mFirstName+"\n":(mLastName!=null?mLastName+"\n":EMPTY_STRING)):(mFirstName+"\n"+mLastName);
    }

    @Override
    public String toString() {
        // Serializes the user as one JSON object, with keys written in lowercase or camelCase
        // forms that differ from the field names.
        JSONObject jsonObj = new JSONObject();
        try {
            // With the JSONObject used here, putting a null value removes the key, so null string
            // fields are left out of the output rather than written as null.
            jsonObj.put("login",mLogin);
            jsonObj.put("firstname",mFirstName);
            jsonObj.put("lastname",mLastName);
            jsonObj.put("extension",mExtension);
            jsonObj.put("fnumber",mFNumber);
            jsonObj.put("bnumber",mBNumber);
            jsonObj.put("email",mEmail);
            jsonObj.put("presence",mPresence);
            jsonObj.put("role",mRole);
            jsonObj.put("tenantid",mTenantId);
            jsonObj.put("nhubname",mNHubName);
            jsonObj.put("nhubconnectstr",mNHubConnectStr);
            jsonObj.put("voice",mVoice);
            jsonObj.put("pushid",mPushid);
            jsonObj.put("userpushid",mUserPushid);
            jsonObj.put("sippwd", sippwd);
            jsonObj.put("sipauthuser", sipAuthUser);
            jsonObj.put("siphost", mSipHost);
            jsonObj.put("sipport", mSipPort);
            // Int and boolean fields are always written, with unset values appearing as 0, false
            // or -1.
            jsonObj.put("countrycode", mCountrycode);
            jsonObj.put("allowintcalls", mAllowintcalls);
            jsonObj.put("awsidentitypool",awsidentitypool);
            jsonObj.put("awsapparn",awsapparn);
            jsonObj.put("awsusertopicarn",awsusertopicarn);
            jsonObj.put("awsregion", awsregion);
            jsonObj.put("userGuid", userGuid);
            jsonObj.put("awspushmask",awspushmask);
            jsonObj.put("smslimit", smslimit);
            jsonObj.put("subscriptionmask", subscriptionmask);
            jsonObj.put("stunhost", mStunHost);
            jsonObj.put("stunport",mStunPort);
            jsonObj.put("avatar30",mAvatarSmall);
            jsonObj.put("avatar60",mAvatarLarge);
            jsonObj.put("timezone",timeZone);
            jsonObj.put("timezoneid", timeZoneid);
            jsonObj.put("allowRealTimeStatus", allowRealtimeStatus);
            jsonObj.put("ablyPresenceChannelGranularity",ablyPresenceChannelGranularity);
            jsonObj.put("awspushactivitytypes",awsPushActivityTypes);
            jsonObj.put("awspushformatdate",awsPushFormatDate);
            jsonObj.put("awspushformatetime",awsPushFormatTime);
            jsonObj.put("awspushtelephonesfilter",new JSONArray(awsPushTelephonesFilter));
            // bnumbers, phones, voipeps and labels are always written, even as empty arrays. To do
            // this, toString replaces a null list field with a new empty list, which stays on the
            // object, so getBNumbers returns an empty list instead of null after any toString
            // call.
            if(mBNumbers==null){
                mBNumbers = new ArrayList<String>();
            }
            jsonObj.put("bnumbers", new JSONArray(mBNumbers));

            if(phones==null){
                phones = new ArrayList<String>();
            }
            jsonObj.put("phones",new JSONArray(phones));
            // smsNumbers and the two template maps are handled differently: when they are null,
            // their keys are simply left out and the fields stay null.
            if(smsNumbers!=null)
            jsonObj.put("smsbnumbers", new JSONArray(smsNumbers));
                        if(voipEndpoints==null){
                voipEndpoints = new ArrayList<String>();
            }
            jsonObj.put("voipeps", new JSONArray(voipEndpoints));
            if(awspushtemplates!=null)
            jsonObj.put("awspushtemplates", new JSONObject(awspushtemplates));
            if(awsPushTemplatesNew!=null)
                jsonObj.put("awspushtemplatesnew", new JSONObject(awsPushTemplatesNew));

            if(phoneLabels == null){
                phoneLabels = new ArrayList<>();
            }
            JSONArray labels = new JSONArray();
            // Each PhoneLabel supplies its own JSON form through getJSONObject, in list order.
            for(int i = 0; i < phoneLabels.size(); i++){
                labels.put(phoneLabels.get(i).getJSONObject());
            }
            jsonObj.put("labels",labels);

            return jsonObj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return EMPTY_STRING;
        }
    }

    /**
     * The V2 getters skip the empty-string replacement and can return null, which lets callers
     * tell "not set" apart from an empty value.
     */
    public String getLoginV2() {
        return mLogin;
    }

    public String getFirstNameV2() {
        return mFirstName;
    }

    public String getLastNameV2() {
        return mLastName;
    }

    public String getEmailV2() {
        return mEmail;
    }

    public List<String> getBNumbers() {
        return mBNumbers;
    }

    /**
     * Maps each B-number to its label, with null where no label matches. A number that appears
     * twice becomes a single key, and a null number list gives an empty map.
     */
    public HashMap<String, String> getBNumbersWithLabels() {
        HashMap<String, String> map = new HashMap<String, String>();
        if (getBNumbers() != null) {
            for (String num : getBNumbers()) {
                map.put(num, getLabelForPhone(num));
            }
        }
        return map;
    }

    public void setBNumbers(List<String> mBNumbers) {
        this.mBNumbers = mBNumbers;
    }

    /**
     * True only for a non-null list with at least one entry.
     */
    public boolean doesUserHaveBNumbers() {
        return getBNumbers() != null && getBNumbers().size() != 0;
    }

    public String getSippwd() {
        return sippwd;
    }

    public void setSippwd(String sippwd) {
        this.sippwd = sippwd;
    }

    public ArrayList<String> getPhones() {
        return phones;
    }

    public void setPhones(ArrayList<String> phones) {
        this.phones = phones;
    }

    /**
     * Accepts "true" in any letter case, so "TRUE" counts as allowed, while null, "yes" or "1" do
     * not.
     */
    public boolean isIntCallsAllowed() {
        return mAllowintcalls !=null && mAllowintcalls.equalsIgnoreCase("true");
    }

    public String getAllowintcalls() {
        return mAllowintcalls;
    }

    public void setAllowintcalls(String allowintcalls) {
        this.mAllowintcalls = allowintcalls;
    }

    public String getAwsidentitypool() {
        return awsidentitypool;
    }

    public void setAwsidentitypool(String awsidentitypool) {
        this.awsidentitypool = awsidentitypool;
    }

    public String getAwsapparn() {
        return awsapparn;
    }

    public void setAwsapparn(String awsapparn) {
        this.awsapparn = awsapparn;
    }

    public String getAwsusertopicarn() {
        return awsusertopicarn;
    }

    public void setAwsusertopicarn(String awsusertopicarn) {
        this.awsusertopicarn = awsusertopicarn;
    }

    // An unset mask falls back to the default 0x23
    public int getAwspushmask() {
        // The getter writes the default back into the field, so after one read the stored value is
        // 0x23. A setter call with 0 is replaced again on the next read.
        if(awspushmask==0)
            awspushmask = 0x23;
        return awspushmask;
    }

    public void setAwspushmask(int awspushmask) {
        this.awspushmask = awspushmask;
    }

    public int getSubscriptionmask() {
        return subscriptionmask;
    }

    public void setSubscriptionmask(int subscriptionmask) {
        this.subscriptionmask = subscriptionmask;
    }

    public Map<String, String> getAwspushtemplates() {
        return awspushtemplates;
    }

    public void setAwspushtemplates(Map<String, String> awspushtemplates) {
        this.awspushtemplates = awspushtemplates;
    }

    public String getAwsregion() {
        return awsregion;
    }

    public void setAwsregion(String awsregion) {
        this.awsregion = awsregion;
    }

    /**
     * A feature counts as locked when its bit is clear. For example, with subscriptionmask 0x0040
     * SMS is unlocked, but contact-us (0x0100) is still locked.
     */
    public boolean isSMSLocked() {
        return ((subscriptionmask & SUBSCRIPRION_FLAG_SMS) == 0);
    }

    public boolean isContactUSLocked() {
        return ((subscriptionmask & SUBSCRIPRION_FLAG_CONTACTUS) == 0);
    }

    public boolean isTwitterLocked() {
        return ((subscriptionmask & SUBSCRIPRION_FLAG_TWITTER) == 0);
    }

    public boolean isFacebookLocked() {
        return ((subscriptionmask & SUBSCRIPRION_FLAG_FB) == 0);
    }

    public boolean isEmailInboxLocked() {
        return ((subscriptionmask & SUBSCRIPRION_FLAG_EMAIL_INBOX) == 0);
    }

    public String getUserGuid() {
        return userGuid;
    }

    public void setUserGuid(String userGuid) {
        this.userGuid = userGuid;
    }

    public List<String> getVoipEndpoints() {
        return voipEndpoints;
    }

    public void setVoipEndpoints(List<String> voipEndpoints) {
        this.voipEndpoints = voipEndpoints;
    }

    public String getSipAuthUser() {
        return sipAuthUser;
    }

    public void setSipAuthUser(String sipAuthUser) {
        this.sipAuthUser = sipAuthUser;
    }

    public int getSmslimit() {
        return smslimit;
    }

    public void setSmslimit(int smslimit) {
        this.smslimit = smslimit;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the Parcel written below holds only strings and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Writes only these six strings, in the order the private Parcel constructor reads them
        // back. Every other field arrives as its default in the receiving User.
        ParcelUtils.writeStringToParcel(out,userGuid);
        ParcelUtils.writeStringToParcel(out,mLogin);
        ParcelUtils.writeStringToParcel(out,mFirstName);
        ParcelUtils.writeStringToParcel(out,mLastName);
        ParcelUtils.writeStringToParcel(out,timeZone);
        ParcelUtils.writeStringToParcel(out,timeZoneid);
    }

    public List<PhoneLabel> getPhoneLabels() {
        return phoneLabels;
    }

    public void setPhoneLabels(List<PhoneLabel> phoneLabels) {
        this.phoneLabels = phoneLabels;
    }

    /**
     * Compares numbers ignoring letter case and returns the label of the first match in list
     * order. It returns null when the labels list is null or empty or when no entry matches.
     */
    public String getLabelForPhone(String phone) {
        if (phoneLabels != null && phoneLabels.size() > 0) {
            for (PhoneLabel phoneLabel : phoneLabels) {
                if (phoneLabel.getPhoneNumber().equalsIgnoreCase(phone)) {
                    return phoneLabel.getLabel();
                }
            }
        }
        return null;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public String getTimeZoneid() {
        return timeZoneid;
    }

    public void setTimeZoneid(String timeZoneid) {
        this.timeZoneid = timeZoneid;
    }

    public TimeZone getUserTimeZone() {
        TimeZone result = DEFAULT_TIME_ZONE;
        // Tries three sources in order: first the translated timeZoneid, then the raw timeZone
        // string, then UTC. translateTimeZone is called twice, once to check for null and once to
        // get the ID. If java.util.TimeZone does not recognize an ID, it returns GMT rather than
        // failing.
        if (getTimeZoneid() != null && MightyCallUtils.translateTimeZone(getTimeZoneid()) != null) {
            result = TimeZone.getTimeZone(MightyCallUtils.translateTimeZone(getTimeZoneid()));
        } else if (getTimeZone() != null) {
            result = TimeZone.getTimeZone(getTimeZone());
        }
        return result;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public int getAblyPresenceChannelGranularity() {
        return ablyPresenceChannelGranularity;
    }

    public void setAblyPresenceChannelGranularity(int ablyPresenceChannelGranularity) {
        this.ablyPresenceChannelGranularity = ablyPresenceChannelGranularity;
    }

    public boolean getAllowRealtimeStatus() {
        return allowRealtimeStatus;
    }

    public void setAllowRealtimeStatus(boolean allowRealtimeStatus) {
        this.allowRealtimeStatus = allowRealtimeStatus;
    }

    public Map<String, JSONObject> getAwsPushTemplatesNew() {
        return awsPushTemplatesNew;
    }

    public void setAwsPushTemplatesNew(Map<String, JSONObject> awsPushTemplatesNew) {
        this.awsPushTemplatesNew = awsPushTemplatesNew;
    }

    public int getAwsPushActivityTypes() {
        return awsPushActivityTypes;
    }

    public void setAwsPushActivityTypes(int awsPushActivityTypes) {
        this.awsPushActivityTypes = awsPushActivityTypes;
    }

    public String getAwsPushFormatDate() {
        return awsPushFormatDate;
    }

    public void setAwsPushFormatDate(String awsPushFormatDate) {
        this.awsPushFormatDate = awsPushFormatDate;
    }

    public String getAwsPushFormatTime() {
        return awsPushFormatTime;
    }

    public void setAwsPushFormatTime(String awsPushFormatTime) {
        this.awsPushFormatTime = awsPushFormatTime;
    }

    public ArrayList<String> getAwsPushTelephonesFilter() {
        return awsPushTelephonesFilter;
    }

    public void setAwsPushTelephonesFilter(ArrayList<String> awsPushTelephonesFilter) {
        this.awsPushTelephonesFilter = awsPushTelephonesFilter;
    }

    /**
     * The Android Parcelable system uses this factory to rebuild a User through the private Parcel
     * constructor, and to size User arrays.
     */
    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
