/*
 * Turns the server's replies to blacklist block and unblock requests into feedback for the user.
 * Each instance holds a callback and the phone number involved, and its getter methods build
 * Volley listeners that route into the companion handlers. A result code of 200 shows a toast and
 * notifies the callback. Other results and errors refresh the blacklist through the application's
 * blackListManager, and errors are also shown in a dialog. The callback is never notified on an
 * unblock error or on a result other than 200.
 */
package com.almenix.mightycall.network.response_listeners

import android.content.Context
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.android.volley.Response
import com.android.volley.VolleyError
import com.almenix.mightycall.MightyCallApplication
import com.almenix.mightycall.R
import com.almenix.mightycall.models.types.Result
import com.almenix.mightycall.util.ext.stripPhoneNumber
import org.json.JSONException
import org.json.JSONObject

class BlackListListeners(listener: OnBlackListResponseListener, private var phoneNumber: String?) {
    companion object {
        fun onUnBlockListError(context: Context?, error: VolleyError) {
            handleUnblockError(context, error)
        }

        fun onBlockListResult(context: Context?, `object`: BlackListListeners, result: Result?) {
            handleBlockResult(context, `object`, result)
        }

        fun onBlockListError(`object`: BlackListListeners, context: Context?, error: VolleyError) {
            handleBlockError(`object`, context, error)
        }

        fun onUnBlockListResult(context: Context?, `object`: BlackListListeners, result: Result?) {
            handleUnblockResult(context, `object`, result)
        }

        private fun handleUnblockError(context: Context?, error: VolleyError) {
            // With no context the dialog is skipped, but the blacklist refresh below still runs.
            // The error itself is not inspected.
            if (context != null) {
                val errorMessage = String.format(context.getString(R.string.added_to_blacklist))
                val builder = AlertDialog.Builder(context)
                builder.setMessage(errorMessage)
                builder.setPositiveButton(R.string.ok, null)
                builder.show()
            }
            // process the update
            MightyCallApplication.getInstance().blackListManager.processUpdate()
        }

        /**
         * Without a context this handler does nothing: no dialog, no blacklist refresh and no
         * callback.
         */
        private fun handleBlockError(`object`: BlackListListeners,
                                     context: Context?,
                                     error: VolleyError) {
            // get the phone number from the object
            val number: String
            val phoneNumber = `object`.phoneNumber

            // if we have a phone number
            number = if (phoneNumber != null) {
                // then strip it to be nice
                phoneNumber.stripPhoneNumber()
            } else {
                // if not, just provide a blank string
                ""
            }
            // ensure we have a context to work with
            if (context != null) {
                // create a response message
                var responseMessageTmp = String.format(context.getString(R.string.is_owner_phonenumber), number)
                // If a 400 body is not JSON or has no "Message", this stays the unhandled-error
                // message.
                var responseMessage = context.getString(R.string.process_failed_unhandled_error)
                // When no response was received, networkResponse is null and this comparison is
                // not 400, so the unhandled error message is used.
                if (error.networkResponse?.statusCode == 400) {
                    try {
                        // The error body is read as UTF-8 whatever charset the response declares.
                        val jsonRaw = String(error.networkResponse.data, Charsets.UTF_8)
                        val blocklistErr = JSONObject(jsonRaw)
                        if (blocklistErr.has("Message")) {
                            val errMessage: String = blocklistErr.getString("Message")
                            // The server message is mapped as follows. The exact VIP text gives
                            // the VIP error. A message equal to the owner text, formatted with the
                            // stripped number, is shown as is. Any other message is reported as
                            // the number already being blocked.
                            responseMessage = if (errMessage == "Can't add VIP number into Callflow's  blacklist") {
                                context.getString(R.string.vip_number_blocked_err)
                            } else if(errMessage == responseMessageTmp){
                                responseMessageTmp
                            }
                            else context.getString(R.string.blocked_number_already)
                        }
                    } catch (e: JSONException) {
                        // The stack trace is printed, and the dialog below is still shown.
                        e.printStackTrace()
                    }
                } else {
                    // set the message to a unhandled error
                    responseMessage = context.getString(R.string.process_failed_unhandled_error)
                }
                val alert = AlertDialog.Builder(context)
                alert.setMessage(responseMessage)
                alert.setPositiveButton(R.string.ok, null)
                alert.show()

                // process the blacklist update
                MightyCallApplication.getInstance().blackListManager.processUpdate()

                // inform the listener the error is coming in to save them action
                if (`object`.listener != null) {
                    // The callback is notified here even though the block failed.
                    `object`.listener!!.onResponse()
                }
            }
        }

        private fun handleUnblockResult(context: Context?, `object`: BlackListListeners, result: Result?) {
            // result must not be null, because the !! throws otherwise. Only a code of 200 counts
            // as success.
            if (result!!.result == 200) {
                val message = context?.getString(R.string.blacklist_contact_removed)?.let { String.format(it) }
                // show a toast
                Toast.makeText(context, message, Toast.LENGTH_LONG).show()

                // inform other views to update
                if (`object`.listener != null) {
                    `object`.listener!!.onResponse()
                }
            } else {
                // default to failure

                // process the blacklist update to update the UI to match the server
                MightyCallApplication.getInstance().blackListManager.processUpdate()
            }
        }

        private fun handleBlockResult(context: Context?, `object`: BlackListListeners, result: Result?) {
            // if result was successful
            if (result!!.result == 200) {
                // create a message
                val responseMessage = context?.getString(R.string.blacklist_save_complete)?.let { String.format(it) }
                // On success the blacklist is not refreshed here; only the toast and the callback
                // follow.
                Toast.makeText(context, responseMessage, Toast.LENGTH_LONG).show()
                // inform other views this update happened
                if (`object`.listener != null) {
                    `object`.listener!!.onResponse()
                }
            } else {
                // default is failure

                // process the update of the blacklist
                MightyCallApplication.getInstance().blackListManager.processUpdate()
            }
        }
    }

    /**
     * Kotlin runs initializers in textual order, so this null initializer runs first and the init
     * block below then stores the constructor's listener. Moving the init block above this line
     * would leave the listener null.
     */
    private var listener: OnBlackListResponseListener? = null
    fun getBlockListErrorResponseListener(context: Context?): Response.ErrorListener? {
        return Response.ErrorListener {
            onBlockListError(this, context, it)
        }
    }

    fun getBlockListResponseListener(context: Context?): Response.Listener<Result?>? {
        // Each getter captures the context given at call time. The block handlers receive this
        // instance so they can read phoneNumber and notify the callback.
        return Response.Listener<Result?> { result -> onBlockListResult(context, this, result)}
    }

    fun getUnBlockListErrorResponseListener(context: Context?): Response.ErrorListener? {
        return Response.ErrorListener {
            // Unlike the other three getters, this one does not pass the instance, so an unblock
            // error cannot notify the callback.
            onUnBlockListError(context, it)
        }
    }

    fun getUnBlockListResponseListener(context: Context?): Response.Listener<Result?>? {
        return Response.Listener<Result?> { result ->
            onUnBlockListResult(context, this, result)
        }
    }

    init {
        this.listener = listener
    }
}
