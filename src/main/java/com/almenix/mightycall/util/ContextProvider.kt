/*
 * Returns the application context while MightyCallApplication's instance exists, otherwise null.
 */
package com.almenix.mightycall.util

import android.content.Context
import com.almenix.mightycall.MightyCallApplication

public class ContextProvider {
    public companion object {
        public val context: Context?
            get() = if (MightyCallApplication.getInstance() != null)
                MightyCallApplication.getInstance().applicationContext else null
    }
}
