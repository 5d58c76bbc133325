/*
 * Configuration model filled from JSON by Gson. Each @SerializedName gives the JSON key for its
 * field, and because the class has a no-argument constructor, the initial values shown stay in
 * place for keys the JSON leaves out. The feedback-request settings can be written only by the
 * deserializer or by this class.
 */
package com.almenix.mightycall.configuration

import com.google.gson.annotations.SerializedName

class AppConfiguration {

    @SerializedName("analytics_spam_filter")
    var analyticsSpamFilter: Set<String>? = null

    @SerializedName("api_urls")
    var apiUrls: Map<String, String>? = null

    @SerializedName("api_auth_urls")
    var apiAuthUrls: Map<String, String>? = null

    @SerializedName("mobileapi_urls")
    var mobileApiUrls: Map<String, String>? = null

    /**
     * Private and read through getContactsMaxNumber, which returns it as a nullable Int even
     * though the field itself can't hold null.
     */
    @SerializedName("contacts_max_number")
    private var contactsMaxNumber: Int = 9999

    @SerializedName("simulator_keys")
    var simulatorKeys: Set<String>? = null

    @SerializedName("app_version")
    var appVersion: String? = null

    @SerializedName("deprecated_versions")
    var deprecatedVersions: Set<String>? = null

    @SerializedName("update_title")
    var updateTitle: String? = null

    @SerializedName("update_text")
    var updateText: String? = null

    @SerializedName("feedback_request_max_count")
    var feedbackRequestMaxCount: Int = 3
        private set

    @SerializedName("feedback_request_duration")
    var feedbackRequestDuration: Long = 604800
        private set

    @SerializedName("feedback_request_call_duration")
    var feedbackRequestCallDuration: Long = 120
        private set

    @SerializedName("feedback_request_session_duration")
    var feedbackRequestSessionDuration: Long = 120
        private set

    @SerializedName("feedback_request_account_lifetime")
    var feedbackRequestAccountLifetime: Long = 2592000
        private set

    @SerializedName("feedback_request_ab_test_array")
    var feedbackRequestABTestArray: Set<String>? = null
        private set

    @SerializedName("minutes_visible_plans")
    var minutesVisiblePlans: Set<String>? = null

    @SerializedName("sms_visible_plans")
    var smsVisiblePlans: Set<String>? = null

    var version: String? = null

    fun getContactsMaxNumber(): Int? = contactsMaxNumber
}
