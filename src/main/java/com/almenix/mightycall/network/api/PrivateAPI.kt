/*
 * Mobile API service from RetrofitHelper.getPrivateAPI, on MobileAPI's base URL with
 * PrivateApiAuthInterceptor. The paths have no leading slash, so they resolve under that URL's
 * path.
 */
package com.almenix.mightycall.network.api

import retrofit2.Response

import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

import com.almenix.mightycall.models.models.CRMResponse
import com.almenix.mightycall.models.types.BillingInfo

import okhttp3.ResponseBody

interface PrivateAPI {

    /**
     * Raw Response replies leave status checks and parsing to the caller. Typed replies are parsed
     * by Gson and throw on a non-2xx status.
     */
    @GET("profile/getfilteredsubscription")
    suspend fun getSubscription(): Response<ResponseBody>

    @GET("billing/summary")
    suspend fun getBillingInfo(): BillingInfo

    @POST("profile/get")
    suspend fun getUser(): Response<ResponseBody>

    @GET("users/list")
    suspend fun getUsers(): Response<ResponseBody>

    @GET("api/voicecontacts/list/")
    suspend fun getVoiceContacts(): Response<ResponseBody>

    @POST("profile/issuewebtoken")
    suspend fun issueWebToken(): Response<ResponseBody>

    @GET("signup/recover")
    suspend fun passwordRecovery(@Query("email") email: String?): CRMResponse

}
