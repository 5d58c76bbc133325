/*
 * Forwards Timber log calls into the Crashlytics session log, keeping DEBUG, WARN, ERROR and
 * ASSERT entries and dropping VERBOSE and INFO.
 */
package com.almenix.mightycall.util

import android.text.TextUtils
import com.google.firebase.crashlytics.FirebaseCrashlytics
import timber.log.Timber

class CrashlyticsTree : Timber.Tree() {
    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        if (priority == android.util.Log.VERBOSE || priority == android.util.Log.INFO) {
            return
        }
        // Each line goes to the Crashlytics log of the session
        val crashlytics = FirebaseCrashlytics.getInstance()
        // A null or empty tag logs the bare message; tag "ANR" gives "ANR: message".
        if (TextUtils.isEmpty(tag)) {
            crashlytics.log(message)
        } else {
            crashlytics.log("$tag: $message")
        }
        if (t != null) {
            crashlytics.log("Exception: ${t.message}")
        }
    }
}
