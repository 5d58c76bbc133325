/*
 * Handles two kinds of push-driven work in one singleton. processRestorePush forwards restore and
 * incoming VoIP pushes to MobileAPI with callbacks that only log. processNotificationAction reads
 * flags from a notification intent and posts Router navigation to the main looper after short
 * delays; when the intent carries a requestId, handleNotification dispatches on
 * notification_action_key to call back, text, open the journal, play voicemail or send an inline
 * SMS reply. Each of those actions cancels or updates its notification through the application's
 * pushNotificationsManager and records a Mixpanel event.
 */
package com.almenix.mightycall.managers.push

import android.app.RemoteInput
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.android.volley.VolleyError
import com.almenix.mightycall.MightyCallApplication
import com.almenix.mightycall.R
import com.almenix.mightycall.managers.roles.RolesManager
import com.almenix.mightycall.models.types.VoipRequestResult
import com.almenix.mightycall.network.api.CRMApi
import com.almenix.mightycall.network.api.MobileAPI
import com.almenix.mightycall.routing.Router
import com.almenix.mightycall.util.Log
import com.almenix.mightycall.util.MixPanelInt
import com.almenix.mightycall.util.ext.isUSNumber
import java.util.HashMap
import java.util.regex.Pattern

object PushNotificationsController : MixPanelInt {
    private const val TAG = "NotificationProcessHelper"
    private const val PUSH_TYPE_RESTORE = 256
    private const val PUSH_TYPE_INCOMING = 64

    /**
     * Only types 256 and 64 are acted on; any other type is ignored. The restore call accepts
     * nullable endpoint, key and code, but the incoming call requires all three, and a null one
     * throws NullPointerException at the !!.
     */
    fun processRestorePush(type: Int, code: String?, key: String?, endpoint: String?) {
        when (type) {
            PUSH_TYPE_RESTORE -> {
                Log.d(TAG, "RestorePush  == PUSH_TYPE_RESTORE")
                MobileAPI.getInstance().setVoipEndpoint(endpoint,  true, key, code, ::onRestorePushRestoreSuccess,  ::onRestorePushRestoreError)
            }
            PUSH_TYPE_INCOMING -> {
                Log.d(TAG, "RestorePush  == PUSH_TYPE_INCOMING")
                MobileAPI.getInstance().voipPushReceived(endpoint!!, key!!, code!!, ::onRestorePushIncomingSuccess,  ::onRestorePushIncomingError)
            }
        }
    }

    private fun onRestorePushRestoreSuccess(response: VoipRequestResult?) {
        Log.d(TAG, "RestorePush  == PUSH_TYPE_RESTORE -> Success")
    }

    private fun onRestorePushRestoreError(error: VolleyError?) {
        // Logs localizedMessage when the error has a network response, falling back to the status
        // code if that message is null; a null error or one without a network response logs none.
        Log.d(TAG, "RestorePush  == PUSH_TYPE_RESTORE -> Error:" + (if (error?.networkResponse != null) error.localizedMessage ?: "${error.networkResponse.statusCode} code:" else "none"))
    }

    private fun onRestorePushIncomingError(error: VolleyError?) {
        Log.d(TAG, "RestorePush  == PUSH_TYPE_INCOMING -> Error:" + (if (error?.networkResponse != null) error.localizedMessage ?: "${error.networkResponse.statusCode} code:" else "none"))
    }

    private fun onRestorePushIncomingSuccess(response: VoipRequestResult?) {
        Log.d(TAG, "RestorePush  == PUSH_TYPE_INCOMING -> Success")
    }

    override val CATEGORY = "UI"
    override val SCREEN = "Push"
    private const val PUSH_REQUEST_ID = "requestId"
    /**
     * Each step reads intent extras independently, so one intent can trigger the dialpad branch,
     * the requestId branch and the incoming-call or failed-payment branch together.
     */
    fun processNotificationAction(intent: Intent) {
        val isFromNotification = intent.getBooleanExtra("PUSH.FROM_NOTIFICATION", false)
        val isAcceptCallAction = intent.getBooleanExtra("PUSH.ACTION_CALL_ACCEPT", false)
        val isGoToDialPadAction = intent.getBooleanExtra("PUSH.ACTION_TO_DIALPAD", false)
        val number = intent.getStringExtra("PUSH.SERVER_ADDRESS")
        val fromIncomingCall = intent.getBooleanExtra("PUSH.FROM_INCOMING_CALL", false)
        val fromFailedPayment = intent.getBooleanExtra("FROM_FAILED_PAYMENT", false)
        // With a number the dialpad opens and the call is then accepted or rejected; without one
        // only the dialpad opens. The Mixpanel event is recorded at once, before the delayed
        // navigation runs.
        if (isFromNotification && isGoToDialPadAction) {
            if (!TextUtils.isEmpty(number)) {
                // Posting to the main looper runs the Router calls on the UI thread whichever
                // thread delivered the intent, 500 ms later.
                Handler(Looper.getMainLooper()).postDelayed({
                    Router.openDialpad()
                    if (isAcceptCallAction) {
                        Router.acceptCall()
                    } else {
                        Router.rejectCall()
                    }
                }, 500)
                mixpanelRecord("Accept_Call")
            } else {
                Handler(Looper.getMainLooper()).postDelayed({ Router.openDialpad() }, 500)
                mixpanelRecord("Open_App", "Current_State", "Dialing")
            }
        }
        if (isFromNotification) {
            val requestId = intent.getStringExtra(PUSH_REQUEST_ID) ?: ""
            // Posted at 400 ms, so the notification action runs before the 500 ms navigation posts
            // from the same intent.
            if (!TextUtils.isEmpty(requestId)) {
                Handler(Looper.getMainLooper()).postDelayed({
                    handleNotification(requestId, intent)
                }, 400)
            }
        }
        // fromIncomingCall wins over fromFailedPayment when both are set.
        if (fromIncomingCall) {
            Handler(Looper.getMainLooper()).postDelayed({ Router.openDialpad() }, 500)
        } else if (fromFailedPayment) {
            Handler(Looper.getMainLooper()).postDelayed({ Router.openAccount() }, 500)

            val props: MutableMap<String, String> = HashMap()
            props["Category"] = "UI"
            props["Screen"] = "Push"
            props["Activity"] = "Failed_Payment"
            mixpanelRecord("Open_App", props)
        }
    }

    /**
     * Returns without effect when the intent, its extras or the action key is missing, or when the
     * action string matches none of the cases below.
     */
    private fun handleNotification(requestId: String, intent: Intent?) {
        if (intent == null) {
            return
        }
        val extras = intent.extras
        if (extras != null) {
            val notificationAction = extras.getString("notification_action_key", null)
            val notificationId = extras.getInt("notification_id_key", 0)
            val activity = extras.getString("Activity", "")
            if (notificationAction != null) {
                when (notificationAction) {
                    "notification_action_call" -> {
                        val callNumber = extras.getString("notification_action_cn", null)
                        val businessNumber = extras.getString("notification_action_bn", null)
                        // Both numbers select the two-argument makeCall and a call number alone
                        // the one-argument form; with no call number no call is placed, yet the
                        // event is still recorded and the notification cancelled.
                        if (businessNumber != null && callNumber != null) {
                            Router.makeCall(callNumber, businessNumber)
                        } else if (callNumber != null) {
                            Router.makeCall(callNumber)
                        }
                        // getString with a non-null default never returns null, so this !! cannot
                        // throw.
                        mixpanelRecord("Call_Back", "Activity", activity!!)
                        MightyCallApplication.getInstance().pushNotificationsManager.cancelNotificationById(notificationId)
                    }
                    "notification_action_sms" -> {
                        val callNumber = extras.getString("notification_action_cn", null)
                        var businessNumber = extras.getString("notification_action_bn", null)
                        if (businessNumber == null) {
                            // Without a business number in the extras, the user's first SMS number
                            // is used.
                            businessNumber = MightyCallApplication.getInstance().getUser().smsNumbers[0]
                        }
                        // The roles check decides the flag passed to createSMS along with both
                        // numbers.
                        val isBusiness = RolesManager().checkBusinessNumberAvailabilityForTexts()
                        Router.createSMS(callNumber, businessNumber, isBusiness)
                        mixpanelRecord("Text", "Activity", activity!!)
                        MightyCallApplication.getInstance().pushNotificationsManager.cancelNotificationById(notificationId)
                        return
                    }
                    "notification_action_open" -> {
                        MightyCallApplication.getInstance().pushNotificationsManager.cancelNotificationById(notificationId)
                        Router.openJournal()
                        // The open action shows the journal first and then the request; the listen
                        // action below skips openJournal and only opens the request.
                        Router.openJournalRequest(requestId)
                        mixpanelRecord("Open_App", "Activity", activity!!)
                        return
                    }
                    "notification_action_listen" -> {
                        MightyCallApplication.getInstance().pushNotificationsManager.cancelNotificationById(notificationId)
                        Router.openJournalRequest(requestId)
                        mixpanelRecord("Listen", "Activity", "Voicemail")
                        return
                    }
                    "notification_action_reply" -> {
                        val callNumber = extras.getString("notification_action_cn", null)
                        val businessNumber = extras.getString("notification_action_bn", null)
                        // The keyboard may hand back styled text, so the reply is read as a CharSequence.
                        val replyText = RemoteInput.getResultsFromIntent(intent)?.getCharSequence("notification_action_reply_text")?.toString()
                        if (replyText != null && callNumber != null && businessNumber != null) {
                            // Both numbers are stripped to '+' and digits, for example (555)
                            // 123-4567 becomes 5551234567 and +1 555-123 becomes +1555123. Only
                            // the sender number is then checked with isUSNumber.
                            val getPhoneFilter = Pattern.compile("[^+0-9]")
                            val fromNumber = getPhoneFilter.matcher(callNumber).replaceAll("")
                            val getBusinessPhoneFilter = Pattern.compile("[^+0-9]")
                            val businessNum = getBusinessPhoneFilter.matcher(businessNumber).replaceAll("")
                            if (fromNumber.isUSNumber()) {
                                // The reply goes to the sender alone from the cleaned business
                                // number; success cancels the notification and failure rewrites it
                                // with the failed_to_send text.
                                CRMApi.getInstance().sendMessages(replyText, arrayListOf(fromNumber), businessNum, null,
                                    { MightyCallApplication.getInstance().pushNotificationsManager.cancelNotificationById(notificationId) },
                                    { MightyCallApplication.getInstance().pushNotificationsManager.updateNotificationWithError(notificationId, MightyCallApplication.getInstance().applicationContext.getString(R.string.failed_to_send)) })
                            } else {
                                MightyCallApplication.getInstance().pushNotificationsManager.updateNotificationWithError(notificationId, MightyCallApplication.getInstance().applicationContext.getString(R.string.invalidPhoneNumberText))
                            }
                        } else {
                            // A missing reply text, call number or business number sends nothing
                            // and marks the notification with failed_to_send.
                            MightyCallApplication.getInstance().pushNotificationsManager.updateNotificationWithError(notificationId, MightyCallApplication.getInstance().applicationContext.getString(R.string.failed_to_send))
                        }
                        // The Reply event is recorded whatever the outcome above.
                        mixpanelRecord("Reply", "Activity", "Text")
                        return
                    }
                }
            }
        }
    }
}
