/*
 * Fetches the account's messages usage from CRMApi and passes it to the caller's callback. Any
 * Volley error becomes null, so a null result means either a failed request or that no usage was
 * returned.
 */
package com.almenix.mightycall.network.repositories

import com.android.volley.VolleyError
import com.almenix.mightycall.models.models.MessagesUsage
import com.almenix.mightycall.network.api.CRMApi

class ProfileManagerRepository {

    fun getMessagesUsage(result: (MessagesUsage?) -> Unit) {
        CRMApi.getInstance().getMessagesUsage(
                { usage: MessagesUsage? -> deliverMessagesUsage(result, usage) },
                { error: VolleyError -> deliverMessagesUsageError(result, error) }
        )
    }

    companion object {
        private fun deliverMessagesUsage(result: (MessagesUsage?) -> Unit, usage: MessagesUsage?) {
            result(usage)
        }

        private fun deliverMessagesUsageError(result: (MessagesUsage?) -> Unit, error: VolleyError) {
            result(null)
        }
    }

}
