/*
 * Adds an Authorization header from AuthProvider.getAuthHeader to each request passing through,
 * unlike the private-API interceptor, which uses the mobile-API header; a null or blank value
 * leaves the request untouched.
 */
package com.almenix.mightycall.network.api

import com.almenix.mightycall.MightyCallApplication
import com.almenix.mightycall.network.AuthProvider
import okhttp3.Interceptor
import okhttp3.Response

class PublicApiAuthInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()
        val request = original.newBuilder()
        val context = MightyCallApplication.getInstance()
        val auth = AuthProvider.getAuthHeader(context)
        if(!auth.isNullOrBlank()){
            request.addHeader("Authorization",auth)
        }
        return chain.proceed(request.build())
    }
}
