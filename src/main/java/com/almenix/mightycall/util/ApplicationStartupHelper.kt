/*
 * Sets up app-wide services at startup: an ANR watchdog, Timber logging to Crashlytics, and two
 * tasks on RxJava's io scheduler, one for Ably realtime status and one for the LeakCanary switch.
 * Each task runs inside a named Firebase Performance trace and always returns true, so a result
 * only marks completion, and failures reach the error callback as thrown exceptions. Outcomes are
 * logged through the util Log wrapper, which feeds Timber, so initTimber has to run first for
 * those lines to reach any tree.
 */
package com.almenix.mightycall.util

import android.content.SharedPreferences
import com.github.anrwatchdog.ANRError
import com.github.anrwatchdog.ANRWatchDog
import com.google.firebase.perf.FirebasePerformance
import com.almenix.mightycall.MightyCallApplication
import com.almenix.mightycall.dev.ConfigureLeakCanary
import com.almenix.mightycall.managers.StatusManager
import com.almenix.mightycall.models.types.User
import com.almenix.mightycall.network.AuthProvider
import com.almenix.mightycall.preferences.DebugPrefs
import java.io.PrintWriter
import java.io.StringWriter
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import timber.log.Timber

class ApplicationStartupHelper {

    fun initANR() {
        val anrWatchDog = ANRWatchDog()
        // Only the main thread's stack is put into the ANRError.
        anrWatchDog.setReportMainThreadOnly()
        anrWatchDog.setANRListener { error -> handleAnrError(error) }
        anrWatchDog.start()
    }

    // Plants the Crashlytics tree into the logging forest
    fun initTimber(){
        val tree: Timber.Tree = CrashlyticsTree()
        Timber.plant(tree)
    }

    // Runs the setup off the calling thread and logs the outcome
    fun asyncInitAbly(statusManager: StatusManager, user: User?) {
        // Nothing runs until subscribe: fromCallable then calls runAsyncInitAbly on an io thread,
        // and both callbacks come back on the main thread.
        val single = Single.fromCallable { runAsyncInitAbly(user, statusManager) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        // The returned Disposable is dropped, so the task cannot be cancelled once started.
        single.subscribe(
                { result -> Log.d(TAG, "Init Ably done: $result") },
                { throwable -> Log.d(TAG, "Init Ably error: " + throwable.message) }
        )
    }

    fun asyncInitLeakCanary(mPrefs: SharedPreferences) {
        val single = Single.fromCallable { runLeakCanaryInitTask(mPrefs) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        single.subscribe(
                { result -> Log.d(TAG, "Init LeakCanary done: $result") },
                { throwable -> Log.d(TAG, "Init LeakCanary error: " + throwable.message) }
        )
    }

    companion object {
        private const val TAG = "MightyCallApplication"

        private fun runLeakCanaryInitTask(mPrefs: SharedPreferences): Boolean {
            val trace = FirebasePerformance.getInstance().newTrace("onCreateAppInitLeak")
            trace.start()
            ConfigureLeakCanary.switchLeakCanary(DebugPrefs(mPrefs).leakCanaryEnabled)
            trace.stop()
            return true
        }

        private fun runAsyncInitAbly(mUser: User?, statusManager: StatusManager): Boolean {
            val trace = FirebasePerformance.getInstance().newTrace("onCreateAppInitAbly")
            trace.start()
            // With no user or realtime status turned off, Ably is skipped, but the trace still
            // stops and true is still returned.
            if (mUser != null && mUser.allowRealtimeStatus) {
                statusManager.initAbly(
                    mUser.ablyPresenceChannelGranularity,
                    AuthProvider.getParamsAuthHeader(MightyCallApplication.getInstance().applicationContext)
                )
            }
            trace.stop()
            return true
        }

        public fun handleAnrError(error: ANRError) {
            val stringBuilder = StringWriter()
            // The error and its causes are printed into one string so the whole trace is logged as
            // a single message.
            error.printStackTrace(PrintWriter(stringBuilder))
            val stackTrace = stringBuilder.toString()
            Log.d("ANR", stackTrace)
            ANR.sendReport()
        }
    }
}
