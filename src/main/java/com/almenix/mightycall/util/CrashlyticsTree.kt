package com.almenix.mightycall.util

import C6.e_2
import G6.q_2
import android.text.TextUtils
import db.a_2

class CrashlyticsTree : a_2.b_2() {
    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        // VERBOSE and INFO lines are dropped. DEBUG, WARN, ERROR and ASSERT are kept.
        if (priority == android.util.Log.VERBOSE || priority == android.util.Log.INFO) {
            return
        }
        // Each line is queued on the Crashlytics core with its elapsed time
        val core = e_2.a().a
        // A null or empty tag leaves the message bare. Otherwise it is written as "tag: message".
        if (TextUtils.isEmpty(tag)) {
            val elapsed = System.currentTimeMillis() - core.d
            core.o.a.a(q_2(core, elapsed, message))
        } else {
            val elapsed = System.currentTimeMillis() - core.d
            core.o.a.a(q_2(core, elapsed, "$tag: $message"))
        }
        // A throwable adds a second line with only its message, not its stack trace.
        if (t != null) {
            val elapsed = System.currentTimeMillis() - core.d
            core.o.a.a(q_2(core, elapsed, "Exception: ${t.message}"))
        }
    }
}
