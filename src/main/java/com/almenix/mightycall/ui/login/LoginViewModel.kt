/*
 * Drives the login screen: it holds the entered login and password, the current page, progress,
 * validation and error state as StateFlows for the UI to observe, and runs sign-in against the
 * private API. Reseller configurations are loaded first into two maps keyed by reseller name, and
 * one of them is saved as the current configuration before the first request if
 * ConfigurationManager is not yet ready. doLogin then fetches the user, the subscription, the
 * users list, the voice contacts and a web token in that order. Only when the token arrives does
 * it store the user, save credentials and start MainActivity. Any failure clears stored auth and
 * maps an HTTP code to a VolleyError in networkError, while stored password credentials can fill
 * the fields and log in without being saved again.
 */
package com.almenix.mightycall.ui.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import androidx.appcompat.app.AppCompatActivity
import androidx.credentials.CreatePasswordRequest
import androidx.credentials.CredentialManager
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetPasswordOption
import androidx.credentials.PasswordCredential
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.preference.PreferenceManager
import com.android.volley.AuthFailureError
import com.android.volley.NetworkError
import com.android.volley.VolleyError
import com.almenix.mightycall.MightyCallApplication
import com.almenix.mightycall.R
import com.almenix.mightycall.configuration.ConfigurationManager
import com.almenix.mightycall.configuration.PolicyManager
import com.almenix.mightycall.managers.AnalyticsManager
import com.almenix.mightycall.models.models.CheckLoginResult
import com.almenix.mightycall.models.models.configuration.AppConfiguration
import com.almenix.mightycall.models.models.configuration.Resellers
import com.almenix.mightycall.models.types.User
import com.almenix.mightycall.network.AuthProvider
import com.almenix.mightycall.network.RetrofitHelper
import com.almenix.mightycall.network.api.CRMApi
import com.almenix.mightycall.network.api.PrivateAPI
import com.almenix.mightycall.network.json.IssueWebTokenParser
import com.almenix.mightycall.network.json.SubscriptionInfoParser
import com.almenix.mightycall.network.json.UserParser
import com.almenix.mightycall.network.json.UsersParser
import com.almenix.mightycall.network.json.VoiceContactsParser
import com.almenix.mightycall.network.repositories.BaseConfigurationRepository
import com.almenix.mightycall.network.repositories.ConfigurationRepository
import com.almenix.mightycall.notifications.NotificationInternalHelper
import com.almenix.mightycall.preferences.Preferences
import com.almenix.mightycall.preferences.PreferencesStore
import com.almenix.mightycall.ui.MainActivity
import com.almenix.mightycall.util.Log
import com.almenix.mightycall.util.MixPanelInt
import com.almenix.mightycall.util.TimeHelper
import com.almenix.mightycall.util.ext.screenResolution
import com.almenix.mightycall.util.ext.TG
import com.almenix.mightycall.util.ext.toSafeString
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import org.json.JSONObject
import retrofit2.HttpException
import java.net.HttpURLConnection
import java.net.URL
import java.util.HashMap
import java.util.Locale
import java.util.regex.Pattern

class LoginViewModel : ViewModel(), MixPanelInt {
    /**
     * CATEGORY and SCREEN are the values this class supplies for the MixPanelInt interface it
     * implements.
     */
    override val CATEGORY = "UI"
    override val SCREEN = "Login"

    internal val TAG = TG

    /**
     * Resolved on first use, so the application instance is not read while the ViewModel is being
     * constructed; the credential manager below is created from it the same way.
     */
    private val app by lazy { MightyCallApplication.getInstance() }
    private val credentialManager: CredentialManager by lazy { CredentialManager.create(app) }

    private val _page = MutableStateFlow(LoginPage.LOGIN)
    val page: StateFlow<LoginPage> = _page.asStateFlow()

    private val _login = MutableStateFlow("")
    val login: StateFlow<String> = _login.asStateFlow()

    private val _password = MutableStateFlow("")
    val password: StateFlow<String> = _password.asStateFlow()

    private val _progress = MutableStateFlow(false)
    val progress: StateFlow<Boolean> = _progress.asStateFlow()

    /**
     * True when both the trimmed login and the password are non-blank; setFilled recomputes it on
     * every change to either field.
     */
    internal val _filled = MutableStateFlow(false)
    val filled: StateFlow<Boolean> = _filled.asStateFlow()

    /**
     * Becomes true once every reseller in the loaded list has either been skipped for lacking an
     * address or answered by its configuration callback.
     */
    internal val _configLoaded = MutableStateFlow(false)
    val configLoaded: StateFlow<Boolean> = _configLoaded.asStateFlow()

    /**
     * Unlike the other flows, this property's getter wraps the backing flow anew on each read, but
     * every wrapper shows the same current value.
     */
    internal val _networkError = MutableStateFlow<VolleyError?>(null)
    val networkError: StateFlow<VolleyError?>
        get() = _networkError.asStateFlow()

    private val _emailFormatError = MutableStateFlow<String?>(null)
    val emailFormatError: StateFlow<String?> = _emailFormatError.asStateFlow()

    /**
     * Set from the account check that runs after a 403 login failure, and reset by hideWrongApp.
     */
    internal val _wrongApp = MutableStateFlow(false)
    val wrongApp: StateFlow<Boolean> = _wrongApp.asStateFlow()

    /**
     * Maps a reseller name to its loaded configuration, with entries only for resellers that have
     * a name and whose configuration callback delivered a non-null value.
     */
    var configurations = HashMap<String, AppConfiguration>()
    /**
     * Maps a reseller name to the address its configuration came from; saveCurrentConfiguration
     * passes this address to ConfigurationManager as the config URL.
     */
    var resellers = HashMap<String, String?>()

    private var _privateApi: PrivateAPI? = null
    /**
     * Built on first access and cached; initRetrofit replaces the cached client.
     */
    private val privateApi: PrivateAPI
        get() {
            if (_privateApi == null) {
                _privateApi = RetrofitHelper().getPrivateAPI()
            }
            return _privateApi!!
        }


    /**
     * Rebuilds the API client unconditionally, so later requests use whatever RetrofitHelper
     * produces at that moment.
     */
    fun initRetrofit() {
        _privateApi = RetrofitHelper().getPrivateAPI()
    }

    /**
     * Fetches the reseller list, then requests each reseller's configuration. A countdown that
     * starts at the list size is decremented once per reseller, either at once when the address is
     * null or when its configuration callback runs, and configLoaded becomes true at zero.
     * Example: with three resellers, one of them without an address, the counter goes from 3 to 2
     * immediately, then to 1 and 0 as the two responses arrive in any order. An empty list leaves
     * the flag unchanged. Error callbacks set networkError.
     */
    fun loadConfigurations(repository: BaseConfigurationRepository, resellersUrl: String) {
        repository.loadResellers(resellersUrl, { resellersHelp: Resellers? ->
            resellersHelp ?: return@loadResellers
            resellersHelp.resellers ?: return@loadResellers
            // Number of reseller configurations still to be loaded
            var counter = resellersHelp.resellers!!.size

            resellersHelp.resellers?.forEach { r ->
                r.address ?: run {
                    if (--counter <= 0) {
                        _configLoaded.value = true
                    }
                    return@forEach
                }
                repository.getResellerConfiguration(r.address!!, { c: AppConfiguration? ->
                    if (c != null && r.name != null) {
                        configurations[r.name!!] = c
                        resellers[r.name!!] = r.address
                    }
                    if (--counter <= 0) {
                        _configLoaded.value = true
                    }
                }, { err ->
                    _networkError.value = err
                })
            }
        }, { err ->
            _networkError.value = err
        })

    }

    /**
     * Public entry point: it selects the configuration from the loaded map by reseller name.
     */
    fun saveCurrentConfiguration(nameOfReseller: String) {
        saveCurrentConfiguration(nameOfReseller, configurations, null)
    }

    /**
     * Accepts either a name or a configuration: a missing name is found by searching the map for
     * that configuration, and a missing configuration is looked up by name. The name is then
     * written to environment preferences, its address is saved as the config URL, and the
     * configuration is handed to ConfigurationManager, in that order. A name that was never loaded
     * passes a null URL and a null configuration.
     */
    private fun saveCurrentConfiguration(
        nameOfReseller: String?,
        defaultConfigurations: HashMap<String, AppConfiguration>?,
        defaultConfig: AppConfiguration?
    ) {
        val reseller = nameOfReseller ?: getResellerName(defaultConfig)
        cfgLog("saveCurrentConfiguration resellerName = $reseller")
        val config = defaultConfig ?: getResellerConfiguration(reseller, defaultConfigurations)
        setNameOfReseller(PreferencesStore.ENVIRONMENT_PREFERENCES, reseller)
        ConfigurationManager.saveConfigUrl(getResellerConfigUrl(reseller))
        ConfigurationManager.onConfigUpdated(config)
    }

    private fun getResellerConfiguration(
        nameOfReseller: String?,
        defaultConfigurations: HashMap<String, AppConfiguration>?
    ): AppConfiguration? {
        return if (nameOfReseller != null && defaultConfigurations != null) {
            defaultConfigurations[nameOfReseller]
        } else {
            null
        }
    }

    /**
     * Returns the first key whose value equals defaultConfig. HashMap order is unspecified, so if
     * several names map to equal configurations, any one of them may be returned. Returns null
     * when the map is empty or nothing matches.
     */
    private fun getResellerName(defaultConfig: AppConfiguration?): String? {
        return if (!configurations.isNullOrEmpty()) {
            configurations.keys.firstOrNull {
                configurations[it] == defaultConfig
            }
        } else {
            null
        }
    }

    /**
     * Null when no addresses are loaded yet or the name is null; otherwise the stored address,
     * which is null for a name that was never loaded.
     */
    fun getResellerConfigUrl(nameOfReseller: String?): String? {
        cfgLog("getResellerConfigUrl() nameOfReseller=$nameOfReseller resellers=$resellers")
        return if (!resellers.isNullOrEmpty() && nameOfReseller != null) {
            return resellers[nameOfReseller]
        } else {
            null
        }
    }

    private fun cfgLog(str: String) {
        Log.d(TAG, "CFG: $str")
    }

    fun setPage(value: LoginPage) {
        _page.value = value
    }

    /**
     * Each edit re-validates the email format and recomputes filled.
     */
    fun setLogin(value: String) {
        _login.value = value
        setFilled()
    }

    fun setPassword(value: String) {
        _password.value = value
        setFilled()
    }

    /**
     * Runs the whole sign-in inside viewModelScope. allowSaveCredentials is false when
     * tryLoadCredentials filled the fields from a stored credential, so the same pair is not saved
     * back.
     */
    fun doLogin(activity: Activity, allowSaveCredentials: Boolean = true) {
        Log.d(TAG, "Login: start")

        viewModelScope.launch {
            _progress.value = true
            val login = _login.value.trim().toSafeString()
            val password = _password.value.trim().toSafeString()

            // Basic auth with the entered pair is set before any request, so the privateApi calls
            // below send these credentials. Every failure path clears it again.
            AuthProvider.setMobileApiAuthType(activity, AuthProvider.AuthType.Basic)
            AuthProvider.setUserCredentials(app, login, password)

            // Falls back to the reseller named mightycall when no configuration is ready. If that
            // name was not loaded, a null configuration and a null URL are saved.
            if (!ConfigurationManager.isConfigReady) {
                saveCurrentConfiguration("mightycall", configurations, null)
            }

            try {
                // success becomes true only on the web-token path. If a later step returns an
                // empty body, errorCode stays 0, which processErrorCode turns into a generic
                // NetworkError.
                var success = false
                var errorCode = 0

                val res = privateApi.getUser()
                val userBody = res.body()
                if (res.isSuccessful && userBody != null) {
                    val user = UserParser().parse(JSONObject(userBody.string()))
                    Log.d(TAG, "Login: getUser() success")
                    // Analytics profile data is sent as soon as the user parses, before the
                    // subscription is checked, so it is sent even if login fails later.
                    updateProfileInfo(activity, user!!)
                    val subscriptionBody = privateApi.getSubscription().body()
                    if (subscriptionBody != null) {
                        val subscriptionInfo = SubscriptionInfoParser().parse(JSONObject(subscriptionBody.string()))
                        Log.d(TAG, "Login: getSubscription() success")
                        // An on-hold or disabled subscription ends the sequence with the
                        // subscription error code; the users, contacts and token requests are not
                        // made.
                        if (subscriptionInfo.isOnHoldPlan || !subscriptionInfo.isEnabled) {
                            Log.d(TAG, "Login: subscription disabled or on hold")
                            errorCode = SubscriptionErrorKt.getSUBSCRIPTION_ERROR_CODE()
                        } else {
                            // The users list is optional: any exception while fetching or parsing
                            // it is ignored and login continues.
                            try {
                                val usersBody = privateApi.getUsers().body()
                                if (usersBody != null) {
                                    val users = UsersParser().parse(JSONObject(usersBody.string()))
                                    app.storeUsers(users)
                                }
                            } catch (_: Exception) {
                            }

                            val sp: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(app)
                            // Voice contacts are checked only while the stored status flag is
                            // unset. The flag is written before the request, so later logins skip
                            // this block even if this request fails, and an exception here goes to
                            // the outer catch and fails the login.
                            if (!Preferences.getVoiceContactsRequestStatus(sp)) {
                                var needToShowCallReceivingTour = true
                                Preferences.setVoiceContactsRequestStatus(sp.edit(), true)
                                val voiceContactsBody = privateApi.getVoiceContacts().body()
                                if (voiceContactsBody != null) {
                                    Log.d(TAG, "Login: getVoiceContacts() success")
                                    val voiceContacts = VoiceContactsParser().parse(JSONObject(voiceContactsBody.string()))
                                    // The tour flag is set unless some contact has address type 5
                                    // and is on. An empty body leaves it set.
                                    for (voiceContact in voiceContacts.voiceContacts) {
                                        if (voiceContact.addressType == 5 && voiceContact.isOn) {
                                            needToShowCallReceivingTour = false
                                            break
                                        }
                                    }
                                }
                                Log.d(TAG, "Login: needToShowCallReceivingTour = ${needToShowCallReceivingTour}")
                                if (needToShowCallReceivingTour) {
                                    Preferences.setNeedToShowCallReceivingTour(sp.edit(), true)
                                }
                            }

                            // Only a non-null token body completes login; a null body leaves
                            // success false with errorCode 0.
                            val tokenBody = privateApi.issueWebToken().body()
                            if (tokenBody != null) {
                                val wt = IssueWebTokenParser().parse(JSONObject(tokenBody.string()))
                                Log.d(TAG, "Login: issueWebToken() success")
                                AuthProvider.setIssueWebToken(app, wt.webToken)
                                CRMApi.getInstance().auth()
                                success = true
                                app.storeUser(user)
                                app.setSubscriptionInfo(subscriptionInfo)
                                mixpanelRecord("Login", "Result", "Success")

                                // Error and progress are reset before the suspending credential
                                // save, so the screen already shows success while the save prompt
                                // is open.
                                _networkError.value = null
                                _progress.value = false
                                if (allowSaveCredentials) {
                                    saveCredentials(activity, login, password)
                                }
                                // Running login result on activity level:
                                val intent = Intent(activity, MainActivity::class.java).apply {
                                    putExtra("MainActivity.FROM_LOGIN", true)
                                    flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                                }
                                activity.startActivity(intent)
                                activity.finish()
                            }
                        }
                    }
                } else {
                    Log.d(TAG, "Login: code ${res.code()}")
                    errorCode = res.code()
                }

                // On failure the stored auth is cleared and the code is mapped to an error. A 403
                // also triggers the account check, whose result sets wrongApp.
                if (!success) {
                    Log.d(TAG, "Login: fail")
                    mixpanelRecord("Login", "Result", "Fail")
                    AuthProvider.clear(app)

                    processErrorCode(errorCode)

                    if (errorCode == HttpURLConnection.HTTP_FORBIDDEN) {
                        accountExists(login) { result ->
                            Log.d(TAG, "Wrong app check result: ${result}")
                           _wrongApp.value = result
                        }
                    }
                }
            } catch (e: Exception) {
                Log.d(TAG, "Login: exception ${e.message}")
                mixpanelRecord("Login", "Result", "Fail")
                AuthProvider.clear(app)

                // Only a Retrofit HttpException carries a status. Parse, IO and all other
                // exceptions get 0 and so produce a NetworkError.
                val err = if (e is HttpException) e.code() else 0
                processErrorCode(err)

            }
            // Reached after both success and failure, including after the navigation to
            // MainActivity.
            _progress.value = false

        }
    }

    /**
     * Calls the check endpoint at ConfigurationManager.wrongAppCheckUrl on the IO dispatcher and
     * delivers the result on Main. A null or blank URL reports false immediately on the caller's
     * thread, and any exception reports false on Main.
     */
    private fun accountExists(login: String, onResult: (Boolean) -> Unit) {
        val url : String = ConfigurationManager.wrongAppCheckUrl ?: ""
        if(url.isBlank()) { onResult(false) }
        else {
            viewModelScope.launch(Dispatchers.IO) {
                try {
                    val api = RetrofitHelper().buildApiForUrl(URL(url), false)
                    val response: CheckLoginResult = api.checkLogin(login)
                    launch(Dispatchers.Main) { onResult(response.isOk()) }
                } catch (_: Exception) {
                    launch(Dispatchers.Main) { onResult(false) }
                }
            }
        }
    }


    /**
     * Maps the response's result field: 200 gives SUCCESS, 400 gives WRONG_EMAIL_FORMAT, 404 gives
     * NONEXISTING_EMAIL and any other value gives OTHER. A null response or an HttpException is
     * reported as NETWORK_ERROR, and any other exception as OTHER. Example: a response with result
     * 404 calls onResult with NONEXISTING_EMAIL, and progress is then cleared.
     */
    fun doPasswordRecovery(onResult: (PasswordRecoveryResult) -> Unit) {
        Log.d(TAG, "Recovery: start")

        viewModelScope.launch {
            _progress.value = true
            try {
                // The trimmed login field is used as the account to recover.
                val resp = privateApi.passwordRecovery(_login.value.trim().toSafeString()!!)
                if (resp != null) {
                    Log.d(TAG, "Recovery: $resp")
                    when (resp.result) {
                        HttpURLConnection.HTTP_OK -> {
                            onResult(PasswordRecoveryResult.SUCCESS)
                        }

                        HttpURLConnection.HTTP_BAD_REQUEST -> {
                            onResult(PasswordRecoveryResult.WRONG_EMAIL_FORMAT)
                        }

                        HttpURLConnection.HTTP_NOT_FOUND -> {
                            onResult(PasswordRecoveryResult.NONEXISTING_EMAIL)
                        }
                        else -> {
                            onResult(PasswordRecoveryResult.OTHER)
                        }
                    }
                } else {
                    Log.d(TAG, "Recovery: empty response")
                    onResult(PasswordRecoveryResult.NETWORK_ERROR)
                }
            } catch (e: Exception) {
                Log.d(TAG, "Recovery: error ${e.message}")
                if (e is HttpException) {
                    onResult(PasswordRecoveryResult.NETWORK_ERROR)
                } else {
                    onResult(PasswordRecoveryResult.OTHER)
                }
            }
            _progress.value = false
        }
    }

    /**
     * Opens the sign-up URL through a VIEW intent unless the activity is finishing. If starting it
     * throws, for example when no app can handle the intent, the error is shown through
     * NotificationInternalHelper.
     */
    fun doSignUp(activity: AppCompatActivity) {
        mixpanelRecord("Sign_Up")
        if (!activity.isFinishing) {
            val intent = Intent("android.intent.action.VIEW", Uri.parse(PolicyManager.signUpUrl))
            try {
                activity.startActivity(intent)
            } catch (err: Exception) {
                NotificationInternalHelper.showBrowserError(activity, TAG, err.message)
            }
        }
    }

    fun hideWrongApp() {
        _wrongApp.value = false
    }

    /**
     * The length check comes before the format check, so a well-formed 70-character address shows
     * the too-long message. The pattern requires a local part made of letters, digits, _, + or -,
     * optionally in dot-separated groups, then @, then dot-separated domain labels of letters,
     * digits or hyphens, and a final label of 2 to 8 letters. filled ignores the format result and
     * depends only on both fields being non-blank.
     */
    private fun setFilled() {
        val login = _login.value.trim().toSafeString()

        when {
            (login!!.length > 60) -> _emailFormatError.value = app.getString(
                R.string.too_long_string)
            !Pattern.compile("^[a-zA-Z0-9_+-]+(\\.[a-zA-Z0-9_+-]+)*@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.([a-zA-Z]{2,8})\$").matcher(login).matches() ->
                _emailFormatError.value = app.getString(R.string.wrong_email_format)
            else -> _emailFormatError.value = null
        }
        _filled.value = login.isNotBlank() && _password.value.isNotBlank()
    }

    /**
     * Asks the system credential manager to store the pair. Any exception, including the user
     * dismissing the prompt, is logged and swallowed, so the caller's login is not affected.
     */
    private suspend fun saveCredentials(activity: Activity, login: String, password: String) {
        Log.d(TAG, "saveCredentials() invoke")
        try {
            // Save user credentials.
            credentialManager.createCredential(activity, CreatePasswordRequest(login, password))
            Log.d(TAG, "saveCredentials() success")
        } catch (e: Exception) {
            Log.d(TAG, "saveCredentials() error: $e")
        }
    }

    /**
     * Requests a saved password credential. Returns null when the request throws, for example when
     * none exists or the picker is dismissed, or when the returned credential is not a password
     * credential.
     */
    private suspend fun loadCredentials(activity: Activity): PasswordCredential? {
        Log.d(TAG, "loadCredentials() invoke")

        var loadedCredentials : PasswordCredential? = null
        try {
            // Retrieve user credentials.
            val result = credentialManager.getCredential(
                activity,
                GetCredentialRequest(listOf(GetPasswordOption()))
            )
            Log.d(TAG, "loadCredentials() success")
            // Keep the credential only if it is a password credential.
            loadedCredentials = result.credential as? PasswordCredential
        } catch (e: Exception) {
            Log.d(TAG, "loadCredentials() error: $e")
        }
        return loadedCredentials
    }

    /**
     * Fills both fields from a stored credential on Main. If both are then non-blank, it logs in
     * with saving disabled.
     */
    fun tryLoadCredentials(activity: Activity) {
        viewModelScope.launch {
            loadCredentials(activity)?.let { passwordCredential ->
                launch(Dispatchers.Main) {
                    setLogin(passwordCredential.id)
                    setPassword(passwordCredential.password)
                    if (_filled.value) {
                        doLogin(activity, false)
                    }
                }
            }
        }
    }

    /**
     * 401 and 403 become AuthFailureError and the subscription code becomes SubscriptionError;
     * every other code, including 0, becomes NetworkError. Example: a 500 from getUser leaves
     * networkError holding a NetworkError.
     */
    fun processErrorCode(errCode: Int) {
        when (errCode) {
            HttpURLConnection.HTTP_UNAUTHORIZED,
            HttpURLConnection.HTTP_FORBIDDEN -> _networkError.value = AuthFailureError()
            SubscriptionErrorKt.getSUBSCRIPTION_ERROR_CODE() -> _networkError.value = SubscriptionError()
            else -> _networkError.value = NetworkError()
        }
    }

    /**
     * Sends user, device and display details to the analytics profile. The install and open dates
     * are read from the DATE_AND_TIME preferences as stored and sent as null if absent. When no
     * first-login time is stored yet, a First_App_Log_In event is recorded and the current time is
     * sent and stored. On later logins the stored value is sent instead.
     */
    private fun updateProfileInfo(activity: Activity, currentUser: User) {
        val mAnalyticsManager = AnalyticsManager.getInstance()
        val pm = app.getSystemService(Context.POWER_SERVICE) as PowerManager
        val currentNightMode = activity.resources.configuration.uiMode
        // Only the night bits of uiMode are compared; an undefined night mode gives Unknown.
        val mode = when (currentNightMode and Configuration.UI_MODE_NIGHT_MASK) {
            Configuration.UI_MODE_NIGHT_NO -> {
                Log.d("SYSTEM_UI_Mode", "Mode_L")
                "Light"
            }
            Configuration.UI_MODE_NIGHT_YES -> {
                Log.d("SYSTEM_UI_Mode", "Mode_D")
                "Dark"
            }
            else -> "Unknown"
        }
        val alarm = app.getSharedPreferences("DATE_AND_TIME", Context.MODE_PRIVATE)
        mAnalyticsManager.setUserProfileID()
        mAnalyticsManager.setUserProfile("name", currentUser.email)
        mAnalyticsManager.setUserProfile("TenantID", currentUser.tenantId)
        mAnalyticsManager.setUserProfile("First_App_Install_Date", alarm.getString("first_app_install_date_and_time", null))
        mAnalyticsManager.setUserProfile("First_App_Open_Date", alarm.getString("first_app_open_date_and_time", null))
        mAnalyticsManager.setUserProfile("Email", currentUser.email)
        mAnalyticsManager.setUserProfile("Reseller", ConfigurationManager.nameOfReseller)
        // The default display of the activity window supplies the resolution through the
        // screenResolution extension.
        val locationManager = activity.windowManager!!.defaultDisplay
        mAnalyticsManager.setUserProfile("Screen Resolution", locationManager.screenResolution)
        mAnalyticsManager.setUserProfile("Board", Build.BOARD)
        mAnalyticsManager.setUserProfile("Manufacturer", Build.MANUFACTURER)
        mAnalyticsManager.setUserProfile("Host", Build.HOST)
        // Battery saver mode takes precedence over the light or dark value.
        if (pm.isPowerSaveMode) {
            mAnalyticsManager.setUserProfile("System_UI_Mode", "Battery_Saver")
        } else {
            mAnalyticsManager.setUserProfile("System_UI_Mode", mode)
        }

        if (alarm.getString("first_log_in_date_and_time", null)
            == null) {
            val firstTimeLogIn: MutableMap<String, String> = HashMap()
            firstTimeLogIn["Category"] = "Server"
            firstTimeLogIn["Date"] = TimeHelper.getCurrentDateAndTime(
                "yyyy-MM-dd'T'HH:mm:ss",
                TimeHelper.DEFAULT_TIME_ZONE,
                Locale.US
            )
            mAnalyticsManager.record("First_App_Log_In", firstTimeLogIn)
        }
        if (alarm.getString("first_log_in_date_and_time", null)
            == null) {
            mAnalyticsManager.setUserProfile("First_App_Log_In_Date", TimeHelper.getCurrentDateAndTime(
                "yyyy-MM-dd'T'HH:mm:ss",
                TimeHelper.DEFAULT_TIME_ZONE,
                Locale.US
            )
            )
            val editor = alarm.edit()
            editor.putString("first_log_in_date_and_time",
                TimeHelper.getCurrentDateAndTime(
                    "yyyy-MM-dd'T'HH:mm:ss",
                    TimeHelper.DEFAULT_TIME_ZONE,
                    Locale.US
                )
            )
            editor.apply()
        } else {
            mAnalyticsManager.setUserProfile("First_App_Log_In_Date",
                alarm.getString("first_log_in_date_and_time", null))
        }

    }

    /**
     * These four methods are thin wrappers over ConfigurationRepository's preference helpers for
     * environment and reseller names; saveCurrentConfiguration uses setNameOfReseller.
     */
    fun setNameOfEnvironment(preferences: SharedPreferences, value: String?) {
        ConfigurationRepository.setNameOfEnvironment(preferences, value)
    }

    fun getNameOfEnvironment(preferences: SharedPreferences): String? {
        return ConfigurationRepository.getNameOfEnvironment(preferences)
    }

    private fun setNameOfReseller(preferences: SharedPreferences, value: String?) {
        ConfigurationRepository.setNameOfReseller(preferences, value)
    }

    private fun getNameOfReseller(preferences: SharedPreferences): String? {
        return ConfigurationRepository.getNameOfReseller(preferences)
    }
}
