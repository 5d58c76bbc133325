/*
 * Runs one of many deferred actions through a single Runnable entry point. The integer id fixed at
 * construction picks the branch, and the stored target is cast to the type that branch expects.
 * Each branch either forwards to a static helper on the target's class or changes the target's
 * fields directly. The id and the target type must therefore be paired correctly when the runnable
 * is built, because a mismatch only fails, with ClassCastException, once run() executes.
 */
package app.dispatch

import android.view.View

import androidx.appcompat.widget.Toolbar

import com.google.firebase.perf.metrics.AppStartTrace
import com.almenix.mightycall.managers.CallNotificationsManager
import com.almenix.mightycall.managers.ContactsManager
import com.almenix.mightycall.managers.audio.PrettyPlayer
import com.almenix.mightycall.network.api.CRMApi
import com.almenix.mightycall.sip.SIPManager
import com.almenix.mightycall.ui.MainActivity
import com.almenix.mightycall.ui.account.AccountActivity
import com.almenix.mightycall.ui.call.IncomingCallActivity
import com.almenix.mightycall.ui.components.journal.filters.FiltrationTypeComp
import com.almenix.mightycall.ui.journal.JournalFragment

import credentials.CredentialCallback
import inappmessaging.MessageDisplay
import inappmessaging.ToggleState
import inappmodel.MessageAction
import inappmodel.MessageContent
import perfsession.SessionTracker
import perftime.Timestamp

import org.webrtc.EglRenderer
import org.webrtc.SurfaceTextureHelper
import org.webrtc.VideoFileRenderer

// Runs one of several deferred actions on [target], selected by [id].
class ActionRunnable(val id: Int, val target: Any?) : Runnable {

    constructor(listener: MessageDisplay.Listener, message: MessageContent, action: MessageAction) : this(14, listener)

    /**
     * Ids above 18 fall to the else branch, so an id with no branch of its own is treated as a
     * VideoFileRenderer target instead of being ignored.
     */
    override fun run() {
        when (id) {
            0 -> {
                val rescheduler = target as ActiveContextRescheduler
                // The block is a ResultListener with id 0, whose execute() loads the rescheduler's
                // active contexts and schedules each one. runGuarded receives it as a
                // SyncGuard.GuardedBlock.
                val block = ResultListener(0, rescheduler)
                rescheduler.guard.runGuarded(block)
            }

            1 -> {
                val trace = target as AppStartTrace
                // Only the first run records L. Later runs find it already set and do nothing, so
                // the start and duration are computed and handed to f once.
                if (trace.L == null) {
                    trace.L = Timestamp()
                    val start = trace.b().micros
                    val builder = trace.B
                    builder.setStartMicros(start)
                    // The duration runs from the timestamp b() returns up to the L set just above.
                    // Both come from the same b() value used for the start, so start and duration
                    // share one reference point.
                    builder.setDurationMicros(trace.b().microsUntil(trace.L))
                    trace.f(builder)
                }
            }

            2 -> {
                val tracker = target as SessionTracker
                val collectors = tracker.collectors
                // The flag is read once and given to both collectors, so this call cannot leave
                // them in different enabled states.
                val enabled = tracker.isActive
                collectors.primary.setEnabled(enabled)
                collectors.secondary.setEnabled(enabled)
            }

            3 -> (target as CredentialCallback<Any?, *>).onResult(null)

            4 -> CallNotificationsManager.runPendingNotification(target as CallNotificationsManager)

            5 -> ContactsManager.runDeferredSync(target as ContactsManager)

            6 -> PrettyPlayer.runPlaybackStep(target as PrettyPlayer)

            7 -> (target as CRMApi).auth()

            8 -> SIPManager.runDeferredTask(target as SIPManager)

            9 -> MainActivity.runDeferredStart(target as MainActivity)

            10 -> AccountActivity.runDeferredUpdate(target as AccountActivity)

            11 -> IncomingCallActivity.runDeferredAction(target as IncomingCallActivity)

            12 -> FiltrationTypeComp.onFilterViewPosted(target as View)

            13 -> JournalFragment.runDeferredRefresh(target as JournalFragment)

            14 -> throw NullPointerException()

            15 -> {
                val state = target as ToggleState
                // active can only stay true or drop to false here. true with blocked set becomes
                // false, true with blocked clear stays true, and false stays false whatever
                // blocked is.
                state.active = state.active && !state.blocked
            }

            16 -> (target as Toolbar).n()

            17 -> EglRenderer.f(target as EglRenderer)

            18 -> SurfaceTextureHelper.e(target as SurfaceTextureHelper)

            else -> VideoFileRenderer.c(target as VideoFileRenderer)
        }

    }
}
