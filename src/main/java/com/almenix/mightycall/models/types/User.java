/*
 * Holds one user's profile, telephony, push-notification and subscription settings, mostly through
 * plain accessors. Many nullable string fields have two getters: the plain one returns an empty
 * string for null, and the V2 one returns the raw value. Three paths copy state, and each covers a
 * different set of fields. The copy constructor copies most fields, the Parcel path carries only
 * six strings, and toString writes a wider set as JSON. Several boolean checks read bits of
 * subscriptionmask or the presence of labels and B numbers.
 */
package com.almenix.mightycall.models.types;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.almenix.mightycall.util.ParcelUtils;
import com.almenix.mightycall.util.TimeHelper;
import com.almenix.mightycall.util.ext.StringExtKt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a User. Used internally by the application.
 */
public class User implements MightyCallType, Parcelable {
  /**
   * Each mask is a single bit (bits 9, 8, 6, 10 and 11), tested against subscriptionmask by the
   * is...Locked methods, where a cleared bit means the feature is locked.
   */
  private static final int SUBSCRIPRION_FLAG_EMAIL_INBOX = 1<<9;
  private static final int SUBSCRIPRION_FLAG_CONTACTUS = 1<<8;
  private static final int SUBSCRIPRION_FLAG_SMS = 1<<6;
  private static final int SUBSCRIPRION_FLAG_TWITTER = 1<<10;
  private static final int SUBSCRIPRION_FLAG_FB = 1<<11;
  /**
   * Intended values for mobileAppView, but setMobileAppView accepts any int without checking it
   * against these two.
   */
  public static final int MOBILE_APP_VIEW_ACTIVITIES = 0;
  public static final int MOBILE_APP_VIEW_JOURNAL = 1;
  private static final String charSet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
  private String userGuid;
  private String mLogin;
  private String mFirstName;
  private String mLastName;
  private String mExtension;
  private String mFNumber;
  private String mBNumber;
  /**
   * Compared as exact strings, ignoring case, by isNumberInBNumbers; no phone-number stripping is
   * applied there.
   */
  private List<String> mBNumbers;
  private List<String> voipEndpoints;
  private List<String> smsNumbers;
  private List<String> mmsNumbers;
  private ArrayList<String> phones;
  /**
   * Looked up by getLabelForPhone, and any non-empty list makes canPerformInternalCalls true.
   */
  private List<PhoneLabel> phoneLabels;
  private String mEmail;
  private String mPresence;
  private String mLastLogin;
  private String mRole;
  private String mTenantId;
  private String mNHubName;
  private String mNHubConnectStr;
  private String mVoice;
  private String mPushid;
  private String mUserPushid;
  private String sippwd;
  private String sipAuthUser; // authorization username for sip
  private String mSipHost;
  private String mSipPort;
  private String mStunHost;
  private String mStunPort;
  private String mAvatarSmall;
  private String mAvatarLarge;
  private int mCountrycode;
  private String mAllowintcalls;
  private String awsidentitypool;
  private String awsapparn;
  private String awsusertopicarn;
  private String awsregion;
  private int awspushmask;
  private Map<String, String> awspushtemplates;
  private boolean allowRealtimeStatus;
  private int ablyPresenceChannelGranularity;
  private int smslimit;
  /**
   * Bit set read by the lock checks. For example, 1088 (bits 6 and 10) leaves SMS and Twitter
   * unlocked, while Facebook, contact-us and email inbox report locked.
   */
  private int subscriptionmask;
  /**
   * When null, getScopes returns an empty string and mayViewAccountScreen returns false.
   */
  private ProfileAccess access;
  /**
   * Starts at -1 rather than 0, so toString emits -1 until a value is set.
   */
  private int awsPushActivityTypes=-1;
  private String awsPushFormatDate;
  private String awsPushFormatTime;
  private ArrayList<String> awsPushTelephonesFilter;
  private int mobileAppView;
  private int vttStatus;
  private Map<String,JSONObject> awsPushTemplatesNew;
  /**
   * A null value is read differently by each path: getNoAnswerAction reports HANGUP, while
   * toString writes the string "0".
   */
  private NoAnswerAction noAnswerAction;
  /**
   * Returned by the non-V2 getters in place of null, so callers of those getters never see null.
   */
  private static final String EMPTY_STRING = "";


  public String getPhoneNumber() {
    return phoneNumber;
  }

  public void setPhoneNumber(String phoneNumber) {
    this.phoneNumber = phoneNumber;
  }

  /**
   * Not copied by the copy constructor, not parcelled and not written by toString, so it exists
   * only on the instance where it was set.
   */
  private String phoneNumber;

  /**
   * The flags argument is ignored; this delegates to the private Parcel constructor and is what
   * CREATOR calls.
   */
  public User(Parcel in, int flags) {
    this(in);
  }

  /**
   * The null checks leave a target field null when the source field is null, which is the same
   * result plain assignment would give. Lists and the legacy template map are copied into new
   * containers, so adding to or removing from them in one object does not affect the other. Fields
   * not named here, such as mLastLogin, mPushid, phones, phoneLabels, access and the newer awsPush
   * fields, keep their defaults in the copy.
   */
  public User(User src) {
    if (null != src.mLogin) {
      mLogin = src.mLogin;
    }
    if (null != src.mFirstName) {
      mFirstName = src.mFirstName;
    }
    if (null != src.mLastName) {
      mLastName = src.mLastName;
    }
    if (null != src.mExtension) {
      mExtension = src.mExtension;
    }
    if (null != src.mFNumber) {
      mFNumber = src.mFNumber;
    }
    if (null != src.mBNumber) {
      mBNumber = src.mBNumber;
    }
    if (null != src.mEmail) {
      mEmail = src.mEmail;
    }
    if (null != src.mPresence) {
      mPresence = src.mPresence;
    }
    if (null != src.mVoice) {
      mVoice = src.mVoice;
    }
    if (null != src.mRole) {
      mRole = src.mRole;
    }
    if (null != src.mTenantId) {
      mTenantId = src.mTenantId;
    }
    if (null != src.mNHubName) {
      mNHubName = src.mNHubName;
    }
    if (null != src.mNHubConnectStr) {
      mNHubConnectStr = src.mNHubConnectStr;
    }
    // A fresh ArrayList means later edits to the copy's B-number list leave the source list
    // unchanged, though both hold the same string elements.
    if (null != src.mBNumbers) {
      mBNumbers = new ArrayList<>(src.mBNumbers);
    }

    if (null != src.voipEndpoints){
      voipEndpoints = new ArrayList<>(src.voipEndpoints);
    }

    if (null != src.smsNumbers){
      smsNumbers = new ArrayList<>(src.smsNumbers);
    }

    if (null != src.mmsNumbers){
      mmsNumbers = new ArrayList<>(src.mmsNumbers);
    }
    if (null != src.sippwd) {
      sippwd = src.sippwd;
    }
    if (null != src.sipAuthUser) {
      sipAuthUser = src.sipAuthUser;
    }
    if (null != src.mSipHost) {
      mSipHost = src.mSipHost;
    }
    if (null != src.mSipPort) {
      mSipPort = src.mSipPort;
    }
    if (null != src.mStunHost) {
      mStunHost = src.mStunHost;
    }
    if (null != src.mStunPort) {
      mStunPort = src.mStunPort;
    }
    if (null != src.mAvatarSmall) {
      mAvatarSmall = src.mAvatarSmall;
    }
    if (null != src.mAvatarLarge) {
      mAvatarLarge = src.mAvatarLarge;
    }
    if (null != src.mSipPort) {
      mSipPort = src.mSipPort;
    }
    // Primitive fields are copied without a null check, so a source with 0 yields 0.
    mCountrycode = src.mCountrycode;
    if (null != src.mAllowintcalls) {
      mAllowintcalls = src.mAllowintcalls;
    }
    if (null != src.awsidentitypool) {
      awsidentitypool = src.awsidentitypool;
    }
    if (null != src.awsapparn) {
      awsapparn = src.awsapparn;
    }
    if (null != src.awsusertopicarn) {
      awsusertopicarn = src.awsusertopicarn;
    }
    if (null != src.awsregion) {
      awsregion = src.awsregion;
    }
    if (null != src.userGuid) {
      userGuid = src.userGuid;
    }
    if (null != src.awspushtemplates) {
      awspushtemplates = new HashMap<>(src.awspushtemplates);
    }
    awspushmask = src.awspushmask;
    smslimit = src.smslimit;
    subscriptionmask = src.subscriptionmask;
    // The time-zone strings and noAnswerAction are assigned directly; a null in the source stays
    // null here.
    timeZone = src.timeZone;
    timeZoneid = src.timeZoneid;
    mobileAppView = src.mobileAppView;
    vttStatus = src.vttStatus;
    noAnswerAction = src.noAnswerAction;
  }

  /**
   * Leaves every field null, zero or false, except awsPushActivityTypes, which starts at -1.
   */
  public User() {
  }

  /**
   * Reads the six strings in exactly the order writeToParcel writes them. Changing the order on
   * either side would put values into the wrong fields, and all other fields remain at their
   * defaults after unparcelling.
   */
  private User(Parcel in) {
    userGuid = ParcelUtils.readStringFromParcel(in);
    mLogin = ParcelUtils.readStringFromParcel(in);
    mFirstName = ParcelUtils.readStringFromParcel(in);
    mLastName = ParcelUtils.readStringFromParcel(in);
    timeZone = ParcelUtils.readStringFromParcel(in);
    timeZoneid = ParcelUtils.readStringFromParcel(in);
  }

  /**
   * Required by Parcelable for unmarshalling; newArray returns an array whose slots are all null.
   */
  public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
    @Override
    public User createFromParcel(Parcel in) {
      return new User(in, 0);
    }

    @Override
    public User[] newArray(int size) {
      return new User[size];
    }
  };

  /**
   * Returns an empty string for a missing email; use getEmailV2 when null must be told apart from
   * an empty address.
   */
  public String getEmail() {
    return mEmail == null ? EMPTY_STRING : mEmail;
  }

  public String getEmailV2() {
    return mEmail;
  }

  public void setEmail(String email) {
    mEmail = email;
  }

  public String getExtention() {
    return mExtension == null ? EMPTY_STRING : mExtension;
  }

  public void setExtention(String extention) {
    mExtension = extention;
  }

  public String getFirstName() {
    return mFirstName == null ? EMPTY_STRING : mFirstName;
  }

  public String getFirstNameV2() {
    return mFirstName;
  }

  public void setFirstName(String firstName) {
    mFirstName = firstName;
  }

  public String getLastName() {
    return mLastName == null ? EMPTY_STRING : mLastName;
  }

  public String getLastNameV2() {
    return mLastName;
  }

  public void setLastName(String lastName) {
    mLastName = lastName;
  }

  /**
   * The separator is added only when both names are non-null. For example, "Ann" and null give
   * "Ann", while "Ann" and "Lee" give "Ann Lee". An empty string counts as present, so "" and
   * "Lee" give " Lee".
   */
  public String getFullName() {
    if(mFirstName != null && mLastName != null){
      return mFirstName + " " + mLastName;
    } else if(mFirstName != null) {
      return mFirstName;
    } else if (mLastName != null){
      return mLastName;
    } else{
      return EMPTY_STRING;
    }
  }

  /**
   * A single name still gets a trailing newline, so "Ann" with no last name yields "Ann\n". Only
   * when both names are null is the result empty.
   */
  public String getFullNameInTwoLines() {
    if(mFirstName != null && mLastName != null){
      return mFirstName + "\n" + mLastName;
    } else if(mFirstName != null) {
      return mFirstName + "\n";
    } else if (mLastName != null){
      return mLastName + "\n";
    } else{
      return EMPTY_STRING;
    }
  }

  public String getLogin() {
    return mLogin == null ? EMPTY_STRING : mLogin;
  }

  public String getLoginV2() {
    return mLogin;
  }

  public void setLogin(String login) {
    mLogin = login;
  }

  public String getFNumber() {
    return mFNumber;
  }

  public void setFNumber(String fNumber) {
    mFNumber = fNumber;
  }

  public List<String> getBNumbers() {
    return mBNumbers;
  }

  public void setBNumbers(List<String> bNumbers) {
    mBNumbers = bNumbers;
  }

  /**
   * Maps each B number to its label from getLabelForPhone, or to null when no label matches.
   * Duplicate numbers collapse into one key, and a null B-number list yields an empty map.
   */
  public HashMap<String, String> getBNumbersWithLabels(){
    HashMap<String, String> bnumbersWithLabels = new HashMap<>();
    if(getBNumbers() != null){
      for(String bnumber: getBNumbers()){
        bnumbersWithLabels.put(bnumber, getLabelForPhone(bnumber));
      }
    }
    return bnumbersWithLabels;
  }

  public String getPresence() {
    return mPresence;
  }

  public void setPresence(String presence) {
    mPresence = presence;
  }

  public String getLastLogin() {
    return mLastLogin;
  }

  public void setLastLogin(String lastlogin) {
    mLastLogin = lastlogin;
  }

  public String getRole() {
    return mRole;
  }

  public void setRole(String role) {
    mRole = role;
  }

  public String getTenantId() {
    return mTenantId == null ? EMPTY_STRING : mTenantId;
  }

  public void setTenantId(String tenantId) {
    mTenantId = tenantId;
  }

  public String getNHubName() {
    return mNHubName == null ? EMPTY_STRING : mNHubName;
  }

  public void setNHubName(String nHubName) {
    mNHubName = nHubName;
  }

  public String getNHubConnectStr() {
    return mNHubConnectStr == null ? EMPTY_STRING : mNHubConnectStr;
  }

  public void setNHubConnectStr(String nHubConnectStr) {
    mNHubConnectStr = nHubConnectStr;
  }

  public String getVoice() {
    return mVoice == null ? EMPTY_STRING : mVoice;
  }

  public void setVoice(String voice) {
    mVoice = voice;
  }

  public String getPushid() {
    return mPushid == null ? EMPTY_STRING : mPushid;
  }

  public void setPushid(String pushid) {
    mPushid = pushid;
  }

  public String getUserPushid() {
    return mUserPushid == null ? EMPTY_STRING : mUserPushid;
  }

  public void setUserPushid(String userPushid) {
    mUserPushid = userPushid;
  }

  public String getSippwd() {
    return sippwd;
  }

  public void setSippwd(String sippwd) {
    this.sippwd = sippwd;
  }

  public String getSipAuthUser() {
    return sipAuthUser;
  }

  public void setSipAuthUser(String sipAuthUser) {
    this.sipAuthUser = sipAuthUser;
  }

  public String getSipHost() {
    return mSipHost;
  }

  public void setSipHost(String sipHost) {
    mSipHost = sipHost;
  }

  public String getSipPort() {
    return mSipPort;
  }

  public void setSipPort(String sipPort) {
    mSipPort = sipPort;
  }

  public String getStunHost() {
    return mStunHost;
  }

  public void setStunHost(String stunHost) {
    mStunHost = stunHost;
  }

  public String getStunPort() {
    return mStunPort;
  }

  public void setStunPort(String stunPort) {
    mStunPort = stunPort;
  }

  public String getAvatarSmall() {
    return mAvatarSmall;
  }

  public void setAvatarSmall(String avatarSmall) {
    mAvatarSmall = avatarSmall;
  }

  public String getAvatarLarge() {
    return mAvatarLarge;
  }

  public void setAvatarLarge(String avatarLarge) {
    mAvatarLarge = avatarLarge;
  }

  public int getCountrycode() {
    return mCountrycode;
  }

  public void setCountrycode(int countrycode) {
    mCountrycode = countrycode;
  }

  public String getAllowintcalls() {
    return mAllowintcalls;
  }

  public void setAllowintcalls(String allowintcalls) {
    mAllowintcalls = allowintcalls;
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

  public String getAwsregion() {
    return awsregion;
  }

  public void setAwsregion(String awsregion) {
    this.awsregion = awsregion;
  }

  public Map<String, String> getAwspushtemplates() {
    return awspushtemplates;
  }

  public void setAwspushtemplates(Map<String, String> awspushtemplates) {
    this.awspushtemplates = awspushtemplates;
  }

  public void setAwspushmask(int awspushmask) {
    this.awspushmask = awspushmask;
  }

  public int getAwspushmask() {
    return awspushmask;
  }


  public int getSmslimit() {
    return smslimit;
  }

  public void setSmslimit(int smslimit) {
    this.smslimit = smslimit;
  }

  public int getSubscriptionmask() {
    return subscriptionmask;
  }

  public void setSubscriptionmask(int subscriptionmask) {
    this.subscriptionmask = subscriptionmask;
  }

  /**
   * True when bit 10 of subscriptionmask is clear. The other lock checks below follow the same
   * pattern, each with its own bit.
   */
  public boolean isTwitterLocked() {
    return (subscriptionmask & SUBSCRIPRION_FLAG_TWITTER) == 0;
  }

  public boolean isFacebookLocked() {
    return (subscriptionmask & SUBSCRIPRION_FLAG_FB) == 0;
  }

  /**
   * Only the string "true", in any letter case, counts as allowed; null, "1" or "yes" all give
   * false.
   */
  public boolean isIntCallsAllowed() {
    return mAllowintcalls != null && mAllowintcalls.equalsIgnoreCase("true");
  }

  /**
   * Always returns a new, empty list, whatever the user's state.
   */
  public List<String> disabledMsgNumbers() {
    return new ArrayList<>();
  }

  public boolean isSMSLocked() {
    return (subscriptionmask & SUBSCRIPRION_FLAG_SMS) == 0;
  }

  public boolean isContactUSLocked() {
    return (subscriptionmask & SUBSCRIPRION_FLAG_CONTACTUS) == 0;
  }

  public boolean isEmailInboxLocked() {
    return (subscriptionmask & SUBSCRIPRION_FLAG_EMAIL_INBOX) == 0;
  }

  public boolean getAllowRealtimeStatus() {
    return allowRealtimeStatus;
  }

  public void setAllowRealtimeStatus(boolean allowRealtimeStatus) {
    this.allowRealtimeStatus = allowRealtimeStatus;
  }

  public int getAblyPresenceChannelGranularity() {
    return ablyPresenceChannelGranularity;
  }

  public void setAblyPresenceChannelGranularity(int ablyPresenceChannelGranularity) {
    this.ablyPresenceChannelGranularity = ablyPresenceChannelGranularity;
  }

  /**
   * Builds the JSON text field by field. String fields that are null are left out of the output,
   * because org.json's put removes the key for a null value. This method also changes the object
   * as it runs: null mBNumbers, phones, voipEndpoints and phoneLabels are replaced by empty lists,
   * so their getters return empty lists instead of null afterward.
   */
  @Override
  public String toString() {
    JSONObject jsonUser = new JSONObject();
    try {
      jsonUser.put("login", mLogin);
      jsonUser.put("firstname", mFirstName);
      jsonUser.put("lastname", mLastName);
      jsonUser.put("extension", mExtension);
      jsonUser.put("fnumber", mFNumber);
      jsonUser.put("bnumber", mBNumber);
      jsonUser.put("email", mEmail);
      jsonUser.put("presence", mPresence);
      jsonUser.put("role", mRole);
      jsonUser.put("lastlogin", mLastLogin);
      jsonUser.put("tenantid", mTenantId);
      jsonUser.put("nhubname", mNHubName);
      jsonUser.put("nhubconnectstr", mNHubConnectStr);
      jsonUser.put("voice", mVoice);
      jsonUser.put("pushid", mPushid);
      jsonUser.put("userpushid", mUserPushid);
      jsonUser.put("sippwd", sippwd);
      jsonUser.put("sipauthuser", sipAuthUser);
      jsonUser.put("siphost", mSipHost);
      jsonUser.put("sipport", mSipPort);
      jsonUser.put("countrycode", mCountrycode);
      jsonUser.put("allowintcalls", mAllowintcalls);
      jsonUser.put("awsidentitypool", awsidentitypool);
      jsonUser.put("awsapparn", awsapparn);
      jsonUser.put("awsusertopicarn", awsusertopicarn);
      jsonUser.put("awsregion", awsregion);
      jsonUser.put("userGuid", userGuid);
      jsonUser.put("awspushmask", awspushmask);
      jsonUser.put("smslimit", smslimit);
      jsonUser.put("subscriptionmask", subscriptionmask);
      jsonUser.put("stunhost", mStunHost);
      jsonUser.put("stunport", mStunPort);
      jsonUser.put("avatar30", mAvatarSmall);
      jsonUser.put("avatar60", mAvatarLarge);
      jsonUser.put("timezone", timeZone);
      jsonUser.put("timezoneid", timeZoneid);
      jsonUser.put("allowRealTimeStatus", allowRealtimeStatus);
      jsonUser.put("ablyPresenceChannelGranularity", ablyPresenceChannelGranularity);
      jsonUser.put("awspushactivitytypes", awsPushActivityTypes);
      jsonUser.put("awspushformatdate", awsPushFormatDate);
      jsonUser.put("awspushformatetime", awsPushFormatTime);
      jsonUser.put("awspushtelephonesfilter", new JSONArray(awsPushTelephonesFilter));
      jsonUser.put("mobileappview", mobileAppView);
      jsonUser.put("vttstatus", vttStatus);
      // A missing action is written as the string "0", not as HANGUP as the getter would report
      // it.
      if( this.noAnswerAction == null ) {
        jsonUser.put("noAnswerAction", "0");
      } else{
        jsonUser.put("noAnswerAction", this.noAnswerAction.getValue());
      }
      if (mBNumbers == null){
        mBNumbers = new ArrayList<>();
      }
      jsonUser.put("bnumbers", new JSONArray(mBNumbers));
      if(phones == null){
        phones = new ArrayList<>();
      }
      jsonUser.put("phones", new JSONArray(phones));
      // The SMS and MMS lists and both template maps are left out entirely when null, instead of
      // being written as empty arrays or objects.
      if (smsNumbers != null){
        jsonUser.put("smsbnumbers", new JSONArray(smsNumbers));
      }
      if (mmsNumbers != null){
        jsonUser.put("mmsbnumbers", new JSONArray(mmsNumbers));
      }
      if (voipEndpoints == null){
        voipEndpoints = new ArrayList<>();
      }
      jsonUser.put("voipeps", new JSONArray(voipEndpoints));
      if (awspushtemplates != null) {
        jsonUser.put("awspushtemplates", new JSONObject(awspushtemplates));
      }
      if (awsPushTemplatesNew != null) {
        jsonUser.put("awspushtemplatesnew", new JSONObject(awsPushTemplatesNew));
      }
      if(phoneLabels == null){
        phoneLabels = new ArrayList<>();
      }
      // Each label contributes its own getJSONObject form, in list order.
      JSONArray labelsArray = new JSONArray();
      for(int i = 0; i < phoneLabels.size(); i++){
        labelsArray.put(phoneLabels.get(i).getJSONObject());
      }
      jsonUser.put("labels", labelsArray);
    } catch (JSONException e) {
      e.printStackTrace();
      return "";
    }
    return jsonUser.toString();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    ParcelUtils.writeStringToParcel(dest, userGuid);
    ParcelUtils.writeStringToParcel(dest, mLogin);
    ParcelUtils.writeStringToParcel(dest, mFirstName);
    ParcelUtils.writeStringToParcel(dest, mLastName);
    ParcelUtils.writeStringToParcel(dest, timeZone);
    ParcelUtils.writeStringToParcel(dest, timeZoneid);
  }

  public String getUserGuid() {
    return userGuid;
  }

  public void setUserGuid(String userGuid) {
    this.userGuid = userGuid;
  }


  private String timeZone;
  private String timeZoneid;

  public String getTimeZone() {
    return this.timeZone;
  }

  public void setTimeZone(String tz) {
    this.timeZone = tz;
  }

  public String getTimeZoneid() {
    return this.timeZoneid;
  }

  public void setTimeZoneid(String tzId) {
    this.timeZoneid = tzId;
  }

  // Prefers the translated zone, then the raw zone id, then the default zone.
  public static TimeZone getUserTimeZone(String aTimeZoneId, String aTimeZone) {
    if (aTimeZoneId != null && TimeHelper.INSTANCE.translateTimeZone(aTimeZoneId) != null) {
      return TimeZone.getTimeZone(TimeHelper.INSTANCE.translateTimeZone(aTimeZoneId));
    } else if (aTimeZone != null) {
      return TimeZone.getTimeZone(aTimeZone);
    } else {
      return TimeHelper.INSTANCE.getDEFAULT_TIME_ZONE();
    }
  }

  public List<String> getSmsNumbers(){
    return smsNumbers;
  }

  public void setSmsNumbers(List<String> smsNumbers){
    this.smsNumbers = smsNumbers;
  }

  public void setMmsNumbers(List<String> mmsNumbers){
    this.mmsNumbers = mmsNumbers;
  }

  public List<String> getMmsNumbers(){
    return mmsNumbers;
  }

  public void setVoipEndpoints(List<String> voipEndpoints){
    this.voipEndpoints = voipEndpoints;
  }

  public List<String> getVoipEndpoints(){
    return voipEndpoints;
  }

  public void setPhones(ArrayList<String> phones){
    this.phones = phones;
  }

  public ArrayList<String> getPhones(){
    return phones;
  }

  public void setPhoneLabels(List<PhoneLabel> phoneLabels){
    this.phoneLabels = phoneLabels;
  }

  public List<PhoneLabel> getPhoneLabels(){
    return phoneLabels;
  }

  public void setAwsPushActivityTypes(int awsPushEventTypes) {
    this.awsPushActivityTypes = awsPushEventTypes;
  }

  public int getAwsPushActivityTypes() {
    return this.awsPushActivityTypes;
  }

  /**
   * Skips null and empty entries and returns the first real one, so ["", "555"] gives "555". The
   * result is null when the list is null or holds only empty entries.
   */
  public String getFirstPhone() {
    if(phones == null){
      return null;
    }
    for(String phone : phones){
      if(!TextUtils.isEmpty(phone)){
        return phone;
      }
    }
    return null;
  }

  /**
   * Only the incoming number is stripped, with null treated as empty; each label's stored number
   * is compared as is, ignoring case. A label therefore matches only if its number is already in
   * stripped form. The first match wins, and the result is null when nothing matches or there are
   * no labels.
   */
  public String getLabelForPhone(String number) {
    String telephone = StringExtKt.stripPhoneNumber(number == null ? EMPTY_STRING : number);
    if (phoneLabels != null && phoneLabels.size() > 0 ){
      for(PhoneLabel phoneLabel : phoneLabels) {
        if (phoneLabel.getPhoneNumber().equalsIgnoreCase(telephone)){
          return phoneLabel.getLabel();
        }
      }
    }
    return null;
  }

  public String getAwsPushFormatDate() {
    return this.awsPushFormatDate;
  }

  public void setAwsPushFormatDate(String formatdate) {
    this.awsPushFormatDate = formatdate;
  }
  public String getAwsPushFormatTime() {
    return this.awsPushFormatTime;
  }

  public void setAwsPushFormatTime(String formattime) {
    this.awsPushFormatTime = formattime;
  }

  public void setAwsPushTelephonesFilter(ArrayList<String> telephones) {
    this.awsPushTelephonesFilter = telephones;
  }

  public ArrayList<String> getAwsPushTelephonesFilter() {
    return this.awsPushTelephonesFilter;
  }
  public int getMobileAppView() {
    return this.mobileAppView;
  }

  public void setMobileAppView(int mobileAppView) {
    this.mobileAppView = mobileAppView;
  }

  public int getVttStatus() {
    return this.vttStatus;
  }

  public void setVttStatus(int vttStatus) {
    this.vttStatus = vttStatus;
  }

  public Map<String,JSONObject> getAwsPushTemplatesNew() {
    return this.awsPushTemplatesNew;
  }

  public void setAwsPushTemplatesNew(Map<String,JSONObject> awsPushTemplatesNew) {
    this.awsPushTemplatesNew = awsPushTemplatesNew;
  }

  /**
   * True when either any phone label exists or any B number exists. For example, an empty label
   * list with B numbers ["x"] gives true, and both empty or null gives false.
   */
  public boolean canPerformInternalCalls(){
    boolean canPerformInternalCalls = false;
    if(phoneLabels != null && phoneLabels.size() > 0){
      canPerformInternalCalls = true;
    }
    if(doesUserHaveBNumbers()){
      canPerformInternalCalls = true;
    }
    return canPerformInternalCalls;
  }

  /**
   * A null list and an empty list both count as having no B numbers.
   */
  public boolean doesUserHaveBNumbers(){
    return getBNumbers() != null && getBNumbers().size() != 0;
  }

  /**
   * A null number or a null list gives false. The loop does not stop at the first match, but the
   * result is the same, since the flag is only ever set to true.
   */
  public boolean isNumberInBNumbers(String number){
    boolean bnumbersContainTheNumber = false;
    if(number != null && mBNumbers != null){
      for(String currentNumber : mBNumbers){
        if(number.equalsIgnoreCase(currentNumber)){
          bnumbersContainTheNumber = true;
        }
      }
    }
    return bnumbersContainTheNumber;
  }

  /**
   * Depends only on mLastLogin being null; an empty string counts as a login. The copy constructor
   * does not copy mLastLogin, so a copy always reports invited.
   */
  public boolean isInvited(){
    return mLastLogin == null;
  }

  /**
   * Falls back to HANGUP when no action has been set, so callers never receive null.
   */
  public NoAnswerAction getNoAnswerAction() {
    if( noAnswerAction == null )
      return NoAnswerAction.HANGUP;

    return this.noAnswerAction;
  }

  public void setNoAnswerAction(NoAnswerAction noAnswerAction) {
    this.noAnswerAction = noAnswerAction;
  }

  /**
   * Returns an empty string when there is no access object or when it has no scopes.
   */
  public String getScopes() {
    if( access != null && access.getScopes() != null ) {
      return access.getScopes();
    } else {
      return EMPTY_STRING;
    }
  }

  public boolean mayViewAccountScreen() {
    return access != null && access.getMayViewAccountScreen();
  }

  public void setAccess( ProfileAccess access ) {
    this.access = access;
  }
}
