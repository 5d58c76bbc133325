/*
 * Each call answers through callbacks rather than a return value. result gets the parsed reply,
 * and errorRes gets the Volley error, which may be null.
 */
package com.almenix.mightycall.network.repositories

import com.android.volley.VolleyError
import com.almenix.mightycall.models.models.configuration.AppConfiguration
import com.almenix.mightycall.models.models.configuration.Resellers
import com.almenix.mightycall.models.types.Result

/**
 * Where the resellers list, a reseller's configuration and the account check come from.
 */
abstract class BaseConfigurationRepository {

    /**
     * config is non-null and has the type that getResellerConfiguration hands to its result.
     */
    abstract fun checkUser(login: String?, config: AppConfiguration, result: ((Result?) -> Unit), errorRes: (VolleyError?) -> Unit)

    abstract fun getResellerConfiguration(url: String?, result: (AppConfiguration) -> Unit, errorRes: (VolleyError?) -> Unit)

    abstract fun loadResellers(url: String?, result: ((Resellers?) -> Unit), errorRes: (VolleyError?) -> Unit)
}
