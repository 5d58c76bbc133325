/*
 * Holds two crash-reporting helpers: one freezes the main thread long enough for the system to
 * raise an ANR, and the other records a handled exception in Firebase Crashlytics.
 */
package com.almenix.mightycall.util

import android.os.Handler
import android.os.Looper
import com.google.firebase.crashlytics.FirebaseCrashlytics

object ANR {
    /**
     * Blocks the main thread on a lock that a background thread holds forever, causing an ANR.
     */
    @JvmStatic
    fun forceANR() {
        val mutex = Any()
        Thread {
            synchronized(mutex) {
                while (true) {
                    try {
                        Thread.sleep(60000)
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    }
                }
            }
        }.start()
        // The one-second delay lets the background thread take the lock first, so the main thread
        // then waits on it with no end and the throw is not reached.
        Handler(Looper.getMainLooper()).postDelayed({
            synchronized(
                mutex
            ) {
                throw IllegalStateException()
            }
        }, 1000)
    }

    @JvmStatic
    fun sendReport() {
        val exception = Exception("MightyCallANR")
        FirebaseCrashlytics.getInstance().recordException(exception)
    }
}
