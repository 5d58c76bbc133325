package com.almenix.mightycall.util

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

object UIHelper {

    /**
     * Hides the soft keyboard of the activity's focused view (or of its window); a null activity
     * does nothing.
     */
    @JvmStatic
    fun hideKeyboard(activity: Activity?) {
        activity ?: return
        val view: View = activity.currentFocus ?: activity.window?.decorView ?: return
        val manager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager ?: return
        manager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Shows the soft keyboard for the activity's focused view.
     */
    @JvmStatic
    fun showKeyboard(activity: Activity?) {
        activity ?: return
        val view: View = activity.currentFocus ?: return
        val manager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager ?: return
        manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }
}
