/*
 * Retrofit service that RetrofitHelper.buildApiForUrl creates on a URL's host. It sends no
 * Authorization header and uses the HTTP cache only when asked. The @Url calls take the path or
 * full URL from the caller.
 */
package com.almenix.mightycall.network.api

import retrofit2.Response

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Url

import com.almenix.mightycall.models.models.CheckLoginResult
import com.almenix.mightycall.models.models.configuration.AppConfiguration
import com.almenix.mightycall.models.models.configuration.Resellers

import okhttp3.ResponseBody

interface DownloadAPI {

    @GET
    suspend fun downloadFile(@Url url: String?): Response<ResponseBody>

    @GET
    suspend fun getConfiguration(@Url url: String?): AppConfiguration

    /**
     * The leading slash makes this path start at the host root.
     */
    @POST("/panel/mobileapi/signup/check/")
    @FormUrlEncoded
    suspend fun checkLogin(
            @Field("login") login: String?
    ): CheckLoginResult

    @GET
    suspend fun getResellers(@Url url: String?): Resellers
}
