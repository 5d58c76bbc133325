/*
 * Groups many unrelated callbacks in one class. target holds the object each callback acts on, and
 * id picks the branch where one interface serves several uses. accept, create and onResponse
 * branch on id, each ending in a catch-all else, while the other methods act the same for every
 * id. execute() is the guarded block that ActionRunnable's branch 0 gives to the rescheduler's
 * guard. transform inverts a piecewise curve from TransferParams, and onFailure turns a sign-in
 * failure into an error type for the hidden activity.
 */
package app.dispatch

import activityresult.ResultCallback

import android.app.Activity

import androidx.credentials.playservices.HiddenActivity

import campaignresponses.CampaignsResponse

import cloudmessages.CloudPayload

import colorspace.DoubleTransform
import colorspace.TransferParams

import com.android.volley.Response
import com.android.volley.VolleyError
import com.google.firebase.inappmessaging.display.FirebaseInAppMessagingDisplayRegistrar
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.p_2
import com.google.firebase.perf.FirebasePerfRegistrar
import com.almenix.mightycall.MightyCallApplication
import com.almenix.mightycall.managers.ProfileManager
import com.almenix.mightycall.models.models.journal.JournalItem
import com.almenix.mightycall.models.types.Result
import com.almenix.mightycall.models.types.User
import com.almenix.mightycall.models.types.Users
import com.almenix.mightycall.network.repositories.JournalRequestRepository
import com.almenix.mightycall.ui.ForgotActivity
import com.almenix.mightycall.ui.journal.JournalItemViewModel
import com.almenix.mightycall.ui.message.NewMessageActivity
import com.almenix.mightycall.ui.settings.diagnostics.DiagnosticsViewModel
import com.almenix.mightycall.ui.tours.ContactActivationTourActivity

import components.ComponentFactory
import components.DependencyContainer
import components.QualifiedType
import credentialcontrollers.CredentialControllerBase
import functions.ValueConsumer
import gmsapi.ApiFailure
import inappmessaging.CampaignCache
import inappmessaging.LimitRecord
import inappmessaging.LimiterStore
import reactive.OptionalSource
import sync.SyncGuard
import tasks.FailureListener
import tasks.SuccessListener

// Shared callback object; [id] selects the behaviour for callbacks that serve several uses.
class ResultListener(val id: Int, val target: Any?) : SyncGuard.GuardedBlock<Any?>, FailureListener, ComponentFactory<Any?>,
    SuccessListener<Any?>, Response.Listener<Any?>, Response.ErrorListener, ResultCallback<Any?>, ValueConsumer<Any?>,
    DoubleTransform {

    override fun accept(value: Any?) {
        // id 12 stores the whole campaigns response on the cache. Any other id wraps the limit
        // record in a one-value source and stores that.
        when (id) {
            12 -> {
                val response = value as CampaignsResponse
                (target as CampaignCache).cached = response
            }
            else -> {
                val record = value as LimitRecord
                val cache = target as LimiterStore
                cache.cachedValue = OptionalSource.just(record)
            }
        }
    }

    override fun onActivityResult(value: Any?) {
        NewMessageActivity.onJournalItemPicked(target as NewMessageActivity, value as JournalItem)
    }

    override fun create(container: DependencyContainer?): Any? {
        // id 2 builds the in-app messaging display component from the registrar in target. Any
        // other id treats target as a QualifiedType for the performance registrar.
        when (id) {
            2 -> return FirebaseInAppMessagingDisplayRegistrar.a(target as FirebaseInAppMessagingDisplayRegistrar, container)
            else -> return FirebasePerfRegistrar.b(target as QualifiedType<*>, container)
        }
    }

    override fun transform(x: Double): Double {
        val params = target as TransferParams
        val b = params.b
        val e = params.e
        val d = params.d
        // x at or above e·d gives (x^(1/a) − c)/b, and below it gives x/d. With a=2, b=1, c=0,
        // d=0.5, e=0.1 the threshold is 0.05, so x=0.25 gives 0.5 and x=0.025 gives 0.05. This
        // reverses the DispatchListener examples that use the same values.
        return if (x >= e * d) {
            (Math.pow(x, 1.0 / params.a) - params.c) / b
        } else {
            x / d
        }
    }

    override fun onFailure(error: Exception) {
        val activityState = HiddenActivity.z
        val activity = target as HiddenActivity
        // Defaults to GET_NO_CREDENTIALS. Only an ApiFailure whose status code is in the retryable
        // set becomes GET_INTERRUPTED, so a timeout thrown as a plain exception still reports
        // GET_NO_CREDENTIALS.
        var type = "GET_NO_CREDENTIALS"

        if (error is ApiFailure) {
            if (CredentialControllerBase.retryableCodes.contains(error.status.statusCode)) {
                type = "GET_INTERRUPTED"
            }
        }

        // activity.x must be set before this callback fires. If it is null, the !! throws
        // NullPointerException and no error is reported.
        val receiver = activity.x!!
        activity.a(receiver, type, "During begin sign in, failure response from one tap: " + error.message)
    }

    override fun execute(): Any? {
        val rescheduler = target as ActiveContextRescheduler
        // Each active context is scheduled with 1 as the second argument. An empty list schedules
        // nothing and still returns null.
        for (context in rescheduler.eventStore.loadActiveContexts()) {
            rescheduler.workScheduler.schedule(context, 1)
        }

        return null
    }

    override fun onErrorResponse(error: VolleyError?) {
        JournalRequestRepository.onRequestFailed(target as JournalRequestRepository, error)
    }

    override fun onResponse(response: Any?) {
        // Ids 4 and 5 both expect a User but send it to different handlers. Ids 7 and 8 expect a
        // Result, 10 expects Users, and any other id expects a raw String.
        when (id) {
            4 -> MightyCallApplication.onUserLoaded(target as MightyCallApplication, response as User)
            5 -> ProfileManager.onProfileLoaded(target as Activity, response as User)
            7 -> ForgotActivity.onForgotResult(target as ForgotActivity, response as Result)
            8 -> JournalItemViewModel.onItemResult(target as JournalItemViewModel, response as Result)
            10 -> DiagnosticsViewModel.onUsersLoaded(target as DiagnosticsViewModel, response as Users)
            else -> ContactActivationTourActivity.onActivationResponse(target as ContactActivationTourActivity, response as String)
        }
    }

    override fun onSuccess(value: Any?) {
        val message = value as CloudPayload?
        val store = FirebaseMessaging.l
        val messaging = target as FirebaseMessaging
        // A null payload is skipped entirely. Otherwise its intent is handed to p_2.b before f()
        // is called on the messaging instance.
        if (message != null) {
            p_2.b(message.intent)
            messaging.f()
        }
    }
}
