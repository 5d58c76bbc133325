/*
 * Runs deferred work that needs a receiver plus one argument, with id choosing the branch when the
 * runnable is built. Most branches deliver something to target: finishing a scheduled job,
 * recording a start trace metric, passing credential errors to a callback, or reporting the
 * outcome of a token deletion through a ResultSource. Branch 3 forces an immediate upload and then
 * releases a CountDownLatch, so a waiting thread can continue whether or not the send succeeded.
 * Ids outside 0 to 9 fall to the EglRenderer branch.
 */
package app.dispatch

import android.app.job.JobParameters
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.widget.CompoundButton

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.firebase.messaging.B_2
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.q_2
import com.google.firebase.perf.metrics.AppStartTrace
import com.almenix.mightycall.ui.settings.SyncContactsActivity

import crashupload.CrashReportSender
import credentialerrors.CredentialRequestError
import credentialfailures.ParsedCredentialFailure
import credentialrequest.CredentialRequestController
import credentialtypes.FailureKind
import eventtransport.SendPriority
import futures.SettableResult
import perfmetrics.ProcessState
import perfmetrics.TraceRecord
import reportdata.ReportItem
import reporting.ReportWorker
import signin.SignInController
import support.WorkRunner
import tasks.ResultSource
import tasks.TaskUtil
import transportruntime.DefaultEventTransport
import transportruntime.TransportRuntimeHolder

import java.util.concurrent.CountDownLatch
import java.util.concurrent.Future

import org.json.JSONException
import org.webrtc.EglRenderer

// Runs one of several deferred actions; [id] selects the action, [target] and [argument] are its inputs.
class DispatchRunnable(val id: Int, val target: Any?, val argument: Any?) : Runnable {

    override fun run() {
        when (id) {
            0 -> {
                val schedulerState = JobInfoSchedulerService.x
                (target as JobInfoSchedulerService).jobFinished(argument as JobParameters, false)
            }

            1 -> {
                val startTime = AppStartTrace.T
                val trace = target as AppStartTrace
                // The record is built when this runnable executes and is handed on with
                // FOREGROUND_BACKGROUND as its process state.
                val metric = (argument as TraceRecord.Builder).build()
                val state = ProcessState.FOREGROUND_BACKGROUND
                trace.y.c(metric, state)
            }

            2 -> (target as ReportWorker).handle(argument as ReportItem)

            3 -> {
                val sender = target as CrashReportSender
                // Any exception is swallowed, and the latch is counted down after the try either
                // way. A thread waiting on it is therefore never left blocked by a failed or
                // skipped send.
                try {
                    val transport = sender.transport
                    val priority = SendPriority.HIGHEST
                    if (transport is DefaultEventTransport) {
                        // Only a DefaultEventTransport exposes a context. That context is copied
                        // with HIGHEST priority and passed to the runtime uploader's uploadNow
                        // together with 1.
                        val context = transport.context.withPriority(priority)
                        TransportRuntimeHolder.getInstance().uploader.uploadNow(context, 1)
                    } else {
                        val tag = "TRuntime." + "ForcedSender"
                        // Level 5 is Log.WARN, matching the Log.w call it guards. When the
                        // transport is not a DefaultEventTransport, nothing is uploaded.
                        if (Log.isLoggable(tag, 5)) {
                            Log.w(tag, String.format("Expected instance of `TransportImpl`, got `%s`.", transport))
                        }
                    }
                } catch (ignored: Exception) {
                }

                (argument as CountDownLatch).countDown()
            }

            4 -> {
                val runner = target as WorkRunner
                val future = argument as Future<*>

                // The future is cancelled with interruption only when the runner's result has
                // already reached the cancelled state. This carries a cancellation over to work
                // that is still running.
                if (runner.resultFuture.value is SettableResult.CancelledState) {
                    future.cancel(true)
                }
            }

            5 -> {
                val controller = target as SignInController
                val error = argument as CredentialRequestError
                val callback = controller.callback
                callback.deliverError(error)
            }

            6 -> {
                val controller = target as CredentialRequestController
                val callback = controller.callback
                callback.deliverError(argument as CredentialRequestError)
            }

            7 -> {
                val controller = target as CredentialRequestController
                val error = argument as JSONException
                val callback = controller.callback
                val message = error.message
                val failure: ParsedCredentialFailure

                // A null or empty message becomes "Unknown error", so the callback always receives
                // some text. Both cases use FailureKind(0).
                if (message != null && message.length > 0) {
                    failure = ParsedCredentialFailure(FailureKind(0), message)
                } else {
                    failure = ParsedCredentialFailure(FailureKind(0), "Unknown error")
                }

                callback.deliverError(failure)
            }

            8 -> {
                val messaging = target as FirebaseMessaging
                val completion = argument as ResultSource<Any?>
                val store = FirebaseMessaging.l
                // Sends a request carrying delete=1 and "*" and waits for it. It then removes the
                // stored entry for this subtype and sender. A failure in either step goes to
                // completion.setError, and completion.setResult(null) is reached only when both
                // succeed.
                try {
                    val rpc = messaging.d
                    val bundle = Bundle()
                    bundle.putString("delete", "1")
                    TaskUtil.await(rpc.a(rpc.c(q_2.b(rpc.a), "*", bundle)))
                    val tokenStore = FirebaseMessaging.c(messaging.c)
                    val subtype = messaging.d()
                    val senderId = q_2.b(messaging.a)
                    // The remove and commit run under the token store's lock, so they do not
                    // interleave with other edits made under that lock. commit() writes
                    // synchronously, before the result is set.
                    synchronized(tokenStore) {
                        val key = B_2.a(subtype, senderId)
                        val editor: SharedPreferences.Editor = tokenStore.a.edit()
                        editor.remove(key)
                        editor.commit()
                    }
                    completion.setResult(null)
                } catch (e: Exception) {
                    completion.setError(e)
                }
            }

            9 -> {
                val activity = target as SyncContactsActivity
                SyncContactsActivity.onSyncSwitchChanged(activity, argument as CompoundButton)
            }

            else -> EglRenderer.e(target as EglRenderer, argument as Runnable)
        }
    }
}
