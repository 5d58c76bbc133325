/*
 * Adds an Authorization header to each request passing through, using AuthProvider's mobile-API
 * header for the application instance; a null or blank value sends the request on unchanged.
 */
package com.almenix.mightycall.network.api

import com.almenix.mightycall.MightyCallApplication
import com.almenix.mightycall.network.AuthProvider
import okhttp3.Interceptor
import okhttp3.Response

class PrivateApiAuthInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()
        val request = original.newBuilder()
        val context = MightyCallApplication.getInstance()
        val auth = AuthProvider.getAuthHeaderForMobileAPI(context)
        if (!auth.isNullOrBlank()) {
            request.addHeader("Authorization", auth)
        }
        return chain.proceed(request.build())
    }
}
