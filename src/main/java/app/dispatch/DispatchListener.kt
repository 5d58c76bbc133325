/*
 * Implements thirteen callback interfaces on one class so that many unrelated call sites can share
 * it, each method casting target to what that use expects. Only transform, onErrorResponse and
 * onResponse branch on id, each with a catch-all else, so an unexpected id reaches the last
 * handler and its cast. Some methods do their work inline: clearing in-app campaign impressions,
 * encoding session events, wiring an analytics listener to breadcrumb and event sinks, loading two
 * config caches, and relaying one value to a reactive emitter. The rest forward to a static
 * handler on the target's class.
 */
package app.dispatch

import activityresult.ResultCallback

import analytics.AnalyticsLink
import analyticsbridge.AnalyticsListener
import analyticsbridge.AnalyticsProxy

import android.content.Intent
import android.graphics.ColorSpace
import android.util.Log

import breadcrumbevents.BlockingEventLogger
import breadcrumbevents.BreadcrumbDispatcher
import breadcrumbs.BreadcrumbReceiver

import campaigncontent.CampaignContent
import campaignresponses.CampaignsResponse
import charsets.CharsetHolder
import colorspace.DoubleTransform
import colorspace.RgbSpace
import colorspace.TransferParams

import com.android.volley.Response
import com.android.volley.VolleyError
import com.google.firebase.messaging.I_2
import com.google.firebase.remoteconfig.RemoteConfigRegistrar
import com.almenix.mightycall.managers.ContactsManager
import com.almenix.mightycall.managers.ContactsSyncManager
import com.almenix.mightycall.models.models.CRMToken
import com.almenix.mightycall.models.models.ContactsData
import com.almenix.mightycall.models.models.journal.JournalItems
import com.almenix.mightycall.models.types.VoiceContacts
import com.almenix.mightycall.network.api.CRMApi
import com.almenix.mightycall.network.repositories.JournalMessageThreadRepository
import com.almenix.mightycall.network.repositories.RepositoryFunction
import com.almenix.mightycall.ui.settings.diagnostics.DiagnosticsViewModel
import com.almenix.mightycall.ui.settings.onAccountRemoved
import com.almenix.mightycall.ui.tours.ContactActivationTourActivity

import components.ComponentFactory
import components.DependencyContainer
import components.QualifiedType
import configsync.ConfigActivation
import configsync.ConfigActivator
import crashlog.CrashLogger
import disposables.Releasable
import disposalstate.DisposedState
import eventtransport.PayloadTransformer
import functions.ValueConsumer
import inappmessaging.CampaignCleaner
import inappmessaging.ImpressionStore
import inject.DeferredValue
import inject.ValueProvider
import logging.DebugLog
import observers.SilentCompletionObserver
import originlogging.OriginEventLogger
import ranges.RangeMath
import reactive.OptionalSource
import reactiveops.CreateSource
import reactiveops.FlatMapToCompletion
import sessions.SessionEvent
import sessions.SessionEvents
import support.NullChecks
import sync.SyncGuard
import tasks.CompletionListener
import tasks.PendingResult
import tasks.ResultContinuation
import tasks.SuccessListener
import tasks.TaskUtil
import uistate.ObservedState

import java.util.ArrayList
import java.util.HashSet
import java.util.concurrent.TimeUnit

// Shared callback object; [id] selects the behaviour for callbacks that serve several uses.
class DispatchListener(val id: Int, val target: Any?) : SyncGuard.GuardedBlock<Any?>, DeferredValue.Handler<Any?>,
    ResultContinuation<Any?, Any?>, ComponentFactory<Any?>, PayloadTransformer<Any?, Any?>, ResultCallback<Any?>,
    CompletionListener<Any?>, Response.ErrorListener, Response.Listener<Any?>, ContactsSyncManager.RemoveAccountListener,
    ValueConsumer<Any?>, SuccessListener<Any?>, DoubleTransform {

    /**
     * Collects one campaign id per message, reading the standard payload for VANILLA_PAYLOAD
     * messages and the test payload for every other kind. Because the ids go into a set, two
     * messages sharing a campaign id add a single entry.
     */
    override fun accept(value: Any?) {
        val response = value as CampaignsResponse
        val store = (target as CampaignCleaner).impressionStore
        val ids = HashSet<Any?>()
        for (content in response.getMessages()) {
            ids.add(
                if (content.getPayloadKind() == CampaignContent.PayloadKind.VANILLA_PAYLOAD) {
                    content.getStandardPayload().getCampaignId()
                } else {
                    content.getTestPayload().getCampaignId()
                }
            )
        }
        DebugLog.debug("Potential impressions to clear: " + ids.toString())

        // The stored impressions source is combined through orElse with a source holding
        // ImpressionStore.EMPTY. The default is null-checked first, so a missing EMPTY fails here
        // with "defaultItem is null" rather than later inside the chain.
        val impressions = store.loadImpressions()
        val empty = ImpressionStore.EMPTY
        NullChecks.requireNonNull(empty, "defaultItem is null")
        val withDefault = impressions.orElse(OptionalSource.just(empty))
        // The mapper receives both the store and the collected id set, so the impressions it works
        // on can be matched against the ids of the campaigns just received.
        val mapper = RepositoryFunction(6, store, ids)

        // Subscribing is what starts the chain. No result is returned to the caller of accept, and
        // the outcome goes only to the observer given here.
        FlatMapToCompletion(withDefault, mapper).subscribe(SilentCompletionObserver())
    }

    /**
     * Encodes the event to text with the shared session encoder and logs that text. It returns the
     * text's bytes in CharsetHolder.encodingCharset as the payload.
     */
    override fun apply(value: Any?): Any? {
        val event = value as SessionEvent
        val encoded = SessionEvents.SESSION_EVENT_ENCODER.encode(event)
        Log.d("EventGDTLogger", "Session Event: $encoded")
        return encoded.toByteArray(CharsetHolder.encodingCharset)
    }

    /**
     * The observed state's value must hold a one-argument function, and the activity result is
     * passed straight to it. Any other value fails at the cast.
     */
    override fun onActivityResult(value: Any?) {
        ((target as ObservedState<*>).value as (Any?) -> Any?).invoke(value)
    }

    override fun create(container: DependencyContainer?): Any? {
        return RemoteConfigRegistrar.a(target as QualifiedType<*>, container)
    }

    /**
     * Runs once the analytics connector is available. Registration tries the "clx" origin first
     * and falls back to "crash". If both return a null handle, only a warning is logged and no
     * breadcrumb or event sinks are wired.
     */
    override fun handle(provider: ValueProvider<Any?>) {
        val proxy = target as AnalyticsProxy
        val logger = CrashLogger.instance
        logger.debug("AnalyticsConnector now available.")
        val connector = provider.get() as AnalyticsLink
        val originLogger = OriginEventLogger(connector)
        val listener = AnalyticsListener()

        var handle = connector.registerListener("clx", listener)
        if (handle == null) {
            if (Log.isLoggable("FirebaseCrashlytics", 3)) {
                Log.d("FirebaseCrashlytics", "Could not register AnalyticsConnectorListener with Crashlytics origin.", null)
            }
            handle = connector.registerListener("crash", listener)
            if (handle != null) {
                Log.w(
                    "FirebaseCrashlytics",
                    "A new version of the Google Analytics for Firebase SDK is now available. For improved performance and compatibility with Crashlytics, please update to the latest version.",
                    null
                )
            }
        }

        if (handle != null) {
            logger.debug("Registered Firebase Analytics listener.")
            val dispatcher = BreadcrumbDispatcher()
            val blockingLogger = BlockingEventLogger(originLogger, TimeUnit.MILLISECONDS)
            // Under the proxy's lock, every breadcrumb receiver queued on the proxy is registered
            // with the new dispatcher. The listener and the proxy are then pointed at that same
            // dispatcher and blocking logger, so receivers queued earlier and events arriving
            // later share one path.
            synchronized(proxy) {
                for (receiver in proxy.pendingBreadcrumbs as ArrayList<BreadcrumbReceiver>) {
                    dispatcher.register(receiver)
                }
                listener.breadcrumbSink = dispatcher
                listener.eventLogger = blockingLogger
                proxy.breadcrumbSource = dispatcher
                proxy.eventLogger = blockingLogger
            }

        } else {
            logger.warn("Could not register Firebase Analytics listener; a listener is already registered.", null)
        }
    }

    override fun onCompleted() {
        onAccountRemoved(target as ContactsSyncManager)
    }

    /**
     * Resets the target's health store and returns null, so whoever runs this guarded block gets
     * no value back.
     */
    override fun execute(): Any? {
        (target as DeliveryUploader).healthStore.reset()

        return null
    }

    /**
     * Starts loads on both caches, combines the two pending results with whenAll, and chains
     * ConfigActivation on the activator's executor. ConfigActivation receives the activator and
     * both individual results.
     */
    override fun then(value: Any?): PendingResult<Any?> {
        val activator = target as ConfigActivator
        val pending = arrayOfNulls<PendingResult<*>>(2)
        val first = activator.firstCache.load()
        pending[0] = first
        val second = activator.secondCache.load()
        pending[1] = second
        val all = TaskUtil.whenAll(*pending)
        val activation = ConfigActivation(activator, first, second)

        return all.chain(activator.executor, activation)
    }

    /**
     * id 16 applies the platform ColorSpace.Rgb EOTF. id 17 applies the RgbSpace transfer function
     * and clamps the result to its min..max range. Every other id evaluates the piecewise curve
     * from TransferParams.
     */
    override fun transform(x: Double): Double {
        if (id != 16) {
            if (id != 17) {
                val params = target as TransferParams
                val b1 = params.b
                val result: Double
                // For x at or above e the result is (b·x + c)^a + f, and below e it is d·x + g.
                // Example with a=2, b=1, c=0, d=0.5, e=0.1, f=0, g=0: x=0.5 gives 0.25, and x=0.05
                // takes the linear side and gives 0.025.
                if (x >= params.e) {
                    result = Math.pow(b1 * x + params.c, params.a) + params.f
                } else {
                    val linear = params.d * x
                    result = params.g + linear
                }
                return result
            }
            val space = target as RgbSpace
            // Example: with a range of 0 to 1 and a transfer output of 1.2, the returned value is
            // 1.0.
            return RangeMath.clamp(space.transfer.transform(x), space.minValue, space.maxValue)
        }
        return (target as ColorSpace.Rgb).getEotf().applyAsDouble(x)
    }

    override fun onComplete(task: PendingResult<Any?>) {
        // The intent is passed on whatever the task's outcome, since the task itself is never
        // inspected.
        I_2.b(target as Intent)
    }

    /**
     * With id 7 the error goes to a ContactsManager helper with target as the error listener. Any
     * other id treats target as a DiagnosticsViewModel.
     */
    override fun onErrorResponse(error: VolleyError?) {
        when (id) {
            7 -> ContactsManager.forwardContactsError(target as Response.ErrorListener, error)
            else -> DiagnosticsViewModel.onRequestError(target as DiagnosticsViewModel, error)
        }
    }

    /**
     * The expected response type follows the id: 8 means ContactsData, 9 CRMToken, 10
     * JournalItems, and anything else VoiceContacts. A mismatch fails at the cast.
     */
    override fun onResponse(response: Any?) {
        when (id) {
            8 -> ContactsManager.onContactsLoaded(target as ContactsManager, response as ContactsData)
            9 -> CRMApi.onTokenReceived(target as CRMApi, response as CRMToken)
            10 -> JournalMessageThreadRepository.deliverThreadItems(
                target as JournalMessageThreadRepository.JournalMessageThreadRepositoryListener,
                response as JournalItems
            )
            else -> ContactActivationTourActivity.onVoiceContactsLoaded(
                target as ContactActivationTourActivity,
                response as VoiceContacts
            )
        }
    }

    /**
     * Signals downstream at most once. The emitter is swapped to DISPOSED, and downstream is told
     * only when the previous state was not already DISPOSED.
     */
    override fun onSuccess(value: Any?) {
        val emitter = target as CreateSource.Emitter<Any?>
        val current = emitter.get()
        val disposed = DisposedState.DISPOSED
        if (current !== disposed) {
            val previous = emitter.getAndSet(disposed) as Releasable?
            if (previous !== disposed) {
                val downstream = emitter.downstream
                try {
                    // A null value becomes an error sent downstream instead of a success. The
                    // previous resource is disposed in finally, so it is released even if
                    // downstream throws.
                    if (value == null) {
                        downstream.onError(NullPointerException("onSuccess called with null. Null values are generally not allowed in 2.x operators and sources."))
                    } else {
                        downstream.onSuccess(value)
                    }
                } finally {
                    previous?.dispose()
                }
            }
        }
        emitter.complete()
    }
}
