/*
 * Keeps the user's theme choice as two state flows: the selected DarkMode and a dark flag that is
 * true, false or null. The constructor seeds both from the integer stored in AppPrefs.
 * changeThemeMode writes the new value back, asks the application to reapply its theme, and then
 * updates both flows so observers see the change.
 */
package com.almenix.mightycall.ui.settings.thememode

import android.content.SharedPreferences
import androidx.lifecycle.ViewModel
import com.almenix.mightycall.MightyCallApplication
import com.almenix.mightycall.preferences.AppPrefs
import com.almenix.mightycall.preferences.DarkMode
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import javax.inject.Inject

@HiltViewModel
class ThemeViewModel @Inject constructor(prefs: SharedPreferences) : ViewModel() {
    private val TAG: String = "ThemeViewModel"
    private val appPrefs = AppPrefs(prefs)
    private val _themeMode = MutableStateFlow(DarkMode.SYSTEM_DEFAULT)
    private val _isDarkMode = MutableStateFlow<Boolean?>(null)

    init {
        val darkMode = appPrefs.uiTheme
        // If fromInt yields null, the dark flag becomes null and the selected mode falls back to
        // SYSTEM_DEFAULT.
        val mode = DarkMode.fromInt(darkMode)
        _isDarkMode.value = getDarkModeState(mode)
        _themeMode.value =
            mode ?: DarkMode.SYSTEM_DEFAULT
    }

    fun changeThemeMode(mode: DarkMode) {
        appPrefs.uiTheme = mode.value
        MightyCallApplication.getInstance().setTheme()
        _isDarkMode.value = getDarkModeState(mode)
        _themeMode.value = mode
    }

    fun getThemeMode(): StateFlow<DarkMode> = _themeMode.asStateFlow()

    val themeModes get() = arrayListOf(DarkMode.LIGHT, DarkMode.DARK, DarkMode.SYSTEM_DEFAULT)
    fun isDarkMode(): StateFlow<Boolean?> = _isDarkMode.asStateFlow()

    companion object {
        // Maps LIGHT to false and DARK to true. SYSTEM_DEFAULT and a missing mode both give null,
        // meaning no fixed choice.
        fun getDarkModeState(mode: DarkMode?): Boolean? {
            return when (mode) {
                DarkMode.LIGHT -> false
                DarkMode.DARK -> true
                DarkMode.SYSTEM_DEFAULT -> null
                null -> null
            }
        }
    }
}
