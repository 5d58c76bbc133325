/*
 * Declares HTTP requests by annotation. Three GET methods take the whole address through the @Url
 * parameter at call time, while checkLogin posts one form-encoded login field to a fixed path.
 * Each method takes a continuation for its typed result as its last parameter and returns Object.
 */
package com.almenix.mightycall.network.api;

import K9.Continuation;

import ab.Response;

import cb.Field;
import cb.FormUrlEncoded;
import cb.GET;
import cb.POST;
import cb.Url;

import com.almenix.mightycall.models.models.CheckLoginResult;
import com.almenix.mightycall.models.models.configuration.AppConfiguration;
import com.almenix.mightycall.models.models.configuration.Resellers;

import oa.ResponseBody;

public interface DownloadAPI {

    @GET
    Object downloadFile(@Url String url, Continuation<? super Response<ResponseBody>> continuation);

    @GET
    Object getConfiguration(@Url String url, Continuation<? super AppConfiguration> continuation);

    @POST("/panel/mobileapi/signup/check/")
    @FormUrlEncoded
    Object checkLogin(
            @Field("login") String login,
            Continuation<? super CheckLoginResult> continuation
    );

    @GET
    Object getResellers(@Url String url, Continuation<? super Resellers> continuation);
}
