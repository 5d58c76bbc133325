/*
 * Resolves each themed colour on every read. The current night mode decides between a dark value
 * and the light palette value, and nothing is cached.
 */
package com.almenix.mightycall.ui.theme

import android.content.res.Configuration
import android.content.res.Resources
import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.ui.graphics.Color

/**
 * Dark as the app's night mode says (the user's theme choice, else the system's), the same rule
 * ThemedContext applies to resources.
 */
private val isDarkTheme: Boolean
    get() = when (AppCompatDelegate.getDefaultNightMode()) {
        // An explicit app setting wins. Any other mode, such as following the system, falls
        // through to the system configuration.
        AppCompatDelegate.MODE_NIGHT_YES -> true
        AppCompatDelegate.MODE_NIGHT_NO -> false
        else -> Resources.getSystem().configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK ==
                Configuration.UI_MODE_NIGHT_YES
    }

/**
 * Every themed getter below calls this on each access, so a changed night mode takes effect the
 * next time a colour is read.
 */
private fun themed(light: Color, dark: Color): Color = if (isDarkTheme) dark else light

// Colours that follow the light/dark theme.
val mightyGray01: Color get() = themed(MightyGray01, Color(0xFF121417))
val mightyGray02: Color get() = themed(MightyGray02, Color(0xFF1E2126))
val mightyGray03: Color get() = themed(MightyGray03, Color(0xFF6D7580))
val mightyGray04: Color get() = themed(MightyGray04, Color(0xFF9BA2AC))
val mightyGray05: Color get() = themed(MightyGray05, Color(0xFFCAD0D7))
val mightyGray06: Color get() = themed(MightyGray06, Color(0xFFF2F4F7))
val mightyBluePrimary: Color get() = themed(MightyBluePrimary, Color(0xFF4D8DF5))
val mightyBlueSecondary: Color get() = themed(Color(0xFF5C9BFF), Color(0xFF82B1FF))
val mightyPink: Color get() = themed(MightyPink, Color(0xFFFF5C87))
val mightySnow: Color get() = themed(MightySnow, Color(0xFF1A1D21))
val freshGreen: Color get() = themed(FreshGreen, Color(0xFF3DD47E))
/**
 * Cards are plain white in the light theme and a raised dark grey in the dark theme.
 */
val mightyCard: Color get() = themed(MightyGray01, Color(0xFF23272D))
/**
 * The same in both themes, so it does not go through themed.
 */
val transparent: Color get() = Color.Transparent
