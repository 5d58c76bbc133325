/*
 * Lists the night-mode choices together with the Int values stored in preferences, and maps a
 * stored Int back to an enum entry or a readable name.
 */
package com.almenix.mightycall.preferences

import androidx.compose.ui.text.intl.LocaleList

/**
 * specifies the possible night-mode values
 */
enum class DarkMode(val value: Int) {
    LIGHT(0),
    SYSTEM_DEFAULT(1),
    DARK(2)

    ;

    companion object {

        fun fromInt(value: Int): DarkMode? {
            // Returns null for an Int with no matching entry, for example 3.
            return values().firstOrNull { item -> item.value == value }
        }

        /**
         * For example, 1 becomes system_default, then System_default, then System default; an
         * unknown Int such as 3 gives Light.
         */
        fun getName(value: Int): String {
            val name = fromInt(value)?.name?.lowercase()?.let { lowercased ->
                val locale = LocaleList.current[0].platformLocale
                lowercased.replaceFirstChar { if (it.isLowerCase()) it.titlecase(locale) else it.toString() }
            } ?: "Light"
            return if (name.contains("_")) name.replace("_", " ") else name
        }
    }
}
