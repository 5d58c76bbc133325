/*
 * Wraps the CRM and mobile API singletons for work on a single journal item: fetching it, editing
 * or deleting its comment, deleting voicemails, setting read and workflow status, enabling
 * voice-to-text, loading business numbers, and reading or removing cached files. Results go back
 * in two ways: the optional listener given to the constructor, and per-call lambda callbacks that
 * many methods also accept. The one-argument getRequest passes this object as both Volley
 * listeners, so its result arrives through onResponse/onErrorResponse below. Methods that take a
 * nullable id do nothing when it is null, so neither the listener nor the callback fires.
 */
package com.almenix.mightycall.network.repositories

import com.android.volley.Response
import com.android.volley.VolleyError
import com.almenix.mightycall.MightyCallApplication
import com.almenix.mightycall.events.EventRefreshMmsThread
import com.almenix.mightycall.managers.base.storage.BaseFileManagerHelper
import com.almenix.mightycall.models.models.BusinessNumbersData
import com.almenix.mightycall.models.models.journal.JournalItem
import com.almenix.mightycall.models.types.Result
import com.almenix.mightycall.network.api.CRMApi
import com.almenix.mightycall.network.api.MobileAPI
import com.almenix.mightycall.preferences.storage.AppFile
import com.almenix.mightycall.preferences.storage.StorageManager
import com.almenix.mightycall.util.Log
import org.greenrobot.eventbus.EventBus

class JournalRequestRepository(private var listener: JournalRequestRepositoryListener? = null) :
    Response.Listener<JournalItem>, Response.ErrorListener {

    /**
     * Both are resolved lazily on first use, so creating the repository does not touch the
     * application instance or the API singleton.
     */
    private val storageManager: StorageManager by lazy { MightyCallApplication.getInstance().storageManager }
    private val api: CRMApi by lazy { CRMApi.getInstance() }

    /**
     * Three members have empty default bodies, so implementers override only what they need;
     * onErrorResponse has no default and must always be implemented.
     */
    interface JournalRequestRepositoryListener {
        fun onGetJournalRequestSuccess(item: JournalItem?) {}
        fun onGetJournalRequestFailure(message: String?) {}
        fun onResponse() {}
        fun onErrorResponse(error: VolleyError)
    }

    fun getRequest(id: String?) {
        api.getJournalItem(id, this, this)
    }

    /**
     * This variant bypasses the listener, and any error becomes null, so the caller cannot tell a
     * failed request from a null item.
     */
    fun getRequest(id: String?, result: (JournalItem?) -> Unit) {
        api.getJournalItem(id, {
            result(it)
        }, {
            result(null)
        })
    }

    /**
     * Reached only from the one-argument getRequest, which registers this object as the success
     * handler.
     */
    override fun onResponse(response: JournalItem?) {
        listener?.onGetJournalRequestSuccess(response)
    }

    override fun onErrorResponse(error: VolleyError?) {
        listener?.onGetJournalRequestFailure(error?.localizedMessage)
    }

    fun deleteComment(id: String?) {
        id?.let { it ->
            api.deleteComment(it, {
                listener?.onResponse()
                // Comment changes also broadcast a thread refresh on the default EventBus, but
                // only on success.
                EventBus.getDefault().post(EventRefreshMmsThread())
            }, {
                listener?.onErrorResponse(it!!)
            })
        }
    }

    fun deleteVoicemail(id: String?, callback: ((Boolean) -> Unit)? = null) {
        id?.let { it ->
            api.deleteVoiceMail(arrayListOf(it), {
                listener?.onResponse()
                callback?.invoke(true)
            }, {
                listener?.onErrorResponse(it!!)
                callback?.invoke(false)
            })
        }
    }

    fun enableVoiceToText(callback: ((Boolean) -> Unit)? = null) {
        MobileAPI.getInstance().enableVoiceToText({ response: Result? ->
            listener?.onResponse()
            callback?.invoke(true)
        }, {
            if (it != null) {
                // A 403 response only adds a debug log; every error, 403 or not, still reaches the
                // listener and the callback with false.
                if (null != it.networkResponse && 403 == it.networkResponse.statusCode) {
                    Log.d("JournalRequestRepository", it.message)
                }
            }

            listener?.onErrorResponse(it!!)
            callback?.invoke(false)
        })
    }

    fun getBusinessNumbers(result: (data: BusinessNumbersData?) -> Unit) {
        api.getBusinessNumbers({
            // The callback receives null both when the result reports failure and when the request
            // fails, so null means no data for either reason.
            if (it.isSuccess) {
                result(it.data)
            } else {
                result(null)
            }
        }, {
            result(null)
        })
    }

    /**
     * Reads only from the cache source; as a suspend function it must be called from a coroutine.
     */
    suspend fun getFileWithInfoMessage(linkName: String?, p: (AppFile?, String?) -> Unit) {
        storageManager.getFile(linkName, BaseFileManagerHelper.Source.CACHE, p)
    }

    suspend fun removeFile(linkName: String?, callback: (Boolean?) -> Unit) {
        storageManager.removeFile(linkName, BaseFileManagerHelper.Source.CACHE, callback)
    }

    fun setComment(id: String?, commentText: String?) {
        id?.let { it ->
            api.setComment(it, commentText, {
                listener?.onResponse()
                EventBus.getDefault().post(EventRefreshMmsThread())
            }, {
                listener?.onErrorResponse(it!!)
            })
        }
    }

    fun setReadStatus(id: String?, isRead: Boolean, callback: ((Boolean) -> Unit)? = null) {
        id?.let { it ->
            api.setReadStatusForVMAndSMS(arrayListOf(it), isRead, {
                listener?.onResponse()
                callback?.invoke(true)
            }, {
                listener?.onErrorResponse(it!!)
                callback?.invoke(false)
            })
        }
    }

    fun setWFlowStatus(id: String?, status: String, callback: ((String) -> Unit)? = null) {
        id?.let { it ->
            api.setWorkFlowState(arrayListOf(it), status, {
                // The callback echoes the status that was sent, not a value from the response, and
                // runs before the listener; on error only the listener is told and the callback is
                // never invoked.
                callback?.invoke(status)
                listener?.onResponse()
            }, {
                listener?.onErrorResponse(it!!)
            })
        }
    }
}
