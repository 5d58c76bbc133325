package com.almenix.mightycall.util

import B4.ComposeUpdateKt
import android.content.SharedPreferences
import com.google.firebase.perf.metrics.Trace
import com.almenix.mightycall.MightyCallApplication
import com.almenix.mightycall.dev.ConfigureLeakCanary
import com.almenix.mightycall.managers.StatusManager
import com.almenix.mightycall.models.types.User
import com.almenix.mightycall.network.AuthProvider
import com.almenix.mightycall.preferences.DebugPrefs
import i9.d_2
import java.io.PrintWriter
import java.io.StringWriter
import o9.c_2
import o9.e_2
import w7.b_2

/**
 * Startup steps for the application, each run on demand by the caller.
 */
class ApplicationStartupHelper {

    fun initANR() {
        val anrWatchDog = q4.b_2()
        anrWatchDog.C = null
        anrWatchDog.x = ComposeUpdateKt(19)
        anrWatchDog.start()
    }

    // Plants the Crashlytics tree into the logging forest
    fun initTimber(){
        val forest = db.a_2.a
        val tree: db.a_2.b_2 = CrashlyticsTree()
        // require throws IllegalArgumentException if the tree is the forest itself, before
        // anything is added.
        require(tree !== forest) { "Cannot plant Timber into itself." }
        val trees = db.a_2.b
        // The list and its array copy are updated under one lock so the two never disagree.
        synchronized(trees) {
            trees.add(tree)
            db.a_2.c = trees.toTypedArray()
        }
    }

    // Runs the setup off the calling thread and logs the outcome
    fun asyncInitAbly(statusManager: StatusManager, user: User?) {
        val single = e_2<Boolean>(
            c_2<Boolean> { runAsyncInitAbly(user, statusManager) }.e(v9.a_2.b),
            a9.a_2.a()
        )
        // Both outcomes are only logged, so a failed setup never stops startup.
        single.a(
            d_2<Boolean>(
                { result -> Log.d(TAG, "Init Ably done: $result") },
                { throwable -> Log.d(TAG, "Init Ably error: " + throwable.message) }
            )
        )
    }

    fun asyncInitLeakCanary(mPrefs: SharedPreferences) {
        val single = e_2<Boolean>(
            c_2<Boolean> { runLeakCanaryInitTask(mPrefs) }.e(v9.a_2.b),
            a9.a_2.a()
        )
        single.a(
            d_2<Boolean>(
                { result -> Log.d(TAG, "Init LeakCanary done: $result") },
                { throwable -> Log.d(TAG, "Init LeakCanary error: " + throwable.message) }
            )
        )
    }

    companion object {
        private const val TAG = "MightyCallApplication"

        private fun runLeakCanaryInitTask(mPrefs: SharedPreferences): Boolean {
            b_2.a()
            val trace = Trace.c("onCreateAppInitLeak")
            trace.start()
            ConfigureLeakCanary.switchLeakCanary(DebugPrefs(mPrefs).leakCanaryEnabled)
            trace.stop()
            return true
        }

        /**
         * Always returns true, so the logged result is never false. A null user or one without
         * real-time status skips setup.
         */
        private fun runAsyncInitAbly(mUser: User?, statusManager: StatusManager): Boolean {
            b_2.a()
            val trace = Trace.c("onCreateAppInitAbly")
            trace.start()
            // Setup needs a signed-in user who is allowed real-time status.
            if (mUser != null && mUser.allowRealtimeStatus) {
                statusManager.initAbly(
                    mUser.ablyPresenceChannelGranularity,
                    AuthProvider.getParamsAuthHeader(MightyCallApplication.getInstance().applicationContext)
                )
            }
            trace.stop()
            return true
        }

        /**
         * Writes the full stack trace to the debug log under the tag ANR, then sends a report.
         */
        public fun handleAnrError(error: q4.a_2) {
            val stringBuilder = StringWriter()
            error.printStackTrace(PrintWriter(stringBuilder))
            val stackTrace = stringBuilder.toString()
            Log.d("ANR", stackTrace)
            ANR.sendReport()
        }
    }
}
