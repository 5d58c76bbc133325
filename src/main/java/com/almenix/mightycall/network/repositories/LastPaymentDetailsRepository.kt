/*
 * Requests the last payment details from the mobile API singleton and forwards the outcome to the
 * listener supplied with each call.
 */
package com.almenix.mightycall.network.repositories

import com.android.volley.VolleyError
import com.almenix.mightycall.models.types.LastPaymentDetails
import com.almenix.mightycall.network.api.MobileAPI

class LastPaymentDetailsRepository {

    interface LastPaymentDetailsRepositoryListener {
        fun onResponse(paymentDetails: LastPaymentDetails)
        fun onErrorResponse(volleyError: VolleyError)
    }

    /**
     * No state is kept, so each call reports only to its own listener, once, with either the
     * details or the error.
     */
    fun requestLastPaymentDetails(listener: LastPaymentDetailsRepositoryListener) {
        MobileAPI.getInstance().getLastPaymentDetails({ paymentDetails: LastPaymentDetails ->
            listener.onResponse(paymentDetails)
        }) { volleyError: VolleyError -> listener.onErrorResponse(volleyError) }
    }

}
