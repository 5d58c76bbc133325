/*
 * Holds the outcome of a profile refresh: the users on success, or the Volley error on failure.
 */
package com.almenix.mightycall.network.repositories

import com.android.volley.VolleyError
import com.almenix.mightycall.models.types.Users

data class ProfileRefreshResult(val users: Users?, val error: VolleyError?)
