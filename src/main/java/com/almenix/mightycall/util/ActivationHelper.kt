/*
 * Decides, at most once per process, whether to prompt the user to turn on receiving calls for the
 * mobile contact, and carries out that activation if the user agrees. checkForActivation first
 * checks in-memory flags and a stored opt-out, then fetches the voice contacts list and shows a
 * dialog when no contact with addressType 5 is on. Choosing Activate fetches the list again,
 * switches one such contact on and sends the whole list back. Each outcome shows a crouton and
 * records an analytics event, and the caller learns the flow is over through
 * ActivationListener.onCompleted.
 */
package com.almenix.mightycall.util

import android.app.Activity
import android.content.SharedPreferences
import com.android.volley.VolleyError
import com.almenix.mightycall.R
import com.almenix.mightycall.managers.AnalyticsManager
import com.almenix.mightycall.models.types.VoiceContacts
import com.almenix.mightycall.network.api.MobileAPI
import com.almenix.mightycall.network.json.VoiceContactsParser
import com.almenix.mightycall.notifications.NotificationDialog
import com.almenix.mightycall.notifications.NotificationInternalHelper
import com.almenix.mightycall.preferences.NotificationPrefs
import com.almenix.mightycall.ui.MainActivity
import java.util.Collections
import java.util.HashMap
import com.almenix.mightycall.util.AppLogger
import org.json.JSONException

object ActivationHelper {
    private const val TAG = "ActivationNagScreen"

    private const val CATEGORY = "UI"

    /**
     * Read together with activationNotificationWasShown by needCheckForActivation; both are
     * private and only ever set to true here, so each holds for the life of the process.
     */
    private var activationCheckDone = false
    private var activationNotificationWasShown = false

    /**
     * Records an event with no extra properties, because mixPanelDefaultProps returns a new empty
     * map.
     */
    private fun mixpanelRecord(eventName: String, screenName: String) {
        AnalyticsManager.getInstance()
            .record(eventName, CATEGORY, screenName, mixPanelDefaultProps())
    }

    private fun mixpanelRecord(eventName: String, screenName: String, properties: Map<String, String>) {
        AnalyticsManager.getInstance().record(eventName, CATEGORY, screenName, properties)
    }

    /**
     * Called from the PUT success callback; the event carries Result=Success under the same event
     * name that the failure paths use with Fail.
     */
    private fun showActivationSuccess(activity: Activity, screenName: String){
        NotificationInternalHelper.showCroutonSuccess(
            activity,
            activity.getString(R.string.mobile_contact_activation_success_message)
        )
        Log.d(TAG, "Success")

        val properties = mixPanelDefaultProps().apply { put("Result", "Success") }

        mixpanelRecord(
            "Receiving_Calls_Notification_Activate_Result",
            screenName,
            properties
        )

    }


    /**
     * Called when the PUT of the modified contact list fails; the screen name ties the Fail result
     * to the screen that started the check.
     */
    private fun showActivationFailure(activity: Activity, screenName: String, putError: VolleyError) {
        NotificationInternalHelper.showCroutonFail(
            activity,
            activity.getString(R.string.mobile_contact_activation_failed_message)
        )
        AppLogger.i(
            "Error: ",
            putError.message,
            TAG
        )

        val properties = mixPanelDefaultProps().apply { put("Result", "Fail") }

        mixpanelRecord(
            "Receiving_Calls_Notification_Activate_Result",
            screenName,
            properties
        )
    }

    /**
     * Error path of the first contacts fetch. The listener is still completed so the caller is not
     * left waiting, but no dialog is shown. activationCheckDone stays true, so the check is not
     * retried in this process.
     */
    private fun onActivationCheckFailed(
        activity: Activity,
        listener: ActivationListener,
        error: VolleyError?
    ) {
        Log.d(TAG, "checkForActivation() request failed")
        NotificationInternalHelper.showNetworkError(activity, error!!)
        listener.onCompleted()
    }

    /**
     * Turns on one contact in a freshly fetched list and writes the whole list back to the server.
     */
    private fun applyMobileContactActivation(activity: Activity, screenName: String, data: VoiceContacts) {
        val contacts = data.voiceContacts

        // The contacts are reversed before the search below, so the search visits them in reversed
        // order.
        Collections.reverse(contacts)

        // Only the first contact found with addressType 5 that is off gets switched on, and the
        // loop stops there. Example: for off, on, off it changes only the first one it reaches,
        // and at most one contact changes per call.
        for (contact in data.voiceContacts) {
            if (contact.addressType == 5) {
                if (!contact.isOn) {
                    contact.isOn = true
                    break
                }
            }
        }

        // The whole list is serialized and sent back. A JSONException during serialization gets
        // the same failure crouton and Fail event as a network error.
        try {
            MobileAPI.getInstance().putVoiceContactsList(
                VoiceContactsParser.objectToJSON(data),
                { _: String? ->
                    showActivationSuccess(activity, screenName)
                },
                { error ->
                    showActivationFailure(
                        activity,
                        screenName,
                        error
                    )
                },
                false
            )
        } catch (e: JSONException) {
            NotificationInternalHelper.showCroutonFail(
                activity,
                activity.getString(R.string.mobile_contact_activation_failed_message)
            )
            AppLogger.i(
                "Error: ",
                e.message,
                TAG
            )

            val properties = mixPanelDefaultProps().apply { put("Result", "Fail") }

            mixpanelRecord(
                "Receiving_Calls_Notification_Activate_Result",
                screenName,
                properties
            )
        }
    }

    /**
     * Returns a new map on each call, so adding Result for one event does not leak into other
     * events.
     */
    private fun mixPanelDefaultProps(): HashMap<String, String> {
        return HashMap()
    }

    /**
     * True only if the dialog has not been shown, no check has started in this process,
     * MainActivity.wasTourShown() is false, and the user has not opted out.
     */
    private fun needCheckForActivation(prefs: SharedPreferences): Boolean {
        if (!activationNotificationWasShown && !activationCheckDone && !MainActivity.wasTourShown()
            && !NotificationPrefs(prefs).doNotShowCallActivationAnymore
        ) {
            Log.d(TAG, "needCheckForActivation()=true")
            return true
        }

        Log.d(TAG, "needCheckForActivation()=false")
        return false
    }

    /**
     * Fetches the contacts again after Activate is tapped, so the change is applied to the list
     * the server returns now, not the one checkForActivation saw.
     */
    private fun performActivateMobileContact(activity: Activity, screenName: String) {
        MobileAPI.getInstance().getVoiceContactsList(
            { result: VoiceContacts ->
                applyMobileContactActivation(activity, screenName, result)
            },
            { error ->
                showActivationPutFailure(activity, screenName, error)
            }, true
        )
    }

    private fun showActivationNagScreen(
        activity: Activity,
        prefs: SharedPreferences,
        screenName: String,
        listener: ActivationListener
    ) {
        // Set before the dialog is built, so a later checkForActivation call in this process
        // returns at once even if the dialog is still open.
        activationNotificationWasShown = true

        mixpanelRecord("Receiving_Calls_Notification", screenName)

        val dialogMessage = activity.getString(R.string.call_activation_dialog_message)
        NotificationDialog.Builder(activity, dialogMessage)
            .setMode(NotificationDialog.MODE.INFO)
            .setTitle(activity.getString(R.string.call_activation_dialog_title))
            .setActionTitle(activity.getString(R.string.call_activation_dialog_action))
            .setCanceledOnTouchOutside()
            .setCloseButtonVisible()
            .setDoNotShowAgainListener {
                // Stored in preferences, so the opt-out also holds on later launches and not only
                // in this process.
                NotificationPrefs(prefs).doNotShowCallActivationAnymore = true

                mixpanelRecord(
                    "Receiving_Calls_Notification_DontShowAnymore",
                    screenName
                )
                Log.d(TAG, "Don't show again")

                listener.onCompleted()
            }
            .setActionListener {
                performActivateMobileContact(activity, screenName)

                mixpanelRecord("Receiving_Calls_Notification_Activate", screenName)
                Log.d(TAG, "Activate")

                // onCompleted runs as soon as the request is issued and does not wait for the
                // fetch or PUT; the result reaches the user later as a crouton.
                listener.onCompleted()
            }
            .setCloseListener {
                mixpanelRecord("Receiving_Calls_Notification_Close", screenName)
                Log.d(TAG, "Close")

                listener.onCompleted()
            }
            .build()
            .show()
    }

    /**
     * Used when the GET before activation fails; it gives the same crouton and Fail event as a
     * failed PUT.
     */
    private fun showActivationPutFailure(
        activity: Activity,
        screenName: String,
        error: VolleyError
    ) {
        NotificationInternalHelper.showCroutonFail(
            activity,
            activity.getString(R.string.mobile_contact_activation_failed_message)
        )
        AppLogger.i(
            "Error: ",
            error.message,
            TAG
        )

        val properties = mixPanelDefaultProps().apply { put("Result", "Fail") }

        mixpanelRecord("Receiving_Calls_Notification_Activate_Result", screenName, properties)
    }

    /**
     * Public entry point. Every early return and every fetch outcome reports to the listener, but
     * when the dialog is shown, completion waits for one of its buttons.
     */
    fun checkForActivation(
        activity: Activity,
        prefs: SharedPreferences,
        screenName: String,
        listener: ActivationListener
    ) {
        Log.d(TAG, "checkForActivation() start")
        if (!needCheckForActivation(prefs)) {
            listener.onCompleted()
            return
        }

        // Use case when checkForActivation called more than 1 time
        // per application load - must not check in this case.
        activationCheckDone = true

        MobileAPI.getInstance().getVoiceContactsList(
            { result: VoiceContacts ->
                var activated = false
                // The contact counts as activated if any contact with addressType 5 is on.
                // Example: with one such contact off and another on, activated is true and no
                // dialog appears.
                for (contact in result.voiceContacts) {
                    if (contact.addressType == 5) {
                        if (contact.isOn) {
                            activated = true
                            break
                        }
                    }
                }

                Log.d(
                    TAG,
                    "checkForActivation() request done, activation status=$activated"
                )

                if (!activated) {
                    showActivationNagScreen(activity, prefs, screenName, listener)
                } else {
                    listener.onCompleted()
                }
            },
            { error: VolleyError? -> onActivationCheckFailed(activity, listener, error) }, true
        )
    }

    /**
     * Callback through which callers learn that the activation flow has finished for this screen.
     */
    interface ActivationListener {
        fun onCompleted()
    }
}
