/*
 * Lets a Kotlin property read and write one SharedPreferences key. The runtime type of the default
 * value picks the typed getter, and the type of the assigned value picks the putter. Only Boolean,
 * Int, Float, Long and String are handled; any other type throws NotFoundImplementationException.
 * Every read goes back to prefs, so the delegate caches nothing.
 */
package com.almenix.mightycall.preferences

import android.content.SharedPreferences
import kotlin.reflect.KProperty

class PreferencesDelegate<TValue>(private val prefs: SharedPreferences, private val name: String, private val defValue: TValue) {

    operator fun getValue(thisRef: Any?, property: KProperty<*>): TValue {
        // A null default matches no branch, so a nullable property declared with a null default
        // throws here on every read.
        return when (defValue) {
            is Boolean -> prefs.getBoolean(name, defValue)
            is Int -> prefs.getInt(name, defValue)
            is Float -> prefs.getFloat(name, defValue)
            is Long -> prefs.getLong(name, defValue)
            is String -> (prefs.getString(name, defValue) ?: this.defValue)
            else -> throw NotFoundImplementationException(this.defValue)
        } as TValue

    }

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: TValue) {
        prefs.edit().apply {
            when (value) {
                is Boolean -> putBoolean(name, value)
                is Int -> putInt(name, value)
                is Float -> putFloat(name, value)
                is Long -> putLong(name, value)
                is String -> putString(name, value)
                else -> throw NotFoundImplementationException(value)
            }
        }.apply()
    }

    class NotFoundImplementationException(value: Any?) : Exception("not found implementation for $value")
}
