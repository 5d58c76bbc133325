/*
 * Declares HTTP requests on relative paths, so they depend on the base address of whatever client
 * uses this interface. Most methods hand back the raw response body for the caller to parse;
 * getBillingInfo and passwordRecovery receive typed results instead. Each method takes a
 * continuation last and returns Object.
 */
package com.almenix.mightycall.network.api;

import K9.Continuation;

import ab.Response;

import cb.GET;
import cb.POST;
import cb.Query;

import com.almenix.mightycall.models.models.CRMResponse;
import com.almenix.mightycall.models.types.BillingInfo;

import oa.ResponseBody;

public interface PrivateAPI {

    @GET("profile/getfilteredsubscription")
    Object getSubscription(Continuation<? super Response<ResponseBody>> continuation);

    @GET("billing/summary")
    Object getBillingInfo(Continuation<? super BillingInfo> continuation);

    @POST("profile/get")
    Object getUser(Continuation<? super Response<ResponseBody>> continuation);

    @GET("users/list")
    Object getUsers(Continuation<? super Response<ResponseBody>> continuation);

    @GET("api/voicecontacts/list/")
    Object getVoiceContacts(Continuation<? super Response<ResponseBody>> continuation);

    @POST("profile/issuewebtoken")
    Object issueWebToken(Continuation<? super Response<ResponseBody>> continuation);

    /**
     * The email travels as a query string parameter of a GET request rather than in a body.
     */
    @GET("signup/recover")
    Object passwordRecovery(@Query("email") String email,
                            Continuation<? super CRMResponse> continuation);

}
