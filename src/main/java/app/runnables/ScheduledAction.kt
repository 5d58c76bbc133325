/*
 * Picks a branch by __type and casts __data to the object that branch acts on. Some branches do
 * the work directly: type 0 hands UiAction type 0 to a fresh one-thread pool, type 1 assembles and
 * logs an app-start trace metric with its subtraces, and type 7 saves a list of strings to shared
 * preferences under a lock. Most other branches only pass __data to a static method of the owning
 * screen or component.
 */
package app.runnables

import proto.ApplicationProcessState
import proto.TraceMetric

import exceptions.SelectorUiException

import android.content.Context
import android.view.MenuItem

import com.google.android.material.sidesheet.SideSheetBehavior
import com.google.firebase.messaging.A_2
import com.google.firebase.perf.metrics.AppStartTrace
import com.almenix.mightycall.managers.sync.mAuthenticator
import com.almenix.mightycall.ui.MainActivity
import com.almenix.mightycall.ui.components.RateBottomSheetDialogFragment
import com.almenix.mightycall.ui.components.journal.messageThread.MessageThreadComp
import com.almenix.mightycall.ui.journal.JournalFragment
import com.almenix.mightycall.util.ANR

import events.EventHandle
import jobs.JobQueue
import selection.SelectorController

import java.util.ArrayList
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class ScheduledAction(
    val __type: Int, val __data: Any?
) : Runnable {

    /**
     * Builds an action of type 13, which no explicit branch handles, so it reaches the final
     * branch.
     */
    constructor(job: JobQueue.Job, handle: EventHandle) : this(13, job)

    override fun run() {
        when (__type) {
            0 -> {
                // Core size 0 with an unbounded queue gives at most one worker thread, and a zero
                // keep-alive lets that thread end once the task finishes; each run creates its own
                // pool.
                ThreadPoolExecutor(0, 1, 0, TimeUnit.MILLISECONDS, LinkedBlockingQueue<Runnable>()).execute(
                    UiAction(0, __data as Context?)
                )
            }
            1 -> {
                val startTrace = __data as AppStartTrace
                // The top-level _as metric spans from startTrace.a() to I; its subtraces split
                // that period, with _astui covering a() to G.
                val builder = TraceMetric.newBuilder()
                builder.setName("_as")
                builder.setClientStartTimeUs(startTrace.a().wallClockMicros)
                builder.setDurationUs(startTrace.a().getDurationMicros(startTrace.I))
                // Capacity 3 matches the most subtraces ever added: _astui always, plus two more
                // when H is set.
                val list = ArrayList<TraceMetric>(3)
                val uiInitBuilder = TraceMetric.newBuilder()
                uiInitBuilder.setName("_astui")
                uiInitBuilder.setClientStartTimeUs(startTrace.a().wallClockMicros)
                uiInitBuilder.setDurationUs(startTrace.a().getDurationMicros(startTrace.G))
                list.add(uiInitBuilder.build())
                // With H present, _astfd covers G to H and _asti covers H to I, each starting at
                // its own earlier mark; without H, only _astui is attached.
                if (startTrace.H != null) {
                    val firstDrawBuilder = TraceMetric.newBuilder()
                    firstDrawBuilder.setName("_astfd")
                    firstDrawBuilder.setClientStartTimeUs(startTrace.G.wallClockMicros)
                    firstDrawBuilder.setDurationUs(startTrace.G.getDurationMicros(startTrace.H))
                    list.add(firstDrawBuilder.build())
                    val idleBuilder = TraceMetric.newBuilder()
                    idleBuilder.setName("_asti")
                    idleBuilder.setClientStartTimeUs(startTrace.H.wallClockMicros)
                    idleBuilder.setDurationUs(startTrace.H.getDurationMicros(startTrace.I))
                    list.add(idleBuilder.build())
                }
                // Protobuf-lite builders copy their instance before the static add helpers change
                // it directly, so each add is preceded by its own copyOnWrite call.
                builder.copyOnWrite()
                TraceMetric.addAllSubtraces(builder.instance, list)
                val session = startTrace.O.build()
                builder.copyOnWrite()
                TraceMetric.addPerfSessions(builder.instance, session)
                val metric = builder.build()
                val processState = ApplicationProcessState.FOREGROUND_BACKGROUND
                // The finished metric is logged with FOREGROUND_BACKGROUND as its process state.
                startTrace.y.log(metric, processState)
            }
            2 -> {
                androidx.work.impl.background.systemalarm.c_2.c(__data as androidx.work.impl.background.systemalarm.c_2)
            }
            3 -> {
                val controller = __data as SelectorController
                // The selector failure is reported through the callback rather than thrown, so run
                // itself returns normally.
                controller.requireCallback().onError(
                    SelectorUiException("Failed to launch the selector UI. Hint: ensure the `context` parameter is an Activity-based context.")
                )
            }
            4 -> {
                val tracker = __data as SideSheetBehavior<*>.d_2
                tracker.b = false
                val behavior = tracker.`this$0`
                val dragHelper = behavior.F
                // The drag helper may be null. While ViewDragHelper.continueSettling returns true,
                // tracker.a is called with tracker's own a value; otherwise behavior.x runs only
                // when behavior.E equals 2.
                if (dragHelper != null && dragHelper.continueSettling()) {
                    tracker.a(tracker.a)
                } else if (behavior.E == 2) {
                    behavior.x(tracker.a)
                }
            }
            5 -> {
                val data3 = __data as androidx.activity.i.j_2
                val runnable = data3.y
                // The stored runnable runs once and is then cleared, so a later run of this action
                // does nothing; if it throws, y stays set.
                if (runnable != null) {
                    runnable.run()
                    data3.y = null
                }
            }
            6 -> {
                mAuthenticator.runDeferredTask(__data as mAuthenticator)
            }
            7 -> {
                val queue = __data as A_2
                // Holding the lock on queue.d keeps the list from changing mid-iteration for any
                // code that locks the same object.
                synchronized(queue.d) {
                    val editor = queue.a.edit()
                    val key = queue.b
                    val builder = StringBuilder()
                    // Each item is followed by queue.c, so items x and y with c equal to "," are
                    // saved as "x,y,"; an empty list saves an empty string.
                    for (s in queue.d) {
                        builder.append(s)
                        builder.append(queue.c)
                    }
                    // commit() writes synchronously, so this thread blocks until the value is
                    // stored.
                    editor.putString(key, builder.toString()).commit()
                }
            }
            8 -> {
                MainActivity.runDeferredTask(__data as MainActivity)
            }
            9 -> {
                RateBottomSheetDialogFragment.runDeferredTask(__data as RateBottomSheetDialogFragment)
            }
            10 -> {
                MessageThreadComp.handleMessageText(__data as String)
            }
            11 -> {
                JournalFragment.handleMenuItem(__data as MenuItem)
            }
            12 -> {
                ANR.sleepHoldingMutex(__data)
            }
            else -> {
                __data as JobQueue.Job
                throw NullPointerException()
            }
        }
    }
}
