/*
 * Stub configuration repository that answers synchronously with fixed data instead of network
 * calls. None of its methods ever invokes errorRes, and the reseller id argument is ignored
 * throughout.
 */
package com.almenix.mightycall.tests

import com.android.volley.VolleyError
import com.google.gson.GsonBuilder
import com.almenix.mightycall.models.models.configuration.AppConfiguration
import com.almenix.mightycall.models.models.configuration.Resellers
import com.almenix.mightycall.models.types.Result
import com.almenix.mightycall.network.repositories.BaseConfigurationRepository

/**
 * Repository for receiving configuration information and available resellers
 */
class TestConfigurationRepository() : BaseConfigurationRepository() {

    override fun checkUser(user: String?, config: AppConfiguration, result: (Result?) -> Unit, errorRes: (VolleyError?) -> Unit) {
        // A null or empty user invokes neither callback, so the caller gets no answer at all; any
        // other user gets a Result with code 200.
        if (user?.isNotEmpty() == true) {
            val res = Result()
            res.result = 200
            result.invoke(res)
        }
    }

    override fun getResellerConfiguration(resellerId: String?, result: (configuration: AppConfiguration) -> Unit, errorRes: (VolleyError?) -> Unit) {
        // Every reseller id yields a default-constructed AppConfiguration.
        result.invoke(AppConfiguration())
    }

    override fun loadResellers(resellerId: String?, result: (configuration: Resellers?) -> Unit, errorRes: (VolleyError?) -> Unit) {
        val resJson = "{\"resellers\": [{\"name\":\"alpha\",\"address\":\"https://config.example/debug/android/config_alpha.json\" },{\"name\":\"beta\",\"address\":\"https://config.example/debug/android/config_beta.json\" }   ] }"
        // Gson parses the embedded JSON into Resellers, producing a list of two entries, alpha and
        // beta, each with a name and config address.
        val res = GsonBuilder().create().fromJson<Resellers>(resJson, Resellers::class.java)
        result.invoke(res)
    }
}
