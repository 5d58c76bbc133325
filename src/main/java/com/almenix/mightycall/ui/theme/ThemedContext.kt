/*
 * Wraps a context whose night-mode configuration follows AppCompat's default night mode. Colours
 * and drawables resolved through it therefore use the day or night resource variants that this
 * mode selects, even when the passed context's own configuration differs.
 */
package com.almenix.mightycall.ui.theme

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.drawable.Drawable
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat

class ThemedContext(application: Context) {

    private val themedContext: Context

    init {
        val res: Resources = application.resources
        val config = Configuration(res.configuration)
        // Value 1 clears the night bits and sets NIGHT_NO, and 2 sets NIGHT_YES. Any other value
        // leaves the copied configuration's night bits unchanged.
        when (AppCompatDelegate.getDefaultNightMode()) {
            1 -> {
                config.uiMode = config.uiMode and Configuration.UI_MODE_NIGHT_MASK.inv() or Configuration.UI_MODE_NIGHT_NO
            }
            2 -> {
                config.uiMode = config.uiMode and Configuration.UI_MODE_NIGHT_MASK.inv() or Configuration.UI_MODE_NIGHT_YES
            }
        }
        themedContext = application.createConfigurationContext(config)
    }

    fun getColor(res: Int) : Int {
        return ContextCompat.getColor(themedContext, res)
    }

    fun getDrawable(res: Int) : Drawable? {
        return ContextCompat.getDrawable(themedContext, res)
    }
}
