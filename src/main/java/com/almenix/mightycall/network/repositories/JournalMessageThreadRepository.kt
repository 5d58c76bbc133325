/*
 * Wraps message-thread network calls for a journal screen: deleting a message, loading a thread's
 * items, and sending SMS or MMS to one client from a business number. Deletion runs on this
 * class's IO coroutine scope and posts its Boolean back through Dispatchers.Main. The other calls
 * pass callbacks to the CRMApi singleton and forward its outcome. Loading reports through the
 * listener interface, sends report a Boolean, and MMS also records an analytics event.
 */
package com.almenix.mightycall.network.repositories

import com.android.volley.VolleyError
import com.almenix.mightycall.managers.AnalyticsManager
import com.almenix.mightycall.models.models.journal.JournalItem
import com.almenix.mightycall.network.RetrofitHelper
import com.almenix.mightycall.network.api.CRMApi
import com.almenix.mightycall.preferences.storage.AppFile
import com.almenix.mightycall.util.Log
import com.almenix.mightycall.util.ext.TG
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class JournalMessageThreadRepository {

    /**
     * getJournalMessageRequests reports only through onResponse, always with fromCache false, or
     * through onErrorResponse.
     */
    interface JournalMessageThreadRepositoryListener {
        fun onResponse(items: ArrayList<JournalItem>, fromCache: Boolean)
        fun onErrorResponse(error: VolleyError)
        fun noRequest()
    }

    private val scope = CoroutineScope(Dispatchers.IO)
    val TAG = this.TG

    fun deleteMessageRequest(id: String, result: (Boolean) -> Unit) {
        scope.launch {
            try {
                val response = RetrofitHelper().publicAPI.removeMessage(id)
                if (response != null) {
                    Log.d(TAG, "deleteMessageRequest result: $response")
                    // True only when the lowercased message equals "deleted", so "Deleted" also
                    // counts; a null message gives false.
                    launch(Dispatchers.Main) { result("deleted" == response.message?.lowercase()) }
                } else {
                    Log.d(TAG, "deleteMessageRequest error: empty response")
                    launch(Dispatchers.Main) { result(false) }
                }
            } catch (e: Exception) {
                Log.d(TAG, "deleteMessageRequest error: $e")
                launch(Dispatchers.Main) { result(false) }
            }
        }
    }

    fun getJournalMessageRequests(clientPhone: String,
        businessNumber: String,
        listener: JournalMessageThreadRepositoryListener
    ) {
        val type = 0

        CRMApi.getInstance()
            .getJournalMessageItems(clientPhone, businessNumber, type, { jirJournalItemsResponse ->
                jirJournalItemsResponse.journalItems?.let { listener.onResponse(it,false) }
                    ?: listener.onResponse(ArrayList(),false)
            }, { e -> listener.onErrorResponse(e) })
    }

    fun sendMMS(text: String, client: String, bNumber: String, attachments: List<AppFile>, result: (Boolean) -> Unit) {
        // Both callbacks share this map; Result is set just before recording, so the event carries
        // Type plus the outcome.
        val map = HashMap<String,String>()
        map["Type"] = "Message"

        CRMApi.getInstance().sendMessages(text, arrayListOf(client), bNumber, attachments,
            {
                map["Result"] = "Success"
                AnalyticsManager.getInstance().record("Attachment_Send", "UI", "Journal_Card",map)
                result(true)
            },
            {
                map["Result"] = "Fail"
                AnalyticsManager.getInstance().record("Attachment_Send", "UI", "Journal_Card",map)
                result(false)
            }
            )
    }

    fun sendSMS(text: String, client: String, bNumber: String, result: (Boolean) -> Unit) {
        // Same send path as sendMMS, with null attachments and no analytics event.
        CRMApi.getInstance().sendMessages(text, arrayListOf(client), bNumber, null,
            {
                result(true)
            },
            {
                result(false)
            }
            )
    }
}
