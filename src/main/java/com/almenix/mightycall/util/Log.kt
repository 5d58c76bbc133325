/*
 * Offers an android.util.Log-style API over Timber, with @JvmStatic so Java callers use it the
 * same way. Each method first sets Timber's one-shot tag, which the very next log call on that
 * thread uses, then logs through every planted tree, such as CrashlyticsTree.
 */
package com.almenix.mightycall.util

import com.google.firebase.crashlytics.FirebaseCrashlytics
import timber.log.Timber

object Log {

    //D
    @JvmStatic
    fun d(tag: String?, message: String?) {
        val forest = Timber
        // The !! throws NullPointerException on a null tag before anything is logged, although the
        // parameter type accepts null.
        forest.tag(tag!!)
        forest.d(message)
    }
    @JvmStatic
    fun d(tag: String?, message: String?, error: Throwable?) {
        val forest = Timber
        forest.tag(tag!!)
        forest.d(error, message)
    }

    //E
    @JvmStatic
    fun e(tag: String?, message: String?) {
        val forest = Timber
        forest.tag(tag!!)
        forest.e(message)
    }
    @JvmStatic
    fun e(tag: String?, message: String?, error: Throwable?) {
        val forest = Timber
        forest.tag(tag!!)
        forest.e(error, message)
    }

    //I
    @JvmStatic
    fun i(tag: String?, message: String?) {
        val forest = Timber
        forest.tag(tag!!)
        forest.i(message)
    }
    @JvmStatic
    fun i(tag: String?, message: String?, error: Throwable?) {
        val forest = Timber
        forest.tag(tag!!)
        forest.i(error, message)
    }

    //V
    @JvmStatic
    fun v(tag: String?, message: String?) {
        val forest = Timber
        forest.tag(tag!!)
        forest.v(message)
    }
    @JvmStatic
    fun v(tag: String?, message: String?, error: Throwable?) {
        val forest = Timber
        forest.tag(tag!!)
        forest.v(error, message)
    }

    //W
    @JvmStatic
    fun w(tag: String?, message: String?) {
        val forest = Timber
        forest.tag(tag!!)
        forest.w(message)
    }
    @JvmStatic
    fun w(tag: String?, message: String?, error: Throwable?) {
        val forest = Timber
        forest.tag(tag!!)
        forest.w(error, message)
    }
    @JvmStatic
    fun w(tag: String?, error: Throwable?) {
        val forest = Timber
        forest.tag(tag!!)
        // With no message, Timber builds the message from the throwable's stack trace.
        forest.w(error)
    }

    @JvmStatic
    public fun sendReport() {
        // The exception is created here, so its recorded stack shows where sendReport was called;
        // Crashlytics stores it as a non-fatal.
        val exception = Exception("MightyCallFeedback")
        FirebaseCrashlytics.getInstance().recordException(exception)
    }
}
