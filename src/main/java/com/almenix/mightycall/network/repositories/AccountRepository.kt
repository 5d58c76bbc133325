/*
 * Wraps MobileAPI billing calls in an injectable repository, passing results and Volley errors
 * straight through to the caller's callbacks.
 */
package com.almenix.mightycall.network.repositories

import com.android.volley.VolleyError
import com.almenix.mightycall.models.types.BillingInfo
import com.almenix.mightycall.network.api.MobileAPI
import javax.inject.Inject

class AccountRepository @Inject constructor(
    private val mobileApi: MobileAPI
) {

    fun getBillingInfo(
        billingInfo: (BillingInfo) -> Unit,
        volleyError: (VolleyError) -> Unit
    ) = mobileApi.getBillingInfo({
        billingInfo(it)
    }, {
        volleyError(it)
    })

    /**
     * Only success or failure reaches the caller as true or false; both the success payload and
     * the error object are dropped.
     */
    fun makePayment(
        amount: Double,
        result: (Boolean) -> Unit
    ) = mobileApi.makePayment(
        amount,
        {
            result(true)
        }, {
            result(false)
        }
    )
}
