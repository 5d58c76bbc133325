/*
 * Looks up SharedPreferences through the application context, returning null when the context or
 * the requested name is null.
 */
package com.almenix.mightycall.preferences

import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import com.almenix.mightycall.MightyCallApplication

object PreferencesHelper {
    /**
     * Resolved once, on first use; every later access reuses that same context.
     */
    private val context by lazy { MightyCallApplication.getInstance().applicationContext }
    val defaultPreferences: SharedPreferences? get() = context?.let { PreferenceManager.getDefaultSharedPreferences(it) }

    fun getPreferences(preferencesName: String?, mode: Int): SharedPreferences? {
        if (preferencesName == null) return null

        return context?.getSharedPreferences(preferencesName, mode)
    }
}
