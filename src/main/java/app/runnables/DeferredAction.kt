/*
 * Runs one of several small tasks picked by __type, with __fileObject and __progress cast to
 * whatever that task needs; a wrong cast throws when run. Type 0 starts a delayed chain: after 5
 * to 6 seconds it posts ScheduledAction type 0, which hands UiAction type 0 to a one-thread pool.
 * Type 1 installs a provider into an OptionalProvider exactly once, types 2 to 4 forward failures
 * to credential callbacks, and every other value lazily opens a SharedPreferences file on a
 * DeviceCacheManager.
 */
package app.runnables

import common.CredentialManagerCallback

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper

import androidx.profileinstaller.ProfileInstallerInitializer

import components.OptionalProvider
import controllers.CredentialController
import errors.ErrorType
import exceptions.CredentialException
import exceptions.UnexpectedCredentialException
import inject.Provider
import publickey.PublicKeyCredentialException

import java.util.Random

import config.DeviceCacheManager

class DeferredAction(
    val __type: Int, val __fileObject: Any?, val __progress: Any?
) : Runnable {

    override fun run() {
        when (__type) {
            0 -> {
                // nextInt(1000) yields 0 to 999, so the delay is 5000 to 5999 ms; coerceAtLeast(1)
                // leaves the bound at 1000.
                val diff = 5000L + Random().nextInt(1000.coerceAtLeast(1))
                val handler = if (Build.VERSION.SDK_INT >= 28) {
                    ProfileInstallerInitializer.b_2.a(Looper.getMainLooper())
                } else Handler(Looper.getMainLooper())
                handler.postDelayed(ScheduledAction(0, __progress as Context?), diff)
            }
            1 -> {
                val optionalProvider = __fileObject as OptionalProvider<Any?>
                val provider = __progress as Provider<Any?>
                if (optionalProvider.delegate !== OptionalProvider.EMPTY_PROVIDER) {
                    throw IllegalStateException("provide() can be called only once.")
                } else {
                    // The pending handler is taken out and the delegate set under one lock, so the
                    // handler is handed over only once. It is then called after the lock is
                    // released, so its work never runs while the OptionalProvider monitor is held.
                    val handler = synchronized(optionalProvider) {
                        val current = optionalProvider.handler
                        optionalProvider.handler = null
                        optionalProvider.delegate = provider
                        current
                    }
                    handler.handle(provider)
                }
            }
            2 -> {
                (__fileObject as CredentialManagerCallback<Any?, Any>).onError(
                    UnexpectedCredentialException((__progress as Exception).message)
                )
            }
            3 -> {
                val controller = __fileObject as CredentialController
                val exception = __progress as CredentialException
                controller.callback.onError(exception)
            }
            4 -> {
                val controller = __fileObject as CredentialController
                val throwable = __progress as Throwable
                controller.callback.onError(PublicKeyCredentialException(ErrorType(3), throwable.message))
            }
            else -> {
                val cacheManager = __fileObject as DeviceCacheManager
                val context = __progress as Context?
                if (cacheManager.sharedPref == null && context != null) {
                    cacheManager.sharedPref = context.getSharedPreferences("FirebasePerfSharedPrefs", 0)
                }
            }
        }
    }
}
