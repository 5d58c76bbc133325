package com.almenix.mightycall.network

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import io.ably.lib.types.Param

/**
 * What the app signs in with, kept in its own preferences file: the mobile API credentials and
 * how they are sent, the web token, and the CRM access token.
 */
object AuthProvider {

    enum class AuthType {
        Basic
    }

    private const val PREFERENCES = "AuthProvider"
    private const val AUTH_TYPE = "mobileApiAuthType"
    private const val LOGIN = "login"
    private const val PASSWORD = "password"
    private const val ISSUE_WEB_TOKEN = "issueWebToken"
    private const val TOKEN = "token"

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    fun setMobileApiAuthType(context: Context, authType: AuthType) {
        prefs(context).edit().putString(AUTH_TYPE, authType.name).apply()
    }

    fun setUserCredentials(context: Context, login: String?, password: String?) {
        prefs(context).edit().putString(LOGIN, login).putString(PASSWORD, password).apply()
    }

    fun isUserCredentialsExist(context: Context): Boolean {
        val prefs = prefs(context)
        return !prefs.getString(LOGIN, null).isNullOrEmpty() && !prefs.getString(PASSWORD, null).isNullOrEmpty()
    }

    /**
     * Basic "login:password" in base64 while the auth type is Basic and both are set; null
     * otherwise, and the request then goes without Authorization.
     */
    fun getAuthHeaderForMobileAPI(context: Context): String? {
        val prefs = prefs(context)
        if (prefs.getString(AUTH_TYPE, null) != AuthType.Basic.name || !isUserCredentialsExist(context)) {
            return null
        }
        val pair = prefs.getString(LOGIN, null) + ":" + prefs.getString(PASSWORD, null)
        return "Basic " + Base64.encodeToString(pair.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
    }

    /**
     * The mobile API header as realtime client auth headers; null without one.
     */
    fun getParamsAuthHeader(context: Context): Array<Param>? {
        return getAuthHeaderForMobileAPI(context)?.let { arrayOf(Param("Authorization", it)) }
    }

    /**
     * The CRM API header, "Bearer <access token>"; null while there is no token.
     */
    fun getAuthHeader(context: Context): String? {
        return prefs(context).getString(TOKEN, null)?.takeIf { it.isNotEmpty() }?.let { "Bearer $it" }
    }

    fun setToken(context: Context, token: String?) {
        prefs(context).edit().putString(TOKEN, token).apply()
    }

    fun getIssueWebToken(context: Context): String? {
        return prefs(context).getString(ISSUE_WEB_TOKEN, null)
    }

    fun setIssueWebToken(context: Context, issueWebToken: String?) {
        prefs(context).edit().putString(ISSUE_WEB_TOKEN, issueWebToken).apply()
    }

    fun clear(context: Context) {
        prefs(context).edit().clear().apply()
    }
}
