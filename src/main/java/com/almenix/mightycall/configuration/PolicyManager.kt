/*
 * Loads the app's policy settings from a JSON raw resource once and serves its fields as strings.
 * The lazy policy field runs getLocalPolicies on the first read of any property. That function
 * reads the whole file, swaps the server address, and maps the text onto PolicyModel with Gson.
 * Getters whose PolicyModel value can be null fall back to an empty string. Because of this,
 * callers test for emptiness rather than null.
 */
package com.almenix.mightycall.configuration

import com.google.gson.Gson
import com.almenix.mightycall.MightyCallApplication
import com.almenix.mightycall.R
import com.almenix.mightycall.models.models.configuration.PolicyModel

import java.io.BufferedReader
import java.io.InputStreamReader

object PolicyManager {
    /**
     * The file is read and parsed only on first access. This needs
     * MightyCallApplication.getInstance() to be ready by then, since getLocalPolicies opens the
     * resource through it.
     */
    private val policy by lazy {
        getLocalPolicies()
    }

    val appName: String
        get() = policy.getAppName()

    val appShortName: String
        get() = policy.getAppShortName()

    val appPackage: String
        get() = policy.getAppPackage()

    /**
     * A setting absent from the JSON gives "" here, not null, as in each getter below that uses ?:
     * "".
     */
    val defaultAPIUrl: String
        get() = policy.getDefaultPublicApiUrl() ?: ""

    val defaultMobileAPIUrl: String
        get() = policy.getDefaultMobileApiUrl() ?: ""

    val defaultAPIAuthUrl: String
        get() = policy.getDefaultPublicApiAuthUrl() ?: ""

    val defaultAWSAppNameTest: String
        get() = policy.getSnsTest() ?: ""

    val defaultAWSAppNameProduction: String
        get() = policy.getSnsProduction() ?: ""

    val signUpUrl: String
        get() = policy.getSignUpUrl() ?: ""

    val testResellersConfigUrl: String
        get() = policy.getTestResellersConfigUrl() ?: ""

    val resellersConfigUrl: String
        get() = policy.getProductionResellersConfigUrl() ?: ""

    val mixpanelToken: String
        get() = policy.getMixpanelTokenProduction() ?: ""

    // The server address written in R.raw.configuration; the system property mightycall.server,
    // when set, takes its place in every URL there.
    private const val CONFIGURED_SERVER = "http://localhost:8080/"

    private fun getLocalPolicies(): PolicyModel {
        val inputStreamReader = InputStreamReader(MightyCallApplication.getInstance().getResources().openRawResource(R.raw.configuration))
        val bufferedReader = BufferedReader(inputStreamReader)
        val gson = Gson()
        // The use block closes the reader after readText. replace swaps every occurrence of
        // CONFIGURED_SERVER. With the property unset, the default is the same string, so the text
        // stays unchanged.
        val text = bufferedReader.use { it.readText() }.replace(CONFIGURED_SERVER, System.getProperty("mightycall.server", CONFIGURED_SERVER))
        return gson.fromJson(text, PolicyModel::class.java)
    }
}
