/*
 * Fetches app configuration, the reseller list and a login check over HTTP, and keeps reseller and
 * environment names in SharedPreferences. Each request builds an API object through RetrofitHelper
 * and runs the call on the IO dispatcher inside one shared scope. Results and errors go back
 * through callbacks posted to the Main dispatcher. Every failure inside a request becomes a Volley
 * NetworkError that wraps an IOException. Checks that fail before a request starts call back at
 * once, on the caller's thread.
 */
package com.almenix.mightycall.network.repositories

import com.almenix.mightycall.util.AppLogger
import android.content.SharedPreferences
import com.android.volley.NetworkError
import com.android.volley.VolleyError
import com.almenix.mightycall.MightyCallApplication
import com.almenix.mightycall.models.models.configuration.AppConfiguration
import com.almenix.mightycall.models.models.configuration.Resellers
import com.almenix.mightycall.models.types.Result
import com.almenix.mightycall.network.RetrofitHelper
import com.almenix.mightycall.util.ext.isNetworkAvailable
import java.io.IOException
import java.net.MalformedURLException
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Configuration Repository
 */
class ConfigurationRepository : BaseConfigurationRepository() {

    private val TAG = ConfigurationRepository::class.java.simpleName
    /**
     * Resolved on first access from the application singleton, not at construction.
     */
    private val context by lazy {
        return@lazy MightyCallApplication.getInstance().applicationContext
    }

    /**
     * Each request launches a child of this scope, and the callback launches below are nested
     * inside it.
     */
    private val scope = CoroutineScope(Dispatchers.Default)

    companion object {
        const val ENVIRONMENT_PREFERENCE = "Environment_Preferences"

        // Returns the fixed value "mightycall"; the preferences argument is not read.
        fun getNameOfReseller(preferences: SharedPreferences?): String {
            return "mightycall"
        }

        // Writes under the key "nameOfReseller" with apply, which stores asynchronously; a null
        // preferences does nothing.
        fun setNameOfReseller(preferences: SharedPreferences?, nameOfReseller: String?) {
            if (preferences != null) {
                val editor = preferences.edit()
                editor.putString("nameOfReseller", nameOfReseller)
                editor.apply()
            }
        }

        // Returns the fixed value "production"; the preferences argument is not read.
        fun getNameOfEnvironment(preferences: SharedPreferences?): String {
            return "production"
        }

        // Writes under the key "environment"; a null preferences does nothing.
        fun setNameOfEnvironment(preferences: SharedPreferences?, nameOfEnvironment: String?) {
            if (preferences != null) {
                val editor = preferences.edit()
                editor.putString("environment", nameOfEnvironment)
                editor.apply()
            }
        }
    }


    fun cfgLog(msg : String){
        AppLogger.i("CFG: ", msg, TAG)
    }

    override fun checkUser(
        login: String?,
        config: AppConfiguration,
        result: ((Result?) -> Unit),
        errorRes: (VolleyError?) -> Unit
    ) {

        // An empty login calls back with null at once, and no request is made.
        if (login.isNullOrEmpty() || context == null) {
            result.invoke(null)
            return
        }
        // Only the "production" entry of mobileApiUrls is used; it may be null.
        var baseUrl = config.mobileApiUrls?.get("production")

        // Retrofit needs a base URL that ends in '/', so for example ".../api" becomes ".../api/".
        if(!baseUrl.isNullOrEmpty() && baseUrl[baseUrl.length-1] != '/') baseUrl+="/"

        scope.launch(Dispatchers.IO) {
            try {
                // URL is built inside the try, so a null or malformed base URL reaches errorRes
                // instead of escaping the coroutine.
                val api = RetrofitHelper().buildApiForUrl(URL(baseUrl), false)
                val response = api.checkLogin(login)
                cfgLog("checkUser result = ${response}")

                launch(Dispatchers.Main) {
                    result.invoke(
                        Result().apply {
                            // A missing result in the response is reported as -1.
                            this.result = response.result ?: -1
                        }
                    )
                }
            } catch (e : Exception) {
                cfgLog("checkUser error = ${e.message}")
                launch(Dispatchers.Main) {
                    // Only the exception message is kept, so every caller handles the same
                    // VolleyError type.
                    errorRes.invoke(NetworkError(IOException(e.message)))
                }
            }
        }

    }

    override fun getResellerConfiguration(
        url: String?, result: (AppConfiguration) -> Unit, errorRes: (VolleyError?) -> Unit
    ) {

        cfgLog("getResellerConfiguration url = $url")
        if (url.isNullOrEmpty()) {
            errorRes.invoke(NetworkError(MalformedURLException("Url is empty!")))
            return
        }

        // A null context and no network both report "Network unavailable" before any coroutine
        // starts.
        if (context?.isNetworkAvailable() != true) {
            cfgLog("getResellerConfiguration ERR = network status")
            errorRes.invoke(NetworkError(IOException("Network unavailable")))
            return
        }

        // Parsed outside the coroutine and its try, so this runs on the caller's thread.
        val urlToSend=URL(url)
        val api = RetrofitHelper().buildApiForUrl(urlToSend, true)
        scope.launch(Dispatchers.IO) {
            try {
                // URL.file is the path plus the query, for example "/cfg/app.json?v=2", and it is
                // resolved against the host the API was built for.
                val response = api.getConfiguration(urlToSend.file)
                cfgLog("getResellerConfiguration OK")

                launch(Dispatchers.Main) {
                    result.invoke(response)
                }
            } catch (e : Exception) {
                cfgLog("getResellerConfiguration ERR = ${e.message}")
                launch(Dispatchers.Main) {
                    errorRes.invoke(NetworkError(IOException(e.message)))
                }
            }
        }
    }

    override fun loadResellers(
        url: String?, result: ((Resellers?) -> Unit),
        errorRes: (VolleyError?) -> Unit
    ) {

        cfgLog("loadResellers url = $url")
        if (url.isNullOrEmpty()) {
            // Unlike getResellerConfiguration, an empty URL gives a null result rather than an
            // error.
            result.invoke(null)
            return
        }

        if (context?.isNetworkAvailable() != true) {
            cfgLog("loadResellers ERR = network status")
            errorRes.invoke(NetworkError(IOException("Network unavailable")))
            return
        }


        val urlToSend=URL(url)
        val api = RetrofitHelper().buildApiForUrl(urlToSend, true)
        scope.launch(Dispatchers.IO) {
            try {
                // Sends the path and query in the same way as getConfiguration.
                val response = api.getResellers(urlToSend.file)
                cfgLog("loadResellers OK")

                launch(Dispatchers.Main) {
                    result.invoke(response)
                }
            } catch (e : Exception) {
                cfgLog("loadResellers ERR = ${e.message}")
                launch(Dispatchers.Main) {
                    errorRes.invoke(NetworkError(IOException(e.message)))
                }
            }
        }
    }


}
