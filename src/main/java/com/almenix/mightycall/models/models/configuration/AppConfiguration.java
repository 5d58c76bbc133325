/*
 * Holds the app's remote configuration, which Gson fills from a JSON object whose top-level keys,
 * such as "account", "feedback" or "message", each map to a nested section class. Most callers
 * read settings through flat getters on the outer class. Each flat getter looks up its section
 * and, when that section was absent from the JSON and so left null, returns a fixed fallback. For
 * numbers and booleans, each fallback repeats the default that the section class gives its own
 * field; for Set, Map and String settings the fallback is null. Within this class, setAppUrls is
 * the only method that changes a field after construction.
 */
package com.almenix.mightycall.models.models.configuration;

import com.google.gson.annotations.SerializedName;

import java.util.Map;
import java.util.Set;

public final class AppConfiguration {
    public static final int $stable = 8;
    @SerializedName("account")
    private Account account;
    @SerializedName("analytics")
    private Analytics analytics;
    /**
     * The four string-to-string maps (auth URLs, API URLs, app URLs, mobile API URLs) have no
     * fallback: they stay null when their key is missing. Their getters return the stored map
     * itself, so a change a caller makes to it is seen by every later reader.
     */
    @SerializedName("api_auth_urls")
    private Map<String, String> apiAuthUrls;
    @SerializedName("api_urls")
    private Map<String, String> apiUrls;
    @SerializedName("app_info")
    private AppInfo appInfo;
    @SerializedName("app_urls")
    private Map<String, String> appUrls;
    @SerializedName("call_quality_metrics")
    private CallQualityMetrics callQualityMetrics;
    @SerializedName("calls")
    private Calls calls;
    @SerializedName("contacts")
    private Contacts contacts;
    @SerializedName("feedback")
    private Feedback feedback;
    @SerializedName("journal")
    private Journal journal;
    @SerializedName("message")
    private Message message;
    /**
     * Read straight from a JSON array of strings; unlike the message section's SMS plan set, it
     * sits at the top level, and getMinutesVisiblePlans returns it as stored, possibly null.
     */
    @SerializedName("minutes_visible_plans")
    private Set<String> minutesVisiblePlans;
    @SerializedName("mobileapi_urls")
    private Map<String, String> mobileApiUrls;
    @SerializedName("notification")
    private Notification notification;
    @SerializedName("profile")
    private Profile profile;
    @SerializedName("registration")
    private Registration registration;
    @SerializedName("screens")
    private Screens screens;
    @SerializedName("sns")
    private SNS sns;
    @SerializedName("support")
    private Support support;
    @SerializedName("sync")
    private Sync sync;
    @SerializedName("update_version")
    private UpdateVersion updateVersion;

    /**
     * Returns the section object, not a flattened value, so it is null when "account" is missing.
     * The minutes and MMS maximums are only reachable this way, and callers must null-check before
     * reading them.
     */
    public final Account getAccount() {
        return this.account;
    }

    /**
     * Null both when the analytics section is absent and when it lacks "analytics_spam_filter", so
     * a caller cannot tell these two cases apart.
     */
    public final Set<String> getAnalyticsSpamFilter() {
        Analytics analytics = this.analytics;
        if (analytics != null) {
            return analytics.getAnalyticsSpamFilter();
        }
        return null;
    }

    public final Map<String, String> getApiAuthUrls() {
        return this.apiAuthUrls;
    }

    public final Map<String, String> getApiUrls() {
        return this.apiUrls;
    }

    public final Map<String, String> getAppUrls() {
        return this.appUrls;
    }

    /**
     * Reads "app_version" from the app_info section; getVersion further down reads the separate
     * "version" key of the same section, and both return null without it.
     */
    public final String getAppVersion() {
        AppInfo appInfo = this.appInfo;
        if (appInfo != null) {
            return appInfo.getAppVersion();
        }
        return null;
    }

    public final CallQualityMetrics getCallQualityMetrics() {
        return this.callQualityMetrics;
    }

    /**
     * The 9999 fallback equals the initializer of Contacts.contactsMaxNumber. For example, JSON
     * with no "contacts" and JSON with "contacts": {} both give 9999 when the section is built
     * through its constructor.
     */
    public final int getContactsMaxNumber() {
        Contacts contacts = this.contacts;
        if (contacts != null) {
            return contacts.getContactsMaxNumber();
        }
        return 9999;
    }

    /**
     * Passes through the update_version section's "deprecated_versions" set, or null when the
     * section is absent; getSimulatorKeys, getUpdateText and getUpdateTitle follow the same
     * pattern.
     */
    public final Set<String> getDeprecatedVersions() {
        UpdateVersion updateVersion = this.updateVersion;
        if (updateVersion != null) {
            return updateVersion.getDeprecatedVersions();
        }
        return null;
    }

    public final Set<String> getFeedbackRequestABTestArray() {
        Feedback feedback = this.feedback;
        if (feedback != null) {
            return feedback.getFeedbackRequestABTestArray();
        }
        return null;
    }

    /**
     * Like the other feedback getters below, this falls back to the value the Feedback constructor
     * assigns (2592000 here; 120, 604800, 3 and 120 for the others). Changing a default in only
     * one of the two places would make a missing section and a missing key give different results.
     */
    public final long getFeedbackRequestAccountLifetime() {
        Feedback feedback = this.feedback;
        return feedback != null ? feedback.getFeedbackRequestAccountLifetime() : 2592000L;
    }

    public final long getFeedbackRequestCallDuration() {
        Feedback feedback = this.feedback;
        return feedback != null ? feedback.getFeedbackRequestCallDuration() : 120L;
    }

    public final long getFeedbackRequestDuration() {
        Feedback feedback = this.feedback;
        return feedback != null ? feedback.getFeedbackRequestDuration() : 604800L;
    }

    public final int getFeedbackRequestMaxCount() {
        Feedback feedback = this.feedback;
        return feedback != null ? feedback.getFeedbackRequestMaxCount() : 3;
    }

    public final long getFeedbackRequestSessionDuration() {
        Feedback feedback = this.feedback;
        return feedback != null ? feedback.getFeedbackRequestSessionDuration() : 120L;
    }

    /**
     * Falls back to 10, the same as Registration's field initializer.
     */
    public final long getIncomingRegistrationDelay() {
        Registration registration = this.registration;
        return registration != null ? registration.getIncomingRegistrationDelay() : 10L;
    }

    /**
     * The three journal getters fall back to 30, 5 and 365, matching Journal's field initializers.
     */
    public final int getJournalLoadItemCount() {
        Journal journal = this.journal;
        return journal != null ? journal.getJournalLoadItemCount() : 30;
    }

    public final int getJournalLoadMoreOffset() {
        Journal journal = this.journal;
        return journal != null ? journal.getJournalLoadMoreOffset() : 5;
    }

    public final long getJournalSearchMaxDays() {
        Journal journal = this.journal;
        return journal != null ? journal.getJournalSearchMaxDays() : 365L;
    }

    /**
     * There are two layers of fallback here. This 1000 covers a missing message section, and
     * Message.getMMSMaxCharacters substitutes its own 1000 when the section exists but
     * "mms_max_characters" is null. Both must change together; the same holds for max files (10)
     * and SMS characters (2048).
     */
    public final int getMMSMaxCharacters() {
        Message message = this.message;
        return message != null ? message.getMMSMaxCharacters() : 1000;
    }

    /**
     * Exposes the whole section, which is the only route to the allowed-file sets and the nullable
     * MMS-support flag.
     */
    public final Message getMessage() {
        return this.message;
    }

    public final int getMessageMaxFiles() {
        Message message = this.message;
        return message != null ? message.getMaxFiles() : 10;
    }

    public final Set<String> getMinutesVisiblePlans() {
        return this.minutesVisiblePlans;
    }

    public final Map<String, Set<String>> getMixpanelDenyRules() {
        Analytics analytics = this.analytics;
        if (analytics != null) {
            return analytics.getMixpanelDenyRules();
        }
        return null;
    }

    public final Map<String, String> getMobileApiUrls() {
        return this.mobileApiUrls;
    }

    /**
     * Both notification flags default to false, both here and in Notification's fields.
     */
    public final boolean getNotificationsDisableActivation() {
        Notification notification = this.notification;
        if (notification != null) {
            return notification.getNotificationsDisableActivation();
        }
        return false;
    }

    public final boolean getNotificationsDisableProxy() {
        Notification notification = this.notification;
        if (notification != null) {
            return notification.getNotificationsDisableProxy();
        }
        return false;
    }

    public final int getSMSMaxCharacters() {
        Message message = this.message;
        return message != null ? message.getSMSMaxCharacters() : 2048;
    }

    /**
     * Screens has no flat getters, so callers must handle a null section before reading the
     * what's-new flags.
     */
    public final Screens getScreens() {
        return this.screens;
    }

    public final Set<String> getSimulatorKeys() {
        UpdateVersion updateVersion = this.updateVersion;
        if (updateVersion != null) {
            return updateVersion.getSimulatorKeys();
        }
        return null;
    }

    public final Set<String> getSmsVisiblePlans() {
        Message message = this.message;
        if (message != null) {
            return message.getSmsVisiblePlans();
        }
        return null;
    }

    public final SNS getSns() {
        return this.sns;
    }

    public final Support getSupport() {
        return this.support;
    }

    /**
     * Null when either the support section or its "supportPhone" key is missing.
     */
    public final String getSupportPhone() {
        Support support = this.support;
        if (support != null) {
            return support.getPhone();
        }
        return null;
    }

    public final String getUpdateText() {
        UpdateVersion updateVersion = this.updateVersion;
        if (updateVersion != null) {
            return updateVersion.getUpdateText();
        }
        return null;
    }

    public final String getUpdateTitle() {
        UpdateVersion updateVersion = this.updateVersion;
        if (updateVersion != null) {
            return updateVersion.getUpdateTitle();
        }
        return null;
    }

    public final UpdateVersion getUpdateVersion() {
        return this.updateVersion;
    }

    public final String getVersion() {
        AppInfo appInfo = this.appInfo;
        if (appInfo != null) {
            return appInfo.getVersion();
        }
        return null;
    }

    /**
     * Falls back to true, matching the Account constructor, while isAccountInfoAvailable below
     * falls back to false, matching that field's unset default. The two account flags therefore
     * disagree when the section is missing.
     */
    public final boolean isAccountExtrasAvailable() {
        Account account = this.account;
        if (account != null) {
            return account.isAccountExtrasAvailable();
        }
        return true;
    }

    public final boolean isAccountInfoAvailable() {
        Account account = this.account;
        if (account != null) {
            return account.isAccountInfoAvailable();
        }
        return false;
    }

    public final boolean isAccountSubscriptionAvailable() {
        Account account = this.account;
        if (account != null) {
            return account.isAccountSubscriptionAvailable();
        }
        return true;
    }

    /**
     * This and the email, profile-edit, sign-up, feedback and sync flags all fall back to true,
     * each matching the true set in its section's constructor.
     */
    public final boolean isCallToSupportAvailable() {
        Support support = this.support;
        if (support != null) {
            return support.isCallToSupportAvailable();
        }
        return true;
    }

    public final boolean isEmailAvailable() {
        Profile profile = this.profile;
        if (profile != null) {
            return profile.isEmailAvailable();
        }
        return true;
    }

    public final boolean isFeedbackAvailable() {
        Feedback feedback = this.feedback;
        if (feedback != null) {
            return feedback.isFeedbackAvailable();
        }
        return true;
    }

    public final boolean isProfileEditable() {
        Profile profile = this.profile;
        if (profile != null) {
            return profile.isProfileEditable();
        }
        return true;
    }

    public final boolean isSignUpAvailable() {
        Profile profile = this.profile;
        if (profile != null) {
            return profile.isSignUpAvailable();
        }
        return true;
    }

    public final boolean isSyncAvailable() {
        Sync sync = this.sync;
        if (sync != null) {
            return sync.isSyncAvailable();
        }
        return true;
    }

    /**
     * Stores the given map reference itself and accepts null, which later makes getAppUrls return
     * null.
     */
    public final void setAppUrls(Map<String, String> appUrls) {
        this.appUrls = appUrls;
    }

    /**
     * An inner section exposed only through the flat analytics getters; either field is null when
     * its key is missing.
     */
    public final class Analytics {
        @SerializedName("analytics_spam_filter")
        private Set<String> analyticsSpamFilter;
        @SerializedName("mixpanel_deny_rules")
        private Map<String, ? extends Set<String>> mixpanelDenyRules;

        public Analytics() {
        }

        public final Set<String> getAnalyticsSpamFilter() {
            return this.analyticsSpamFilter;
        }

        /**
         * The field's wildcard type cannot be cast straight to Map<String, Set<String>>, so the
         * cast goes through the raw Map type, and the unchecked warning is suppressed. No check or
         * copy takes place; the same map instance is returned.
         */
        @SuppressWarnings("unchecked")
        public final Map<String, Set<String>> getMixpanelDenyRules() {
            return (Map<String, Set<String>>) (Map) this.mixpanelDenyRules;
        }
    }

    public final class AppUrls {
        public AppUrls() {
        }
    }

    /**
     * Holds the "production" and "test" strings side by side; the caller reached through getSns
     * chooses between them.
     */
    public final class SNS {
        @SerializedName("production")
        private String production;
        @SerializedName("test")
        private String test;

        public SNS() {
        }

        public final String getProduction() {
            return this.production;
        }

        public final String getTest() {
            return this.test;
        }
    }

    /**
     * The constructor sets the subscription and extras flags to true, and the initializers set
     * both maximums to 1001. These values hold for any key the JSON leaves out, while the info
     * flag stays false.
     */
    public static final class Account {
        public static final int $stable = 8;
        @SerializedName("isAccountExtrasAvailable")
        private boolean isAccountExtrasAvailable;
        @SerializedName("isAccountInfoAvailable")
        private boolean isAccountInfoAvailable;
        @SerializedName("isAccountSubscriptionAvailable")
        private boolean isAccountSubscriptionAvailable;
        @SerializedName("minutes_max_amount")
        private int minutesMaxAmount = 1001;
        @SerializedName("mms_max_amount")
        private int mmsMaxAmount = 1001;

        public Account() {
            this.isAccountSubscriptionAvailable = true;
            this.isAccountExtrasAvailable = true;
        }

        public final int getMinutesMaxAmount() {
            return this.minutesMaxAmount;
        }

        public final int getMmsMaxAmount() {
            return this.mmsMaxAmount;
        }

        public final boolean isAccountExtrasAvailable() {
            return this.isAccountExtrasAvailable;
        }

        public final boolean isAccountInfoAvailable() {
            return this.isAccountInfoAvailable;
        }

        public final boolean isAccountSubscriptionAvailable() {
            return this.isAccountSubscriptionAvailable;
        }
    }

    /**
     * Two separate version strings from app_info, read only through the outer getAppVersion and
     * getVersion.
     */
    public final class AppInfo {
        @SerializedName("app_version")
        private String appVersion;
        @SerializedName("version")
        private String version;

        public AppInfo() {
        }

        public final String getAppVersion() {
            return this.appVersion;
        }

        public final String getVersion() {
            return this.version;
        }
    }

    /**
     * The default rates rise from good 2.5 to fair 5.0 to poor 10.0. The JSON may override each
     * one on its own, and this class does not enforce that order.
     */
    public static final class CallQualityMetrics {
        public static final int $stable = 8;
        @SerializedName("qualityFairRate")
        private double qualityFairRate = 5.0d;
        @SerializedName("qualityGoodRate")
        private double qualityGoodRate = 2.5d;
        @SerializedName("qualityPoorRate")
        private double qualityPoorRate = 10.0d;
        @SerializedName("unstableAvgPacketLossRate")
        private double unstableAvgPacketLossRate = 2.5d;
        @SerializedName("unstableJitterValue")
        private int unstableJitterValue = 30;

        public final double getQualityFairRate() {
            return this.qualityFairRate;
        }

        public final double getQualityGoodRate() {
            return this.qualityGoodRate;
        }

        public final double getQualityPoorRate() {
            return this.qualityPoorRate;
        }

        public final double getUnstableAvgPacketLossRate() {
            return this.unstableAvgPacketLossRate;
        }

        public final int getUnstableJitterValue() {
            return this.unstableJitterValue;
        }
    }

    public final class Calls {
        public Calls() {
        }
    }

    public static final class Contacts {
        @SerializedName("contacts_max_number")
        private int contactsMaxNumber = 9999;

        public Contacts() {
        }

        public final int getContactsMaxNumber() {
            return this.contactsMaxNumber;
        }
    }

    /**
     * The constructor supplies every default except the A/B test set, which stays null unless the
     * JSON provides "feedback_request_ab_test_array".
     */
    public static final class Feedback {
        @SerializedName("feedback_request_ab_test_array")
        private Set<String> feedbackRequestABTestArray;
        @SerializedName("feedback_request_account_lifetime")
        private long feedbackRequestAccountLifetime;
        @SerializedName("feedback_request_call_duration")
        private long feedbackRequestCallDuration;
        @SerializedName("feedback_request_duration")
        private long feedbackRequestDuration;
        @SerializedName("feedback_request_max_count")
        private int feedbackRequestMaxCount;
        @SerializedName("feedback_request_session_duration")
        private long feedbackRequestSessionDuration;
        @SerializedName("isFeedbackAvailable")
        private boolean isFeedbackAvailable;

        public Feedback() {
            this.isFeedbackAvailable = true;
            this.feedbackRequestMaxCount = 3;
            this.feedbackRequestDuration = 604800L;
            this.feedbackRequestCallDuration = 120L;
            this.feedbackRequestSessionDuration = 120L;
            this.feedbackRequestAccountLifetime = 2592000L;
        }

        public final Set<String> getFeedbackRequestABTestArray() {
            return this.feedbackRequestABTestArray;
        }

        public final long getFeedbackRequestAccountLifetime() {
            return this.feedbackRequestAccountLifetime;
        }

        public final long getFeedbackRequestCallDuration() {
            return this.feedbackRequestCallDuration;
        }

        public final long getFeedbackRequestDuration() {
            return this.feedbackRequestDuration;
        }

        public final int getFeedbackRequestMaxCount() {
            return this.feedbackRequestMaxCount;
        }

        public final long getFeedbackRequestSessionDuration() {
            return this.feedbackRequestSessionDuration;
        }

        public final boolean isFeedbackAvailable() {
            return this.isFeedbackAvailable;
        }
    }

    public static final class Journal {
        @SerializedName("journal_load_item_count")
        private int journalLoadItemCount = 30;
        @SerializedName("journal_load_more_offset")
        private int journalLoadMoreOffset = 5;
        @SerializedName("journal_search_max_days")
        private long journalSearchMaxDays = 365L;

        public Journal() {
        }

        public final int getJournalLoadItemCount() {
            return this.journalLoadItemCount;
        }

        public final int getJournalLoadMoreOffset() {
            return this.journalLoadMoreOffset;
        }

        public final long getJournalSearchMaxDays() {
            return this.journalSearchMaxDays;
        }
    }

    /**
     * Boxed types let a missing key show up as null. The int getters turn that null into 1000, 10
     * or 2048. isMmsSupported instead returns the Boolean as stored, so callers see three states:
     * true, false or null.
     */
    public final class Message {
        @SerializedName("allow_files_local")
        private Set<String> allowFilesLocal;
        @SerializedName("allow_files_tollfree")
        private Set<String> allowFilesTollfree;
        @SerializedName("is_mms_supported")
        private Boolean isMmsSupported;
        @SerializedName("max_files")
        private Integer maxFiles;
        @SerializedName("mms_max_characters")
        private Integer mmsMaxCharacters;
        @SerializedName("sms_max_characters")
        private Integer smsMaxCharacters;
        @SerializedName("sms_visible_plans")
        private Set<String> smsVisiblePlans;

        public Message() {
        }

        public final Set<String> getAllowFilesLocal() {
            return this.allowFilesLocal;
        }

        public final Set<String> getAllowFilesTollfree() {
            return this.allowFilesTollfree;
        }

        public final int getMMSMaxCharacters() {
            Integer mmsMaxCharacters = this.mmsMaxCharacters;
            return mmsMaxCharacters != null ? mmsMaxCharacters.intValue() : 1000;
        }

        public final int getMaxFiles() {
            Integer maxFiles = this.maxFiles;
            return maxFiles != null ? maxFiles.intValue() : 10;
        }

        public final int getSMSMaxCharacters() {
            Integer smsMaxCharacters = this.smsMaxCharacters;
            return smsMaxCharacters != null ? smsMaxCharacters.intValue() : 2048;
        }

        public final Set<String> getSmsVisiblePlans() {
            return this.smsVisiblePlans;
        }

        public final Boolean isMmsSupported() {
            return this.isMmsSupported;
        }
    }

    /**
     * Plain booleans, so each flag reads false unless the JSON sets it to true.
     */
    public final class Notification {
        @SerializedName("notifications_disable_activation")
        private boolean notificationsDisableActivation;
        @SerializedName("notifications_disable_proxy")
        private boolean notificationsDisableProxy;

        public Notification() {
        }

        public final boolean getNotificationsDisableActivation() {
            return this.notificationsDisableActivation;
        }

        public final boolean getNotificationsDisableProxy() {
            return this.notificationsDisableProxy;
        }
    }

    /**
     * The constructor sets all three flags to true, so only an explicit false in the JSON turns
     * one off.
     */
    public static final class Profile {
        @SerializedName("isEmailAvailable")
        private boolean isEmailAvailable;
        @SerializedName("isProfileEditable")
        private boolean isProfileEditable;
        @SerializedName("isSignUpAvailable")
        private boolean isSignUpAvailable;

        public Profile() {
            this.isProfileEditable = true;
            this.isEmailAvailable = true;
            this.isSignUpAvailable = true;
        }

        public final boolean isEmailAvailable() {
            return this.isEmailAvailable;
        }

        public final boolean isProfileEditable() {
            return this.isProfileEditable;
        }

        public final boolean isSignUpAvailable() {
            return this.isSignUpAvailable;
        }
    }

    public static final class Registration {
        @SerializedName("incoming_registration_delay")
        private long incomingRegistrationDelay = 10L;

        public Registration() {
        }

        public final long getIncomingRegistrationDelay() {
            return this.incomingRegistrationDelay;
        }
    }

    /**
     * "What's new" defaults to available, while its survey defaults to unavailable.
     */
    public static final class Screens {
        public static final int $stable = 8;
        @SerializedName("isWhatsNewAvailable")
        private boolean isWhatsNewAvailable = true;
        @SerializedName("isWhatsNewSurveyAvailable")
        private boolean isWhatsNewSurveyAvailable;

        public final boolean isWhatsNewAvailable() {
            return this.isWhatsNewAvailable;
        }

        public final boolean isWhatsNewSurveyAvailable() {
            return this.isWhatsNewSurveyAvailable;
        }
    }

    /**
     * The call-to-support flag defaults to true. The phone string and the chat flag have no
     * default and may be null.
     */
    public static final class Support {
        @SerializedName("isCallToSupportAvailable")
        private boolean isCallToSupportAvailable;
        /**
         * Bound to a JSON key whose name differs from the field's, so a rename must keep the
         * annotation value.
         */
        @SerializedName("is_intercom_supported")
        private Boolean isSupportChatAvailable;
        @SerializedName("supportPhone")
        private String phone;

        public Support() {
            this.isCallToSupportAvailable = true;
        }

        public final String getPhone() {
            return this.phone;
        }

        public final boolean isCallToSupportAvailable() {
            return this.isCallToSupportAvailable;
        }

        public final Boolean isSupportChatAvailable() {
            return this.isSupportChatAvailable;
        }
    }

    /**
     * inAppUpdateRequestDuration defaults to 7 and, unlike the other update fields, has no flat
     * getter on the outer class.
     */
    public static final class UpdateVersion {
        public static final int $stable = 8;
        @SerializedName("deprecated_versions")
        private Set<String> deprecatedVersions;
        @SerializedName("in_app_update_request_duration")
        private long inAppUpdateRequestDuration = 7L;
        @SerializedName("simulator_keys")
        private Set<String> simulatorKeys;
        @SerializedName("update_text")
        private String updateText;
        @SerializedName("update_title")
        private String updateTitle;

        public final Set<String> getDeprecatedVersions() {
            return this.deprecatedVersions;
        }

        public final long getInAppUpdateRequestDuration() {
            return this.inAppUpdateRequestDuration;
        }

        public final Set<String> getSimulatorKeys() {
            return this.simulatorKeys;
        }

        public final String getUpdateText() {
            return this.updateText;
        }

        public final String getUpdateTitle() {
            return this.updateTitle;
        }
    }

    /**
     * The sync flag starts true, so only an explicit false from the JSON disables it.
     */
    public static final class Sync {
        @SerializedName("isSyncAvailable")
        private boolean isSyncAvailable;

        public Sync() {
            this.isSyncAvailable = true;
        }

        public final boolean isSyncAvailable() {
            return this.isSyncAvailable;
        }
    }
}
