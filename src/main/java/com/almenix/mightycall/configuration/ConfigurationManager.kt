/*
 * Holds one app-wide remote configuration, kept in memory, mirrored as JSON in private shared
 * preferences, and refreshed from a URL stored in the same preferences. On first access of the
 * object, init restores the last saved JSON so getters have values before any network call. It
 * then starts a loop that fetches from the saved URL and re-posts itself on the main looper, every
 * six minutes or every ten seconds when the test-mode flag is set. A successful fetch goes through
 * onConfigUpdated, which replaces the in-memory value and persists it. Getters read only the
 * in-memory value and fall back to a fixed or PolicyManager default when the config or the field
 * is missing.
 */
package com.almenix.mightycall.configuration

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.gson.GsonBuilder
import com.almenix.mightycall.MightyCallApplication
import com.almenix.mightycall.constants.ConfigurationDefaults
import com.almenix.mightycall.models.models.configuration.AppConfiguration
import com.almenix.mightycall.network.repositories.ConfigurationRepository
import com.almenix.mightycall.preferences.PreferencesStore
import com.almenix.mightycall.util.Log
import com.almenix.mightycall.util.ext.description

/**
 * Being an object, its init block runs once, on the first access of any member, so reading any
 * getter is enough to restore the saved config and start the refresh loop; that first access needs
 * MightyCallApplication.instance to be available.
 */
object ConfigurationManager {
    private val TAG: String = "ConfigManager"

    private val updateDelay = 360000L // 6 min x 60 sec x 1000 ms
    private val updateDelayTest = 10000L // 10 s x 1000 ms
    /**
     * Name of the private preferences file; the three keys below are entries inside it.
     */
    private val configurationPreferences = "ConfigurationManager.ConfigurationPreferences"
    private val savedConfiguration = "ConfigurationManager.SavedConfiguration"
    private val savedConfigurationUrl = "ConfigurationManager.SavedConfigurationURL"
    private val configTestMode = "ConfigurationManager.ConfigTestMode"


    /**
     * Null until a stored or fetched config exists, and null again after onConfigUpdated(null);
     * every getter checks it before falling back to defaults.
     */
    private var config: AppConfiguration? = null

    val isConfigReady: Boolean
        get() = config != null

    /**
     * load must come before update so getters can serve the stored config while the first fetch is
     * still pending.
     */
    init {
        load()
        update()
    }

    private fun cfgLog(msg: String) {
        Log.d(TAG, "CFG: $msg")
    }


    private fun load() {
        config = loadStoredConfiguration()
        cfgLog("load() result=$isConfigReady")
    }

    private fun loadConfiguration() {
        MightyCallApplication.instance.applicationContext
            .getSharedPreferences(configurationPreferences, Context.MODE_PRIVATE)

        // The URL is set only through saveConfigUrl; when it is null this cycle skips the fetch,
        // but update still schedules the next cycle.
        val url = loadStoredConfigUrl()
        cfgLog("url: $url")
        if (url != null) {
            // Only a non-null result reaches onConfigUpdated, so an empty response or an error
            // keeps the previous config; errors are only logged, and the next attempt is simply
            // the next scheduled cycle.
            ConfigurationRepository().getResellerConfiguration(
                url = url,
                result = { cfg -> cfg?.let { onConfigUpdated(config = it) } },
                errorRes = { err -> Log.d(TAG, "Config updated error: ${err?.description() ?: "unknown error"}") },
            )
        }
    }

    private fun loadStoredConfigUrl(): String? =
        MightyCallApplication.instance.applicationContext
            .getSharedPreferences(configurationPreferences, Context.MODE_PRIVATE)
            .getString(savedConfigurationUrl, null)



    private fun loadStoredConfiguration(): AppConfiguration? {
            val preferences = MightyCallApplication.instance.applicationContext
                .getSharedPreferences(configurationPreferences, Context.MODE_PRIVATE)

            val stored = preferences.getString(savedConfiguration, null)
            // A null configuration may have been serialized as the literal "null"
            if (stored != null && stored != "null") {
                // substring(0..31) is inclusive, so at most the first 32 characters of the stored
                // JSON are logged.
                if (stored.length > 32) cfgLog("loadStoredConfiguration() = ${stored.substring(0..31)}...")
                else cfgLog("loadStoredConfiguration() = $stored")
                val gson = GsonBuilder().create()
                // Gson throws on malformed JSON and nothing here catches it, so such an exception
                // leaves load and the object's init.
                return gson.fromJson(stored, AppConfiguration::class.java)
            }
            cfgLog("loadStoredConfiguration() is empty")
            return null
        }


    /**
     * apply writes in the background; the new URL is used on the next scheduled update cycle, not
     * at once. A null url removes the key, so later cycles skip the fetch.
     */
    fun saveConfigUrl(url: String?) {
        cfgLog("saveConfigUrl $url")
        val preferences = MightyCallApplication.instance.applicationContext
            .getSharedPreferences(configurationPreferences, Context.MODE_PRIVATE)
        val preferencesEditor = preferences.edit()
        preferencesEditor.putString(savedConfigurationUrl, url)
        preferencesEditor.apply()
    }

    private fun saveConfiguration(configuration: AppConfiguration?) {

        val preferences = MightyCallApplication.instance
            .applicationContext
            .getSharedPreferences(configurationPreferences, Context.MODE_PRIVATE)
        val preferencesEditor = preferences.edit()

        // A null configuration is stored as a null string, which removes the key, so the next
        // loadStoredConfiguration returns null.
        preferencesEditor.putString(
            savedConfiguration,
            configuration?.let { config ->
                val gson = GsonBuilder().create()
                gson.toJson(config)
            } ?: run {
                null
            })
        preferencesEditor.apply()
    }

    /**
     * Also the target of the fetch callback; passing null clears both the in-memory config and its
     * stored copy, after which every getter returns its default.
     */
    fun onConfigUpdated(config: AppConfiguration?) {
        this.config = config
        saveConfiguration(configuration = config)
        if (config != null) Log.d(
            TAG,
            "Config update success - Version:  ${config.version}  App version: ${config.appVersion}"
        )
        else Log.d(TAG, "Config update error - got empty config")
    }

    // Reloads the configuration and schedules the next reload
    private fun update() {

        loadConfiguration()
        val preferences = MightyCallApplication.instance.applicationContext
            .getSharedPreferences(configurationPreferences, Context.MODE_PRIVATE)
        // The test-mode flag is read each time a cycle is scheduled, so a change takes effect only
        // after the delay already pending ends. For example, enabling test mode during a
        // six-minute wait still waits those six minutes, then cycles every ten seconds.
        Handler(Looper.getMainLooper()).postDelayed(
            { update() },
            if (preferences.getBoolean(configTestMode, false)) updateDelayTest else updateDelay
        )
    }

    val analyticsSpamFilter: Set<String>
        get() { return config?.analyticsSpamFilter ?: setOf<String>()}

    val contactsMaxNumber: Int
        get() { return config?.contactsMaxNumber ?: 9999 }

    val mixpanelDenyRules: Map<String, Set<String>>
        get() { return config?.mixpanelDenyRules ?: hashMapOf<String, Set<String>>()}

    /**
     * Copies the keys of mobileApiUrls into a new list in the map's key order; it is empty when
     * there is no config or no map.
     */
    val environments: ArrayList<String>
        get() { return config?.mobileApiUrls?.let { ArrayList<String>(it.keys) } ?: arrayListOf()}

    val messageAllowFilesLocal: Set<String>
        get() {
            // Falls back to ConfigurationDefaults whenever the config, its message section or this
            // set is missing.
            return config?.message?.allowFilesLocal?.let { it }
                ?: ConfigurationDefaults.messageAllowFilesLocal
        }

    val messageAllowFilesTollfree: Set<String>
        get() {
            return config?.message?.allowFilesTollfree?.let { it }
                ?: ConfigurationDefaults.messageAllowFilesTollfree
        }

    val messageIsMmsSupported: Boolean
        get() { return config?.message?.isMmsSupported ?: false }

    val messageMaxFiles: Int
        get() { return config?.messageMaxFiles ?: 10 }

    val mMSMaxCharacters: Int
        get() { return config?.mmsMaxCharacters ?: 1000 }

    val sMSMaxCharacters: Int
        get() { return config?.smsMaxCharacters ?: 2048 }

    val deprecatedVersions: Set<String>
        get() { return config?.deprecatedVersions ?: setOf() }

    val isFeedbackAvailable: Boolean
        get() { return config?.isFeedbackAvailable ?: true }

    val feedbackRequestABTestArray: Set<String>
        get() { return config?.feedbackRequestABTestArray ?: setOf() }

    val feedbackRequestCallDuration: Long
        get() { return config?.feedbackRequestCallDuration ?: 120 }

    /**
     * 30 days of 86400 seconds each, 2,592,000 in all.
     */
    val feedbackRequestAccountLifetime: Long
        get() { return config?.feedbackRequestAccountLifetime ?: 30 * 86400L }

    /**
     * 7 days of 86400 seconds each, 604,800 in all.
     */
    val feedbackRequestDuration: Long
        get() { return config?.feedbackRequestDuration ?: 7 * 86400L }

    val feedbackRequestSessionDuration: Long
        get() { return config?.feedbackRequestSessionDuration ?: 120 }

    val feedbackRequestMaxCount: Int
        get() { return config?.feedbackRequestMaxCount ?: 3 }

    val inAppUpdateRequestDuration: Long
        get() { return config?.updateVersion?.inAppUpdateRequestDuration ?: 7L }

    val journalLoadItemCount: Int
        get() { return config?.journalLoadItemCount ?: 30 }

    val listOfSMSVisiblePlans: Set<String>
        get() { return config?.smsVisiblePlans ?: setOf() }

    val journalLoadMoreOffset: Int
        get() {
            // With no configured value this returns 5 without range checking. Configured values
            // are clamped: above the last gives the last, below the first gives the first.
            val offset = config?.journalLoadMoreOffset ?: return 5
            when {
                offset > ConfigurationDefaults.journalLoadMoreOffsetRange.last -> {
                    Log.d(
                        TAG,
                        "journalLoadMoreOffset value $offset not in allowed range ${ConfigurationDefaults.journalLoadMoreOffsetRange}, using ${ConfigurationDefaults.journalLoadMoreOffsetRange.last}"
                    )
                    return ConfigurationDefaults.journalLoadMoreOffsetRange.last
                }
                offset < ConfigurationDefaults.journalLoadMoreOffsetRange.first -> {
                    Log.d(
                        TAG,
                        "journalLoadMoreOffset value $offset not in allowed range ${ConfigurationDefaults.journalLoadMoreOffsetRange}, using ${ConfigurationDefaults.journalLoadMoreOffsetRange.first}"
                    )
                    return ConfigurationDefaults.journalLoadMoreOffsetRange.first
                }
                else -> {
                    return offset
                }
            }
        }

    val journalSearchMaxDays: Long
        get() { return config?.journalSearchMaxDays ?: 365 }

    val listOfMinutesVisiblePlans: Set<String>
        get() { return config?.minutesVisiblePlans ?: setOf() }

    val minutesMaxAmount: Int
        get() { return config?.account?.minutesMaxAmount ?: 1001 }

    val mmsMaxAmount: Int
        get() { return config?.account?.mmsMaxAmount ?: 1001 }

    val incomingRegistrationDelay: Long
        get() { return config?.incomingRegistrationDelay  ?: 15 }

    /**
     * Ignores the loaded config and asks ConfigurationRepository, using the environment
     * preferences.
     */
    val nameOfReseller: String
        get() { return ConfigurationRepository.getNameOfReseller(preferences = PreferencesStore.ENVIRONMENT_PREFERENCES) }

    val qualityFairRate: Double
        get() { return config?.callQualityMetrics?.qualityFairRate ?: 5.0}

    val qualityGoodRate: Double
        get() { return config?.callQualityMetrics?.qualityGoodRate ?: 2.5}

    val qualityPoorRate: Double
        get() { return config?.callQualityMetrics?.qualityPoorRate ?: 10.0}

    val supportIsSupportChatAvailable: Boolean
        get() { return config?.support?.isSupportChatAvailable ?: false }

    val supportPhone: String
        get() { return config?.supportPhone ?: "" }

    val unstableAvgPacketLossRate: Double
        get() { return config?.callQualityMetrics?.unstableAvgPacketLossRate ?: 2.5}

    val unstableJitterValue: Int
        get() { return config?.callQualityMetrics?.unstableJitterValue ?: 30 }

    val updateText: String
        get() { return config?.updateText ?: "" }

    val updateTitle: String
        get() { return config?.updateTitle ?: "" }

    val isSimulator: Boolean
        get() {
            // With no config or no keys the result is false. Keys shorter than three characters
            // are skipped; any other key found as a case-sensitive substring of any of the eight
            // Build fields returns true. For example, a key found only in MODEL still yields true.
            config?.simulatorKeys?.let {
                for (key in it) {
                    if (key.length < 3) continue

                    if (android.os.Build.FINGERPRINT.contains(key)) return true
                    if (android.os.Build.MODEL.contains(key)) return true
                    if (android.os.Build.BOARD.contains(key)) return true
                    if (android.os.Build.HOST.contains(key)) return true
                    if (android.os.Build.BRAND.contains(key)) return true
                    if (android.os.Build.DEVICE.contains(key)) return true
                    if (android.os.Build.PRODUCT.contains(key)) return true
                    if (android.os.Build.MANUFACTURER.contains(key)) return true
                }
            }
            return false
        }

    val isAccountExtrasAvailable: Boolean
        get() { return config?.isAccountExtrasAvailable ?: true }

    val isAccountInfoAvailable: Boolean
        get() { return config?.isAccountInfoAvailable ?: false }

    val isAccountSubscriptionAvailable: Boolean
        get() { return config?.isAccountSubscriptionAvailable ?: true }

    val isCallToSupportAvailable: Boolean
        get() { return config?.isCallToSupportAvailable ?: true }

    val isEmailAvailable: Boolean
        get() { return config?.isEmailAvailable ?: true }

    val isProfileEditable: Boolean
        get() { return config?.isProfileEditable ?: true }

    val isSignUpAvailable: Boolean
        get() { return config?.isSignUpAvailable ?: true }

    val isSyncAvailable: Boolean
        get() { return config?.isSyncAvailable ?: true }

    val isWhatsNewAvailable: Boolean
        get() { return config?.screens?.isWhatsNewAvailable ?: true }

    val isWhatsNewSurveyAvailable: Boolean
        get() { return config?.screens?.isWhatsNewSurveyAvailable ?: false }

    val notificationsDisableActivation: Boolean
        get() { return config?.notificationsDisableActivation ?: false }

    val notificationsDisableProxy: Boolean
        get() { return config?.notificationsDisableProxy ?: false }

    val aWSAppNameProduction: String
        get() {
            // The run block returns the PolicyManager default straight from the getter when the
            // config, its sns section or the production name is missing.
            return config?.sns?.production ?: run { return PolicyManager.defaultAWSAppNameProduction }
        }

    val aWSAppNameTest: String
        get() {
            return config?.sns?.test ?: run { return PolicyManager.defaultAWSAppNameTest }
        }

    val bNumbersPanelUrl: String?
        get() {
            // The lookups in appUrls use fixed keys and have no default, so each of these getters
            // returns null when the config, the map or the key is missing.
            return config?.appUrls?.get("business_numbers_panel_url")
        }

    val termsOfServiceUrl: String?
        get() {
            return config?.appUrls?.get("tos_url")
        }

    val speedTestUrl: String?
        get() {
            return config?.appUrls?.get("speed_test_url")
        }

    val wrongAppCheckUrl: String?
        get() {
            return config?.appUrls?.get("wrong_app_check_url")
        }

    val wrongAppStorePage: String?
        get() {
            return config?.appUrls?.get("wrong_app_store_page")
        }

    /**
     * Returns the auth URL mapped to environment, or the PolicyManager default when there is no
     * config, no map, or no entry for that environment.
     */
    fun getApiAuthURL(environment: String) =
        config?.apiAuthUrls
            ?.get(environment) ?: run { return PolicyManager.defaultAPIAuthUrl }

    /**
     * Same lookup-with-fallback rule as getApiAuthURL, but each branch logs why the configured or
     * the default URL was chosen.
     */
    fun getApiURL(environment: String): String {
        val urls = config?.apiUrls
        if (urls != null) {
            cfgLog("getApiURL env = $environment api urls exists")
            val url = urls[environment]
            if (url != null) {
                cfgLog("getApiURL $environment = $url")
                return url
            } else {
                cfgLog("getApiURL $environment is empty")
            }
        } else {
            cfgLog("getApiURL env = $environment api urls are empty")
        }
        val policyUrl = PolicyManager.defaultAPIUrl
        cfgLog("getApiURL policy url = $policyUrl")
        return policyUrl
    }

    /**
     * Returns the configured mobile API URL for environment, or PolicyManager.defaultMobileAPIUrl
     * when it is absent.
     */
    fun getMobileApiURL(environment: String) =
        config?.mobileApiUrls
            ?.get(environment) ?: run { return PolicyManager.defaultMobileAPIUrl }

    /**
     * Stores the flag that update reads when it schedules the next cycle; the change shows up in
     * the refresh interval only after the current pending delay.
     */
    fun setConfigTestMode(enabled: Boolean) {
        val preferences = MightyCallApplication.instance.applicationContext
            .getSharedPreferences(configurationPreferences, Context.MODE_PRIVATE)
        val preferencesEditor = preferences.edit()
        if (enabled) {
            preferencesEditor.putBoolean(configTestMode, true)
            preferencesEditor.apply()
        } else {
            preferencesEditor.putBoolean(configTestMode, false)
            preferencesEditor.apply()
        }
    }

    /**
     * Reads the same flag, defaulting to false when it has never been set, which is the value
     * update uses to choose the interval.
     */
    fun getConfigTestMode(): Boolean {
            val preferences = MightyCallApplication.instance.applicationContext
                .getSharedPreferences(configurationPreferences, Context.MODE_PRIVATE)
            return preferences.getBoolean(configTestMode, false)
        }
}
